package com.cg.android.ptracker.settings;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cg.android.ptracker.adapters.ReminderGeneralRecyclerAdapter;

import com.cg.android.ptracker.AppConstants;
import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.activities.NewGeneralReminderActivity;
import com.cg.android.ptracker.activities.SettingsReminderActivity;
import com.cg.android.ptracker.data_source.db.DBDataSource;
import com.cg.android.ptracker.model.Reminder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        shadowOf(reminders).clickMenuItem(R.id.menu_general_reminder);
        Intent next = shadowOf(reminders).getNextStartedActivity();
        NewGeneralReminderActivity add = (NewGeneralReminderActivity) AppDriver.start(next);

        ((EditText) add.findViewById(R.id.generalReminderTitleEditText)).setText("Refill");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        add.findViewById(R.id.generalReminderDateValueTextView).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        shadowOf(date).getOnDateSetListenerCallback().onDateSet(date.getDatePicker(),
                tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.dismiss();
        add.findViewById(R.id.generalReminderTimeValueTextView).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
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
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), when.get(Calendar.DAY_OF_YEAR));
        assertEquals(9, when.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, when.get(Calendar.MINUTE));

        // A new reminder is stored switched off; switching it on in the list schedules its alarm.
        SettingsReminderActivity list = Robolectric.buildActivity(SettingsReminderActivity.class).setup().get();
        list.findViewById(R.id.remindersGeneralButton).performClick();
        AppDriver.settle(Duration.ofMillis(500));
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
        assertEquals(reminder.getTime().getTime() / 60000, alarm.getTriggerAtMs() / 60000);
    }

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
