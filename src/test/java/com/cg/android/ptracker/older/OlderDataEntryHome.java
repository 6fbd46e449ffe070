package com.cg.android.ptracker.older;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.calendar.CalendarUtils;
import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.bottom.DataEntryFragment;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.home.bottom.dataentry.medication.MedicationEntity;
import com.cg.android.ptracker.home.bottom.dataentry.moods.MoodTypeEntity;
import com.cg.android.ptracker.home.bottom.dataentry.moods.MoodsMasterEntity;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.SymptomMasterEntity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.PeriodUtils;
import com.cg.android.ptracker.utils.databaseutils.SqlLiteDbHelper;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * The older home screen with its walkthrough done, for the data entry tests: the splash's
 * database set-up, the walkthrough's last step (its preferences and first period), then
 * HomeActivity on today's page.
 */
final class OlderDataEntryHome {

    static ActivityController<HomeActivity> controller;

    private OlderDataEntryHome() {
    }

    /** Resets the app's singletons and the older database helper, as a fresh start. */
    static void reset() {
        // A loader of the previous test's screens may still be reading the database reset here.
        try {
            java.lang.reflect.Field pool = Class.forName("android.support.v4.content.ModernAsyncTask")
                    .getDeclaredField("THREAD_POOL_EXECUTOR");
            pool.setAccessible(true);
            java.util.concurrent.ThreadPoolExecutor loaders = (java.util.concurrent.ThreadPoolExecutor) pool.get(null);
            long end = System.currentTimeMillis() + 10000;
            while (loaders.getCompletedTaskCount() < loaders.getTaskCount() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        AppDriver.resetSingletons();
        CgUtils.releaseHelper();
        // The older classes cache their master lists statically; those belong to a previous test.
        for (Class<?> type : new Class<?>[]{MedicationEntity.class, MoodTypeEntity.class,
                MoodsMasterEntity.class, SymptomMasterEntity.class}) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == java.util.List.class) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /**
     * Seeds the database as the splash does, finishes the walkthrough as its last page does
     * (answer {@code fertility}: "trying to get pregnant", with a past period 10 to 6 days ago)
     * and opens the home screen on today.
     */
    static HomeActivity open(boolean fertility) {
        walkthroughDone(fertility);
        return showHome();
    }

    /** The splash's database set-up: the masters seeded, formats and fonts loaded, a session counted. */
    static void splashDone() {
        Context app = RuntimeEnvironment.getApplication();
        SqlLiteDbHelper db = new SqlLiteDbHelper(app);
        db.initializeDatabase();
        db.populateMoodMaster(app);
        db.populateSymptomMaster(app);
        MoodTypeEntity.getMoodTypeList(app);
        MoodsMasterEntity.getMoodsMasterEntityList(app, ItemUtils.MOOD_SETS.PEBBLE);
        SymptomMasterEntity.getSymptomMasterEntityList(app, true);
        MedicationEntity.getMedicationList(app);
        PeriodUtils.InitializeDateFormats();
        FontUtils.initializeFonts(app);
        CgUtils.incrementSessionCount(app);
        CalendarUtils.setMaxDays();
    }

    /** The splash's database set-up and the walkthrough's last step, without opening home. */
    static void walkthroughDone(boolean fertility) {
        splashDone();
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        editor.putBoolean("currentlyOnPeriod", false);
        editor.putBoolean("show_fertility", fertility);
        editor.putBoolean("isfirstlaunch", false);
        editor.putBoolean("show_default_cycle_duration", false);
        editor.putInt(FontUtils.SELECTED_FONT, FontUtils.DEFAULT_FONT_POSITION);
        editor.putInt("version_code", 0);
        editor.commit();
        PeriodEntity period = new PeriodEntity();
        period.startDate = localDaysAgo(10);
        period.endDate = localDaysAgo(6);
        PeriodEntity.savePeriodEntity(app, period);
        AppDriver.settle(Duration.ofMillis(500));
    }

    /**
     * Opens the home screen (on today), as the walkthrough's last step does, and opens its data
     * entry panel with a tap on the day's summary.
     */
    static HomeActivity showHome() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        AppDriver.settle(Duration.ofSeconds(1));
        HomeActivity home = controller.get();
        DataEntryFragment.DataEntryViewHolder page = today(home).dataEntryViewHolder;
        float y = page.randomPhrases.getTop() + page.randomPhrases.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        page.dataSummaryLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        page.dataSummaryLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, y, 0));
        // Robolectric draws no frames: the panel's settling scroll runs frame by frame here
        for (int frame = 0; frame < 40; frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            home.mBottomSlidingPanel.computeScroll();
        }
        AppDriver.settle(Duration.ofSeconds(1));
        RecyclerView list = page.dataEntryRecyclerView;
        if (home.mBottomSlidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED
                || list.getHeight() == 0 || list.getAlpha() < 1) {
            throw new AssertionError("data entry list not shown: " + home.mBottomSlidingPanel.getPanelState()
                    + ", height " + list.getHeight() + ", alpha " + list.getAlpha());
        }
        return home;
    }

    static long localDaysAgo(int days) {
        return AppDriver.daysAgo(days).getTime();
    }

    /** Today's data entry page. */
    static DataEntryFragment today(HomeActivity home) {
        return home.mDataEntryPagerAdapter.getCurrentFragment();
    }

    /** The row holder at a position of today's data entry list, laid out. */
    static RecyclerView.ViewHolder row(HomeActivity home, int position) {
        return item(today(home).dataEntryViewHolder.dataEntryRecyclerView, position);
    }

    /** The holder at a position of a list (a row's inner list, a sheet's options), laid out. */
    static RecyclerView.ViewHolder item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Touches an option of the bottom sheet on show (its list R.id.recyclerView). */
    static void pickSheetOption(int position, int clickableId) {
        settle();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        RecyclerView options = sheet.findViewById(com.cg.android.ptracker.R.id.recyclerView);
        View row = options.findViewHolderForAdapterPosition(position).itemView;
        OlderScreens.touch(clickableId == 0 ? row : row.findViewById(clickableId));
        settle();
    }

    /** Runs the looper and the background tasks for a while. */
    static void settle() {
        AppDriver.settle(Duration.ofSeconds(1));
    }

    /** Today's stored data entry row, as the page loads it. */
    static DataEntryEntity stored() {
        return DataEntryEntity.getDataEntryEntityForDay(RuntimeEnvironment.getApplication(),
                CalendarUtils.getDateForSelectedDay(CgUtils.MAX_DAYS, true).getTimeInMillis());
    }
}
