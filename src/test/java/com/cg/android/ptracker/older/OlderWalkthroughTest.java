package com.cg.android.ptracker.older;

import android.content.Intent;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.SymptomMasterEntity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.onboarding.WalkthroughActivity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.ReminderUtils;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import static com.cg.android.ptracker.older.OlderDataEntryHome.localDaysAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The older version's walkthrough: on your period or not, the last period, trying to get pregnant. */
@RunWith(RobolectricTestRunner.class)
public class OlderWalkthroughTest {

    @Before
    public void setUp() {
        OlderDataEntryHome.reset();
        OlderDataEntryHome.splashDone();
        CgUtils.fragmentNo = 0;
    }

    @Test
    public void onYourPeriodSavesTheChosenStartAndOpensHome() {
        WalkthroughActivity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
        AppDriver.settle(Duration.ofSeconds(1));

        walkthrough.findViewById(R.id.btn_yes).performClick();          // on your period: yes
        AppDriver.settle(Duration.ofSeconds(1));
        OlderScreens.clickDay((CaldroidFragment) walkthrough.getSupportFragmentManager().findFragmentById(R.id.calendar1),
                localDaysAgo(3));
        walkthrough.findViewById(R.id.intro_btn_next).performClick();
        AppDriver.settle(Duration.ofSeconds(1));

        walkthrough.findViewById(R.id.btn_yes).performClick();          // trying to get pregnant: yes
        AppDriver.settle(Duration.ofSeconds(2));

        Intent next = shadowOf(walkthrough).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        List<PeriodEntity> periods = PeriodEntity.getAllPeriodEntities(walkthrough);
        assertEquals(1, periods.size());
        assertEquals(localDaysAgo(3), periods.get(0).startDate);
        // the period's days are marked with the flow symptom
        DataEntryEntity firstDay = DataEntryEntity.getDataEntryEntityForDay(walkthrough,
                ReminderUtils.convertFromLocalToUTC(localDaysAgo(3)));
        assertEquals(SymptomMasterEntity.getFlowEntity(walkthrough).id,
                firstDay.dataEntrySymptomEntities.iterator().next().symptomMasterEntity.id);
    }

    @Test
    public void notOnPeriodSavesTheLastPeriodsStartAndEnd() {
        WalkthroughActivity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
        AppDriver.settle(Duration.ofSeconds(1));

        walkthrough.findViewById(R.id.btn_no).performClick();           // on your period: no
        AppDriver.settle(Duration.ofSeconds(1));
        CaldroidFragment calendar = (CaldroidFragment) walkthrough.getSupportFragmentManager().findFragmentById(R.id.calendar2);
        walkthrough.findViewById(R.id.layout_start_date).performClick();
        OlderScreens.clickDay(calendar, localDaysAgo(12));
        walkthrough.findViewById(R.id.layout_end_date).performClick();
        OlderScreens.clickDay(calendar, localDaysAgo(8));
        walkthrough.findViewById(R.id.intro_btn_next).performClick();
        AppDriver.settle(Duration.ofSeconds(1));

        walkthrough.findViewById(R.id.btn_no).performClick();           // trying to get pregnant: no
        AppDriver.settle(Duration.ofSeconds(2));

        List<PeriodEntity> periods = PeriodEntity.getAllPeriodEntities(walkthrough);
        assertEquals(1, periods.size());
        assertEquals(localDaysAgo(12), periods.get(0).startDate);
        assertEquals(localDaysAgo(8), periods.get(0).endDate);
    }
}
