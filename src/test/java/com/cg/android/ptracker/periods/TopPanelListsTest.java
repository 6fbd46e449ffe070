/*
 * Robolectric tests for the past, predicted and fertile lists in the main screen's top panel. Each
 * test builds periods or pregnancies through PeriodScreens, opens MainActivity, and clicks or
 * long-presses a bound row. It then checks either the Intent that the click queued or the contents
 * of the store. The row helper forces the RecyclerView to bind the wanted position, and the delete
 * helper goes on from a long press into the bottom sheet dialog.
 */
package com.cg.android.ptracker.periods;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.activities.CalendarActivity;
import com.cg.android.ptracker.activities.MainActivity;
import com.cg.android.ptracker.activities.PeriodDetailActivity;
import com.cg.android.ptracker.activities.InitialSetupActivity;
import com.cg.android.ptracker.activities.PregnancyDetailActivity;
import com.cg.android.ptracker.model.Period;
import com.cg.android.ptracker.model.Pregnancy;
import com.cg.android.ptracker.utils.SLUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The past, predicted and fertile lists of the top panel. */
@RunWith(RobolectricTestRunner.class)
public class TopPanelListsTest {

    @Before
    public void setUp() {
        AppDriver.resetSingletons();
    }

    /**
     * Scrolls to the position and settles so that a view holder is bound; if the position is not
     * laid out, findViewHolderForAdapterPosition returns null and the next call throws.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppDriver.settle(Duration.ofMillis(500));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Long-presses a past row to open the bottom sheet, then clicks the sheet list's first child,
     * which these tests use as the delete action.
     */
    private static void deleteThroughBottomSheet(MainActivity main, int position) {
        row(main.notifyViewGetTopPanelAdapter().notifyViewGetPastRecycler(), position).performLongClick();
        AppDriver.settle(Duration.ofMillis(300));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup items = sheet.findViewById(com.cg.android.ptracker.R.id.recyclerView);
        items.getChildAt(0).performClick();
        AppDriver.settle(Duration.ofSeconds(1));
    }

    @Test
    public void pastRowOpensThePeriodDetailScreenWithThatPeriod() {
        MainActivity main = PeriodScreens.finishSetupAndOpenMain(-10, -6, 0);

        row(main.notifyViewGetTopPanelAdapter().notifyViewGetPastRecycler(), 0).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PeriodDetailActivity.class.getName(), next.getComponent().getClassName());
        // The period reaches the detail screen as a Parcelable extra under the activity's key.
        Period period = next.getParcelableExtra(PeriodDetailActivity.ADD_PERIOD_MODEL_INTENT_KEY);
        assertEquals(PeriodScreens.key(-10), period.getStartDateKey());
        // The id matches the first stored past period, so row 0 and the store's first item are the
        // same period.
        assertEquals(PeriodScreens.store().getAllPastAndRunningPeriodItems().get(0).get_id(), period.get_id());
    }

    @Test
    public void pregnancyRowOpensThePregnancyDetailScreen() {
        InitialSetupActivity setup = PeriodScreens.finishSetup(-10, -6, 0);
        Pregnancy pregnancy = PeriodScreens.store().createNewPregnancy();
        pregnancy.setStartDate(PeriodScreens.day(-300));
        pregnancy.setDueDate(PeriodScreens.day(-100));
        pregnancy.setStartDateKey(PeriodScreens.key(-300));
        pregnancy.setDueDateKey(PeriodScreens.key(-100));
        // Saved through the SLUtils helper before MainActivity opens, so the pregnancy is already
        // in the past list when it is built.
        SLUtils.Companion.savePregnancyAndPerformAllCorrespondingActions(RuntimeEnvironment.getApplication(), PeriodScreens.store(), pregnancy);
        MainActivity main = PeriodScreens.openMain(setup);

        // newest end first: the period, then the pregnancy
        row(main.notifyViewGetTopPanelAdapter().notifyViewGetPastRecycler(), 1).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PregnancyDetailActivity.class.getName(), next.getComponent().getClassName());
        // The pregnancy detail screen's extra is read by this literal key.
        Pregnancy shown = next.getParcelableExtra("ADD_PREGNANCY_MODEL_INTENT_KEY");
        assertEquals(PeriodScreens.key(-300), shown.getStartDateKey());
    }

    @Test
    public void predictedRowOpensTheCalendarAtThePredictedStart() {
        MainActivity main = PeriodScreens.finishSetupAndOpenMain(-10, -6, 0);

        row(main.notifyViewGetTopPanelAdapter().notifyViewGetPredictedRecycler(), 0).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), next.getComponent().getClassName());
        // The period began at day -10, and the default 28-day cycle puts the predicted start at
        // -10 + 28 = 18.
        assertEquals(PeriodScreens.day(18).getTime(), next.getLongExtra("DATE", 0));
    }

    @Test
    public void fertileRowOpensTheCalendarAtTheWindowStart() {
        MainActivity main = PeriodScreens.finishSetupAndOpenMain(-10, -6, 1);

        row(main.notifyViewGetTopPanelAdapter().notifyViewGetFertileRecycler(), 0).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), next.getComponent().getClassName());
        // ovulation 14 days before the period that began 10 days ago; the window opens 5 days earlier
        assertEquals(PeriodScreens.day(-29).getTime(), next.getLongExtra("DATE", 0));
    }

    @Test
    public void longPressDeletesAPastPeriodThroughTheBottomSheet() {
        // Setup records a period from days -40 to -36, and the next line adds a newer one from -10
        // to -6, so the past list has two rows.
        InitialSetupActivity setup = PeriodScreens.finishSetup(-40, -36, 0);
        PeriodScreens.savePastPeriod(-10, -6);
        MainActivity main = PeriodScreens.openMain(setup);

        // newest first: row 1 is the older period
        deleteThroughBottomSheet(main, 1);

        assertEquals(1, PeriodScreens.store().getAllPastAndRunningPeriodItems().size());
        // The newer period is the one left, which shows that row 1 was the older one.
        assertEquals(PeriodScreens.key(-10), PeriodScreens.store().getAllPastAndRunningPeriodItems().get(0).getStartDateKey());
    }

    @Test
    public void theLastPastPeriodIsNotDeleted() {
        MainActivity main = PeriodScreens.finishSetupAndOpenMain(-10, -6, 0);

        // Tries to delete the only past period.
        deleteThroughBottomSheet(main, 0);

        assertEquals(1, PeriodScreens.store().getAllPastAndRunningPeriodItems().size());
        // The sheet is still showing, because the delete of the last period did not go through.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addOnThePastTabOpensANewPeriod() {
        MainActivity main = PeriodScreens.finishSetupAndOpenMain(-10, -6, 0);

        // Selects the past tab before the add action is clicked.
        main.findViewById(com.cg.android.R.id.pastRadioButton).performClick();
        AppDriver.settle(Duration.ofMillis(300));
        main.findViewById(com.cg.android.ptracker.R.id.action_add_main).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PeriodDetailActivity.class.getName(), next.getComponent().getClassName());
        Period period = next.getParcelableExtra(PeriodDetailActivity.ADD_PERIOD_MODEL_INTENT_KEY);
        // An empty id marks a new, unsaved period handed to the detail screen.
        assertEquals("", period.get_id());
    }
}
