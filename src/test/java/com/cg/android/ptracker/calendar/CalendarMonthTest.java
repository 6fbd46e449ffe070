/*
 * Drives the calendar's month and list views, with one period logged as running since today. setUp
 * resets singletons, moves the shadow clock to the real date and runs the initial setup's data
 * loader directly. Each test then calls open, which starts CalendarActivity with today's midnight
 * as its DATE extra and waits for background work before taking the month fragment by tag.
 * todaysCell and showsTodaysMonth read the fragment's month models to find today's cell and to
 * check which page is shown, and swipeToThePast feeds raw touch events to the month pager.
 */
package com.cg.android.ptracker.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.activities.CalendarActivity;
import com.cg.android.ptracker.activities.InitialSetupActivity;
import com.cg.android.ptracker.fragments.CalendarListFragment;
import com.cg.android.ptracker.fragments.CalendarMonthFragment;
import com.cg.android.ptracker.data_source.db.DBDataSource;
import com.cg.android.ptracker.model.Mood;
import com.cg.android.ptracker.model2.CalendarListModel;
import com.cg.android.ptracker.model2.CalendarModelDay;
import com.cg.android.ptracker.model2.CalendarMonthModel;
import com.cg.android.ptracker.presenter.InitialSetupPresenter;
import com.cg.android.ptracker.utils.SLUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The calendar's month view, opened as the main screen opens it, on a period logged through the initial setup. */
@RunWith(RobolectricTestRunner.class)
public class CalendarMonthTest {

    /**
     * Set by open; it stays null until a test calls it.
     */
    private CalendarActivity calendar;
    private CalendarMonthFragment month;

