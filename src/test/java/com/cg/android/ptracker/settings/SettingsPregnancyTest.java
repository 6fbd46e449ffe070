/*
 * Tests the pregnancy settings screen: its ovulation and pregnant switches, and the rows that open
 * pregnancy details. It also covers what switching pregnant mode on and off does to stored
 * pregnancies, predicted periods and reminder alarms. Each test starts from reset singletons and a
 * completed initial setup, then checks results through the database singleton and SLUtils. One
 * helper builds the scenario of ending a pregnancy begun 100 days ago; another stores an enabled
 * reminder so that its alarm is set. predictedStarts turns stored predictions into sorted start
 * keys, so lists taken before and after a change can be compared.
 */
package com.cg.android.ptracker.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cg.android.ptracker.AppConstants;
import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.activities.PregnancyDetailActivity;
import com.cg.android.ptracker.activities.SettingsPregnancyActivity;
import com.cg.android.ptracker.data_source.db.DBDataSource;
import com.cg.android.ptracker.model.Period;
import com.cg.android.ptracker.model.Pregnancy;
import com.cg.android.ptracker.model.Reminder;
import com.cg.android.ptracker.model.UserSetting;
import com.cg.android.ptracker.utils.SLUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsPregnancyTest {

    @Before
    public void setUp() {
        AppDriver.resetSingletons();
    }

    @Test
    public void ovulationAndPregnantSwitchesAreStoredAndPastPregnancyOpensTheDetail() {
        // A finished period, so the pregnant switch is not refused as it is in the running-period
        // test below.
        AppDriver.completeInitialSetup(40, 36, 0);
        SettingsPregnancyActivity screen =
                Robolectric.buildActivity(SettingsPregnancyActivity.class).setup().get();

        screen.findViewById(R.id.fertilityOvulationSwitch).performClick();
        EditText ovulationDay = screen.findViewById(R.id.ovulationDayValueEditText);
        ovulationDay.requestFocus();
        ovulationDay.setText("12");
        // Done commits the typed ovulation day before the pregnant switch is touched.
        ovulationDay.onEditorAction(EditorInfo.IME_ACTION_DONE);
        screen.findViewById(R.id.imPregnantSwitch).performClick();
        AppDriver.settle(Duration.ofMillis(500));

        DBDataSource db = DBDataSource.Companion.getInstance(RuntimeEnvironment.getApplication());
        UserSetting setting = db.getUserSetting();
        assertEquals(1, setting.getOvulationShow().intValue());
        assertEquals(12, setting.getOvulationDays().intValue());
        assertEquals(1, setting.getPregnantMode().intValue());
        List<Pregnancy> pregnancies = db.getAllPregnancyItems();
        assertEquals(1, pregnancies.size());
        // The pregnancy created by the switch starts today. It is compared as a Date, so it must
        // equal daysAgo(0) exactly.
        assertEquals(AppDriver.daysAgo(0), pregnancies.get(0).getStartDate());

        screen.findViewById(R.id.addPastPregnancyTextView).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(PregnancyDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The fallback is true, so this only passes when the extra is present and false, marking a
        // past pregnancy.
        assertFalse(detail.getBooleanExtra("IS_CURRENT_PREGNANCY_KEY", true));
    }

    @Test
    public void pregnantSwitchedOnAndOffTheSameDayLeavesNoPregnancyAndThePredictions() {
        AppDriver.completeInitialSetup(40, 36, 0);
        DBDataSource db = DBDataSource.Companion.getInstance(RuntimeEnvironment.getApplication());
        // Taken before the screen opens, so the list after the switch can be compared with it.
        List<String> predicted = predictedStarts(db);
        SettingsPregnancyActivity screen =
                Robolectric.buildActivity(SettingsPregnancyActivity.class).setup().get();

        screen.findViewById(R.id.imPregnantSwitch).performClick();
        AppDriver.settle(Duration.ofMillis(300));
        screen.findViewById(R.id.imPregnantSwitch).performClick();
        AppDriver.settle(Duration.ofMillis(300));

        assertEquals(0, db.getUserSetting().getPregnantMode().intValue());
        assertTrue(db.getAllPregnancyItems().isEmpty());
        // Twelve predictions exist before the switch, and the same start keys exist after it.
        // Switching on and off within one day removes the pregnancy and restores the predictions
        // exactly.
        assertEquals(12, predicted.size());
        assertEquals(predicted, predictedStarts(db));
    }

    @Test
    public void pregnantSwitchOffEndsTheRunningPregnancyWithoutItsStalePredictions() {
        DBDataSource db = switchOffAPregnancyFrom100DaysAgo();

        assertEquals(0, db.getUserSetting().getPregnantMode().intValue());
        assertEquals(1, db.getAllPregnancyItems().size());
        // The pregnancy stays stored but is no longer found as running.
        assertNull(SLUtils.Companion.findRunningPregnancy(db));
        // the period 130 days ago came before the pregnancy: nothing to predict from
        assertEquals(new ArrayList<String>(), predictedStarts(db));
    }

    @Test
    public void aPeriodStartedOnTheDayOfTheSwitchOffGivesPredictions() {
        DBDataSource db = switchOffAPregnancyFrom100DaysAgo();
        // Stores a one-day period starting today, marked as manually started. It goes through the
        // same save path the app uses, so predictions are rebuilt.
        Period period = db.createNewPeriod();
        period.setStartDateKey(SLUtils.Companion.getDateKeyFormat().format(AppDriver.daysAgo(0)));
        period.setEndDateKey(period.getStartDateKey());
        period.setManualStart(1);
        SLUtils.Companion.savePeriodAndPerformAllCorrespondingActions(
                RuntimeEnvironment.getApplication(), db, period, null, null);

        List<String> predicted = predictedStarts(db);
        assertEquals(12, predicted.size());
        // The earliest prediction falls 28 days after today's start; daysAgo(-28) is 28 days
        // ahead.
        assertEquals(SLUtils.Companion.getDateKeyFormat().format(AppDriver.daysAgo(-28)), predicted.get(0));
    }

    @Test
    public void pregnantSwitchedOnAndOffTheSameDaySetsThePeriodAndFertileAlarmsAgain() {
        AppDriver.completeInitialSetup(45, 41, 1);
        Context app = RuntimeEnvironment.getApplication();
        DBDataSource db = DBDataSource.Companion.getInstance(app);
        // Reminder times are built from today's midnight: 9 hours gives 09:00 for the period
        // reminder, and 8 * 60 + 30 = 510 minutes gives 08:30 for the fertile one.
        Date midnight = SLUtils.Companion.midnight(new Date());
        Reminder period = enabledReminder(db, AppConstants.PeriodReminderType.Period, 2,
                SLUtils.Companion.addHoursToDate(midnight, 9));
        Reminder fertile = enabledReminder(db, AppConstants.PeriodReminderType.Fertile, 1,
                SLUtils.Companion.addMinutesToDate(midnight, 8 * 60 + 30));
        // Both alarm times are captured before the switch and must lie in the future. The
        // comparison at the end therefore checks real rescheduling, not two missing alarms.
        long periodAlarm = AppDriver.alarmFor(period.get_id());
        long fertileAlarm = AppDriver.alarmFor(fertile.get_id());
        assertTrue(periodAlarm > System.currentTimeMillis());
        assertTrue(fertileAlarm > System.currentTimeMillis());
        SettingsPregnancyActivity screen =
                Robolectric.buildActivity(SettingsPregnancyActivity.class).setup().get();

        screen.findViewById(R.id.imPregnantSwitch).performClick();
        AppDriver.settle(Duration.ofMillis(300));
        // The test reads -1 from alarmFor as no scheduled alarm, so switching pregnant on must
        // cancel both.
        assertEquals(-1, AppDriver.alarmFor(period.get_id()));
        assertEquals(-1, AppDriver.alarmFor(fertile.get_id()));
        screen.findViewById(R.id.imPregnantSwitch).performClick();
        AppDriver.settle(Duration.ofMillis(300));

        // After switching off, each alarm must be set again at exactly its earlier time.
        assertEquals(periodAlarm, AppDriver.alarmFor(period.get_id()));
        assertEquals(fertileAlarm, AppDriver.alarmFor(fertile.get_id()));
    }

    /** A stored reminder of the given type, enabled and saved again as the reminder screen saves it, which sets its alarm. */
    private static Reminder enabledReminder(DBDataSource db, AppConstants.PeriodReminderType type, int daysBefore, Date time) {
        // The model is saved once with saveModel to get an id, then saved again through the full
        // reminder save, which sets its alarm.
        Reminder reminder = db.createNewReminder();
        reminder.setReminderType(type.ordinal());
        reminder.setDaysBefore(daysBefore);
        reminder.setEnableReminder(1);
        reminder.setTime(time);
        reminder.setTitle("");
        // The id is copied onto the model before the full save, so alarmFor can later find the
        // alarm by it.
        reminder.set_id(db.saveModel(reminder));
        SLUtils.Companion.saveReminderAndPerformAllCorrespondingActions(RuntimeEnvironment.getApplication(), db, reminder);
        return reminder;
    }

    /** Period 130-126 days ago; a pregnancy from 100 days ago due in 180 days, pregnant mode on; "I'm Pregnant" switched off. */
    private static DBDataSource switchOffAPregnancyFrom100DaysAgo() {
        // The only period ends before the pregnancy begins, which leaves nothing to predict from
        // once the pregnancy is ended.
        AppDriver.completeInitialSetup(130, 126, 0);
        DBDataSource db = DBDataSource.Companion.getInstance(RuntimeEnvironment.getApplication());
        // Locale.US keeps the yyyyMMdd keys in ASCII digits whatever the default locale is.
        SimpleDateFormat key = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Pregnancy pregnancy = db.createNewPregnancy();
        pregnancy.setStartDate(AppDriver.daysAgo(100));
        pregnancy.setDueDate(AppDriver.daysAgo(-180));
        pregnancy.setStartDateKey(key.format(pregnancy.getStartDate()));
        pregnancy.setDueDateKey(key.format(pregnancy.getDueDate()));
        db.saveModel(pregnancy);
        UserSetting setting = db.getUserSetting();
        // Pregnant mode is set directly in the stored setting, so the screen opens with the switch
        // on and the click below turns it off.
        setting.setPregnantMode(1);
        db.saveModel(setting);
        SettingsPregnancyActivity screen =
                Robolectric.buildActivity(SettingsPregnancyActivity.class).setup().get();

        screen.findViewById(R.id.imPregnantSwitch).performClick();
        AppDriver.settle(Duration.ofMillis(300));
        return db;
    }

    /** The start keys of the stored predicted periods, in order. */
    private static List<String> predictedStarts(DBDataSource db) {
        List<String> starts = new ArrayList<>();
        // Sorted through getSortedPredictedPeriods, so two lists can be compared element by
        // element.
        for (Period period : SLUtils.Companion.getSortedPredictedPeriods(db.getAllPredictedPeriods())) {
            starts.add(period.getStartDateKey());
        }
        return starts;
    }

    @Test
    public void pregnantSwitchIsRefusedWhileAPeriodIsRunning() {
        // The case where a period is still running, in which the pregnant switch must be refused.
        AppDriver.completeInitialSetup(2, -1, 0);
        SettingsPregnancyActivity screen =
                Robolectric.buildActivity(SettingsPregnancyActivity.class).setup().get();

        Switch pregnant = screen.findViewById(R.id.imPregnantSwitch);
        pregnant.performClick();
        AppDriver.settle(Duration.ofMillis(300));

        // The switch springs back off and a dialog shows the end-running-period warning. Neither
        // the mode nor a pregnancy is stored.
        assertFalse(pregnant.isChecked());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.string_pregnancy_switch_warning_end_running_period), message.getText().toString());
        DBDataSource db = DBDataSource.Companion.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(0, db.getUserSetting().getPregnantMode().intValue());
        assertTrue(db.getAllPregnancyItems().isEmpty());
    }

    @Test
    public void listedAndCurrentPregnancyRowsOpenTheirDetail() {
        AppDriver.completeInitialSetup(40, 36, 0);
        DBDataSource db = DBDataSource.Companion.getInstance(RuntimeEnvironment.getApplication());
        SimpleDateFormat key = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Pregnancy past = db.createNewPregnancy();
        // A past pregnancy that began 400 days ago and was due 120 days ago. It is expected at row
        // 0 of the list.
        past.setStartDate(AppDriver.daysAgo(400));
        past.setDueDate(AppDriver.daysAgo(120));
        past.setStartDateKey(key.format(past.getStartDate()));
        past.setDueDateKey(key.format(past.getDueDate()));
        db.saveModel(past);
        SettingsPregnancyActivity screen =
                Robolectric.buildActivity(SettingsPregnancyActivity.class).setup().get();

        RecyclerView list = screen.findViewById(R.id.pregnancyRecyclerView);
        // The list is laid out by hand so that row 0 has a view holder to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent listed = shadowOf(screen).getNextStartedActivity();
        assertEquals(PregnancyDetailActivity.class.getName(), listed.getComponent().getClassName());
        assertFalse(listed.getBooleanExtra("IS_CURRENT_PREGNANCY_KEY", true));
        // The detail must receive the stored past pregnancy, matched by id.
        assertEquals(past.get_id(), ((Pregnancy) listed.getParcelableExtra("ADD_PREGNANCY_MODEL_INTENT_KEY")).get_id());

        // Switching pregnant on creates the current pregnancy. Its start-date field then opens a
        // detail flagged as current.
        screen.findViewById(R.id.imPregnantSwitch).performClick();
        AppDriver.settle(Duration.ofMillis(300));
        screen.findViewById(R.id.fertilityStartDateTextView).performClick();
        Intent current = shadowOf(screen).getNextStartedActivity();
        assertTrue(current.getBooleanExtra("IS_CURRENT_PREGNANCY_KEY", false));
        Pregnancy shown = current.getParcelableExtra("ADD_PREGNANCY_MODEL_INTENT_KEY");
        assertEquals(AppDriver.daysAgo(0), shown.getStartDate());
        // The current pregnancy is a separate model, not the listed past one.
        assertFalse(shown.get_id().equals(past.get_id()));
    }
}
