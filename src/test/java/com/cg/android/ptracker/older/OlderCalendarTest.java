/*
 * Tests CalendarActivity's month view, its list of days and the day index it hands back as a
 * result. setUp resets singletons and the CgUtils helper, fills the mood and symptom masters,
 * stores a period from four days ago through today and waits for the background tasks. Each test
 * stores its own data and opens the screen through open(), which passes "position" as MAX_DAYS. It
 * then polls with waitFor until the views it reads are laid out. shownMonth finds the grid of the
 * month on show. saveWeight sets a day's weight on the stored entry for that day, or on a new one.
 */
package com.cg.android.ptracker.older;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.calendar.CalendarActivity;
import com.cg.android.ptracker.calendar.CalendarUtils;
import com.cg.android.ptracker.calendar.custom.PeriodCalendarFragment;
import com.cg.android.ptracker.calendar.detail.FragmentCalendar;
import com.cg.android.ptracker.calendar.list.FragmentCalendarList;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.ReminderUtils;

import com.roomorama.caldroid.CaldroidFragment;

import hirondelle.date4j.DateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older version's calendar: the month with the day's summary, the list of days, a tapped day handed back. */
@RunWith(RobolectricTestRunner.class)
public class OlderCalendarTest {

    /**
     * The application context every store call in these tests uses.
     */
    private Context app;

    @Before
    public void setUp() {
        AppDriver.resetSingletons();
        // The helper is released as well as the singletons, so the masters below are filled into a
        // fresh database helper.
        CgUtils.releaseHelper();
        app = RuntimeEnvironment.getApplication();
        // As the older splash does before any screen opens.
        CalendarUtils.setMaxDays();
        CgUtils.getHelper(app).populateMoodMaster(app);
        CgUtils.getHelper(app).populateSymptomMaster(app);
        // The walkthrough stores the first period before any other screen opens.
        PeriodEntity period = new PeriodEntity();
        // The period runs from four days ago through today, so today is a period day for the month
        // and summary tests.
        period.startDate = AppDriver.daysAgo(4).getTime();
        period.endDate = AppDriver.daysAgo(0).getTime();
        PeriodEntity.savePeriodEntity(app, period);
        // Background work started by the save must finish before a test opens the screen.
        OlderGraphTest.awaitAsyncTasks();
    }

    @Test
    public void monthShowsTheStoredDaysSummary() {
        // A weight on today (0 days ago) gives the selected day data, so its summary list has
        // items and textNoData stays empty.
        saveWeight(0, 61f);
        CalendarActivity calendar = open();

        Fragment shown = calendar.getSupportFragmentManager().findFragmentById(R.id.setting_main_frame);
        assertTrue(shown instanceof FragmentCalendar);
        RecyclerView summary = shown.getView().findViewById(R.id.data_summary_recycler_view);
        // Polled, because the summary may become visible only after several settles.
        waitFor(() -> summary.getVisibility() == View.VISIBLE);
        assertTrue(summary.getAdapter().getItemCount() > 0);
        assertEquals("", ((TextView) shown.getView().findViewById(R.id.textNoData)).getText().toString());
        // Today, selected and in the stored period, is drawn as a selected period day.
        GridView month = shownMonth(calendar);
        // The grid also holds days of the neighbouring months, so today's cell is found by
        // searching back from the last cell. For example, if a grid opens on the 28th, 29th, 30th
        // and 31st of a 31-day month, the 1st sits at index 4 and a today of the 3rd at index 6.
        int today = month.getAdapter().getCount() - 1;
        while (!((DateTime) month.getAdapter().getItem(today)).isSameDayAs(DateTime.today(TimeZone.getDefault()))) {
            today--;
        }
        // getChildAt counts only laid-out children, so the adapter index is shifted by the first
        // visible position.
        assertEquals(R.drawable.calendar_period_selected,
                shadowOf(month.getChildAt(today - month.getFirstVisiblePosition()).getBackground()).getCreatedFromResId());
    }

