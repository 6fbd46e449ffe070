package com.cg.android.ptracker.periods;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.activities.InitialSetupActivity;
import com.cg.android.ptracker.activities.MainActivity;
import com.cg.android.ptracker.adapters.PeriodCalendarRecyclerAdapter;
import com.cg.android.ptracker.data_source.LocalDataSource;
import com.cg.android.ptracker.data_source.db.DBDataSource;
import com.cg.android.ptracker.model.Period;
import com.cg.android.ptracker.model2.CalendarModelWeek;
import com.cg.android.ptracker.presenter.InitialSetupPresenter;
import com.cg.android.ptracker.utils.SLUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Store set-up and calendar taps shared by the period and pregnancy screen tests. */
final class PeriodScreens {

    private static final int[] DAY_CELLS = {
            com.cg.android.R.id.layoutOne, com.cg.android.R.id.layoutTwo, com.cg.android.R.id.layoutThree,
            com.cg.android.R.id.layoutFour, com.cg.android.R.id.layoutFive, com.cg.android.R.id.layoutSix,
            com.cg.android.R.id.layoutSeven};

    private PeriodScreens() {
    }

    static DBDataSource store() {
        return DBDataSource.Companion.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Today at midnight moved by the given number of days. */
    static Date day(int offset) {
        return SLUtils.Companion.addDaysToDate(SLUtils.Companion.midnight(new Date()), offset);
    }

    static String key(int offset) {
        return SLUtils.Companion.getDateKeyFormat().format(day(offset));
    }

    /**
     * Finishes the initial setup as its last page does: a past period from start to end, or a
     * running one when end is null. The main screen opens when {@link #openMain} runs the looper.
     */
    static InitialSetupActivity finishSetup(int startOffset, Integer endOffset, int ovulationShow) {
        InitialSetupActivity setup = Robolectric.buildActivity(InitialSetupActivity.class).setup().get();
        setup.setOnPeriod(endOffset == null);
        Map<String, Object> answers = new HashMap<>();
        answers.put(InitialSetupActivity.VIEW_MAP_START_DATE, day(startOffset));
        if (endOffset != null) {
            answers.put(InitialSetupActivity.VIEW_MAP_END_DATE, day(endOffset));
            answers.put(InitialSetupActivity.VIEW_MAP_DURATION, endOffset - startOffset + 1);
        }
        new InitialSetupPresenter.DataLoaderInitialRunnable(
                new WeakReference<>(setup.initialSetupPresenter), ovulationShow, answers).run();
        return setup;
    }

    /**
     * The main screen's first openings show tutorials whose arrows bounce until tapped, which keeps
     * Robolectric's looper busy for ever; the user here has seen them already.
     */
    static MainActivity openMain(InitialSetupActivity setup) {
        LocalDataSource local = LocalDataSource.Companion.getInstance(RuntimeEnvironment.getApplication());
        local.setTutorialJournal(true);
        local.setTutorialLog(true);
        local.setTutorialGraph(true);
        local.setTutorialPreviousDay(true);
        // the setup's preload hands the shared lists to the main thread after its day pages
        AppDriver.awaitBackground(Duration.ofSeconds(20));
        Activity main = AppDriver.follow(setup, Duration.ofSeconds(2));
        AppDriver.settle(Duration.ofSeconds(1));
        return (MainActivity) main;
    }

    static MainActivity finishSetupAndOpenMain(int startOffset, Integer endOffset, int ovulationShow) {
        return openMain(finishSetup(startOffset, endOffset, ovulationShow));
    }

    /** Saves one more past period through the program's saving path. */
    static Period savePastPeriod(int startOffset, int endOffset) {
        Period period = store().createNewPeriod();
        period.setStartDateKey(key(startOffset));
        period.setEndDateKey(key(endOffset));
        SLUtils.Companion.savePeriodAndPerformAllCorrespondingActions(
                RuntimeEnvironment.getApplication(), store(), period, null, null);
        return period;
    }

    /** Scrolls a week calendar to the given day and taps its cell. */
    static void tapDay(RecyclerView calendar, Date date) {
        AppDriver.settle(Duration.ofMillis(500));
        List<CalendarModelWeek> weeks = ((PeriodCalendarRecyclerAdapter) calendar.getAdapter()).getCalendarModelWeekList();
        for (int w = 0; w < weeks.size(); w++) {
            List<?> days = weeks.get(w).getCalendarModelDayList();
            for (int d = 0; d < days.size(); d++) {
                if (((com.cg.android.ptracker.model2.CalendarModelDay) days.get(d)).getDate().equals(date)) {
                    calendar.scrollToPosition(w);
                    AppDriver.settle(Duration.ofMillis(300));
                    RecyclerView.ViewHolder holder = calendar.findViewHolderForAdapterPosition(w);
                    holder.itemView.findViewById(DAY_CELLS[d]).performClick();
                    AppDriver.settle(Duration.ofMillis(300));
                    return;
                }
            }
        }
        throw new AssertionError("no calendar cell for " + date);
    }
}
