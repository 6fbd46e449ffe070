/*
 * Hosts either the symptoms settings fragment or the medication settings fragment for a chosen
 * day, depending on the clicked_from extra, and passes that day on to the fragment as
 * selected_date_in_millis. onCreate applies the saved theme before inflating, reads the extras and
 * adds the first fragment only on a fresh start. onResume sets up the toolbar and the themed
 * background image each time. The toolbar is held in a static field, which onDestroy clears only
 * when it still points at this activity's toolbar.
 */
package com.cg.android.ptracker.home.bottom.dataentry;

import android.content.Intent;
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
import com.cg.android.ptracker.settings.meds.FragmentMeds;
import com.cg.android.ptracker.settings.symptoms.FragmentSymptoms;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.ThemeUtils;
import com.cg.android.ptracker.utils.imageutils.ImageUtils;

import java.util.List;

public class DataEntrySettings extends AppCompatActivity {

    private static final String TAG = DataEntrySettings.class.getSimpleName();
    ImageView backgroundImage;
    public static Toolbar mToolbar;
    SharedPreferences sharedPreferences;
    int selectedTheme, position = 0;
    long selectedDate = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the inflated views
        // would not use it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Theme 3 is used when no theme is saved; this value later picks the background images.
        selectedTheme = sharedPreferences.getInt("selected_theme", 3);
        setTheme(ThemeUtils.getCurrentTheme(this));

        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
        setContentView(R.layout.activity_data_entry_settings);

        backgroundImage = (ImageView) findViewById(R.id.img_settings_activity_bg);

        Intent intent = getIntent();
        int clickedFrom = 0;

        if (intent != null) {
            CgUtils.showLog(TAG, "Intent has data");
            // A missing extra defaults to 796, which opens symptoms; 797 opens medication, and any
            // other value adds no fragment.
            clickedFrom = intent.getIntExtra("clicked_from", 796);
            position = intent.getIntExtra("position", 0);

            if (intent.hasExtra("selected_date_in_millis")) {
                selectedDate = intent.getLongExtra("selected_date_in_millis", 0);
            }
        }

        // On recreation the fragment manager restores the fragment already shown, so adding one
        // again would stack a second copy.
        if (savedInstanceState == null) switch (clickedFrom) {

            case 796:
                FragmentSymptoms fragmentSymptoms = new FragmentSymptoms();
                Bundle symptomArgs = new Bundle();
                symptomArgs.putBoolean("clicked_from_dataentry", true);
                symptomArgs.putLong("selected_date_in_millis", selectedDate);
                fragmentSymptoms.setArguments(symptomArgs);

                switchFragment(fragmentSymptoms, false);

                break;

            case 797:

                FragmentMeds fragmentMeds = new FragmentMeds();
                Bundle medsArgs = new Bundle();
                medsArgs.putBoolean("clicked_from_dataentry", true);
                medsArgs.putLong("selected_date_in_millis", selectedDate);
                fragmentMeds.setArguments(medsArgs);

                switchFragment(fragmentMeds, false);

                break;
        }
    }

    @Override
    protected void onResume() {
        // The static mToolbar is reassigned on every resume, so it refers to the most recently
        // resumed instance.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);


        mToolbar.setNavigationIcon(R.drawable.nav_back_button);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setBackground(selectedTheme, backgroundImage);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only when it still holds this activity's toolbar, so a newer
        // instance that already reassigned it keeps its reference.
        if (mToolbar == findViewById(R.id.toolbar)) {
            mToolbar = null;
        }
        super.onDestroy();
    }

    public void switchFragment(Fragment fragment, boolean addToBackstack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager
                .beginTransaction();
        ft
                .setCustomAnimations(
                        R.anim.slide_in_from_right,
                        R.anim.fade_out,
                        R.anim.fade_in,
                        R.anim.slide_out_to_right
                );

        /** setting up data in fragment to be populated **/
        Bundle bun = fragment.getArguments();
        // Existing arguments are kept, but the date is always overwritten with the activity's
        // selectedDate.
        if (bun == null) {
            bun = new Bundle();
        }
        bun.putLong("selected_date_in_millis", selectedDate);
        fragment.setArguments(bun);

        ft.replace(R.id.data_entry_settings_frame, fragment);
        // Without the back stack, a replace cannot be undone with back, so back leaves the
        // activity.
        if (addToBackstack)
            ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * The entry at index 1 of the theme image list becomes the background; it is loaded through
     * the image fetcher tied to this fragment manager.
     */
    void setBackground(int selectedTheme, ImageView backgroundImage) {
        List<Integer> themeImages = ThemeUtils.getThemeImages(this, selectedTheme,
                false, position);

        ImageUtils.getImageFetcher(this, getSupportFragmentManager())
                .loadImage(themeImages.get(1), backgroundImage);
    }
}
