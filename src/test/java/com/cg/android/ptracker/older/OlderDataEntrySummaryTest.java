/*
 * Checks that the day summary takes the place of the random phrase once something is logged. The
 * test types a weight and sets an intimacy state from its sheet. It then expects the summary strip
 * to show exactly two views side by side, where the only visible text is the formatted weight.
 */
package com.cg.android.ptracker.older;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.bottom.DataEntryFragment;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.IntimateViewHolder;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.TemperatureWeightCombineViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The older home screen's day summary: what was logged shows in place of a random phrase. */
@RunWith(RobolectricTestRunner.class)
public class OlderDataEntrySummaryTest {

    @Before
    public void setUp() {
        OlderDataEntryHome.reset();
    }

    @Test
    @Config(qualifiers = "w411dp-h2400dp")
    public void loggedValuesShowSideBySideInTheSummary() {
        HomeActivity home = OlderDataEntryHome.open(false);
        DataEntryFragment.DataEntryViewHolder page = OlderDataEntryHome.today(home).dataEntryViewHolder;
        // Before anything is logged, the random phrase is what the page shows.
        assertEquals(View.VISIBLE, page.randomPhrases.getVisibility());

        TemperatureWeightCombineViewHolder values = (TemperatureWeightCombineViewHolder)
                page.dataEntryRecyclerView.findViewHolderForAdapterPosition(ItemUtils.DataEntryItemTypes.TEMP_WEIGHT_COMBINED.ordinal());
        // The weight field is focused, filled and then unfocused, and the summary is checked only
        // after the focus has left the field.
        values.weightValue.requestFocus();
        values.weightValue.setText("140");
        values.weightValue.clearFocus();
        IntimateViewHolder intimacy = (IntimateViewHolder)
                page.dataEntryRecyclerView.findViewHolderForAdapterPosition(ItemUtils.DataEntryItemTypes.INTIMATE.ordinal());
        OlderScreens.touch(intimacy.intimateToggleButton);
        // The intimacy choice is made through the sheet that the toggle opens.
        OlderDataEntryHome.pickSheetOption(0, com.cg.android.ptracker.R.id.intimate_state_item);

        // The page holder is fetched again from today() before the summary is checked.
        page = OlderDataEntryHome.today(home).dataEntryViewHolder;
        assertEquals(View.GONE, page.randomPhrases.getVisibility());
        assertEquals(View.VISIBLE, page.dataSummaryRecyclerViewContainer.getVisibility());
        RecyclerView summary = page.dataSummaryRecyclerView;
        // the weight as text, the intimacy as a chip, side by side within the strip
        assertEquals(2, summary.getChildCount());
        View weight = summary.getChildAt(0);
        View chip = summary.getChildAt(1);
        // The weight view must end where the chip starts or before it, and the chip must end
        // within the strip's width, so the two neither overlap nor run past the strip.
        assertTrue(weight.getRight() <= chip.getLeft() && chip.getRight() <= summary.getWidth());
        List<String> texts = new ArrayList<>();
        texts(weight, texts);
        texts(chip, texts);
        // The typed "140" shows as "140.0 lb". The chip gives no visible non-empty text, so this
        // is the whole list.
        assertEquals(List.of("140.0 lb"), texts);
    }

    /**
     * Walks the view tree depth first in child order and collects the non-empty text of each
     * TextView. A view that is not VISIBLE is skipped together with all of its children.
     */
    private static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
