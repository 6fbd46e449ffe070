/*
 * Robolectric tests for the medication screens, covering adding and deleting from the list, saving
 * a reminder with a chosen date and time, and matching an existing reminder by name. They also
 * cover refusing to save a medication without a name. Each test begins from the database returned
 * by Steps.afterInitialSetup and drives MedicationDetailActivity, either through the list's menu
 * or through startDetail with a medication in the intent. Results are checked both on screen and
 * in the DBDataSource.
 */
package com.cg.android.ptracker.msm;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cg.android.ptracker.AppConstants;
import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.activities.MedicationActivity;
import com.cg.android.ptracker.activities.MedicationDetailActivity;
import com.cg.android.ptracker.data_source.db.DBDataSource;
import com.cg.android.ptracker.model.Medication;
import com.cg.android.ptracker.model.Reminder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MedicationsTest {

    private DBDataSource db;

    @Before
    public void setUp() {
        AppDriver.resetSingletons();
        // Every test asserts against this same data source, so its writes must be visible through
        // this handle.
        db = Steps.afterInitialSetup();
    }

    @Test
    public void addedMedicationIsListedAndDeletedFromTheList() {
        ActivityController<MedicationActivity> controller =
                Robolectric.buildActivity(MedicationActivity.class).setup();
        MedicationActivity list = controller.get();
        shadowOf(list).clickMenuItem(R.id.menu_medication);
        MedicationDetailActivity detail = (MedicationDetailActivity) AppDriver.start(
                shadowOf(list).getNextStartedActivity());
        ((EditText) detail.findViewById(R.id.newMedicationNameEditText)).setText("Iron");
        detail.findViewById(R.id.newMedicationDoneButton).performClick();
        AppDriver.settle(Duration.ofSeconds(1));
        assertTrue(detail.isFinishing());

        // The row count is checked only after a pause/resume cycle and a 300 ms settle, so the
        // list is expected to show the new medication at that point.
        controller.pause().resume();
        AppDriver.settle(Duration.ofMillis(300));
        RecyclerView rows = list.findViewById(R.id.medicationRecyclerView);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Iron", db.getAllMedicationItems().get(0).getMedicationName());

        rows.getChildAt(0).performLongClick();
        // After the long click opens a sheet, the first option is chosen; the test expects it to
        // remove the medication from both the database and the adapter.
        Steps.chooseSheetOption(0);

        assertTrue(db.getAllMedicationItems().isEmpty());
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void savingAReminderStoresItAndSchedulesItsAlarm() {
        MedicationDetailActivity detail = startDetail(db.createNewMedication());
        ((EditText) detail.findViewById(R.id.newMedicationNameEditText)).setText("Iron");
        detail.findViewById(R.id.medicationReminderTextView).performClick();

        Calendar tomorrow = new GregorianCalendar();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        detail.findViewById(R.id.medicationReminderDateValueTextView).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH and DatePickerDialog.updateDate are both zero-based, so the month passes
        // through unchanged.
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH),
                tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(Duration.ofMillis(200));
        detail.findViewById(R.id.medicationReminderTimeValueTextView).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hours are given on the 24-hour clock, so this is 9:30 PM, matched below by HOUR_OF_DAY
        // 21.
        time.updateTime(21, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(Duration.ofMillis(200));

        detail.findViewById(R.id.newMedicationDoneButton).performClick();
        AppDriver.settle(Duration.ofSeconds(1));

        assertEquals("Iron", db.getAllMedicationItems().get(0).getMedicationName());
        List<Reminder> reminders = db.getAllReminderItems();
        Reminder reminder = null;
        // Other reminders may exist from the initial setup, so the medication's reminder is found
        // by its title.
        for (Reminder r : reminders) {
            if ("Iron".equals(r.getTitle())) {
                reminder = r;
            }
        }
        assertNotNull(reminder);
        assertEquals(1, reminder.getEnableReminder().intValue());
        assertEquals(AppConstants.PeriodReminderType.Medication.ordinal(), reminder.getReminderType().intValue());
        Calendar when = new GregorianCalendar();
        when.setTime(reminder.getTime());
        // The date is compared by day of year, computed from the same calendar that fed the
        // picker.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), when.get(Calendar.DAY_OF_YEAR));
        assertEquals(21, when.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, when.get(Calendar.MINUTE));

        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The next scheduled alarm must fire at exactly the reminder's stored time in
        // milliseconds.
        assertEquals(reminder.getTime().getTime(), alarm.getTriggerAtMs());
    }

    @Test
    public void reopenedMedicationFindsItsReminderByNameWhateverTheCase() {
        Medication medication = db.createNewMedication();
        medication.setMedicationName("Iron");
        db.saveModel(medication);
        Reminder reminder = db.createNewReminder();
        // The title differs from the medication name only in letter case ("IRON" versus "Iron").
        reminder.setTitle("IRON");
        reminder.setEnableReminder(1);
        reminder.setReminderType(AppConstants.PeriodReminderType.Medication.ordinal());
        db.saveModel(reminder);

        MedicationDetailActivity detail = startDetail(db.getAllMedicationItems().get(0));
        // The switch starting checked shows that the detail screen matched the reminder despite
        // the case difference.
        assertTrue(((android.widget.Switch) detail.findViewById(R.id.medicationReminderSwitch)).isChecked());
        detail.findViewById(R.id.newMedicationDoneButton).performClick();
        AppDriver.settle(Duration.ofSeconds(1));

        assertEquals(1, db.getAllMedicationItems().size());
        // One reminder still exists after saving, now titled "Iron", so the existing row is
        // expected to be reused and renamed rather than a second one added.
        assertEquals(1, db.getAllReminderItems().size());
        assertEquals("Iron", db.getAllReminderItems().get(0).getTitle());
    }

    @Test
    public void doneWithoutANameSavesNothing() {
        MedicationDetailActivity detail = startDetail(db.createNewMedication());
        detail.findViewById(R.id.newMedicationDoneButton).performClick();
        AppDriver.settle(Duration.ofMillis(500));

        // Saving with an empty name is expected to show the missing-name alert, keep the screen
        // open, and store no medication.
        assertEquals(detail.getString(R.string.string_missing_med_name),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(detail.isFinishing());
        assertTrue(db.getAllMedicationItems().isEmpty());
    }

    private MedicationDetailActivity startDetail(Medication medication) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MedicationDetailActivity.class)
                .putExtra(MedicationDetailActivity.MEDICATION_MODEL_INTENT_STRING, medication);
        // setup() runs the activity through create, start and resume, so its views are ready to
        // click when it is returned.
        return Robolectric.buildActivity(MedicationDetailActivity.class, open).setup().get();
    }
}
