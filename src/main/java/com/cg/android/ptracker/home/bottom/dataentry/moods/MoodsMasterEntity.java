/*
 * Defines the ORMLite row for the MoodMaster table, which ties a mood type to a mood set and a
 * drawable name, and the static helpers around it. Rows are written in one batch by
 * insertIntialMoodSets and read back one set at a time through getMoodsMasterEntityList, which
 * keeps the last result in a static field shared by every caller. showMoodsBottomsheetDialog
 * builds a bottom sheet whose list is filled by MoodsSettingsAdapter and reports picks to the
 * given listener.
 */
package com.cg.android.ptracker.home.bottom.dataentry.moods;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.settings.MoodsSettingsAdapter;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.uiutils.CgBottomSheetDialog;
import com.cg.android.ptracker.utils.uiutils.DataEntryLayoutManager;
import com.cg.android.ptracker.utils.uiutils.OnBottomSheetItemSelectedListener;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

@DatabaseTable(tableName = "MoodMaster")
public class MoodsMasterEntity {
    @DatabaseField(columnName = "id", generatedId = true)
    public int id;
    @DatabaseField(columnName = "mood_set")
    public ItemUtils.MOOD_SETS moodSet;
    @DatabaseField(columnName = "background")
    public String background;
    /**
     * Stored as a foreign key, and foreignAutoRefresh makes ORMLite load the full MoodTypeEntity
     * whenever this row is read, so moodTypeEntity.moodTitle is usable straight after a query.
     */
    @DatabaseField( foreign = true, foreignAutoRefresh = true)
   public MoodTypeEntity moodTypeEntity;

    /**
     * Cache for getMoodsMasterEntityList, holding the rows of one mood set at a time; it is
     * static, so all callers share it.
     */
    static List<MoodsMasterEntity> moodsMasterEntityList;
    public MoodsMasterEntity() {
    }

    public MoodsMasterEntity(MoodTypeEntity moodTypeEntity, ItemUtils.MOOD_SETS moodSet, String background) {
        this.moodTypeEntity = moodTypeEntity;
        this.moodSet = moodSet;
        this.background = background;
    }

    public static void insertIntialMoodSets(final List<MoodsMasterEntity> moodsMasterEntityList, Context context) {
        final RuntimeExceptionDao<MoodsMasterEntity, Integer> moodsMasterEntitiesDao = CgUtils.getHelper(context).getMoodsMasterEntityDao();
        // callBatchTasks runs every createOrUpdate in one batch, and createOrUpdate updates rows
        // whose id already exists and creates the rest, so calling this again with the same saved
        // entities does not duplicate them.
        moodsMasterEntitiesDao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (MoodsMasterEntity moodsMasterEntity : moodsMasterEntityList) {
                    moodsMasterEntitiesDao.createOrUpdate(moodsMasterEntity);
                }
                return null;
            }
        });
    }

    public static List<MoodsMasterEntity> getMoodsMasterEntityList(Context context, ItemUtils.MOOD_SETS selectedMoodSet) {
        // Drops the cache when it is empty or holds another set; the set is read from the first
        // element. Example: the cache holds PEBBLE rows and another set is asked for, so it is
        // cleared and queried again. An empty cache is always queried again.
        if(moodsMasterEntityList!=null && (moodsMasterEntityList.isEmpty() || moodsMasterEntityList.get(0).moodSet!=selectedMoodSet)) {
            moodsMasterEntityList = null;
        }

        if(moodsMasterEntityList==null) {
            try {
                RuntimeExceptionDao<MoodsMasterEntity, Integer> moodMasterDao = CgUtils.getHelper(context).getMoodsMasterEntityDao();
                QueryBuilder<MoodsMasterEntity, Integer> qb = moodMasterDao.queryBuilder();

                qb.where().eq("mood_set", selectedMoodSet);
                moodsMasterEntityList = qb.query();

            } catch (SQLException e) {
                // On a query failure the error is only printed; if the cache was cleared just
                // above, null is returned.
                e.printStackTrace();
            }
        }
        return moodsMasterEntityList;
    }

    public static void showMoodsBottomsheetDialog(final Context context,  OnBottomSheetItemSelectedListener listener) {
        final CgBottomSheetDialog bottomsheetMoodsDialog = new CgBottomSheetDialog(context, R.style.BottomSheetDialog);
        // The context is cast to Activity to get its layout inflater, so callers must pass an
        // Activity.
        View view = ((Activity)context).getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null);
        final RecyclerView recyclerViewMoods = (RecyclerView)view.findViewById(R.id.recyclerView);
        recyclerViewMoods.setLayoutManager(new DataEntryLayoutManager(context));
        recyclerViewMoods.setHasFixedSize(true);
        recyclerViewMoods.setAdapter(new MoodsSettingsAdapter(context, bottomsheetMoodsDialog, listener));
        bottomsheetMoodsDialog.setContentView(view);
        // The sheet's height is only known once it is shown, so the peek height is set here to the
        // list's height, which lets the whole list show without dragging the sheet up.
        bottomsheetMoodsDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;

                FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet)
                        .setPeekHeight(recyclerViewMoods.getHeight());
            }
        });
        bottomsheetMoodsDialog.show();
    }
}
