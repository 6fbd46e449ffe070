/*
 * Hosts the settings screens: it applies the saved theme, shows FragmentSettings in
 * setting_main_frame, and lets fragments push further screens through switchFragment. The theme
 * and font read from SharedPreferences on create and on every resume act as a baseline.
 * applyThemeIfChanged compares the stored values against that baseline and, when they differ,
 * finishes with result 99 so the caller can react. The toolbar sits in a static field so other
 * classes can reach it, and onDestroy clears it only while it still points at this instance's
 * toolbar.
 */
package com.cg.android.ptracker.settings;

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
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.ThemeUtils;
import com.cg.android.ptracker.utils.imageutils.ImageUtils;

import java.util.List;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Index read from the launching intent (default 0) and passed to ThemeUtils when it picks the
     * background image.
     */
    int position;
    public static Toolbar mToolbar;
    private static final String TAG = SettingsActivity.class.getSimpleName();

    /**
     * Theme and font values seen at the last create or resume; applyThemeIfChanged compares the
     * stored preferences against these.
     */
    int selectedTheme, selectedFont;
    SharedPreferences sharedPreferences;

    ImageView backgroundImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The default 3 must match the one used in onResume and applyThemeIfChanged, or an unset
        // preference would look like a change.
        selectedTheme = sharedPreferences.getInt("selected_theme", 3);
        selectedFont = sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0);

        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        setTheme(ThemeUtils.getCurrentTheme(this));

        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
        Intent mIntent = getIntent();
        if (mIntent != null) {
            CgUtils.showLog(TAG, "Intent not null");
            position = mIntent.getIntExtra("position", 0);
            CgUtils.showLog(TAG, "position from Intent is: " + position);
        }

        setContentView(R.layout.activity_older_settings);

        backgroundImage = (ImageView) findViewById(R.id.img_settings_activity_bg);

        FragmentSettings fragmentSettings = new FragmentSettings();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Replace rather than add keeps a single fragment in the frame, and this first screen is
        // not put on the back stack.
        ft.replace(R.id.setting_main_frame, fragmentSettings);
        ft.commit();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);

    }

    @Override
    protected void onDestroy() {
        // Another instance may have overwritten the static toolbar, so it is cleared only if it
        // still belongs to this activity.
        if (mToolbar == findViewById(R.id.toolbar)) {
            mToolbar = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Reassigned on every resume so the static field points at the toolbar of the instance now
        // in front.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.nav_back_button);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Values stored before this resume become the new baseline, so changes that were already
        // handled no longer count as changes.
        selectedTheme = sharedPreferences.getInt("selected_theme", 3);
        selectedFont = sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0);

        setBackground(selectedTheme, backgroundImage);

        CgUtils.setToolbarFont(this, mToolbar);

        super.onResume();
    }



    public void switchFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Entering slides in from the right while the old screen fades out; on back, the previous
        // screen fades in and this one slides out to the right.
        ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out_to_right);
        ft.replace(R.id.setting_main_frame, fragment);
        // Back navigation pops to the previous settings screen instead of leaving the activity.
        ft.addToBackStack(null);
        ft.commit();
    }

    void setBackground(int selectedTheme, ImageView backgroundImage) {

        // Uses the second entry of the theme's image list, so that list must hold at least two
        // images.
        List<Integer> themeList = ThemeUtils.getThemeImages(this, selectedTheme, false, position);

        ImageUtils.getImageFetcher(this, getSupportFragmentManager()).loadImage(themeList.get(1), backgroundImage);

    }

    public void applyThemeIfChanged() {

        // Example: theme 3 at the last resume and 5 now stored gives result 99, sets
        // shouldClickOnThemes and finishes; a font change alone, from 0 to 2, returns 99 without
        // setting that flag.
        if (selectedTheme != sharedPreferences.getInt("selected_theme", 3) ||
                selectedFont != sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0)) {
            setResult(99);
            if (selectedTheme != sharedPreferences.getInt("selected_theme", 3)) {
                ThemeUtils.shouldClickOnThemes = true;
            }
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 101 is handled as the return from the store, as the log line says; back is
        // pressed first, then the thank-you flag is set before the theme check may finish the
        // activity.
        if (requestCode == 101) {
            CgUtils.showLog(TAG, "Returned from Play Store");
            onBackPressed();
            ThemeUtils.shouldShowThankYouDialog = true;
            applyThemeIfChanged();
        }
    }
}