    @Test
    @Config(qualifiers = "w411dp-h2400dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDaysSummaryKeepsItsWordsWhole() {
        // Today, a day of the stored period, already has its entry (its flow).
        DataEntryEntity entry = DataEntryEntity.getDataEntryEntityForDay(app, ReminderUtils.convertFromLocalToUTC(AppDriver.daysAgo(0).getTime()));
        // The UNPROTECTED state gives the summary a chip with that word, which the test requires
        // to be present.
        entry.intimateState = ItemUtils.INTIMATE_STATE.UNPROTECTED;
        DataEntryEntity.saveDataEntryEntity(app, entry);
        CalendarActivity calendar = open();

        RecyclerView summary = calendar.findViewById(R.id.setting_main_frame).findViewById(R.id.data_summary_recycler_view);
        waitFor(() -> summary.isShown() && summary.getChildCount() > 0);
        List<String> words = new ArrayList<>();
        // Each shown chip must fit on one line, and the words collected so far become the failure
        // message.
        for (int i = 0; i < summary.getChildCount(); i++) {
            ToggleButton chip = summary.getChildAt(i).findViewById(R.id.data_summary_toggle);
            if (chip.isShown()) {
                words.add(chip.getText().toString());
                assertEquals(words.toString(), 1, chip.getLayout().getLineCount());
            }
        }
        assertTrue(words.toString(), words.contains("UNPROTECTED"));
    }

    @Test
    public void listHasARowPerDayWithTheStoredSummary() {
        // The weight is put 20 days back, so row 20 has a summary and row 21 does not.
        saveWeight(20, 61f);
        CalendarActivity calendar = open();

        // The list menu item swaps the month fragment for the list fragment in the same frame.
        shadowOf(calendar).clickMenuItem(R.id.action_list);
        AppDriver.settle(Duration.ofMillis(500));

        Fragment shown = calendar.getSupportFragmentManager().findFragmentById(R.id.setting_main_frame);
        assertTrue(shown instanceof FragmentCalendarList);
        RecyclerView days = shown.getView().findViewById(R.id.rv_calender_data);
        // The list has one row per day, MAX_DAYS rows in all.
        assertEquals(CgUtils.MAX_DAYS, days.getAdapter().getItemCount());
        // Row 0 is today; row 20 is the day with the weight, row 21 the day before it, without data.
        assertEquals(View.VISIBLE, summaryOfRow(days, 20));
        assertEquals(View.GONE, summaryOfRow(days, 21));
    }

    private static int summaryOfRow(RecyclerView days, int row) {
        // RecyclerView binds a row only once it is laid out, so the test scrolls to the row and
        // then polls until its holder exists before reading the summary container's visibility.
        days.scrollToPosition(row);
        waitFor(() -> days.findViewHolderForAdapterPosition(row) != null);
        return days.findViewHolderForAdapterPosition(row).itemView
                .findViewById(R.id.data_summary_recycler_view_container).getVisibility();
    }

    @Test
    public void tappingADayOfTheMonthThenItsSummaryHandsTheDayBack() {
        CalendarActivity calendar = open();
        GridView month = shownMonth(calendar);
        // The month's first cell: the 1st or a day of the month before, never after today.
        DateTime first = (DateTime) month.getAdapter().getItem(0);
        // numDaysFrom counts the days from the first cell to today. If the first cell is five days
        // back, daysBack is 5.
        int daysBack = first.numDaysFrom(DateTime.today(TimeZone.getDefault()));

        // Tapping the cell selects its day, and clicking textNoData then finishes the screen with
        // that day's position.
        month.performItemClick(month.getChildAt(0), 0, 0);
        AppDriver.settle(Duration.ofMillis(300));
        calendar.findViewById(R.id.textNoData).performClick();

        // Positions count back from today at MAX_DAYS - 1, so a daysBack of 5 must come back as
        // MAX_DAYS - 6.
        assertTrue(calendar.isFinishing());
        // The older home's day pager position of that day (today is MAX_DAYS - 1).
        assertEquals(CgUtils.MAX_DAYS - 1 - daysBack, shadowOf(calendar).getResultIntent().getIntExtra("position", -1));
    }

