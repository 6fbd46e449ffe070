/*
 * Checks that a medication ticked in the home screen's medication row is stored for the day. The
 * test saves two medications, shows the home screen, opens the row, ticks its second entry and
 * taps Done. It then reads the day's stored medication entities back and compares them by name.
 * setUp calls OlderDataEntryHome.reset() before every test.
 */
package com.cg.android.ptracker.older;

import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.home.bottom.dataentry.medication.DataEntryMedicationEntity;
import com.cg.android.ptracker.home.bottom.dataentry.medication.MedicationEntity;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.MedicationViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The older home screen's medication row: the medication ticked is stored for the day. */
@RunWith(RobolectricTestRunner.class)
public class OlderDataEntryMedicationTest {

    @Before
    public void setUp() {
        OlderDataEntryHome.reset();
    }

    @Test
    public void tickedMedicationIsStored() {
        // The walkthrough flag and the home screen are handled as two steps so that the
        // medications can be saved between them, before the screen is built.
        OlderDataEntryHome.walkthroughDone(false);
        // two medications kept in settings (whose list load refreshes the cached list)
        for (String name : new String[]{"Aspirin", "Iron"}) {
            MedicationEntity medication = new MedicationEntity();
            medication.medicationName = name;
            MedicationEntity.saveMedicationEntity(medication, RuntimeEnvironment.getApplication(), 0);
        }
        // The cached list is cleared after both saves and before showHome, so the row is built
        // after the two saves are in place.
        MedicationEntity.setMedicationList(null);
        HomeActivity home = OlderDataEntryHome.showHome();
        MedicationViewHolder row = (MedicationViewHolder) OlderDataEntryHome.row(home, ItemUtils.DataEntryItemTypes.MEDICATION.ordinal());

        row.medicationContainer.performClick();
        OlderDataEntryHome.settle();
        // Entry 1 is the second of the two, the one the final assertion expects to be stored
        // alone; entry 0 stays unticked.
        OlderDataEntryHome.item(row.medicationRecyclerView, 1).itemView.performClick();
        row.medicationDone.performClick();
        // Done is followed by settle() before anything stored is read back.
        OlderDataEntryHome.settle();

        // Names are gathered in stored order, so the comparison also checks that nothing besides
        // Iron was stored.
        List<String> stored = new ArrayList<>();
        for (DataEntryMedicationEntity medication : OlderDataEntryHome.stored().dataEntryMedicationEntities) {
            stored.add(medication.medicationEntity.medicationName);
        }
        assertEquals(List.of("Iron"), stored);
    }
}
