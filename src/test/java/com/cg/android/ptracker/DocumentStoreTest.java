/*
 * Checks that a period saved through the DBDataSource instance comes back from its date-range
 * query with the same id and end key. setUp calls AppDriver.resetSingletons before the instance is
 * taken; the test then creates a period, sets its keys and duration, saves it and reads the range
 * back.
 */
package com.cg.android.ptracker;

import com.cg.android.ptracker.data_source.db.DBDataSource;
import com.cg.android.ptracker.model.Period;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DocumentStoreTest {

    @Before
    public void setUp() {
        AppDriver.resetSingletons();
    }

    @Test
    public void periodSavedThroughTheDataSourceReadsBackThroughItsViewQuery() {
        DBDataSource dbDataSource = DBDataSource.Companion.getInstance(RuntimeEnvironment.getApplication());
        Period period = dbDataSource.createNewPeriod();
        period.setStartDateKey("20261201");
        period.setEndDateKey("20261205");
        period.setDuration(5);
        String id = dbDataSource.saveModel(period);

        // The bounds are integer date keys that enclose both of the period's string keys, so
        // exactly one period should be returned.
        List<Period> periods = dbDataSource.getPeriodItemsBetweenDates(20261101, 20261231);

        assertEquals(1, periods.size());
        assertEquals(id, periods.get(0).get_id());
        assertEquals("20261205", periods.get(0).getEndDateKey());
    }
}
