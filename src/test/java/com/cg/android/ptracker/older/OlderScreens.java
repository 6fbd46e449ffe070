package com.cg.android.ptracker.older;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.cg.android.ptracker.AppDriver;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.DateGridFragment;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import hirondelle.date4j.DateTime;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Drives the older screens: an activity started from an intent, a day tapped in one of their calendars. */
public final class OlderScreens {

    private OlderScreens() {
    }

    /** Runs the main looper until the condition holds (the older screens load on loader threads). */
    static void waitUntil(java.util.function.BooleanSupplier condition) {
        AppDriver.waitFor(condition, Duration.ofSeconds(15));
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The row at a position of a list on screen, scrolled into view. */
    static View itemAt(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        AppDriver.settle(Duration.ofMillis(300));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** Starts the activity an intent names and lets its loaders and background work finish. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppDriver.settle(Duration.ofSeconds(2));
        return activity;
    }

    /** Touches the middle of a view as a finger would ({@link AppDriver#touch}). */
    static void touch(View view) {
        AppDriver.touch(view);
    }

    /** Touches the screen at the middle of where a view lies, shown or not ({@link AppDriver#touchWhere}). */
    static void touchWhere(View view) {
        AppDriver.touchWhere(view);
    }

    /**
     * Drags a finger over a view, as a user scrolls a list: down at the middle of the view's part
     * on screen, {@code dy} pixels (up when negative) in small moves, a pause so the list doesn't
     * fling, then up; the window's root takes the events and the looper runs.
     */
    static void drag(View view, int dy) {
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue("not on screen: " + view, view.isShown() && view.getGlobalVisibleRect(shown));
        float x = shown.exactCenterX();
        float y = shown.exactCenterY();
        View root = view.getRootView();
        long down = android.os.SystemClock.uptimeMillis();
        long t = down;
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 20; step++) {
            t += 16;
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, t, android.view.MotionEvent.ACTION_MOVE, x, y + dy * step / 20f, 0));
        }
        t += 200;
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, t, android.view.MotionEvent.ACTION_MOVE, x, y + dy, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, t + 16, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
        AppDriver.settle(Duration.ofMillis(500));
    }

    /** Whether the whole of a view lies on screen, inside the lists that hold it. */
    public static boolean wholeOnScreen(View view) {
        android.graphics.Rect shown = new android.graphics.Rect();
        return view.isShown() && view.getGlobalVisibleRect(shown)
                && shown.width() == view.getWidth() && shown.height() == view.getHeight();
    }

    /** Taps the cell of a day (a time in it) in the calendar's month on show. */
    static void clickDay(CaldroidFragment calendar, long dayMillis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(dayMillis);
        DateTime wanted = new DateTime(String.format("%04d-%02d-%02d", day.get(Calendar.YEAR),
                day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)));
        for (DateGridFragment page : calendar.getFragments()) {
            GridView grid = page.getGridView();
            if (grid == null || !grid.isShown()) {
                continue;
            }
            List<DateTime> days = page.getGridAdapter().getDatetimeList();
            for (int i = 0; i < days.size(); i++) {
                if (days.get(i).isSameDayAs(wanted)) {
                    grid.performItemClick(grid, i, i);
                    return;
                }
            }
        }
        throw new AssertionError("day not shown: " + wanted);
    }
}
