package com.cg.android.ptracker.msm;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.data_source.db.DBDataSource;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cg.android.ptracker.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Steps several of these screens share: the initial setup's store, the bottom sheet's options. */
final class Steps {

    private Steps() {
    }

    /** "On period since today": user setting, preset moods, symptoms and module orderings. */
    static DBDataSource afterInitialSetup() {
        AppDriver.completeInitialSetup(0, -1, 0);
        return DBDataSource.Companion.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Picks an option of the bottom sheet that is showing (FittedBottomSheetDialog). */
    static void chooseSheetOption(int position) {
        AppDriver.settle(Duration.ofMillis(200));
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView options = sheet.findViewById(R.id.recyclerView);
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, 1080, options.getMeasuredHeight());
        options.getChildAt(position).performClick();
        AppDriver.settle(Duration.ofMillis(500));
    }
}
