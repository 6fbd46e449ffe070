/*
 * Robolectric tests of the reminder settings and of ReminderReceiver, checked through the shadow
 * AlarmManager and NotificationManager, default SharedPreferences and the ReminderEntity table. UI
 * tests open the reminder screen with openReminders, pick a ViewPager page, add or switch a
 * reminder, then read back the saved entity and the intent inside the scheduled alarm. Receiver
 * tests skip the screens: they save an entity, schedule it through ReminderUtils, hand the alarm's
 * intent straight to onReceive, then check the posted notification and the alarm booked next.
 * Because onlyAlarm asserts exactly one alarm, each test using it also shows no second alarm is
 * left scheduled.
 */
package com.cg.android.ptracker.older;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.settings.ReminderEntity;
import com.cg.android.ptracker.settings.SettingsActivity;
import com.cg.android.ptracker.settings.reminder.ReminderReceiver;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.ReminderUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older version's reminders: the four tabs of the reminder settings and their editors
 * scheduling alarms to ReminderReceiver, and the receiver posting and rescheduling.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderReminderTest {

    /**
     * One day in milliseconds, 86,400,000; the receiver tests expect the next alarm a whole number
     * of days after the first.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Application app;

    @Before
    public void setUp() {
        // Static singletons and the shared database helper are reset before each test, since the
        // tests count saved rows and scheduled alarms and expect only their own.
        AppDriver.resetSingletons();
        CgUtils.releaseHelper();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void dailyTabSwitchSchedulesTheDailyReminder() {
        SettingsActivity settings = openReminders();

        // The first row of the daily list carries the daily reminder's switch; clicking it should
        // both store the preference and schedule one alarm.
        OlderScreens.itemAt(settings, R.id.recyclerView_daily_reminder, 0).findViewById(R.id.list_item_switch).performClick();
        AppDriver.settle(Duration.ofMillis(500));

        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("enable_daily_reminder", false));
        Intent fired = onlyAlarmIntent();
        assertEquals(200, fired.getIntExtra("notification_repeat_type", 0));
        // The default of -1 makes a missing extra fail, since the daily reminder is expected to
        // carry id 0.
        assertEquals(0, fired.getIntExtra("reminder_entity_id", -1));
    }

    @Test
    public void periodTabEditorSavesAReminderBeforeTheNextPeriod() {
        // Two periods 28 days apart (starts 38 and 10 days ago) give the app a last period and a
        // cycle to predict the next one from.
        savePeriod(38, 34);
        savePeriod(10, 6);
        SettingsActivity settings = openReminders();
        ((ViewPager) settings.findViewById(R.id.pager_reminders)).setCurrentItem(1);
        AppDriver.settle(Duration.ofSeconds(1));

        ReminderEntity saved = addReminderFromTab(settings, ReminderUtils.REMINDER_TYPE.PERIOD);

        // 3 is the editor's default days-before value, saved unchanged since the test edits
        // nothing.
        assertEquals(3, saved.daysBefore);
        ScheduledAlarm alarm = onlyAlarm();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(204, fired.getIntExtra("notification_repeat_type", 0));
        assertEquals(saved.id, fired.getIntExtra("reminder_entity_id", 0));
        assertEquals("Your cycle is starting in 3 days.", fired.getStringExtra("message"));
        // The alarm must lie in the future; a reminder timed for a day already past would fail
        // here.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
    }

    @Test
    public void periodEditorRefusesASecondReminderAtTheSameDayAndTime() {
        savePeriod(38, 34);
        savePeriod(10, 6);
        SettingsActivity settings = openReminders();
        ((ViewPager) settings.findViewById(R.id.pager_reminders)).setCurrentItem(1);
        AppDriver.settle(Duration.ofSeconds(1));
        addReminderFromTab(settings, ReminderUtils.REMINDER_TYPE.PERIOD);

        // The same defaults again: the editor stays open and nothing more is saved or scheduled.
        addReminderFromTab(settings, ReminderUtils.REMINDER_TYPE.PERIOD);

        // onlyAlarm's size check, together with the one-row check inside addReminderFromTab, shows
        // the duplicate was neither saved nor scheduled.
        onlyAlarm();
        // The add-reminder fragment still fills the main frame, so the editor did not close after
        // the refused save.
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.setting_main_frame)
                instanceof com.cg.android.ptracker.settings.reminder.FragmentAddNewReminder);
    }

    @Test
    public void fertileTabEditorSavesAReminderBeforeTheFertileWindow() {
        // show_fertility is set before the screen is built; with it on, page 2 of the pager is the
        // fertile tab.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_fertility", true).commit();
        savePeriod(38, 34);
        savePeriod(10, 6);
        SettingsActivity settings = openReminders();
        ((ViewPager) settings.findViewById(R.id.pager_reminders)).setCurrentItem(2);
        AppDriver.settle(Duration.ofSeconds(1));

        ReminderEntity saved = addReminderFromTab(settings, ReminderUtils.REMINDER_TYPE.FERTILE);

        Intent fired = shadowOf(onlyAlarm().operation).getSavedIntent();
        assertEquals(saved.id, fired.getIntExtra("reminder_entity_id", 0));
        assertEquals("You're fertile in 3 days.", fired.getStringExtra("message"));
    }

    @Test
    public void generalTabEditorSchedulesTheTitledReminder() {
        // Without show_fertility, page 2 of the pager is the general tab this test adds to.
        SettingsActivity settings = openReminders();
        ((ViewPager) settings.findViewById(R.id.pager_reminders)).setCurrentItem(2);
        AppDriver.settle(Duration.ofSeconds(1));
        shadowOf(settings).clickMenuItem(R.id.action_add_new_medication);
        AppDriver.settle(Duration.ofSeconds(1));

        // The title field is the right-hand EditText inside the layout_title row.
        EditText title = settings.findViewById(R.id.layout_title).findViewById(R.id.list_item_edittext_right);
        title.setText("Buy pads");
        shadowOf(settings).clickMenuItem(R.id.action_save_medication);
        AppDriver.settle(Duration.ofSeconds(1));

        List<ReminderEntity> general = ReminderEntity.getAllReminderEntityByType(app, ReminderUtils.REMINDER_TYPE.GENERAL);
        assertEquals(1, general.size());
        assertEquals("Buy pads", general.get(0).title);
        Intent fired = onlyAlarmIntent();
        assertEquals("Buy pads", fired.getStringExtra("title"));
        assertEquals(general.get(0).id, fired.getIntExtra("reminder_entity_id", 0));
    }

    @Test
    public void receiverPostsTheReminderAndBooksItsNextDay() {
        ReminderEntity reminder = new ReminderEntity();
        reminder.title = "Take a walk";
        reminder.isReminder = true;
        reminder.reminderType = ReminderUtils.REMINDER_TYPE.GENERAL;
        // 200 is the repeat type the daily switch test finds in its alarm; here the receiver is
        // expected to book the next alarm one day on.
        reminder.repeatType = 200;
        // A minute ahead keeps the first alarm in the future when it is scheduled.
        reminder.time = System.currentTimeMillis() + 60_000;
        ReminderEntity.saveReminderEntity(app, reminder);
        ReminderUtils.setGeneralReminder(app, reminder, false);
        Intent fired = onlyAlarmIntent();

        // The receiver is called directly with the alarm's intent, as the system would deliver it
        // when the alarm went off.
        new ReminderReceiver().onReceive(app, fired);

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Take a walk", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The next alarm lies exactly one day after the first, and onlyAlarm shows it replaced the
        // first alarm instead of adding to it.
        assertEquals(reminder.time + DAY, onlyAlarm().getTriggerAtMs());
    }

    @Test
    public void receiverMovesAPeriodReminderOnByTheCycle() {
        // A 30-day default cycle means the next period reminder should fall 30 × 86,400,000 ms
        // after the first.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("default_cycle", 30).commit();
        ReminderEntity reminder = new ReminderEntity();
        reminder.isReminder = true;
        reminder.reminderType = ReminderUtils.REMINDER_TYPE.PERIOD;
        reminder.daysBefore = 2;
        reminder.time = System.currentTimeMillis() + 60_000;
        ReminderEntity.saveReminderEntity(app, reminder);
        ReminderUtils.setReminder(app, reminder, false, false);
        Intent fired = onlyAlarmIntent();

        new ReminderReceiver().onReceive(app, fired);

        assertEquals(reminder.time + 30 * DAY, onlyAlarm().getTriggerAtMs());
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The text counts down daysBefore, 2 here.
        assertEquals("Your cycle is starting in 2 days.", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void dailyReminderWithoutRandomPhrasesShowsTheCustomPhrase() {
        // With random phrases off, the receiver is expected to show the stored custom phrase
        // instead.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("random_phrases_in_reminder", false)
                .putString("daily_reminder_custom_phrase", "Log your day").commit();
        ReminderUtils.setDailyReminder(app, false, System.currentTimeMillis() + 60_000);
        Intent fired = onlyAlarmIntent();
        // The alarm's own notification_time extra is the base the next-day alarm is measured from.
        long time = fired.getLongExtra("notification_time", 0);

        new ReminderReceiver().onReceive(app, fired);

        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Log your day", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(time + DAY, onlyAlarm().getTriggerAtMs());
    }

    // --- helpers ---

    private SettingsActivity openReminders() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Each settle gives the screen's loaders time to finish before the next step reads the
        // screen.
        AppDriver.settle(Duration.ofSeconds(1));
        settings.findViewById(R.id.layout_reminder).performClick();
        AppDriver.settle(Duration.ofSeconds(1));
        return settings;
    }

    /** Adds a reminder with the editor's defaults (3 days before, 8:00) from the current tab. */
    private ReminderEntity addReminderFromTab(SettingsActivity settings, ReminderUtils.REMINDER_TYPE type) {
        // Opens the add-reminder editor for the tab on show.
        shadowOf(settings).clickMenuItem(R.id.action_add_new_medication);
        // The editor shows its defaults once its loader has read the existing reminders.
        OlderScreens.waitUntil(() -> settings.findViewById(R.id.layout_days_before) != null
                && ((android.widget.TextView) settings.findViewById(R.id.layout_days_before)
                .findViewById(R.id.list_item_text_right)).length() > 0);
        // Saving waits for the defaults to appear, so the editor saves those defaults and not
        // empty fields.
        shadowOf(settings).clickMenuItem(R.id.action_save_medication);
        AppDriver.settle(Duration.ofSeconds(1));
        List<ReminderEntity> saved = ReminderEntity.getAllReminderEntityByType(app, type);
        // Exactly one reminder of the type must exist, so a second call for the same type also
        // proves nothing new was stored.
        assertEquals(1, saved.size());
        return saved.get(0);
    }

    private ScheduledAlarm onlyAlarm() {
        List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        // Fails unless exactly one alarm is scheduled, so every caller also proves no other alarm
        // is pending.
        assertEquals(1, alarms.size());
        return alarms.get(0);
    }

    private Intent onlyAlarmIntent() {
        Intent fired = shadowOf(onlyAlarm().operation).getSavedIntent();
        // Every reminder alarm in these tests is expected to fire ReminderReceiver.
        assertEquals(ReminderReceiver.class.getName(), fired.getComponent().getClassName());
        return fired;
    }

    private void savePeriod(int startDaysAgo, int endDaysAgo) {
        PeriodEntity period = new PeriodEntity();
        // Periods are stored directly, without the period screens, and settled briefly so
        // background work of the save finishes.
        period.startDate = AppDriver.daysAgo(startDaysAgo).getTime();
        period.endDate = AppDriver.daysAgo(endDaysAgo).getTime();
        PeriodEntity.savePeriodEntity(app, period);
        AppDriver.settle(Duration.ofMillis(300));
    }
}
