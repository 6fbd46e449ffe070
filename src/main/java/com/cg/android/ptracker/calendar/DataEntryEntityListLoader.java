/*
 * Loads every data-entry record on a background thread and removes the medium flow symptom from
 * entries dated outside all non-pregnancy periods. The result is cached for onStartLoading, which
 * delivers the cache or forces a load. The loader watches the data-entry DAO from construction
 * until onReset; any DAO change drops the cache and reloads.
 */
package com.cg.android.ptracker.calendar;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.DataEntrySymptomEntity;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.SymptomMasterEntity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.PeriodUtils;
import com.cg.android.ptracker.utils.ReminderUtils;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataEntryEntityListLoader extends AsyncTaskLoader<List<DataEntryEntity>> implements Dao.DaoObserver {

    private static final String TAG = DataEntryEntityListLoader.class.getSimpleName();
    private List<DataEntryEntity> dataEntryEntityList = null;
    private Context context;

    public DataEntryEntityListLoader(Context ctx) {
        super(ctx);
        // Registration here is paired with unregistration in onReset; the context is kept for the
        // queries in loadInBackground.
        CgUtils.getHelper(context = ctx).getDataEntryEntityDao().registerObserver(this);
    }

    @Override
    public List<DataEntryEntity> loadInBackground() {
        CgUtils.showLog(TAG, "loadInBackground");
        List<DataEntryEntity> loadedList = DataEntryEntity.getDataEntityList(context);

        /**
         * Remove the MEDIUM flow symptom from entries whose date is outside every period.
         * */

        List<PeriodEntity> periodEntityList = PeriodEntity.getAllPeriodEntities(context, false);
        List<Date> periodDateList = PeriodUtils.getDatesInPeriodEntityListExcludingPregnancy(periodEntityList);
        for (DataEntryEntity dataEntryEntity : loadedList) {
            Date currentDate = new Date();
            // Entry dates are converted from UTC to local time so they can be compared with the
            // period dates; contains needs an exact millisecond match.
            currentDate.setTime(ReminderUtils.convertFromUTCToLocal(dataEntryEntity.date));
            //Current Date is not in any of the period list
            if (!periodDateList.contains(currentDate) && dataEntryEntity.dataEntrySymptomEntities != null && !dataEntryEntity.dataEntrySymptomEntities.isEmpty()) {
                // The copy is only used for lookup; the removal changes the entity's own
                // collection, so the returned list is modified in place.
                List<DataEntrySymptomEntity> dataEntrySymptomEntityList = new ArrayList<>(dataEntryEntity.dataEntrySymptomEntities);

                DataEntrySymptomEntity dataEntrySymptomEntity = new DataEntrySymptomEntity(SymptomMasterEntity.getFlowEntity(context), ItemUtils.SYMPTOM_LEVELS.MEDIUM);

                if (dataEntrySymptomEntityList.contains(dataEntrySymptomEntity)) {
                    // indexOf finds the stored instance that equals the probe, so remove is given
                    // that exact object. For example, symptoms [flow MEDIUM, X] on a day outside
                    // every period become [X].
                    int index = dataEntrySymptomEntityList.indexOf(dataEntrySymptomEntity);
                    dataEntryEntity.dataEntrySymptomEntities.remove((dataEntrySymptomEntityList.get(index)));
                }
            }
        }

        // Cached so onStartLoading can redeliver it without querying again.
        dataEntryEntityList = loadedList;
        return loadedList;
    }

    @Override
    protected void onStartLoading() {
        CgUtils.showLog(TAG, "onStartLoading");
        if (dataEntryEntityList != null) {
            deliverResult(dataEntryEntityList);
        } else {
            // With no cache, as on the first start or after onChange, a fresh background load is
            // started.
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        CgUtils.getHelper(context).getDataEntryEntityDao().unregisterObserver(this);
        super.onReset();
    }

    @Override
    public void onChange() {
        CgUtils.showLog(TAG, "onDataEntryEntityUpdated");
        if (dataEntryEntityList != null) {
            // clear empties the same list object delivered earlier, so a holder such as
            // CalendarActivity.mDataEntryEntityList sees it empty until the reload delivers a new
            // list.
            dataEntryEntityList.clear();
        }
        dataEntryEntityList = null;
        forceLoad();
    }
}
