/*
 * Adds a past pregnancy from the fertility settings screen, checks that overlapping or inverted
 * ranges are refused, and deletes a stored pregnancy. Each test first stores one period from -10
 * to -6 through PeriodScreens.finishSetup. pick taps a start day and an end day on the detail
 * screen's calendar and presses Done. Results are read straight from the shared store.
 */
package com.cg.android.ptracker.periods;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.activities.PregnancyDetailActivity;
import com.cg.android.ptracker.activities.SettingsPregnancyActivity;
import com.cg.android.ptracker.model.Pregnancy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding, checking and deleting a pregnancy on the pregnancy detail screen. */
@RunWith(RobolectricTestRunner.class)
public class PregnancyDetailTest {

    @Before
    public void setUp() {
        AppDriver.resetSingletons();
    }

    /** Opens the detail screen from "add past pregnancy" on the fertility settings screen. */
    private static PregnancyDetailActivity openAddFromSettings() {
        SettingsPregnancyActivity settings = (SettingsPregnancyActivity) AppDriver.start(
                new Intent(RuntimeEnvironment.getApplication(), SettingsPregnancyActivity.class));
        AppDriver.settle(Duration.ofSeconds(1));
        settings.findViewById(com.cg.android.R.id.addPastPregnancyTextView).performClick();
        // Robolectric only records the intent the click starts, so the detail screen is launched
        // from it here.
        Intent next = shadowOf(settings).getNextStartedActivity();
        PregnancyDetailActivity detail = (PregnancyDetailActivity) AppDriver.start(next);
        AppDriver.settle(Duration.ofSeconds(1));
        return detail;
    }

    private static void pick(PregnancyDetailActivity detail, int startOffset, int endOffset) {
        RecyclerView calendar = detail.findViewById(com.cg.android.R.id.pregnancyCalendarRecyclerView);
        // With no radio pressed, the first tap sets the start and the second sets the end, which
        // is saved as the due date.
        PeriodScreens.tapDay(calendar, PeriodScreens.day(startOffset));
        PeriodScreens.tapDay(calendar, PeriodScreens.day(endOffset));
        detail.findViewById(com.cg.android.R.id.addPregnancyReminderDoneButton).performClick();
        AppDriver.settle(Duration.ofSeconds(1));
    }

    @Test
    public void pastPregnancyAddedFromFertilitySettingsIsSaved() {
        PeriodScreens.finishSetup(-10, -6, 0);

        // -300 to -100 lies wholly before the period from -10 to -6, so it is accepted.
        pick(openAddFromSettings(), -300, -100);

        List<Pregnancy> pregnancies = PeriodScreens.store().getAllPregnancyItems();
        assertEquals(1, pregnancies.size());
        assertEquals(PeriodScreens.key(-300), pregnancies.get(0).getStartDateKey());
        // The end tap is stored as the due date key.
        assertEquals(PeriodScreens.key(-100), pregnancies.get(0).getDueDateKey());
    }

    @Test
    public void aRangeOverAPeriodIsRefused() {
        PeriodScreens.finishSetup(-10, -6, 0);

        // -300 to -2 covers the whole period from -10 to -6, so a dialog is shown and nothing is
        // stored.
        pick(openAddFromSettings(), -300, -2);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(PeriodScreens.store().getAllPregnancyItems().isEmpty());
    }

    @Test
    public void aStartAfterTheDueDateIsRefused() {
        PeriodScreens.finishSetup(-10, -6, 0);
        pick(openAddFromSettings(), -300, -100);
        // The detail screen is reopened on the pregnancy just saved, so this time it edits rather
        // than adds.
        PregnancyDetailActivity detail = openStored();

        detail.findViewById(com.cg.android.R.id.startRadioButton).performClick();
        // A start of -50 would come after the due date of -100, so it must not replace the stored
        // start of -300.
        PeriodScreens.tapDay(detail.findViewById(com.cg.android.R.id.pregnancyCalendarRecyclerView), PeriodScreens.day(-50));
        detail.findViewById(com.cg.android.R.id.addPregnancyReminderDoneButton).performClick();
        AppDriver.settle(Duration.ofSeconds(1));

        assertEquals(PeriodScreens.key(-300), PeriodScreens.store().getAllPregnancyItems().get(0).getStartDateKey());
    }

    /** Opens the stored pregnancy's detail screen, as its row in the list does. */
    private static PregnancyDetailActivity openStored() {
        // Takes the first stored pregnancy; each test calling this has stored exactly one.
        Pregnancy stored = PeriodScreens.store().getAllPregnancyItems().get(0);
        android.os.Bundle bundle = new android.os.Bundle();
        // Unlike the period screen, the key here is given as a literal string.
        bundle.putParcelable("ADD_PREGNANCY_MODEL_INTENT_KEY", stored);
        PregnancyDetailActivity detail = (PregnancyDetailActivity) AppDriver.start(
                new Intent(RuntimeEnvironment.getApplication(), PregnancyDetailActivity.class).putExtras(bundle));
        AppDriver.settle(Duration.ofSeconds(1));
        return detail;
    }

    @Test
    public void deleteRemovesThePregnancy() {
        PeriodScreens.finishSetup(-10, -6, 0);
        pick(openAddFromSettings(), -300, -100);

        PregnancyDetailActivity detail = openStored();
        // Delete asks for confirmation; the positive button of the latest AlertDialog confirms it.
        detail.findViewById(com.cg.android.R.id.deletePregTextView).performClick();
        AppDriver.settle(Duration.ofMillis(300));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(Duration.ofSeconds(1));

        // The store must hold no pregnancy afterwards.
        assertTrue(PeriodScreens.store().getAllPregnancyItems().isEmpty());
    }
}
