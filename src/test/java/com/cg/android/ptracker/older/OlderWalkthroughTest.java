/*
 * Drives the walkthrough activity through its pages with touches and calendar day clicks, then
 * checks the started activity and the stored period. One test answers "yes" to the period
 * question, one answers "no", and one checks that a touch on the first page does not turn it.
 * Between steps, turnPage lets the view pager's page change finish, and AppDriver runs the app's
 * pending work. Dates are built with OlderDataEntryHome.localDaysAgo, so every expected value is
 * relative to today.
 */
package com.cg.android.ptracker.older;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.cg.android.ptracker.older.OlderDataEntryHome.localDaysAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The older version's walkthrough: on your period or not, the last period, trying to get pregnant. */
@RunWith(RobolectricTestRunner.class)
public class OlderWalkthroughTest {

    @Before
    public void setUp() {
        // The reset runs before splashDone, so each test starts from the post-splash state and not
        // from whatever an earlier test left.
        OlderDataEntryHome.reset();
        OlderDataEntryHome.splashDone();
        // fragmentNo is a shared static on CgUtils, so it is put back to 0 and each test begins on
        // the same value.
        CgUtils.fragmentNo = 0;
    }

    @Test
    public void onYourPeriodSavesTheChosenStartAndOpensHome() {
        WalkthroughActivity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
        // Lets the freshly set-up activity finish its pending work before the first touch.
        AppDriver.settle(Duration.ofSeconds(1));

        OlderScreens.touch(walkthrough.findViewById(R.id.btn_yes));     // on your period: yes
        turnPage(walkthrough);
        // The "yes" branch's calendar is calendar1, a child fragment of the second-page fragment;
        // the "no" branch uses calendar2 instead.
        OlderScreens.clickDay((CaldroidFragment) walkthrough.getSupportFragmentManager().findFragmentById(R.id.layout_second_page)
                .getChildFragmentManager().findFragmentById(R.id.calendar1),
                localDaysAgo(3));
        // Next is touched only after a day is clicked, so the second page carries the chosen start
        // when the pager moves on.
        OlderScreens.touch(walkthrough.findViewById(R.id.intro_btn_next));
        turnPage(walkthrough);

        // On the last page, the same btn_yes id now answers the pregnancy question; its answer
        // alone finishes the walkthrough.
        OlderScreens.touch(walkthrough.findViewById(R.id.btn_yes));     // trying to get pregnant: yes
        AppDriver.settle(Duration.ofSeconds(2));

        // Robolectric does not launch the started activity itself, so the Home intent is read from
        // the shadow.
        Intent next = shadowOf(walkthrough).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        List<PeriodEntity> periods = PeriodEntity.getAllPeriodEntities(walkthrough);
        assertEquals(1, periods.size());
        // The one stored period starts on the clicked day, three days ago.
        assertEquals(localDaysAgo(3), periods.get(0).startDate);
        // the period's days are marked with the flow symptom
        DataEntryEntity firstDay = DataEntryEntity.getDataEntryEntityForDay(walkthrough,
                ReminderUtils.convertFromLocalToUTC(localDaysAgo(3)));
        // The stored days are keyed in UTC, so the local day is converted before the lookup. The
        // first symptom on that day must then be the flow master entry.
        assertEquals(SymptomMasterEntity.getFlowEntity(walkthrough).id,
                firstDay.dataEntrySymptomEntities.iterator().next().symptomMasterEntity.id);
    }

    @Test
    public void notOnPeriodReadsItsQuestionAndTakesTheLastPeriodsStartAndEnd() {
        WalkthroughActivity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
        AppDriver.settle(Duration.ofSeconds(1));
        // The first page's wording is checked before any touch changes it.
        assertEquals("Let's get going!", text(walkthrough, R.id.txt_lets_get_going_on));
        assertEquals("Are you on your period now?", text(walkthrough, R.id.txt_are_you_on_period));
        assertEquals("Yes", text(walkthrough, R.id.btn_yes));
        assertEquals("No", text(walkthrough, R.id.btn_no));

        OlderScreens.touch(walkthrough.findViewById(R.id.btn_no));      // on your period: no
        turnPage(walkthrough);
        CaldroidFragment calendar = (CaldroidFragment) walkthrough.getSupportFragmentManager().findFragmentById(R.id.layout_second_page)
                .getChildFragmentManager().findFragmentById(R.id.calendar2);
        // Touching layout_start_date or layout_end_date chooses which field the next calendar
        // click fills.
        OlderScreens.touch(walkthrough.findViewById(R.id.layout_start_date));
        OlderScreens.clickDay(calendar, localDaysAgo(12));
        OlderScreens.touch(walkthrough.findViewById(R.id.layout_end_date));
        OlderScreens.clickDay(calendar, localDaysAgo(8));
        // Choosing the start again replaces it. With starts of 12 and then 11 days ago, and an end
        // of 8, the stored period runs from 11 to 8 days ago.
        OlderScreens.touch(walkthrough.findViewById(R.id.layout_start_date));   // the start, corrected
        OlderScreens.clickDay(calendar, localDaysAgo(11));
        OlderScreens.touch(walkthrough.findViewById(R.id.intro_btn_next));
        turnPage(walkthrough);

        // The third page reuses the txt_are_you_on_period view for the pregnancy question.
        assertEquals("Are you trying to get pregnant?", text(walkthrough, R.id.txt_are_you_on_period));
        OlderScreens.touch(walkthrough.findViewById(R.id.btn_no));      // trying to get pregnant: no
        AppDriver.settle(Duration.ofSeconds(2));

        List<PeriodEntity> periods = PeriodEntity.getAllPeriodEntities(walkthrough);
        assertEquals(1, periods.size());
        assertEquals(localDaysAgo(11), periods.get(0).startDate);
        assertEquals(localDaysAgo(8), periods.get(0).endDate);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void firstPageShowsNeitherBackNorNextAndATouchThereKeepsTheQuestion() {
        WalkthroughActivity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
        AppDriver.settle(Duration.ofSeconds(1));
        // Both back and next must be hidden on the first page; isShown also fails when a parent is
        // hidden.
        assertFalse(walkthrough.findViewById(R.id.intro_btn_back).isShown());
        assertFalse(walkthrough.findViewById(R.id.intro_btn_next).isShown());

        // A finger where Next lies: the question stays.
        OlderScreens.touchWhere(walkthrough.findViewById(R.id.intro_btn_next));
        turnPage(walkthrough);

        // The pager must still be on page 0 after the touch and a full page-turn's worth of time.
        assertEquals(0, ((ViewPager) walkthrough.findViewById(R.id.container)).getCurrentItem());
    }

    /** Lets the pager's page change run to its end: Robolectric draws no frames, so its scroll runs here. */
    private static void turnPage(WalkthroughActivity walkthrough) {
        ViewPager pager = walkthrough.findViewById(R.id.container);
        // 40 passes of 20 ms give 800 ms of main-looper time, with computeScroll after each so the
        // pager's scroller moves step by step.
        for (int frame = 0; frame < 40; frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            pager.computeScroll();
        }
        // A further settle runs any work queued once the scroll ends.
        AppDriver.settle(Duration.ofSeconds(1));
    }

    private static String text(WalkthroughActivity walkthrough, int id) {
        // The cast also covers the Yes and No buttons, since a Button is a TextView.
        return ((TextView) walkthrough.findViewById(id)).getText().toString();
    }
}
