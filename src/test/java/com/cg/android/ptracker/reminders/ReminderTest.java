/*
 * Robolectric tests for reminder alarms, notifications, boot rescheduling and deletion. setUp
 * stores a user setting whose daily reminder is at 8 o'clock, a predicted period from days 40 to
 * 44, and three enabled reminders: period (2 days before), fertile (1 day before) and a daily
 * general reminder that started three days ago. The tests schedule these through SLUtils or the
 * boot broadcast and read the next trigger time of each with AppDriver.alarmFor, which the
 * assertions treat as -1 when no alarm is set. assertNextAlarms holds the expected times that both
 * the firing test and the boot test share.
 */
package com.cg.android.ptracker.reminders;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.cg.android.ptracker.AppConstants;
import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.activities.NewGeneralReminderActivity;
import com.cg.android.ptracker.activities.NewRemindersActivity;
import com.cg.android.ptracker.data_source.db.DBDataSource;
import com.cg.android.ptracker.model.Period;
import com.cg.android.ptracker.model.Reminder;
import com.cg.android.ptracker.model.UserSetting;
import com.cg.android.ptracker.utils.SLUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private Context app;
    private DBDataSource db;
    /**
     * Nine o'clock today; every expected alarm time is worked out from this base.
     */
    private Date today9;
    private UserSetting setting;
    private Reminder period;
    private Reminder fertile;
    private Reminder general;

    @Before
    public void setUp() {
        AppDriver.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        db = DBDataSource.Companion.getInstance(app);
        today9 = SLUtils.Companion.addHoursToDate(SLUtils.Companion.midnight(new Date()), 9);

        setting = db.createNewUserSetting();
        setting.setThemeName("story");
        setting.setOvulationShow(1);
        setting.setOvulationDays(14);
        setting.setDailyReminderEnable(1);
        setting.setDailyReminderCustomPhraseOff(0);
        setting.setDailyReminderCustomPhrase("Log your day");
        setting.setDailyReminderTime(SLUtils.Companion.addHoursToDate(SLUtils.Companion.midnight(new Date()), 8));
        // The id returned by the save is stored on the object, so alarmFor(setting.get_id()) can
        // find the daily reminder's alarm.
        setting.set_id(db.saveModel(setting));

        Period predicted = db.createNewPeriod();
        predicted.setPredicted(true);
        predicted.setStartDateKey(key(40));
        predicted.setEndDateKey(key(44));
        // The period and fertile reminders are timed from this predicted period that starts 40
        // days ahead.
        db.saveModel(predicted);

        period = reminder(AppConstants.PeriodReminderType.Period, 2, today9, "");
        fertile = reminder(AppConstants.PeriodReminderType.Fertile, 1, today9, "");
        general = reminder(AppConstants.PeriodReminderType.General, 0,
                SLUtils.Companion.addDaysToDate(today9, -3), "Take vitamins");
        general.setRepeatType(AppConstants.RepeatType.Daily.ordinal());
        // The repeat type is set after the helper's first save, so the reminder is saved a second
        // time to keep it.
        db.saveModel(general);
    }

    /**
     * Formats the date that lies the given number of days from now as a store date key.
     */
    private static String key(int daysFromToday) {
        return SLUtils.Companion.getDateKeyFormat().format(SLUtils.Companion.addDaysToDate(new Date(), daysFromToday));
    }

    /**
     * Creates an enabled reminder, saves it, and keeps the saved id on the object so its alarm can
     * be looked up.
     */
    private Reminder reminder(AppConstants.PeriodReminderType type, int daysBefore, Date time, String title) {
        Reminder reminder = db.createNewReminder();
        reminder.setReminderType(type.ordinal());
        reminder.setDaysBefore(daysBefore);
        reminder.setEnableReminder(1);
        reminder.setTime(time);
        reminder.setTitle(title);
        reminder.set_id(db.saveModel(reminder));
        return reminder;
    }

    /**
     * Epoch millis of 9 o'clock on the day that lies the given number of days from today.
     */
    private long at9(int daysFromToday) {
        return SLUtils.Companion.addDaysToDate(today9, daysFromToday).getTime();
    }

    private void assertNextAlarms() {
        // Predicted start at day 40 minus 2 days before gives day 38 at 9 o'clock.
        assertEquals(at9(38), AppDriver.alarmFor(period.get_id()));
        // Ovulation falls at 40 - 14 = 26, the fertile window opens 5 days earlier at 21, and the
        // reminder 1 day before that gives day 20.
        assertEquals(at9(40 - 14 - 5 - 1), AppDriver.alarmFor(fertile.get_id()));
        // A daily general reminder takes the hour and minute of its time on the next day it falls.
        long nextGeneral = at9(System.currentTimeMillis() < today9.getTime() ? 0 : 1);
        // Only whole minutes are compared, so seconds and millis in the scheduled time do not
        // matter.
        assertEquals(nextGeneral / 60_000, AppDriver.alarmFor(general.get_id()) / 60_000);
        // The daily reminder is only checked to be in the future.
        assertTrue(AppDriver.alarmFor(setting.get_id()) > System.currentTimeMillis());
    }

    @Test
    public void eachFiredReminderPostsItsTextAndSchedulesItsNextAlarm() throws Exception {
        SLUtils.Companion.scheduleAllReminderIfNeeded(app, db);
        SLUtils.Companion.scheduleDailyReminderIfNeeded(app, setting);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        List<PendingIntent> fired = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            fired.add(alarm.operation);
        }
        // Four alarms: the three reminders plus the daily reminder.
        assertEquals(4, fired.size());
        // Clears the recorded alarms, so the ones checked afterwards are those set again when the
        // captured alarms fire.
        ShadowAlarmManager.reset();

        for (PendingIntent operation : fired) {
            // Sending each captured PendingIntent stands for the alarm going off.
            operation.send();
        }
        AppDriver.settle(Duration.ofSeconds(1));

        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        assertTrue(texts.toString(), texts.containsAll(List.of("Your period is expected in 2 days",
                "Your fertile window starts in 1 day", "Take vitamins", "Log your day")));
        assertNextAlarms();
    }

    @Test
    public void bootSchedulesEveryEnabledReminderAndTheDailyReminderAgain() {
        // The manifest's WorkManager initializer provider, which the device starts with the app.
        try {
            // Throws IllegalStateException while WorkManager is not initialized, and in that case
            // it is started through its content provider.
            WorkManager.getInstance();
        } catch (IllegalStateException notYetStarted) {
            Robolectric.setupContentProvider(WorkManagerInitializer.class, "com.cg.android.ptracker.workmanager-init");
        }
        // The boot broadcast is limited to this app's package.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        long end = System.currentTimeMillis() + 20_000;
        // Polls for up to 20 seconds of wall time until the daily reminder's alarm shows up, since
        // it is set after queued work runs.
        while (AppDriver.alarmFor(setting.get_id()) < 0 && System.currentTimeMillis() < end) {
            AppDriver.settle(Duration.ofMillis(200));
        }
        assertNextAlarms();
    }

    @Test
    public void generalRemindersRepeatOnTheirDayAtTheirTimeAndAPastOneOffIsNotScheduled() {
        Date tenDaysAgo = SLUtils.Companion.addDaysToDate(today9, -10);
        // A weekly reminder from ten days ago falls again at -3 and then at +4, so its next alarm
        // is at day 4.
        Reminder weekly = reminder(AppConstants.PeriodReminderType.General, 0, tenDaysAgo, "Weekly");
        weekly.setRepeatType(AppConstants.RepeatType.Weekly.ordinal());
        Calendar first = Calendar.getInstance();
        first.setTime(today9);
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Nine o'clock on the first of this month; the monthly reminder starts two months before
        // that.
        Date firstOfMonth9 = first.getTime();
        Reminder monthly = reminder(AppConstants.PeriodReminderType.General, 0,
                SLUtils.Companion.addMonthsToDate(firstOfMonth9, -2), "Monthly");
        monthly.setRepeatType(AppConstants.RepeatType.Monthly.ordinal());
        // A one-off reminder ten days in the past.
        Reminder once = reminder(AppConstants.PeriodReminderType.General, 0, tenDaysAgo, "Once");
        for (Reminder each : List.of(weekly, monthly, once)) {
            SLUtils.Companion.saveReminderAndPerformAllCorrespondingActions(app, db, each);
        }

        assertEquals(at9(4) / 60_000, AppDriver.alarmFor(weekly.get_id()) / 60_000);
        // The next monthly alarm is this month's first if it is still ahead of now, and otherwise
        // next month's first.
        long nextMonthly = firstOfMonth9.getTime() > System.currentTimeMillis() ? firstOfMonth9.getTime()
                : SLUtils.Companion.addMonthsToDate(firstOfMonth9, 1).getTime();
        assertEquals(nextMonthly / 60_000,
                AppDriver.alarmFor(monthly.get_id()) / 60_000);
        // A one-off reminder in the past gets no alarm.
        assertEquals(-1, AppDriver.alarmFor(once.get_id()));
    }

    @Test
    public void aReminderDeletedFromItsEditScreenHasItsAlarmCancelled() {
        // Schedules everything first, so there are alarms to cancel.
        SLUtils.Companion.scheduleAllReminderIfNeeded(app, db);
        // The period editor also needs the reminder type extra; the general editor takes only the
        // reminder.
        for (Intent editor : List.of(
                new Intent(app, NewRemindersActivity.class).putExtra(NewRemindersActivity.REMINDER_OBJECT_INTENT_STRING, period)
                        .putExtra(NewRemindersActivity.REMINDER_TYPE_INT, AppConstants.PeriodReminderType.Period.ordinal()),
                new Intent(app, NewGeneralReminderActivity.class).putExtra(NewRemindersActivity.REMINDER_OBJECT_INTENT_STRING, general))) {
            AppDriver.start(editor).findViewById(R.id.reminderDeleteTextView).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Confirms the delete dialog, then runs the main looper so the deletion and the alarm
            // cancel finish before the next editor opens.
            ShadowLooper.idleMainLooper();
        }
        assertEquals(-1, AppDriver.alarmFor(period.get_id()));
        assertEquals(-1, AppDriver.alarmFor(general.get_id()));
    }
}
