/*
 * Checks the home screen's notes row: tapping its text opens it, with Done shown and the text
 * focused. Text typed and confirmed with Done is stored for the day without its surrounding
 * spaces.
 */
package com.cg.android.ptracker.older;

import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.home.bottom.dataentry.viewholders.ThoughtsViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The older home screen's notes row: a note typed and done is stored for the day. */
@RunWith(RobolectricTestRunner.class)
public class OlderDataEntryNotesTest {

    @Before
    public void setUp() {
        OlderDataEntryHome.reset();
    }

    @Test
    public void typedNoteIsStoredForTheDay() {
        HomeActivity home = OlderDataEntryHome.open(false);
        ThoughtsViewHolder notes = (ThoughtsViewHolder) OlderDataEntryHome.row(home, ItemUtils.DataEntryItemTypes.THOUGHTS.ordinal());

        // The text is tapped first to open the row; the Done button is pressed only after
        // settle().
        notes.thoughtText.performClick();
        OlderDataEntryHome.settle();
        // The leading and trailing spaces are there to show that the stored note is trimmed: "
        // Long walk  " must come back as "Long walk".
        notes.thoughtText.setText("  Long walk  ");
        notes.thoughtDone.performClick();
        OlderDataEntryHome.settle();

        assertEquals("Long walk", OlderDataEntryHome.stored().thoughtsForDay);
    }

    @Test
    public void tapOnTheClosedNotesRowOpensIt() {
        HomeActivity home = OlderDataEntryHome.open(false);
        ThoughtsViewHolder notes = (ThoughtsViewHolder) OlderDataEntryHome.row(home, ItemUtils.DataEntryItemTypes.THOUGHTS.ordinal());

        notes.thoughtText.performClick();
        OlderDataEntryHome.settle();

        // the open row shows Done and takes typing
        assertTrue(notes.thoughtDone.isShown());
        // Focus shows the open field is ready to take typing.
        assertTrue(notes.thoughtText.hasFocus());
    }
}
