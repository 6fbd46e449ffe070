package com.cg.android.ptracker.older;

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

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
        assertEquals(Map.of(light, ItemUtils.SYMPTOM_LEVELS.LIGHT, severe, ItemUtils.SYMPTOM_LEVELS.SEVERE), stored);
    }

    private static String name(SymptomsItemViewHolder symptom) {
        return ((SymptomMasterEntity) symptom.symptomsButton.getTag(com.cg.android.ptracker.R.id.symptoms_button_done)).custom_name;
    }
}
