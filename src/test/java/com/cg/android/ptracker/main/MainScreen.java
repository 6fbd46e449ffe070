package com.cg.android.ptracker.main;

import android.content.Context;
import android.content.Intent;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.cg.android.ptracker.AppConstants;
import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.adapters.MainRecyclerAdapter;
import com.cg.android.ptracker.model.DailyEntryWeather;
import com.cg.android.ptracker.model.SymptomLevel;
import com.cg.android.ptracker.model2.SuperSymptomModel;
import com.cg.android.ptracker.standin.WeatherStandInServer;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.model.DailyEntry;
import com.cg.android.ptracker.activities.InitialSetupActivity;
import com.cg.android.ptracker.activities.MainActivity;
import com.cg.android.ptracker.data_source.LocalDataSource;
import com.cg.android.ptracker.data_source.db.DBDataSource;
import com.cg.android.ptracker.presenter.InitialSetupPresenter;
import com.cg.android.ptracker.utils.SLUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reaches the main screen as a new user does: initial setup finishes, then the main screen opens. */
final class MainScreen {

    /** The main screen last opened, to pause and resume it as the host does around other screens. */
    static ActivityController<MainActivity> controller;

    private MainScreen() {
    }

    /**
     * Runs the initial setup's finishing path (the user is on her period since {@code daysAgo}
     * days; ovulationShow as given) and follows it to the main screen.
     */
    static MainActivity open(int daysAgo, int showOvulation) {
        // A previous test's background work still posts to its screen, which reads these lists.
        AppDriver.awaitBackground(Duration.ofSeconds(20));
        // The main screen's shared lists live as long as the process; a test starts a new one.
        MainActivity.Companion.setMoodsList(new ArrayList<>());
        MainActivity.Companion.setMedicationsList(new ArrayList<>());
        MainActivity.Companion.setModuleOrderingList(new ArrayList<>());
        MainActivity.Companion.setSymptomsList(new ArrayList<>());
        MainActivity.Companion.setPregnancyList(new ArrayList<>());
        MainActivity.Companion.setSymptomsDrawableHashMap(new LinkedHashMap<>());
        MainActivity.Companion.setSymptomsOffDrawableHashMap(new LinkedHashMap<>());
        MainActivity.Companion.setMoodsOnHashMap(new LinkedHashMap<>());
        MainActivity.Companion.setMoodsOffHashMap(new LinkedHashMap<>());
        Intent setupIntent = new Intent(RuntimeEnvironment.getApplication(), InitialSetupActivity.class);
        InitialSetupActivity setup = Robolectric.buildActivity(InitialSetupActivity.class, setupIntent).setup().get();
        setup.setOnPeriod(true);
        Map<String, Object> answers = new HashMap<>();
        answers.put("VIEW_MAP_START_DATE", SLUtils.Companion.addDaysToDate(SLUtils.Companion.midnight(new Date()), -daysAgo));
        new InitialSetupPresenter.DataLoaderInitialRunnable(
                new WeakReference<>(setup.initialSetupPresenter), showOvulation, answers).run();
        // The user has been through the tutorials (each one loops its animation until dismissed).
        LocalDataSource local = LocalDataSource.Companion.getInstance(RuntimeEnvironment.getApplication());
        local.setTutorialJournal(true);
        local.setTutorialLog(true);
        local.setTutorialGraph(true);
        // the setup starts the main screen once its background work is done; a busy machine takes longer
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(setup).getNextStartedActivity()) != null);
        Intent next = started[0];
        // the setup's preload hands the shared lists to the main thread after its day pages
        AppDriver.awaitBackground(Duration.ofSeconds(20));
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        AppDriver.settle(Duration.ofSeconds(1));
        // the day pages are filled by background work, which a slower machine finishes later
        waitFor(() -> controller.get().findCurrentViewHolder() != null);
        return controller.get();
    }

    /**
     * Touches the screen at the middle of a view, as a finger would: DOWN and UP go to the
     * window's root and reach whatever view lies on top there, then the looper runs.
     */
    static void touch(View view) {
        press(view, 50);
    }

    /**
     * Touches the middle of a view and holds the finger there past the tap time before lifting
     * it; tells whether the view showed as pressed meanwhile, that is whether it took the touch.
     */
    static boolean takesTouch(View view) {
        return press(view, ViewConfiguration.getTapTimeout() + 50);
    }

    private static boolean press(View view, long holdMillis) {
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        Rect visible = new Rect();
        assertTrue("not on screen: " + view, view.isShown() && view.getGlobalVisibleRect(visible)
                && visible.contains((int) x, (int) y));
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(holdMillis, TimeUnit.MILLISECONDS);
        boolean pressed = view.isPressed();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMillis, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.settle(Duration.ofMillis(500));
        return pressed;
    }

    /**
     * Drags a finger across the main screen between two points given in dp: DOWN, ten MOVEs 16 ms
     * apart with a little vertical jitter, UP, all sent to the window's root. Robolectric draws
     * no frames, so the panels' settling scroll then runs frame by frame here.
     */
    static void drag(MainActivity main, float fromX, float fromY, float toX, float toY) {
        float dp = main.getResources().getDisplayMetrics().density;
        View root = main.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX * dp, fromY * dp, 0));
        for (int i = 1; i <= 10; i++) {
            float x = fromX + (toX - fromX) * i / 10;
            float y = fromY + (toY - fromY) * i / 10 + (i % 2 == 0 ? 2 : -2);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x * dp, y * dp, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 11 * 16, MotionEvent.ACTION_UP, toX * dp, toY * dp, 0));
        for (int frame = 0; frame < 40; frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            main.findViewById(R.id.mainTopPanel).computeScroll();
            if (main.findCurrentViewHolder() != null) {
                main.findCurrentViewHolder().getBottomSheetSlidingPanel().computeScroll();
            }
        }
        AppDriver.settle(Duration.ofSeconds(1));
    }

    /** Today's entry as the store holds it (null when nothing was logged). */
    static DailyEntry todayEntry() {
        Date day = SLUtils.Companion.midnight(new Date());
        List<DailyEntry> entries = db().getDailyEntryItemsWithAllObjects(day, SLUtils.Companion.endOfDay(day));
        return entries == null || entries.isEmpty() ? null : entries.get(0);
    }

    /** The row at the given position of a list on screen, laid out first if it has no rows yet. */
    static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }

    /** Taps the option at the given position in the bottom sheet on screen. */
    static void pickSheetOption(int position) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        row(sheet.findViewById(R.id.recyclerView), position).performClick();
        AppDriver.settle(Duration.ofMillis(300));
    }

    /** Runs the looper and lets background work (network, store) finish until the condition holds. */
    static void waitFor(java.util.function.BooleanSupplier condition) {
        AppDriver.waitFor(condition, Duration.ofSeconds(30));
    }

    /** Types into a field and sends the editor's "done" action, as the keyboard does. */
    static void typeAndDone(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppDriver.awaitBackground(Duration.ofSeconds(20));
    }

    /** Taps level 1, 2 or 3 of the named symptom in the expanded symptoms module. */
    static void tapSymptomLevel(MainRecyclerAdapter.ViewHolderMainMonth page, String name, int level) {
        List<SuperSymptomModel> symptoms = page.getSymptomsVertRecyclerAdapter().getSuperSymptomList();
        for (int i = 0; i < symptoms.size(); i++) {
            if (symptoms.get(i).getSymptom().getSymptomName().equals(name)) {
                int id = level == 1 ? R.id.symptomModLevelOneClickableView
                        : level == 2 ? R.id.symptomModLevelTwoClickableView : R.id.symptomModLevelThreeClickableView;
                row(page.getSymptomsVertRecyclerView(), i).findViewById(id).performClick();
                AppDriver.settle(Duration.ofMillis(800));
                return;
            }
        }
        throw new AssertionError("no symptom " + name);
    }

    /** The stored level of the named symptom in an entry (0 when it has none). */
    static int levelOf(DailyEntry entry, String name) {
        for (String id : entry.getDailyEntrySymptomLevel()) {
            SymptomLevel level = db().getSymptomLevelWithSymptomObjectByID(id);
            if (level.getSymptomLevelSymptomObject().getSymptomName().equals(name)) {
                return level.getLevel().intValue();
            }
        }
        return 0;
    }

    /** Starts the weather stand-in and points the app's weather base URL at it. */
    static WeatherStandInServer weatherServer() throws java.io.IOException {
        WeatherStandInServer server = WeatherStandInServer.start();
        System.setProperty(AppConstants.WEATHER_API_BASE_URL_PROPERTY, server.baseUrl());
        return server;
    }

    /** The weather records stored for a day. */
    static List<DailyEntryWeather> weatherOn(Date day) {
        List<DailyEntryWeather> list = db().getDailyEntryWeatherItems(SLUtils.Companion.midnight(day), SLUtils.Companion.endOfDay(day));
        return list == null ? new ArrayList<>() : list;
    }

    /** Picks a day in the calendar the date card opens; the main screen shows it on its return. */
    static void showDay(MainActivity main, Date day) {
        main.findCurrentViewHolder().getMainDateCardView().performClick();
        ShadowActivity.IntentForResult calendar = shadowOf(main).getNextStartedActivityForResult();
        controller.pause();
        shadowOf(main).receiveResult(calendar.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("DATE", day));
        controller.resume();
        waitFor(() -> main.getMainRecyclerItem() != null && main.findCurrentViewHolder() != null
                && SLUtils.Companion.areSameDay(main.getMainRecyclerItem().getDate(), day));
    }

    static DBDataSource db() {
        Context app = RuntimeEnvironment.getApplication();
        return DBDataSource.Companion.getInstance(app);
    }
}