    @Test
    public void withFertilityShownAndOnlyAPregnancyStoredTheMonthStillOpens() {
        // Fertility is shown and every stored period is marked pregnant; the month must still open
        // with cells.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_fertility", true).commit();
        for (PeriodEntity period : PeriodEntity.getAllPeriodEntities(app)) {
            period.isPregnant = true;
            PeriodEntity.savePeriodEntity(app, period);
        }
        OlderGraphTest.awaitAsyncTasks();

        CalendarActivity calendar = open();

        assertTrue(shownMonth(calendar).getAdapter().getCount() > 0);
    }

    @Test
    public void aFutureDayTappedInTheMonthIsRefused() {
        CalendarActivity calendar = open();
        TextView selected = calendar.findViewById(R.id.dateSelected);
        // The selected-date text for today is kept, to show that a refused tap leaves it
        // unchanged.
        String today = selected.getText().toString();
        // Swipe to the next month and tap its 15th.
        PeriodCalendarFragment month = (PeriodCalendarFragment) calendar.getSupportFragmentManager()
                .findFragmentById(R.id.calendar_detail);
        // Advancing the pager by one item shows the next month, every day of which lies after
        // today.
        month.getDateViewPager().setCurrentItem(month.getDateViewPager().getCurrentItem() + 1);
        AppDriver.settle(Duration.ofMillis(500));
        GridView next = shownMonth(calendar);
        int cell = 0;
        // The search runs from the grid's first cell and takes the first cell whose day of month
        // is 15.
        while (((DateTime) next.getAdapter().getItem(cell)).getDay() != 15) {
            cell++;
        }

        next.performItemClick(next.getChildAt(cell), cell, cell);
        AppDriver.settle(Duration.ofMillis(300));

        assertEquals(today, selected.getText().toString());
        calendar.findViewById(R.id.textNoData).performClick();
        // A refused tap keeps today selected, so the position handed back is today's, MAX_DAYS -
        // 1.
        assertEquals(CgUtils.MAX_DAYS - 1, shadowOf(calendar).getResultIntent().getIntExtra("position", -1));
    }

    /** The grid of the month on show in the month view's calendar, once it is laid out. */
    private static GridView shownMonth(CalendarActivity calendar) {
        // A one-element array lets the polling lambda store the fragment it finds, since a lambda
        // can only capture effectively final locals.
        PeriodCalendarFragment[] month = new PeriodCalendarFragment[1];
        waitFor(() -> (month[0] = (PeriodCalendarFragment) calendar.getSupportFragmentManager()
                .findFragmentById(R.id.calendar_detail)) != null && month[0].getDateViewPager() != null);
        // The pager's current item, taken modulo NUMBER_OF_PAGES, gives the index of the shown
        // page in getFragments().
        int page = month[0].getDateViewPager().getCurrentItem() % CaldroidFragment.NUMBER_OF_PAGES;
        GridView grid = month[0].getFragments().get(page).getGridView();
        // The grid has no children until it is laid out, so the test waits for them.
        waitFor(() -> grid.getChildCount() > 0);
        return grid;
    }

    private void saveWeight(int daysAgo, float weight) {
        // As the older data entry does: the day's stored entry, or a new one.
        long day = ReminderUtils.convertFromLocalToUTC(AppDriver.daysAgo(daysAgo).getTime());
        DataEntryEntity entry = DataEntryEntity.getDataEntryEntityForDay(app, day);
        // An entry already stored for the day is reused, so only its weight changes; otherwise a
        // new entry for that day is made.
        if (entry == null) {
            entry = new DataEntryEntity(day);
        }
        entry.weight = weight;
        DataEntryEntity.saveDataEntryEntity(app, entry);
    }

    /** Opened on today as the older home's data entry opens it: "position" is the day's index. */
    private CalendarActivity open() {
        // "position" is MAX_DAYS here, while a tap on today comes back as MAX_DAYS - 1.
        Intent intent = new Intent(app, CalendarActivity.class).putExtra("position", CgUtils.MAX_DAYS);
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
        AppDriver.settle(Duration.ofMillis(1000));
        return calendar;
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls for up to ten seconds of wall-clock time, settling 200 ms between checks. The
        // final assertion checks the condition once more, so a condition met just at the deadline
        // still passes.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            AppDriver.settle(Duration.ofMillis(200));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
