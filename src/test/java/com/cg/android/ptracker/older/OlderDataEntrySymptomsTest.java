/*
 * Checks the home screen's symptoms row. Symptoms are stored with the level tapped, and touches on
 * the closed row's text or beside its chips open it. A touch on a symptom's name ticks nothing,
 * and the toggle keeps its name as text. On a phone-sized screen, Cramps can be reached by
 * dragging the open list. Most tests start from closedRow, which scrolls the row into a tall
 * window. The results are read back through OlderDataEntryHome.stored().
 */
package com.cg.android.ptracker.older;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.DataEntrySymptomEntity;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.SymptomMasterEntity;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.SymptomsItemViewHolder;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.SymptomsViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The older home screen's symptoms row: each symptom is stored with the level tapped. */
@RunWith(RobolectricTestRunner.class)
public class OlderDataEntrySymptomsTest {

    @Before
    public void setUp() {
        OlderDataEntryHome.reset();
    }

    @Test
    public void symptomsAreStoredWithTheirLevels() {
        HomeActivity home = OlderDataEntryHome.open(false);
        SymptomsViewHolder row = (SymptomsViewHolder) OlderDataEntryHome.row(home, ItemUtils.DataEntryItemTypes.SYMPTOMS.ordinal());
        // closed, the row shows no Done
        assertFalse(row.symptomsDone.isShown());

        row.symptomsContainer.performClick();
        OlderDataEntryHome.settle();
        // Entries 1 and 2 are used, and each name is read from its tag before its level is tapped.
        SymptomsItemViewHolder first = (SymptomsItemViewHolder) OlderDataEntryHome.item(row.symptomsRecyclerView, 1);
        String light = name(first);
        first.symptomsLight.performClick();
        SymptomsItemViewHolder second = (SymptomsItemViewHolder) OlderDataEntryHome.item(row.symptomsRecyclerView, 2);
        String severe = name(second);
        second.symptomsSevere.performClick();
        row.symptomsDone.performClick();
        OlderDataEntryHome.settle();

        Map<String, ItemUtils.SYMPTOM_LEVELS> stored = new HashMap<>();
        for (DataEntrySymptomEntity symptom : OlderDataEntryHome.stored().dataEntrySymptomEntities) {
            stored.put(symptom.symptomMasterEntity.custom_name, symptom.symptomLevels);
        }
        // A Map compares without regard to order, so only each name's level matters: one LIGHT and
        // one SEVERE.
        assertEquals(Map.of(light, ItemUtils.SYMPTOM_LEVELS.LIGHT, severe, ItemUtils.SYMPTOM_LEVELS.SEVERE), stored);
    }

    @Test
    @Config(qualifiers = "w411dp-h2400dp")
    public void touchOnTheClosedRowOpensIt() {
        SymptomsViewHolder row = closedRow();

        OlderScreens.touch(row.symptomsText);
        OlderDataEntryHome.settle();

        // the open row shows Done within the window
        int[] at = new int[2];
        // The location is taken in window pixels. The Done button must start at or below the top
        // of the window and end within the root view's height.
        row.symptomsDone.getLocationInWindow(at);
        assertTrue(row.symptomsDone.isShown() && row.symptomsDone.getHeight() > 0);
        assertTrue(at[1] >= 0 && at[1] + row.symptomsDone.getHeight() <= row.symptomsDone.getRootView().getHeight());
    }

    @Test
    @Config(qualifiers = "w411dp-h2400dp")
    public void symptomReadsItsNameCheckedAndUnchecked() {
        SymptomsViewHolder row = closedRow();
        OlderScreens.touch(row.symptomsText);
        OlderDataEntryHome.settle();
        SymptomsItemViewHolder symptom = (SymptomsItemViewHolder) row.symptomsRecyclerView.findViewHolderForAdapterPosition(0);

        // the toggle reads the name the code gave it, not Android's OFF/ON
        assertEquals(name(symptom), symptom.symptomsButton.getText().toString());
        // Tapping a level also checks the name toggle, and its text must still be the name
        // afterwards.
        OlderScreens.touch(symptom.symptomsLight);
        assertTrue(symptom.symptomsButton.isChecked());
        assertEquals(name(symptom), symptom.symptomsButton.getText().toString());
    }

