package com.cg.android.ptracker.older;

import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.home.bottom.dataentry.moods.DataEntryMoodsEntity;
import com.cg.android.ptracker.home.bottom.dataentry.moods.MoodsItemViewHolder;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.MoodsViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The older home screen's moods row: moods picked in its grid are stored for the day. */
@RunWith(RobolectricTestRunner.class)
public class OlderDataEntryMoodsTest {

    @Before
    public void setUp() {
        OlderDataEntryHome.reset();
    }

    @Test
    public void pickedMoodsAreStored() {
        HomeActivity home = OlderDataEntryHome.open(false);
        MoodsViewHolder row = (MoodsViewHolder) OlderDataEntryHome.row(home, ItemUtils.DataEntryItemTypes.MOODS.ordinal());
        // closed, the row shows no Done
        assertFalse(row.moodsDone.isShown());

        row.moodsContainer.performClick();
        OlderDataEntryHome.settle();
        String first = pick(row, 0);
        String third = pick(row, 2);
        row.moodsDone.performClick();
        OlderDataEntryHome.settle();

        List<String> stored = new ArrayList<>();
        for (DataEntryMoodsEntity mood : OlderDataEntryHome.stored().dataEntryMoodsEntities) {
            stored.add(mood.moodTypeEntity.moodTitle);
        }
        assertEquals(List.of(first, third), stored);
    }

    private static String pick(MoodsViewHolder row, int position) {
        MoodsItemViewHolder mood = (MoodsItemViewHolder) OlderDataEntryHome.item(row.moodsRecyclerView, position);
        mood.moodsButton.performClick();
        return ((com.cg.android.ptracker.home.bottom.dataentry.moods.MoodTypeEntity) mood.moodsButton.getTag(com.cg.android.ptracker.R.id.moods_icon)).moodTitle;
    }
}
