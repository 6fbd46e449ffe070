/*
 * Robolectric tests that open the home screen through OlderDataEntryHome, enter values into data
 * entry rows found by their item-type ordinal, and then read the day's stored DataEntryEntity to
 * check what was saved. Each test resets shared state in setUp and opens home with false for the
 * regular row list or true for the fertile one. Input goes in through focus changes, clicks or the
 * options sheet, and settle runs before storage is read. The intimacy test also checks the row's
 * buttons after the choice, finding the row again each time on today's page.
 */
package com.cg.android.ptracker.older;

import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.CervicalFluidViewHolder;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.IntimateViewHolder;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.TemperatureViewHolder;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.TemperatureWeightCombineViewHolder;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.WeightViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The older home screen's value rows: what is typed or toggled is stored for the day. */
@RunWith(RobolectricTestRunner.class)
public class OlderDataEntryValuesTest {

    @Before
    public void setUp() {
        // Clears what an earlier test stored, so stored() here sees only this test's entry.
        OlderDataEntryHome.reset();
    }

    @Test
    public void temperatureAndWeightRowStoresBothValues() {
        HomeActivity home = OlderDataEntryHome.open(false);
        TemperatureWeightCombineViewHolder row = (TemperatureWeightCombineViewHolder)
                OlderDataEntryHome.row(home, ItemUtils.DataEntryItemTypes.TEMP_WEIGHT_COMBINED.ordinal());

        // Focus is given before the text is set, so the field is edited as during typing; the
        // value is then read from storage, not from the view.
        row.tempValue.requestFocus();
        row.tempValue.setText("98.6");
        row.weightValue.requestFocus();
        row.weightValue.setText("140");
        // Moving focus back to the temperature field takes it off the weight field after its text
        // is set; the assertions below expect both values in storage after that change and settle.
        row.tempValue.requestFocus();
        // Lets pending main-looper and background work run before storage is read.
        OlderDataEntryHome.settle();

        DataEntryEntity stored = OlderDataEntryHome.stored();
        assertEquals(98.6f, stored.temperature, 0.001f);
        assertEquals(140f, stored.weight, 0.001f);
    }

    @Test
    @Config(qualifiers = "w411dp-h2400dp")
    public void intimacyIsChosenFromTheSheetAndSpottingToggled() {
        HomeActivity home = OlderDataEntryHome.open(false);
        IntimateViewHolder row = intimacyRow(home);
        // The spotting toggle starts with this label, and the end of the test checks it still
        // reads the same once checked.
        assertEquals("Spotting", row.spottingToggleButton.getText().toString());

        OlderScreens.touch(row.intimateToggleButton);
        // Picks the sheet's option at index 1 by its item view id; the assertions below expect
        // that choice to be stored as UNPROTECTED and shown as "Unprotected".
        OlderDataEntryHome.pickSheetOption(1, com.cg.android.ptracker.R.id.intimate_state_item);
        // The row is looked up again instead of reusing row, so the touch reaches whichever holder
        // sits at the intimacy position after the sheet's choice.
        OlderScreens.touch(intimacyRow(home).spottingToggleButton);
        OlderDataEntryHome.settle();

        DataEntryEntity stored = OlderDataEntryHome.stored();
        assertEquals(ItemUtils.INTIMATE_STATE.UNPROTECTED, stored.intimateState);
        assertTrue(stored.spotting);
        // Fetched once more for the same reason, before its buttons are read.
        row = intimacyRow(home);
        assertEquals("Unprotected", row.intimateToggleButton.getText().toString());
        assertTrue(row.spottingToggleButton.isChecked());
        assertEquals("Spotting", row.spottingToggleButton.getText().toString());
    }

    /** The intimacy row as laid out on today's page (every row is, in a tall window). */
    private static IntimateViewHolder intimacyRow(HomeActivity home) {
        // Works because a row's adapter position equals its DataEntryItemTypes ordinal; the cast
        // holds only while a holder is laid out at that position.
        return (IntimateViewHolder) OlderDataEntryHome.today(home).dataEntryViewHolder.dataEntryRecyclerView
                .findViewHolderForAdapterPosition(ItemUtils.DataEntryItemTypes.INTIMATE.ordinal());
    }

    @Test
    public void fertileRowsStoreBodyTemperatureWeightAndCervicalFluid() {
        // Opened with true, so row positions come from DataEntryFertileItemTypes instead of
        // DataEntryItemTypes.
        HomeActivity home = OlderDataEntryHome.open(true);
        TemperatureViewHolder temperature = (TemperatureViewHolder)
                OlderDataEntryHome.row(home, ItemUtils.DataEntryFertileItemTypes.BODY_TEMPERATURE.ordinal());
        temperature.tempValue.requestFocus();
        temperature.tempValue.setText("97.8");
        WeightViewHolder weight = (WeightViewHolder)
                OlderDataEntryHome.row(home, ItemUtils.DataEntryFertileItemTypes.WEIGHT.ordinal());
        weight.weightValue.requestFocus();
        weight.weightValue.setText("131.5");
        // clearFocus ends editing of the weight field, and settle runs before the cervical fluid
        // row is touched.
        weight.weightValue.clearFocus();
        OlderDataEntryHome.settle();
        CervicalFluidViewHolder fluid = (CervicalFluidViewHolder)
                OlderDataEntryHome.row(home, ItemUtils.DataEntryFertileItemTypes.CERVICAL_FLUID.ordinal());
        // A plain click on the sticky option, with no touch sequence; settle then lets the choice
        // reach storage.
        fluid.cervicalFluidSticky.performClick();
        OlderDataEntryHome.settle();

        DataEntryEntity stored = OlderDataEntryHome.stored();
        assertEquals(97.8f, stored.temperature, 0.001f);
        assertEquals(131.5f, stored.weight, 0.001f);
        assertEquals(ItemUtils.CERVICAL_FLUID_STATE.STICKY, stored.cervicalFluidState);
    }
}