    @Before
    public void setUp() {
        AppDriver.resetSingletons();
        // The framework's clock (DateUtils.isToday) starts near 1970 here; bring it to the real date.
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - SystemClock.uptimeMillis()));
        // "On period since today" through the initial setup's own finishing step.
        InitialSetupActivity setup = Robolectric.buildActivity(InitialSetupActivity.class).setup().get();
        // The on-period flag goes on the activity, and the start date goes into the answers map,
        // before the runnable is built from the activity's presenter.
        setup.setOnPeriod(true);
        Map<String, Object> answers = new HashMap<>();
        answers.put("VIEW_MAP_START_DATE", new Date());
        // run is called directly on the test thread, and AppDriver.settle is then given 300 ms
        // before any test opens the calendar.
        new InitialSetupPresenter.DataLoaderInitialRunnable(
                new WeakReference<>(setup.getInitialSetupPresenter()), 0, answers).run();
        AppDriver.settle(Duration.ofMillis(300));
    }

    private void open() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)
                .putExtra("DATE", SLUtils.Companion.midnight(new Date()).getTime()); // as the date card sends it
        // setup() takes the activity through create, start and resume; the fragment is looked up
        // only after the background wait, so the month pages the tests read are in place.
        calendar = Robolectric.buildActivity(CalendarActivity.class, open).setup().get();
        AppDriver.awaitBackground(Duration.ofSeconds(20));
        month = (CalendarMonthFragment) calendar.getSupportFragmentManager()
                .findFragmentByTag(CalendarActivity.MONTH_FRAGMENT);
    }

    /** Swipes the month pages to the right, towards the past. */
    private void swipeToThePast() {
        RecyclerView pages = month.getMonthRecyclerView();
        long t = android.os.SystemClock.uptimeMillis();
        // All four events share the down time t, and x moves from 100 to 220 in 40-pixel steps at
        // a fixed y of 300. This rightward drag is what the tests use to reach earlier months.
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 140, 300, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 180, 300, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 220, 300, 0));
        // The wait lets the months loaded for the new page arrive before the caller reads the
        // list.
        AppDriver.awaitBackground(Duration.ofSeconds(20));
    }

    /** The shown page's cell of today's date. */
    private View todaysCell(int after) {
        RecyclerView pages = month.getMonthRecyclerView();
        // The first completely visible position is used as the shown month's index into the
        // fragment's list, so the view holder at that adapter position holds that page.
        int thisMonth = month.getMonthRecyclerFirstComVisiblePosition();
        CalendarMonthModel model = month.getOutterList().get(thisMonth);
        List<CalendarModelDay> days = model.getCalendarDaysList();
        for (int i = 0; i < days.size(); i++) {
            if (days.get(i).isToday()) {
                // Cells are found by a tag equal to the day's index in the model list plus after:
                // with after 0 this is today's cell, and with 1 it is the cell after it.
                return pages.findViewHolderForAdapterPosition(thisMonth).itemView.findViewWithTag(i + after);
            }
        }
        // Reached when no day on the shown page has isToday set, for example after the pager has
        // moved to another month.
        throw new AssertionError("today is not on the shown page");
    }

    @Test
    public void monthViewMarksTodaysPeriodDayAndLoadsTheMonthAfter() {
        open();
        // The previous month, this month and, loaded after the first, the next one.
        assertEquals(3, month.getOutterList().size());
        // Position 1 is the middle of the three months, the one holding today.
        assertEquals(1, month.getMonthRecyclerFirstComVisiblePosition());
        View today = todaysCell(0);
        // Today is a period day, so its cell's background tint must be the pink color and its
        // selection box must be visible.
        assertEquals(calendar.getColor(R.color.color_pink), today.getBackgroundTintList().getDefaultColor());
        assertEquals(View.VISIBLE, today.findViewById(R.id.daySelectionBoxImageView).getVisibility());
        // Once the month view is open, the legend holds one child and the progress bar is gone.
        assertEquals(1, ((FrameLayout) month.requireView().findViewById(R.id.legendFrameLayout)).getChildCount());
        assertEquals(View.GONE, month.requireView().findViewById(R.id.calendarProgressBar).getVisibility());

        // A swipe towards the past loads two more months before the first.
        Date first = month.getFirstDateOfMonthList();
        swipeToThePast();
        // The list grows from three months to five, and the first date moves back, so the new
        // months sit ahead of the old first one.
        assertEquals(5, month.getOutterList().size());
        assertTrue(month.getFirstDateOfMonthList().before(first));
    }

    @Test
    public void tappingTodayReturnsItAndAFutureDayShowsTheError() {
        open();
        // The cell after today is a future day: tapping it keeps the activity open and shows a
        // fragment tagged Error Dialog.
        todaysCell(1).performClick();
        AppDriver.settle(Duration.ofMillis(300));
        assertFalse(calendar.isFinishing());
        assertNotNull(calendar.getSupportFragmentManager().findFragmentByTag("Error Dialog"));

        // Tapping today finishes the activity with RESULT_OK and a Date extra under DATE that lies
        // within the 24 hours up to now.
        todaysCell(0).performClick();
        AppDriver.settle(Duration.ofMillis(300));
        assertTrue(calendar.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
        Date returned = (Date) shadowOf(calendar).getResultIntent().getSerializableExtra("DATE");
        assertTrue(returned.getTime() <= System.currentTimeMillis());
        assertTrue(returned.getTime() > System.currentTimeMillis() - 24 * 3600 * 1000L);
    }
    @Test
    public void listViewShowsDaysNewestFirstLoadsOlderDaysOnScrollAndReturnsToToday() {
        open();
        // The menu button swaps in the list fragment and hides the month fragment.
        month.requireView().findViewById(R.id.calMonthMenuButton).performClick();
        AppDriver.settle(Duration.ofMillis(500));
        CalendarListFragment list = (CalendarListFragment) calendar.getSupportFragmentManager()
                .findFragmentByTag(CalendarActivity.LIST_FRAGMENT);
        assertTrue(list.isVisible());
        assertTrue(month.isHidden());
        List<CalendarListModel> days = list.getOutterList();
        // The list runs newest first, so index 0 is later than index 1 and the last entry is the
        // oldest day loaded.
        assertTrue(days.get(0).getDate().after(days.get(1).getDate()));
        Date oldest = days.get(days.size() - 1).getDate();

        // Scrolling to the last row loads older days. days is the same list object read again
        // without calling getOutterList, so its new last entry must be earlier than oldest.
        list.getOutterRecyclerView().scrollToPosition(days.size() - 1);
        AppDriver.awaitBackground(Duration.ofSeconds(20));
        Date nowOldest = days.get(days.size() - 1).getDate();
        assertTrue(nowOldest + " before " + oldest, nowOldest.before(oldest));

        // The today button scrolls the list back; after two seconds, the first completely visible
        // row must be today's midnight.
        list.requireView().findViewById(R.id.calListTodayButton).performClick();
        AppDriver.settle(Duration.ofSeconds(2));
        Date today = SLUtils.Companion.midnight(new Date());
        assertEquals(today, days.get(list.getOutterRecyclerFirstComVisiblePosition()).getDate());
    }

    @Test
    public void aDayShowsAtMostSixEntryIcons() {
        // Seven items on today: intimate, spotting and five moods.
        List<String> moods = List.of("Happy", "Sad", "Calm", "Tired", "Shy");
        // Today's entry gets intimate, spotting and five mood ids: seven items for six icon slots.
        AppDriver.logDay(0, entry -> {
            entry.setIntimate(1);
            entry.setSpotting(1);
            // Moods are matched by name among all stored moods, so a name with no stored mood adds
            // nothing.
            for (Mood mood : DBDataSource.Companion.getInstance(RuntimeEnvironment.getApplication()).getAllMoodItems()) {
                if (moods.contains(mood.getMoodName())) entry.getDailyEntryMoods().add(mood.get_id());
            }
        });
        open();
        View today = todaysCell(0);
        int shown = 0;
        // Counts how many of the six icon views are visible; with seven items logged, the count
        // must stop at six.
        for (int id : new int[] {R.id.imageFirst, R.id.imageSecond, R.id.imageThird, R.id.imageFourth,
                R.id.imageFifth, R.id.imageSixth}) {
            if (today.findViewById(id).getVisibility() == View.VISIBLE) shown++;
        }
        assertEquals(6, shown);
    }

    @Test
    public void theArrowReturnsFromAnEarlierMonthToToday() {
        open();
        swipeToThePast();
        // After the swipe, the shown page is an earlier month and the left date arrow is offered.
        assertFalse(showsTodaysMonth());
        View arrow = month.requireView().findViewById(R.id.dateArrowLeftImageView);
        assertEquals(View.VISIBLE, arrow.getVisibility());

        // Tapping the arrow must bring the pager back to the month holding today within two
        // seconds.
        arrow.performClick();
        AppDriver.settle(Duration.ofSeconds(2));
        assertTrue(showsTodaysMonth());
    }

    private boolean showsTodaysMonth() {
        // The shown month is the model at the first completely visible position; its month date is
        // compared with today's midnight through areSameMonth.
        CalendarMonthModel shown = month.getOutterList().get(month.getMonthRecyclerFirstComVisiblePosition());
        return SLUtils.Companion.areSameMonth(SLUtils.Companion.midnight(new Date()), shown.getMonthDate());
    }
}
