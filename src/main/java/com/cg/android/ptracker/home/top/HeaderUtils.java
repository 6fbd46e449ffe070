/*
 * Chooses which header fragment the home screen shows from the period list and the preferences,
 * passing each choice to HomeActivity.switchHeaderFragment. The list is treated as newest first,
 * so index 0 is taken as the current period. When "is_pregnant" is set, only the pregnancy header
 * is considered. Otherwise the running, next-period and late checks run one after another, and
 * each match switches the header again, so a later match replaces an earlier one.
 */
package com.cg.android.ptracker.home.top;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.top.footerFragments.FragmentDuringPregnancy;
import com.cg.android.ptracker.home.top.footerFragments.FragmentLateOnPeriod;
import com.cg.android.ptracker.home.top.footerFragments.FragmentNextPeriodIn;
import com.cg.android.ptracker.home.top.footerFragments.FragmentPeriodStart;
import com.cg.android.ptracker.home.top.footerFragments.FragmentRunningPeriod;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.PeriodUtils;

import java.util.List;

public class HeaderUtils {

    private static final String TAG = HeaderUtils.class.getSimpleName();

    public static void setupHeaderFragment(HomeActivity activity, List<PeriodEntity> periodEntityList) {
        // One day is 24 × 60 × 60 × 1000 = 86,400,000 ms, used as a one-day grace before a
        // predicted period counts as late.
        final long ONE_DAY_DURATION_IN_MILLISECONDS = 86400000;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // A null or empty list leaves the current header unchanged.
        if (periodEntityList == null || periodEntityList.size() == 0) {
            return;
        }

        // Now check if we are during or post pregnancy. If so, we don't have to bother with period
        // Header. We just have to show Pregnancy Header.
        if (sharedPreferences.getBoolean("is_pregnant", false)) {
            // If no entity has isPregnant set, no header is switched even though the flag is on.
            PeriodEntity pregnancyPeriodEntity = null;
            // Let's grab the entity which is flagged as Pregnancy.
            for (PeriodEntity periodEntity : periodEntityList) {
                if (periodEntity.isPregnant) {
                    pregnancyPeriodEntity = periodEntity;
                    break;
                }
            }

            // Show the pregnancy header only if a pregnancy entity was found
            if (pregnancyPeriodEntity != null) {
                CgUtils.showLog(TAG, "Pregnancy Entity start date: " + pregnancyPeriodEntity.startDate);
                CgUtils.showLog(TAG, "Pregnancy Entity end date: " + pregnancyPeriodEntity.endDate);
                CgUtils.showLog(TAG, "Setting FragmentDuringPregnancy now!!");
                FragmentDuringPregnancy fragmentDuringPregnancy = new FragmentDuringPregnancy();
                fragmentDuringPregnancy.setPregnancyEntity(pregnancyPeriodEntity);
                activity.switchHeaderFragment(fragmentDuringPregnancy);
            }
        } else if (periodEntityList.get(0).isPregnant) {
            FragmentPeriodStart fragmentPeriodStart = new FragmentPeriodStart();
            activity.switchHeaderFragment(fragmentPeriodStart);
        } else {  // Not pregnant. So, can go on with normal flow.

            PeriodEntity mostCurrentPeriodEntity = periodEntityList.get(0);

            CgUtils.showLog(TAG, "PeriodEntity startdate: " + mostCurrentPeriodEntity.startDate);
            CgUtils.showLog(TAG, "System.currentimeinmillis: " + System.currentTimeMillis());
            CgUtils.showLog(TAG, "periodEntity.endDate:" + mostCurrentPeriodEntity.endDate);
            CgUtils.showLog(TAG, "sharedPreferences.getBoolean(CgUtils.SHOW_FERTILITY,false): " + sharedPreferences.getBoolean("show_fertility", false));

            // If we are on periods then setup Running Period Header
            if (System.currentTimeMillis() > mostCurrentPeriodEntity.startDate &&
                    (System.currentTimeMillis() < mostCurrentPeriodEntity.endDate || mostCurrentPeriodEntity.endDate == 0)) {
                CgUtils.showLog(TAG, "Setting FragmentRunningPeriod now");
                FragmentRunningPeriod fragmentRunningPeriod = new FragmentRunningPeriod();
                fragmentRunningPeriod.setAllPeriodEntityList(periodEntityList);
                activity.switchHeaderFragment(fragmentRunningPeriod);
            }

            // If the latest period has ended then use Header which shows the next period
            // window
            if (System.currentTimeMillis() > mostCurrentPeriodEntity.endDate && mostCurrentPeriodEntity.endDate != 0) {
                CgUtils.showLog(TAG, "Not on period and fertility off");
                FragmentNextPeriodIn fragmentNextPeriodIn = new FragmentNextPeriodIn();
                fragmentNextPeriodIn.setAllPeriodEntities(periodEntityList);
                Bundle args = new Bundle();
                // The newest period's id is handed to the header under
                // "period_entity_id_for_header".
                args.putInt("period_entity_id_for_header", mostCurrentPeriodEntity.id);
                fragmentNextPeriodIn.setArguments(args);
                activity.switchHeaderFragment(fragmentNextPeriodIn);
            }

            // This runs after the two checks above, so a match here overrides the next-period
            // header.
            if (PeriodUtils.getPredictedPeriodEntityList(activity, periodEntityList).size() != 0) {
                PeriodEntity mostCurrentPredictedPeriodEntity = PeriodUtils.getPredictedPeriodEntityList(activity, periodEntityList).get(0);
                // Late means more than one day past the first predicted start while the newest
                // period is closed. Example: predicted start at 0 ms, now at 90,000,000 ms gives 0
                // + 86,400,000 < 90,000,000, so the late header is shown.
                if (mostCurrentPredictedPeriodEntity.startDate + ONE_DAY_DURATION_IN_MILLISECONDS < System.currentTimeMillis() &&
                        periodEntityList.get(0).endDate != 0) {
                    // user is late on her period. Show Late on Period header.
                    CgUtils.showLog(TAG, "User is late on her period. Load FragmentLateOnPeriod");
                    FragmentLateOnPeriod fragmentLateOnPeriod = new FragmentLateOnPeriod();
                    fragmentLateOnPeriod.setAllPeriodEntityList(periodEntityList);
                    activity.switchHeaderFragment(fragmentLateOnPeriod);
                }
            }

        }
    }
}
