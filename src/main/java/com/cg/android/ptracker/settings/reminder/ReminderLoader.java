/*
 * Loads the reminders of one type on a background thread and loads again whenever the reminder DAO
 * reports a change. It registers as a DAO observer in the constructor and unregisters in onReset.
 * loadInBackground caches its result, so onStartLoading can deliver it again without a query.
 * onChange clears that cache and forces a fresh load.
 */
package com.cg.android.ptracker.settings.reminder;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.cg.android.ptracker.settings.ReminderEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.ReminderUtils;
import com.j256.ormlite.dao.Dao;

import java.util.List;

public class ReminderLoader extends AsyncTaskLoader<List<ReminderEntity>> implements Dao.DaoObserver {
    Context context;
    ReminderUtils.REMINDER_TYPE reminderType;
    List<ReminderEntity> reminderEntityListByType = null;

    public ReminderLoader(Context context, ReminderUtils.REMINDER_TYPE reminderRepeatType) {
        super(context);
        this.context = context;
        this.reminderType = reminderRepeatType;
        // Registration happens at construction, so the loader must be reset for onReset to remove
        // it from the DAO.
        CgUtils.getHelper(context).getReminderEntityDao().registerObserver(this);
    }

    @Override
    public List<ReminderEntity> loadInBackground() {
        reminderEntityListByType = ReminderEntity.getAllReminderEntityByType(context, reminderType);
        return reminderEntityListByType;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // A cached list is delivered at once; with no cache, a background query starts.
        if (reminderEntityListByType != null) {
            deliverResult(reminderEntityListByType);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        CgUtils.getHelper(context).getReminderEntityDao().unregisterObserver(this);
    }

    @Override
    public void onChange() {
        // The cache is cleared first, so a later start reloads from the DAO instead of delivering
        // the list from before the change.
        reminderEntityListByType = null;
        forceLoad();
    }
}
