/*
 * Hosts one add/edit form fragment and picks its arguments from the launching intent's "called_to"
 * extra: 0 adds a new period, 1 edits an existing period and 2 edits a pregnancy record. onCreate
 * applies the saved theme before super.onCreate and the layout, then swaps a FragmentAddEditPeriod
 * into the main frame. onResume installs the toolbar as the action bar with a close icon and
 * reloads the themed background. The toolbar is also kept in a static field, which onDestroy
 * clears only while it still holds this instance's toolbar.
 */
package com.cg.android.ptracker.home.top.slidingTab.past;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.ThemeUtils;
import com.cg.android.ptracker.utils.imageutils.ImageUtils;

import java.util.List;

public class AddEditPeriodActivity extends AppCompatActivity {

    private static final String TAG = AddEditPeriodActivity.class.getSimpleName();

    /**
     * Theme index read from "selected_theme" with a default of 3; it is read again in onResume so
     * a change made while paused reaches setBackground.
     */
    int selectedTheme;
    /**
     * Static, so it holds the toolbar of whichever instance most recently ran onCreate or
     * onResume.
     */
    public static Toolbar mToolbar;
    ImageView backgroundImage;
    SharedPreferences sharedPreferences;
    int position;

    protected void onCreate(Bundle savedInstanceState) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        selectedTheme = sharedPreferences.getInt("selected_theme", 3);
        // The theme has to be set before super.onCreate and setContentView, or the inflated views
        // keep the manifest theme.
        setTheme(ThemeUtils.getCurrentTheme(this));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_period);

        backgroundImage = (ImageView) findViewById(R.id.img_settings_activity_bg);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        // With no extras, no "called_to" key, or a value other than 0, 1 or 2, no fragment is
        // added and the frame stays empty.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("called_to")) {
            if (getIntent().getIntExtra("called_to", 0) == 0) {
                //Calling to add new period
                CgUtils.showLog(TAG, "Called to add new Period");

                FragmentAddEditPeriod fragmentAddEditPeriod = new FragmentAddEditPeriod();

                Bundle bundleArgs = new Bundle();
                // Add mode passes only the mode and no period id.
                bundleArgs.putInt("called_to", 0);
                fragmentAddEditPeriod.setArguments(bundleArgs);

                switchFragment(fragmentAddEditPeriod);
            } else if (getIntent().getIntExtra("called_to", 0) == 1) {
                //Calling to edit the existing period
                CgUtils.showLog(TAG, "Called to edit period");

                FragmentAddEditPeriod fragmentAddEditPeriod = new FragmentAddEditPeriod();

                Bundle bundleArgs = new Bundle();
                // A missing id extra becomes 0, and this branch does not put "called_to" into the
                // fragment arguments.
                bundleArgs.putInt("selected_period_id", getIntent().getIntExtra("selected_period_id", 0));

                // Forwarded only when the caller set it; PastAdapter sets it only for a record
                // whose endDate is 0.
                if (getIntent().getExtras().containsKey("is_running_period")) {
                    bundleArgs.putBoolean("is_running_period", getIntent().getBooleanExtra("is_running_period", true));
                }

                fragmentAddEditPeriod.setArguments(bundleArgs);

                switchFragment(fragmentAddEditPeriod);
            } else if (getIntent().getIntExtra("called_to", 0) == 2) {
                //Calling to edit the existing pregnancy
                CgUtils.showLog(TAG, "Called to edit pregnancy");

                FragmentAddEditPeriod fragmentAddEditPeriod = new FragmentAddEditPeriod();

                Bundle bundleArgs = new Bundle();
                bundleArgs.putInt("selected_period_id", getIntent().getIntExtra("selected_period_id", 0));
                // Absent extras fall back to true for the pregnancy flag and 0 for clicked_on.
                bundleArgs.putBoolean("is_pregnancy_record", getIntent().getBooleanExtra("is_pregnancy_record", true));
                bundleArgs.putInt("clicked_on", getIntent().getIntExtra("clicked_on", 0));

                fragmentAddEditPeriod.setArguments(bundleArgs);

                switchFragment(fragmentAddEditPeriod);
            }
        }


    }

    protected void onResume() {

        // The toolbar is looked up again on every resume, so the static field points back at this
        // instance even if another instance replaced it while this one was paused.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_nav_close);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon acts like the back key, and because switchFragment adds no back
                // stack entry, this finishes the activity.
                onBackPressed();
            }
        });

        selectedTheme = sharedPreferences.getInt("selected_theme", 3);

        CgUtils.setToolBarThemeColorFont(this, mToolbar);
        setBackground(selectedTheme, backgroundImage);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Only drop the shared reference if it still points at this activity's toolbar.
        if (mToolbar == findViewById(R.id.toolbar)) {
            mToolbar = null;
        }
        super.onDestroy();
    }

    void setBackground(int selectedTheme, ImageView backgroundImage) {
        // Loads the image at index 1 of the theme's list for HomeActivity's current position, so
        // the list needs at least two entries and HomeActivity.getInstance() must return an
        // instance.
        List<Integer> themeImages = ThemeUtils.getThemeImages(this, selectedTheme, false, HomeActivity.getInstance().getCurrentPosition());
        ImageUtils.getImageFetcher(this, getSupportFragmentManager()).loadImage(themeImages.get(1), backgroundImage);
    }

    public void switchFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // replace leaves at most one fragment in the frame, and the transaction is committed
        // without a back stack entry.
        ft.replace(R.id.add_period_main_frame, fragment);
        ft.commit();
    }
}
