/*
 * Opens the period detail screen with a stored Period as a parcelable extra, edits it with radio
 * buttons and calendar taps, and reads the result back from the shared DBDataSource. Each test
 * first builds its store through PeriodScreens.finishSetup, sometimes adding a second period with
 * savePastPeriod. Day offsets count from today's midnight, so -10 means ten days ago. Dialogs are
 * reached through ShadowDialog's latest dialog.
 */
package com.cg.android.ptracker.periods;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.activities.PeriodDetailActivity;
import com.cg.android.ptracker.model.DailyEntry;
import com.cg.android.ptracker.model.Period;
import com.cg.android.ptracker.model.SymptomLevel;
import com.cg.android.ptracker.utils.SLUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Editing, checking and deleting a period on the period detail screen. */
@RunWith(RobolectricTestRunner.class)
public class PeriodDetailTest {

    @Before
    public void setUp() {
        AppDriver.resetSingletons();
    }

    /** Opens the detail screen as the main screen's past list does. */
    private static PeriodDetailActivity open(Period period) {
        Bundle bundle = new Bundle();
        // The period travels under the screen's own ADD_PERIOD_MODEL_INTENT_KEY constant.
        bundle.putParcelable(PeriodDetailActivity.ADD_PERIOD_MODEL_INTENT_KEY, period);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PeriodDetailActivity.class).putExtras(bundle);
        // AppDriver.start returns a plain Activity, hence the cast.
        PeriodDetailActivity detail = (PeriodDetailActivity) AppDriver.start(intent);
        AppDriver.settle(Duration.ofSeconds(2));
        return detail;
    }

    private static RecyclerView calendar(PeriodDetailActivity detail) {
        // These view ids come from the com.cg.android R class, not the ptracker package's R.
        return detail.findViewById(com.cg.android.R.id.periodCalendarRecyclerView);
    }

    private static Period periodStarting(int offset) {
        // Matches on the start date key. When no stored past or running period starts on that
        // offset, an AssertionError names the offset.
        for (Period p : PeriodScreens.store().getAllPastAndRunningPeriodItems()) {
            if (p.getStartDateKey().equals(PeriodScreens.key(offset))) {
                return p;
            }
        }
        throw new AssertionError("no period starting " + offset);
    }

    @Test
    public void editedStartDateIsSaved() {
        // The setup leaves one past period from -10 to -6, with ovulationShow 0.
        PeriodScreens.finishSetup(-10, -6, 0);
        PeriodDetailActivity detail = open(periodStarting(-10));

        // The start radio makes the next calendar tap edit the start, not the end.
        detail.findViewById(com.cg.android.R.id.startRadioButton).performClick();
        PeriodScreens.tapDay(calendar(detail), PeriodScreens.day(-12));
        detail.findViewById(com.cg.android.R.id.addPeriodReminderDoneButton).performClick();
        AppDriver.settle(Duration.ofSeconds(1));

        List<Period> periods = PeriodScreens.store().getAllPastAndRunningPeriodItems();
        assertEquals(1, periods.size());
        assertEquals(PeriodScreens.key(-12), periods.get(0).getStartDateKey());
        assertEquals(PeriodScreens.key(-6), periods.get(0).getEndDateKey());
        // From -12 to -6, both days counted, is 7 days.
        assertEquals(7, periods.get(0).getDuration().intValue());
    }

    @Test
    public void aStartMovedLaterKeepsTheFlowOfTheDaysLeft() {
        PeriodScreens.finishSetup(-10, -6, 0);
        // Checks the precondition that the setup stored flow on a day inside the period.
        assertTrue(flowOn(-8) > 0);
        PeriodDetailActivity detail = open(periodStarting(-10));

        detail.findViewById(com.cg.android.R.id.startRadioButton).performClick();
        PeriodScreens.tapDay(calendar(detail), PeriodScreens.day(-8));
        detail.findViewById(com.cg.android.R.id.addPeriodReminderDoneButton).performClick();
        AppDriver.settle(Duration.ofSeconds(1));

        assertEquals(PeriodScreens.key(-8), periodStarting(-8).getStartDateKey());
        // Moving the start from -10 to -8 drops the flow on -10, which is now outside the period,
        // while -8 and -7 keep theirs.
        assertEquals(0, flowOn(-10));
        assertTrue(flowOn(-8) > 0);
        assertTrue(flowOn(-7) > 0);
    }

    /** The Flow level stored for a day, 0 when it has none. */
    private static int flowOn(int offset) {
        Date day = PeriodScreens.day(offset);
        // Looks up entries from the day's midnight to its end; a null result is treated as an
        // empty list.
        List<DailyEntry> entries = PeriodScreens.store().getDailyEntryItemsWithAllObjects(day, SLUtils.Companion.endOfDay(day));
        for (DailyEntry entry : entries == null ? new ArrayList<DailyEntry>() : entries) {
            for (String id : entry.getDailyEntrySymptomLevel()) {
                SymptomLevel level = PeriodScreens.store().getSymptomLevelWithSymptomObjectByID(id);
                // Matches the symptom by the name "Flow" and returns the level of the first such
                // entry found.
                if (level.getSymptomLevelSymptomObject().getSymptomName().equals("Flow")) {
                    return level.getLevel().intValue();
                }
            }
        }
        return 0;
    }

    @Test
    public void aDayInsideOrNextToAnotherPeriodIsRefused() {
        PeriodScreens.finishSetup(-40, -36, 0);
        // Two periods now exist: -40 to -36, and -10 to -6.
        PeriodScreens.savePastPeriod(-10, -6);
        PeriodDetailActivity detail = open(periodStarting(-10));

        detail.findViewById(com.cg.android.R.id.startRadioButton).performClick();
        // -38 lies inside the other period, so the tap must raise a dialog.
        PeriodScreens.tapDay(calendar(detail), PeriodScreens.day(-38));
        Dialog overlap = ShadowDialog.getLatestDialog();
        assertTrue(overlap.isShowing());
        overlap.dismiss();
        // -35 is the day after the other period's end at -36. Comparing against the dismissed
        // dialog proves that a second, new dialog was shown.
        PeriodScreens.tapDay(calendar(detail), PeriodScreens.day(-35));
        assertTrue(ShadowDialog.getLatestDialog() != overlap && ShadowDialog.getLatestDialog().isShowing());
        detail.findViewById(com.cg.android.R.id.addPeriodReminderDoneButton).performClick();
        AppDriver.settle(Duration.ofSeconds(1));

        // Finding a period that still starts at -10 and ends at -6 shows neither refused tap was
        // saved.
        assertEquals(PeriodScreens.key(-6), periodStarting(-10).getEndDateKey());
    }

    @Test
    public void deleteRemovesThePeriodAfterConfirmation() {
        PeriodScreens.finishSetup(-40, -36, 0);
        PeriodScreens.savePastPeriod(-10, -6);
        // The older period, -40 to -36, is the one opened for deletion.
        PeriodDetailActivity detail = open(periodStarting(-40));

        detail.findViewById(com.cg.android.R.id.deletePeriodTextView).performClick();
        // A short settle lets the confirmation dialog appear before its positive button is
        // pressed.
        AppDriver.settle(Duration.ofMillis(300));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(Duration.ofSeconds(1));

        List<Period> periods = PeriodScreens.store().getAllPastAndRunningPeriodItems();
        // Only the period from -10 to -6 remains.
        assertEquals(1, periods.size());
        assertEquals(PeriodScreens.key(-10), periods.get(0).getStartDateKey());
    }
}
