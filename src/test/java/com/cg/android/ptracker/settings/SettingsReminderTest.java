/*
 * Tests the reminders settings screen and its add screens. General, period, fertile and daily
 * reminders are created or changed through the UI, stored, and their alarms checked through
 * AppDriver or the shadow alarm manager. A reminder added through an add screen is stored switched
 * off, so the tests reopen the list and click the row's switch to get its alarm set. The helpers
 * open the screen and let it settle, turn a day, hour and minute into milliseconds, and lay lists
 * out so their rows exist. They also search a view tree for a view of a given class, or for the
 * RecyclerView bound to a given adapter; the second search is how a page's list is found inside
 * the view pager.
 */
package com.cg.android.ptracker.settings;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cg.android.ptracker.AppConstants;
import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.activities.NewGeneralReminderActivity;
import com.cg.android.ptracker.activities.NewRemindersActivity;
import com.cg.android.ptracker.activities.SettingsReminderActivity;
import com.cg.android.ptracker.adapters.ReminderGeneralRecyclerAdapter;
import com.cg.android.ptracker.adapters.RemindersPagerAdapter;
import com.cg.android.ptracker.data_source.db.DBDataSource;
import com.cg.android.ptracker.model.Reminder;
import com.cg.android.ptracker.model.UserSetting;
import com.cg.android.ptracker.utils.SLUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsReminderTest {

    @Before
    public void setUp() {
        AppDriver.resetSingletons();
    }

    @Test
    public void addingAGeneralReminderSavesItAndSchedulesItsAlarm() {
        AppDriver.completeInitialSetup(2, -1, 0);
        SettingsReminderActivity reminders =
                Robolectric.buildActivity(SettingsReminderActivity.class).setup().get();
        reminders.findViewById(R.id.remindersGeneralButton).performClick();
        AppDriver.settle(Duration.ofMillis(500));
        // The add item in the options menu starts the add activity, and AppDriver.start turns that
        // intent into a running activity.
        shadowOf(reminders).clickMenuItem(R.id.menu_general_reminder);
        Intent next = shadowOf(reminders).getNextStartedActivity();
        NewGeneralReminderActivity add = (NewGeneralReminderActivity) AppDriver.start(next);

        ((EditText) add.findViewById(R.id.generalReminderTitleEditText)).setText("Refill");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        add.findViewById(R.id.generalReminderDateValueTextView).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The shadow's date-set callback is called directly with tomorrow's year, month and day,
        // in place of the picker's buttons. The dialog is then dismissed.
        shadowOf(date).getOnDateSetListenerCallback().onDateSet(date.getDatePicker(),
                tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.dismiss();
        add.findViewById(R.id.generalReminderTimeValueTextView).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the picker to 09:30, and the positive button confirms it.
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(Duration.ofMillis(100));
        add.findViewById(R.id.newGeneralReminderDoneButton).performClick();
        AppDriver.settle(Duration.ofSeconds(1));

        Context app = RuntimeEnvironment.getApplication();
        List<Reminder> stored = DBDataSource.Companion.getInstance(app).getAllReminderItems();
        assertEquals(1, stored.size());
        Reminder reminder = stored.get(0);
        assertEquals("Refill", reminder.getTitle());
        assertEquals(AppConstants.PeriodReminderType.General.ordinal(), reminder.getReminderType().intValue());
        Calendar when = Calendar.getInstance();
        when.setTime(reminder.getTime());
        // Only the day of the year, the hour and the minute of the stored time are checked.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), when.get(Calendar.DAY_OF_YEAR));
        assertEquals(9, when.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, when.get(Calendar.MINUTE));

        // A new reminder is stored switched off; switching it on in the list schedules its alarm.
        SettingsReminderActivity list = Robolectric.buildActivity(SettingsReminderActivity.class).setup().get();
        list.findViewById(R.id.remindersGeneralButton).performClick();
        AppDriver.settle(Duration.ofMillis(500));
        // The pager holds several pages, so the general list is found as the RecyclerView bound to
        // the general adapter.
        RecyclerView rows = generalList(list.findViewById(R.id.reminderViewPager),
                list.getAdapter().getReminderGeneralRecyclerAdapter());
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        ((ReminderGeneralRecyclerAdapter.ReminderGeneralViewHolder) rows.findViewHolderForAdapterPosition(0))
                .getGeneralSwitch().performClick();
        AppDriver.settle(Duration.ofMillis(300));

        reminder = DBDataSource.Companion.getInstance(app).getAllReminderItems().get(0);
        assertEquals(1, reminder.getEnableReminder().intValue());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // Compared in whole minutes, so seconds do not matter: 09:30:40 and 09:30:00 both divide
        // down to the same minute count.
        assertEquals(reminder.getTime().getTime() / 60000, alarm.getTriggerAtMs() / 60000);
    }

    @Test
    public void periodAndFertileRemindersAddedInTheEditorAreStoredAndScheduled() throws Exception {
        AppDriver.completeInitialSetup(2, -1, 1);
        Context app = RuntimeEnvironment.getApplication();
        DBDataSource db = DBDataSource.Companion.getInstance(app);
        // The start of the earliest predicted period, parsed from its date key. Both reminder
        // alarms are worked out from it.
        Date nextStart = SLUtils.Companion.getDateKeyFormat().parse(
                SLUtils.Companion.getSortedPeriods(db.getAllPredictedPeriods()).get(0).getStartDateKey());

        Reminder period = addAndSwitchOn(R.id.remindersPeriodButton, R.id.menu_period_reminder, 3, 21, 15);
        assertEquals(3, period.getDaysBefore().intValue());
        // The period alarm is three days before the next start, at 21:15. A start on the 10th
        // gives an alarm on the 7th at 21:15.
        assertEquals(at(SLUtils.Companion.addDaysToDate(nextStart, -3), 21, 15), AppDriver.alarmFor(period.get_id()));

        // Midnight, 12:30 AM in the editor's 12-hour text, comes back as 00:30.
        Reminder fertile = addAndSwitchOn(R.id.remindersFertileButton, R.id.menu_fertile_reminder, 2, 0, 30);
        int ovulationDays = db.getUserSetting().getOvulationDays().intValue();
        // The fertile alarm is ovulationDays + 5 + 2 days before the next start, at 00:30. With
        // ovulationDays of 14 that is 21 days, so a start on the 30th gives the 9th.
        assertEquals(at(SLUtils.Companion.addDaysToDate(nextStart, -ovulationDays - 5 - 2), 0, 30),
                AppDriver.alarmFor(fertile.get_id()));
    }

    /** Adds a reminder on a tab through NewRemindersActivity, then switches its new row on. */
    private static Reminder addAndSwitchOn(int tab, int addItem, int daysBefore, int hour, int minute) {
        // Any tab other than the period one is treated as the fertile one.
        AppConstants.PeriodReminderType type = tab == R.id.remindersPeriodButton
                ? AppConstants.PeriodReminderType.Period : AppConstants.PeriodReminderType.Fertile;
        SettingsReminderActivity reminders = open();
        reminders.findViewById(tab).performClick();
        AppDriver.settle(Duration.ofMillis(300));
        shadowOf(reminders).clickMenuItem(addItem);
        NewRemindersActivity add = (NewRemindersActivity) AppDriver.start(shadowOf(reminders).getNextStartedActivity());

        add.findViewById(R.id.daysBeforeLabelTextView).performClick();
        androidx.appcompat.app.AlertDialog days = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The number picker is found by walking the dialog's view tree.
        NumberPicker picker = find(days.getWindow().getDecorView(), NumberPicker.class);
        picker.setValue(daysBefore);
        // setValue does not notify the change listener, so the listener is called by hand with the
        // new value, passing 1 as the old one.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 1, daysBefore);
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        add.findViewById(R.id.timeLabelTextView).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        add.findViewById(R.id.newReminderDoneButton).performClick();
        AppDriver.settle(Duration.ofSeconds(1));
        // The done button must close the add screen once the reminder is saved.
        assertTrue(add.isFinishing());

        // A new reminder is stored switched off; its row's switch turns it on.
        SettingsReminderActivity list = open();
        // Picks the period or fertile list on the reopened screen. Exactly one row is expected in
        // it.
        RecyclerView rows = rows(list, tab == R.id.remindersPeriodButton
                ? list.getAdapter().getReminderPeriodRecyclerAdapter() : list.getAdapter().getReminderFertileRecyclerAdapter());
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recyclerPeriodSwitch).performClick();
        AppDriver.settle(Duration.ofMillis(300));

        Reminder stored = null;
        // Keeps the last stored reminder whose type matches the tab's type.
        for (Reminder each : DBDataSource.Companion.getInstance(RuntimeEnvironment.getApplication()).getAllReminderItems()) {
            stored = each.getReminderType().intValue() == type.ordinal() ? each : stored;
        }
        assertEquals(1, stored.getEnableReminder().intValue());
        Calendar when = Calendar.getInstance();
        when.setTime(stored.getTime());
        assertEquals(hour, when.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, when.get(Calendar.MINUTE));
        return stored;
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aTouchOnAReminderValueOpensItsPicker() {
        // Each value on the add screens must open its own picker: a number picker for days before
        // and for repeat, and a time picker for the time.
        AppDriver.completeInitialSetup(2, -1, 0);
        SettingsReminderActivity reminders = open();
        AppDriver.touch(reminders.findViewById(R.id.remindersPeriodButton));
        shadowOf(reminders).clickMenuItem(R.id.menu_period_reminder);
        Activity period = AppDriver.start(shadowOf(reminders).getNextStartedActivity());
        AppDriver.touch(period.findViewById(R.id.daysBeforeValueTextView));
        Dialog days = ShadowDialog.getLatestDialog();
        assertTrue(days != null && days.isShowing() && find(days.getWindow().getDecorView(), NumberPicker.class) != null);
        days.dismiss();
        AppDriver.touch(period.findViewById(R.id.timeValueTextView));
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        AppDriver.touch(reminders.findViewById(R.id.remindersGeneralButton));
        shadowOf(reminders).clickMenuItem(R.id.menu_general_reminder);
        Activity general = AppDriver.start(shadowOf(reminders).getNextStartedActivity());
        AppDriver.touch(general.findViewById(R.id.generalReminderRepeatValueTextView));
        Dialog repeat = ShadowDialog.getLatestDialog();
        assertTrue(repeat.isShowing() && find(repeat.getWindow().getDecorView(), NumberPicker.class) != null);
    }

    @Test
    public void dailyReminderPageSavesItsSettingsAndSchedulesOrCancelsItsAlarm() {
        AppDriver.completeInitialSetup(2, -1, 0);
        Context app = RuntimeEnvironment.getApplication();
        DBDataSource db = DBDataSource.Companion.getInstance(app);
        SettingsReminderActivity reminders = open();
        reminders.findViewById(R.id.remindersDailyButton).performClick();
        AppDriver.settle(Duration.ofMillis(300));
        // The daily page is a view holder held by the pager adapter, not a list row.
        RemindersPagerAdapter.DailyViewHolder daily = reminders.getAdapter().getDailyReminderViewHolder();

        daily.getEnableReminderSwitch().performClick();
        daily.getTimeValueTextView().performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(20, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(Duration.ofMillis(500));
        daily = reminders.getAdapter().getDailyReminderViewHolder();
        // Random phrases are off, so the own-phrase field applies; this is stored as
        // customPhraseOff 0.
        assertFalse(daily.getRandomPhrasesSwitch().isChecked());   // own phrase
        daily.getCustomPhraseEditText().setText("Time to log");
        daily.getCustomPhraseEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppDriver.settle(Duration.ofMillis(500));

        UserSetting setting = db.getUserSetting();
        assertEquals(1, setting.getDailyReminderEnable().intValue());
        assertEquals(0, setting.getDailyReminderCustomPhraseOff().intValue());
        assertEquals("Time to log", setting.getDailyReminderCustomPhrase());
        Date today = SLUtils.Companion.midnight(new Date());
        // The alarm is today at 20:45 if that is still ahead, otherwise tomorrow. A run at 21:00
        // expects tomorrow's 20:45.
        long next = at(today, 20, 45) > System.currentTimeMillis() ? at(today, 20, 45)
                : at(SLUtils.Companion.addDaysToDate(today, 1), 20, 45);
        // The daily alarm is looked up by the user setting's id and compared in whole minutes.
        assertEquals(next / 60_000, AppDriver.alarmFor(setting.get_id()) / 60_000);

        // Turning random phrases on must store customPhraseOff 1. Turning the reminder off must
        // cancel its alarm.
        reminders.getAdapter().getDailyReminderViewHolder().getRandomPhrasesSwitch().performClick();
        reminders.getAdapter().getDailyReminderViewHolder().getEnableReminderSwitch().performClick();
        AppDriver.settle(Duration.ofMillis(500));
        setting = db.getUserSetting();
        assertEquals(1, setting.getDailyReminderCustomPhraseOff().intValue());
        assertEquals(0, setting.getDailyReminderEnable().intValue());
        assertEquals(-1, AppDriver.alarmFor(setting.get_id()));
    }

    @Test
    public void longPressDeleteRemovesTheReminderAndCancelsItsAlarm() {
        AppDriver.completeInitialSetup(2, -1, 0);
        Context app = RuntimeEnvironment.getApplication();
        DBDataSource db = DBDataSource.Companion.getInstance(app);
        // An enabled period reminder saved through the full reminder save with no time set here.
        // The assertion requires that an alarm is still scheduled for it.
        Reminder reminder = db.createNewReminder();
        reminder.setReminderType(AppConstants.PeriodReminderType.Period.ordinal());
        reminder.setEnableReminder(1);
        SLUtils.Companion.saveReminderAndPerformAllCorrespondingActions(app, db, reminder);
        assertTrue(AppDriver.alarmFor(reminder.get_id()) > 0);

        SettingsReminderActivity reminders = open();
        reminders.findViewById(R.id.remindersPeriodButton).performClick();
        AppDriver.settle(Duration.ofMillis(300));
        RecyclerView rows = rows(reminders, reminders.getAdapter().getReminderPeriodRecyclerAdapter());
        // A long press opens an options dialog whose list is laid out by hand. Its first option is
        // the one the test expects to delete the reminder.
        rows.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        AppDriver.settle(Duration.ofMillis(300));
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        layOut(options);
        options.getChildAt(0).performClick();
        AppDriver.settle(Duration.ofMillis(300));

        assertTrue(db.getAllReminderItems().isEmpty());
        assertEquals(-1, AppDriver.alarmFor(reminder.get_id()));
    }

    @Test
    public void fertileTabIsShownOnlyWithOvulationOn() {
        AppDriver.completeInitialSetup(2, -1, 0);
        DBDataSource db = DBDataSource.Companion.getInstance(RuntimeEnvironment.getApplication());
        UserSetting setting = db.getUserSetting();
        // Fertile is stored as the last chosen page before the screen opens.
        setting.setSelectedReminder(AppConstants.PeriodReminderType.Fertile.ordinal());
        db.saveModel(setting);

        // Ovulation off: no fertile tab, and a last chosen fertile page falls back to the general one.
        SettingsReminderActivity off = open();
        assertEquals(View.GONE, off.findViewById(R.id.remindersFertileButton).getVisibility());
        // With ovulation off, the stored fertile choice falls back to the general page.
        assertEquals(RemindersPagerAdapter.VIEW_GENERAL,
                ((ViewPager) off.findViewById(R.id.reminderViewPager)).getCurrentItem());
        // Clicking the period tab stores it as the choice, so a newly opened screen starts on the
        // period page.
        off.findViewById(R.id.remindersPeriodButton).performClick();
        assertEquals(RemindersPagerAdapter.VIEW_PERIOD,
                ((ViewPager) open().findViewById(R.id.reminderViewPager)).getCurrentItem());

        setting = db.getUserSetting();
        setting.setOvulationShow(1);
        setting.setSelectedReminder(AppConstants.PeriodReminderType.Fertile.ordinal());
        db.saveModel(setting);
        SettingsReminderActivity on = open();
        assertEquals(View.VISIBLE, on.findViewById(R.id.remindersFertileButton).getVisibility());
        assertEquals(RemindersPagerAdapter.VIEW_FERTILE,
                ((ViewPager) on.findViewById(R.id.reminderViewPager)).getCurrentItem());
    }

    /**
     * Builds the screen and lets its startup work settle before the caller reads it.
     */
    private static SettingsReminderActivity open() {
        SettingsReminderActivity screen = Robolectric.buildActivity(SettingsReminderActivity.class).setup().get();
        AppDriver.settle(Duration.ofMillis(300));
        return screen;
    }

    /** The given hour and minute of a day, in milliseconds. */
    private static long at(Date day, int hour, int minute) {
        // Starts from the day's midnight, then sets the hour and minute, so any time of day passed
        // in is replaced. Any time on a day with 21 and 15 gives 21:15 of that day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(SLUtils.Companion.midnight(day));
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTimeInMillis();
    }

    /** The list of a reminder page, laid out so its rows exist. */
    private static RecyclerView rows(SettingsReminderActivity screen, RecyclerView.Adapter<?> adapter) {
        // Finds the page's list by its adapter and lays it out so that
        // findViewHolderForAdapterPosition has rows.
        RecyclerView list = generalList(screen.findViewById(R.id.reminderViewPager), adapter);
        layOut(list);
        return list;
    }

    /**
     * Measures exactly 480 by 800 pixels and lays the view out in that box, which creates its
     * first rows.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /**
     * Depth-first search. It returns the view itself if it matches, otherwise the first match
     * among its children in order, or null.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The same depth-first walk, but it matches a RecyclerView by the identity of its adapter, so
     * one pager page's list is found whatever its id.
     */
    private static RecyclerView generalList(View view, RecyclerView.Adapter<?> adapter) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() == adapter) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = generalList(((ViewGroup) view).getChildAt(i), adapter);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