    @Test
    @Config(qualifiers = "w411dp-h2400dp")
    public void touchBesideTheChipsOpensTheRow() {
        SymptomsViewHolder row = closedRow();
        OlderScreens.touch(row.symptomsText);
        // Entry 1's Light level is chosen and Done is tapped, so the closed row shows exactly one
        // chip.
        OlderScreens.touch(((SymptomsItemViewHolder) row.symptomsRecyclerView.findViewHolderForAdapterPosition(1)).symptomsLight);
        OlderScreens.touch(row.symptomsDone);
        OlderDataEntryHome.settle();
        View chip = row.selectedSymptomsRecyclerView.getChildAt(0);
        assertTrue(chip.isShown());

        // the middle of the closed row lies right of its one chip
        int[] chipAt = new int[2];
        chip.getLocationInWindow(chipAt);
        int[] rowAt = new int[2];
        row.symptomsLayoutCollapsed.getLocationInWindow(rowAt);
        // The chip's right edge must lie left of the collapsed row's midpoint, the premise of the
        // existing comment, so the touch that follows lands beside the chip rather than on it.
        assertTrue(chipAt[0] + chip.getWidth() < rowAt[0] + row.symptomsLayoutCollapsed.getWidth() / 2);
        OlderScreens.touch(row.symptomsLayoutCollapsed);
        OlderDataEntryHome.settle();

        assertTrue(row.symptomsDone.isShown());
    }

    @Test
    @Config(qualifiers = "w411dp-h2400dp")
    public void touchOnASymptomsNameChangesNothing() {
        SymptomsViewHolder row = closedRow();
        OlderScreens.touch(row.symptomsText);
        // Acne is expected among the entries on show after the row opens; the test does not check
        // for null.
        SymptomsItemViewHolder acne = shown(row, "Acne");

        OlderScreens.touch(acne.symptomsButton);
        // The toggle stays unchecked after its own touch, and Done then stores an empty symptom
        // set.
        assertFalse(acne.symptomsButton.isChecked());
        OlderScreens.touch(row.symptomsDone);
        OlderDataEntryHome.settle();

        assertTrue(OlderDataEntryHome.stored().dataEntrySymptomEntities.isEmpty());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void crampsIsPickedFromTheOpenRowOnAPhone() {
        HomeActivity home = OlderDataEntryHome.open(false);
        RecyclerView list = OlderDataEntryHome.today(home).dataEntryViewHolder.dataEntryRecyclerView;
        SymptomsViewHolder row = (SymptomsViewHolder) list.findViewHolderForAdapterPosition(ItemUtils.DataEntryItemTypes.SYMPTOMS.ordinal());
        OlderScreens.touch(row.symptomsText);
        OlderDataEntryHome.settle();

        // the finger drags the open row's list up until Cramps' levels show whole
        SymptomsItemViewHolder cramps = shown(row, "Cramps");
        // This makes up to 10 drags of 300 px up on the open row's list. The search stops once
        // Cramps' Light level is wholly on screen.
        for (int drag = 0; drag < 10 && (cramps == null || !OlderScreens.wholeOnScreen(cramps.symptomsLight)); drag++) {
            OlderScreens.drag(row.symptomsRecyclerView, -300);
            cramps = shown(row, "Cramps");
        }
        assertTrue("Cramps can't be reached", cramps != null && OlderScreens.wholeOnScreen(cramps.symptomsLight));
        OlderScreens.touch(cramps.symptomsLight);
        OlderScreens.touch(row.symptomsDone);
        OlderDataEntryHome.settle();

        // The first stored entity is read and checked as Cramps at LIGHT.
        DataEntrySymptomEntity stored = OlderDataEntryHome.stored().dataEntrySymptomEntities.iterator().next();
        assertEquals("Cramps", stored.symptomMasterEntity.custom_name);
        assertEquals(ItemUtils.SYMPTOM_LEVELS.LIGHT, stored.symptomLevels);
    }

    /** The symptom of that name among the open row's list's rows on show, or null. */
    private static SymptomsItemViewHolder shown(SymptomsViewHolder row, String symptom) {
        for (int i = 0; i < row.symptomsRecyclerView.getChildCount(); i++) {
            SymptomsItemViewHolder item = (SymptomsItemViewHolder) row.symptomsRecyclerView.getChildViewHolder(row.symptomsRecyclerView.getChildAt(i));
            if (symptom.equals(name(item))) {
                return item;
            }
        }
        return null;
    }

    /** The closed symptoms row of today's list, scrolled to in a tall window. */
    private static SymptomsViewHolder closedRow() {
        HomeActivity home = OlderDataEntryHome.open(false);
        RecyclerView list = OlderDataEntryHome.today(home).dataEntryViewHolder.dataEntryRecyclerView;
        // scrollToPosition is followed by settle() before the lookup, so the holder is laid out
        // when it is fetched.
        list.scrollToPosition(ItemUtils.DataEntryItemTypes.SYMPTOMS.ordinal());
        OlderDataEntryHome.settle();
        return (SymptomsViewHolder) list.findViewHolderForAdapterPosition(ItemUtils.DataEntryItemTypes.SYMPTOMS.ordinal());
    }

    private static String name(SymptomsItemViewHolder symptom) {
        // The entity is read from the same button tag as in the settings test.
        return ((SymptomMasterEntity) symptom.symptomsButton.getTag(com.cg.android.ptracker.R.id.symptoms_button_done)).custom_name;
    }
}
