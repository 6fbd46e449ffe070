/*
 * Checks that moods picked in the home screen's moods grid are stored for the day. One test picks
 * by adapter position on the default screen. The other uses a phone-sized screen and scrolls both
 * the data entry list and the open grid by simulated drags until Tired can be touched. Each test
 * reopens the home screen after setUp resets the shared helper. Both tests read the stored moods
 * back through OlderDataEntryHome.stored() and compare their titles.
 */
package com.cg.android.ptracker.older;

import android.support.v7.widget.RecyclerView;

import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.home.bottom.dataentry.moods.DataEntryMoodsEntity;
import com.cg.android.ptracker.home.bottom.dataentry.moods.MoodTypeEntity;
import com.cg.android.ptracker.home.bottom.dataentry.moods.MoodsItemViewHolder;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.MoodsViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        // Rows are looked up by the adapter position equal to the row type's enum ordinal, so the
        // list's order must follow that enum.
        MoodsViewHolder row = (MoodsViewHolder) OlderDataEntryHome.row(home, ItemUtils.DataEntryItemTypes.MOODS.ordinal());
        // closed, the row shows no Done
        assertFalse(row.moodsDone.isShown());

        row.moodsContainer.performClick();
        OlderDataEntryHome.settle();
        // The titles are read from the cells' tags, so the test holds no fixed mood names; the
        // stored list must keep pick order, first then third.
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

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void tiredIsPickedFromTheOpenGridOnAPhone() {
        HomeActivity home = OlderDataEntryHome.open(false);
        RecyclerView list = OlderDataEntryHome.today(home).dataEntryViewHolder.dataEntryRecyclerView;
        // the finger drags the data entry list up until the moods row shows whole
        MoodsViewHolder row = null;
        // This makes at most 5 drags of 200 px up. The holder is fetched again after each drag,
        // because RecyclerView returns null for a position that is not laid out. If the row is
        // still null after the fifth drag, the touch below fails.
        for (int drag = 0; drag < 5 && (row == null || !OlderScreens.wholeOnScreen(row.moodsText)); drag++) {
            OlderScreens.drag(list, -200);
            row = (MoodsViewHolder) list.findViewHolderForAdapterPosition(ItemUtils.DataEntryItemTypes.MOODS.ordinal());
        }
        OlderScreens.touch(row.moodsText);
        OlderDataEntryHome.settle();

        // then drags the open grid up until Tired shows whole
        MoodsItemViewHolder tired = shown(row, "Tired");
        // The inner grid is dragged instead, up to 10 times by 300 px, and Tired is searched for
        // again among the cells on show after each drag.
        for (int drag = 0; drag < 10 && (tired == null || !OlderScreens.wholeOnScreen(tired.moodsButton)); drag++) {
            OlderScreens.drag(row.moodsRecyclerView, -300);
            tired = shown(row, "Tired");
        }
        // Both conditions are checked again, because the loop also ends after its tenth drag
        // without finding Tired.
        assertTrue("Tired can't be reached", tired != null && OlderScreens.wholeOnScreen(tired.moodsButton));
        OlderScreens.touch(tired.moodsButton);
        OlderScreens.touch(row.moodsDone);
        OlderDataEntryHome.settle();

        List<String> stored = new ArrayList<>();
        for (DataEntryMoodsEntity mood : OlderDataEntryHome.stored().dataEntryMoodsEntities) {
            stored.add(mood.moodTypeEntity.moodTitle);
        }
        // Only Tired is expected, so no other mood was ticked by the drags.
        assertEquals(List.of("Tired"), stored);
    }

    /** The mood of that name among the open grid's cells on show, or null. */
    private static MoodsItemViewHolder shown(MoodsViewHolder row, String mood) {
        // getChildCount covers only the cells currently laid out, so a mood scrolled out of view
        // gives null here.
        for (int i = 0; i < row.moodsRecyclerView.getChildCount(); i++) {
            MoodsItemViewHolder item = (MoodsItemViewHolder) row.moodsRecyclerView.getChildViewHolder(row.moodsRecyclerView.getChildAt(i));
            // The cell's MoodTypeEntity is kept as a tag on its button under R.id.moods_icon.
            if (mood.equals(((MoodTypeEntity) item.moodsButton.getTag(com.cg.android.ptracker.R.id.moods_icon)).moodTitle)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Clicks the cell at that adapter position and returns its mood title for later comparison.
     */
    private static String pick(MoodsViewHolder row, int position) {
        MoodsItemViewHolder mood = (MoodsItemViewHolder) OlderDataEntryHome.item(row.moodsRecyclerView, position);
        mood.moodsButton.performClick();
        return ((com.cg.android.ptracker.home.bottom.dataentry.moods.MoodTypeEntity) mood.moodsButton.getTag(com.cg.android.ptracker.R.id.moods_icon)).moodTitle;
    }
}
