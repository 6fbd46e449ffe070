/*
 * Robolectric test that seeds the older SQLite schema and shared preferences, then launches the
 * splash screen and checks that it routes to MigrationActivity. Once migration finishes it expects
 * MainActivity to start, and it reads everything back through DBDataSource. writeOldDatabase must
 * run first, because the splash decides on migration from what it finds on disk. Dates are seeded
 * as UTC-midnight millis and checked as day keys, both computed relative to today so the test does
 * not age.
 */
package com.cg.android.ptracker.migration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import android.preference.PreferenceManager;

import com.cg.android.ptracker.AppConstants;
import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.activities.MainActivity;
import com.cg.android.ptracker.activities.MigrationActivity;
import com.cg.android.ptracker.cg.db.SqlLiteDbHelper;
import com.cg.android.ptracker.cg.models.DataEntryEntity;
import com.cg.android.ptracker.cg.models.DataEntryMedicationEntity;
import com.cg.android.ptracker.cg.models.DataEntryMoodsEntity;
import com.cg.android.ptracker.cg.models.DataEntrySymptomEntity;
import com.cg.android.ptracker.cg.models.MedicationEntity;
import com.cg.android.ptracker.cg.models.MoodTypeEntity;
import com.cg.android.ptracker.cg.models.PeriodEntity;
import com.cg.android.ptracker.cg.models.ReminderEntity;
import com.cg.android.ptracker.cg.models.SymptomMasterEntity;
import com.cg.android.ptracker.cg.utils.CgUtils;
import com.cg.android.ptracker.cg.utils.ItemUtils;
import com.cg.android.ptracker.cg.utils.ReminderUtils;
import com.cg.android.ptracker.data_source.db.DBDataSource;
import com.cg.android.ptracker.model.DailyEntry;
import com.cg.android.ptracker.model.Period;
import com.cg.android.ptracker.model.Reminder;
import com.cg.android.ptracker.model.Symptom;
import com.cg.android.ptracker.model.UserSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    private Context app;

    @Before
    public void setUp() {
        // Singletons are reset before the application is fetched so each test begins without state
        // from an earlier one.
        AppDriver.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    /** The old app stored a day as UTC midnight of that calendar date. */
    private static long utc(int daysFromToday) {
        // Takes today's calendar date in the default zone and converts it to midnight UTC, so
        // utc(0) is the UTC start of the local date rather than the current instant.
        return LocalDate.now().plusDays(daysFromToday).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    private static String key(int daysFromToday) {
        // BASIC_ISO_DATE gives the eight-digit year-month-day form that the new store's date keys
        // are compared against below.
        return LocalDate.now().plusDays(daysFromToday).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    private void writeOldDatabase() {
        SqlLiteDbHelper old = CgUtils.getHelper(app);
        // These two periods start 28 days apart (day -60 and day -32), which is the cycle length
        // asserted for the earlier one.
        old.getPeriodEntityDao().create(new PeriodEntity(0, 5, false, utc(-60), utc(-56), utc(-60), false));
        old.getPeriodEntityDao().create(new PeriodEntity(0, 5, false, utc(-32), utc(-28), utc(-32), false));
        // Unlike the other two rows, this one has its last flag set, and the test expects it to
        // become a pregnancy item whose due-date key is day -130 rather than a third period.
        old.getPeriodEntityDao().create(new PeriodEntity(0, 0, false, utc(-400), utc(-130), utc(-400), true));

        MoodTypeEntity happy = new MoodTypeEntity("Happy");
        old.getMoodTypeEntityDao().create(happy);
        SymptomMasterEntity cramps = new SymptomMasterEntity(false, true, "selector_symptoms_cramps", "Cramps", "Cramps");
        old.getSymptomMasterEntityDao().create(cramps);
        // The second flag is false here, and the test later expects this symptom to migrate with
        // show set to 0.
        old.getSymptomMasterEntityDao().create(new SymptomMasterEntity(false, false, "selector_symptoms_acne", "Acne", "Acne"));
        // The "selector_symptoms_custom3" icon is expected to come out as just "custom3", so the
        // migration must strip the prefix.
        SymptomMasterEntity knee = new SymptomMasterEntity(true, true, "selector_symptoms_custom3", "Knee pain", "Knee pain");
        old.getSymptomMasterEntityDao().create(knee);
        MedicationEntity ibuprofen = new MedicationEntity("Ibuprofen", false, 0, ReminderUtils.REMINDER_REPEAT_TYPE.NO_REPEAT);
        old.getMedicationEntityDao().create(ibuprofen);

        // The single daily entry falls between the first period's start and end; it carries one
        // mood, two symptom levels and one medication link.
        DataEntryEntity day = new DataEntryEntity(utc(-58));
        day.thoughtsForDay = "Felt tired";
        day.temperature = 98.6f;
        day.weight = 130f;
        old.getDataEntryEntityDao().create(day);
        old.getDataEntryMoodsDao().create(new DataEntryMoodsEntity(day, happy));
        for (SymptomMasterEntity master : new SymptomMasterEntity[]{cramps, knee}) {
            DataEntrySymptomEntity level = new DataEntrySymptomEntity(master, ItemUtils.SYMPTOM_LEVELS.LIGHT);
            level.dataEntryEntity = day;
            old.getDataEntrySymptomsDao().create(level);
        }
        DataEntryMedicationEntity taken = new DataEntryMedicationEntity(ibuprofen);
        taken.dataEntryEntity = day;
        old.getDataEntryMedicationDao().create(taken);

        // A period reminder set to two days before; the test expects its type and daysBefore to
        // survive the migration.
        old.getReminderEntityDao().create(new ReminderEntity(2, true, 0, ReminderUtils.REMINDER_TYPE.PERIOD, utc(0), ""));

        // commit writes synchronously, so the preferences are stored before the splash screen
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("default_cycle", 30)
                .putInt("selected_temperature_unit", 1)
                .putBoolean("show_fertility", true)
                .putInt("ovulation_day_value", 13)
                .commit();
    }

    @Test
    public void oldDatabaseMovesIntoTheStoreThenTheMainScreenOpens() {
        writeOldDatabase();

        Intent next = shadowOf(AppDriver.launchSplash()).getNextStartedActivity();
        assertEquals(MigrationActivity.class.getName(), next.getComponent().getClassName());
        // The migration screen's work is driven by calling its enter-animation callback directly
        // and then letting one second pass before MainActivity is expected.
        Activity migration = AppDriver.start(next);
        migration.onEnterAnimationComplete();
        AppDriver.settle(java.time.Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(),
                shadowOf(migration).getNextStartedActivity().getComponent().getClassName());

        DBDataSource db = DBDataSource.Companion.getInstance(app);
        // The pregnancy-flagged row is expected to be excluded here, leaving two periods.
        List<Period> periods = db.getAllPastAndRunningPeriodItems();
        assertEquals(2, periods.size());
        // The order of the returned list is not assumed, so the period that starts at day -60 is
        // picked out by its key.
        Period first = periods.get(0).getStartDateKey().equals(key(-60)) ? periods.get(0) : periods.get(1);
        assertEquals(key(-56), first.getEndDateKey());
        assertEquals(28, first.getCycle().intValue());
        assertEquals(key(-130), db.getAllPregnancyItems().get(0).getDueDateKey());

        UserSetting setting = db.getUserSetting();
        assertEquals(30, setting.getDefaultCycle().intValue());
        assertEquals(13, setting.getOvulationDays().intValue());
        assertEquals(1, setting.getOvulationShow().intValue());
        // The preference value 1 is expected to map to the Celsius ordinal.
        assertEquals(AppConstants.TemperatureScaleType.Celsius.ordinal(), setting.getTemperatureType().intValue());

        List<DailyEntry> entries = db.getAllDailyEntryItems();
        assertEquals(1, entries.size());
        DailyEntry entry = entries.get(0);
        assertEquals("Felt tired", entry.getNote());
        // 98.6 from the old row is expected to arrive as 37.0 within 0.01, consistent with the
        // Celsius setting asserted above.
        assertEquals(37.0f, entry.getTemperature().floatValue(), 0.01f);
        assertEquals(130f, entry.getWeight().floatValue(), 0.01f);
        assertEquals(1, entry.getDailyEntryMoods().size());
        assertEquals(2, entry.getDailyEntrySymptomLevel().size());
        assertEquals(1, entry.getDailyEntryMedications().size());

        boolean kneeMigrated = false;
        for (Symptom symptom : db.getAllSymptomItems()) {
            // The |= accumulates across all symptoms, so the assertion passes if any one row has
            // both the custom name and the stripped icon name.
            kneeMigrated |= "Knee pain".equals(symptom.getSymptomName()) && "custom3".equals(symptom.getIconName());
            if ("Acne".equals(symptom.getOriginalName())) {
                assertEquals(0, symptom.getShow().intValue());
            }
        }
        assertTrue(kneeMigrated);
        Reminder reminder = db.getAllReminderItems().get(0);
        assertEquals(AppConstants.PeriodReminderType.Period.ordinal(), reminder.getReminderType().intValue());
        assertEquals(2, reminder.getDaysBefore().intValue());
    }
}
