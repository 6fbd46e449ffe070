/*
 * Shows the calendar screen and reports the chosen day back to the screen that opened it. onCreate
 * applies the theme, starts the data-entry loader, wires the toolbar and the "today" text, reads
 * the requested day from the Intent and shows a FragmentCalendar for that day. When the loader
 * delivers a non-empty list, the list goes to whichever calendar fragment fills the main frame.
 * Toolbar, today text and current fragment are public statics; onDestroy clears each one only if
 * it still belongs to this instance.
 */
package com.cg.android.ptracker.calendar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.calendar.detail.FragmentCalendar;
import com.cg.android.ptracker.calendar.list.FragmentCalendarList;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.ThemeUtils;
import com.cg.android.ptracker.utils.imageutils.ImageUtils;

import java.util.List;

public class CalendarActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List<DataEntryEntity>> {

    static final String TAG = CalendarActivity.class.getSimpleName();
    /**
     * These statics are reassigned by each onCreate and onResume, so they refer to the most
     * recently resumed instance.
     */
    public static Toolbar mToolbar;
    public static TextView textToday;
    SharedPreferences sharedPreferences;
    ImageView backgroundImage;
    int selectedTheme;
    /**
     * Day index where MAX_DAYS means today; onCreate replaces it with the value derived from the
     * Intent.
     */
    int position = CgUtils.MAX_DAYS;
    /**
     * Only assigned in onCreate; the click listener and onLoadFinished ask the FragmentManager for
     * the fragment that actually fills the frame instead.
     */
    public static Fragment currentFragment;

    /**
     * Latest non-empty list from the loader; stays null until the first such result.
     */
    public List<DataEntryEntity> mDataEntryEntityList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        selectedTheme = sharedPreferences.getInt("selected_theme", 3);

        // setTheme must come before super.onCreate and setContentView, or the layout inflates with
        // the default theme.
        setTheme(ThemeUtils.getCurrentTheme(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_older_calendar);

        // Loader id 1 is built by onCreateLoader; its results arrive in onLoadFinished, now and
        // after every later reload.
        getSupportLoaderManager().initLoader(1, null, this);
        // Must run before setSupportActionBar, because mToolbar is only assigned here and the next
        // lines dereference it.
        initializeControls();

        /*
         * On the first launch of the Activity, mark the calendar tutorial as shown.
         * */
        if (!sharedPreferences.getBoolean("TUTORIAL_CALENDAR_SHOWN", false)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("TUTORIAL_CALENDAR_SHOWN", true);
            // commit writes synchronously, so the flag is stored before onCreate continues; later
            // launches skip this branch.
            editor.commit();
        }

        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_nav_close);

        /**
         * On navigation click (Cross icon) close the activity and remove it from the stack
         * */
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent mIntent = getIntent();
        if (mIntent != null) {
            CgUtils.showLog(TAG, "Intent not null");
            // The extra is counted back from today: with no extra it defaults to 0, giving
            // MAX_DAYS (today), and an extra of 3 gives MAX_DAYS - 3.
            position = CgUtils.MAX_DAYS - mIntent.getIntExtra("position", 0);
            CgUtils.showLog(TAG, "position from Intent is: " + position);
        }

        selectedTheme = sharedPreferences.getInt("selected_theme", 3);
        // setBackground reads position, so it has to run after position is taken from the Intent.
        setBackground(selectedTheme, backgroundImage); //Set Background


        currentFragment = new FragmentCalendar();
        // The fragment receives position as its "position" argument.
        switchFragment(currentFragment, position);

    }

    /**
     * Looks up the background, toolbar and today views, and makes the today text react only while
     * the list view fills the frame.
     */
    private void initializeControls() {

        //Initializing BackGround Image View
        backgroundImage = (ImageView) findViewById(R.id.img_settings_activity_bg);

        //Initializing Toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        textToday = (TextView) findViewById(R.id.txt_Today);
        textToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment currentFragment = fragmentManager.findFragmentById(R.id.setting_main_frame);
                // With the grid FragmentCalendar shown, or an empty frame, the click does nothing.
                if (currentFragment != null && currentFragment instanceof FragmentCalendarList) {
                    ((FragmentCalendarList) currentFragment).navigateToDate(0, true);
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Clear the statics only when they still refer to this instance.
        if (mToolbar != null && mToolbar == findViewById(R.id.toolbar)) {
            mToolbar = null;
        }
        if (textToday != null && textToday == findViewById(R.id.txt_Today)) {
            textToday = null;
        }
        // Same ownership check, using the fragment's host activity.
        if (currentFragment != null && currentFragment.getActivity() == this) {
            currentFragment = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Reassigned on every resume so the statics point at whichever instance is in the
        // foreground.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        textToday = (TextView) findViewById(R.id.txt_Today);
        super.onResume();
        /**
         * In case Font preference is changed, this will set the correct font on the fly
         * */
        CgUtils.setToolbarFont(this, mToolbar);
    }

    /**
     * Puts position in the fragment's arguments and replaces whatever fills the main frame, fading
     * in both directions. Nothing is added to the back stack, so Back closes the activity instead
     * of returning to an earlier fragment.
     */
    public void switchFragment(Fragment fragment, int position) {
        //Passing the day position for which this Fragment is created

        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        ft.replace(R.id.setting_main_frame, fragment);

        // commit only schedules the transaction; findFragmentById returns the new fragment only
        // after it runs.
        ft.commit();
    }

    void setBackground(int mSelectedTheme, ImageView mBackgroundImage) {
        //Setting Background Image
        List<Integer> bgImages = ThemeUtils.getThemeImages(this, mSelectedTheme, false, CgUtils.MAX_DAYS - position - 1);
        // Loads the second image from the theme list, so getThemeImages must return at least two
        // entries.
        ImageUtils.getImageFetcher(this, getSupportFragmentManager()).loadImage(bgImages.get(1), mBackgroundImage);

    }

    @Override
    public Loader<List<DataEntryEntity>> onCreateLoader(int id, Bundle args) {
        // The loader registers itself as an observer of the data-entry DAO when it is constructed.
        return new DataEntryEntityListLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<DataEntryEntity>> loader, List<DataEntryEntity> dataEntryEntityList) {
        CgUtils.showLog(TAG, "onLoadFinished");
        // A null or empty result is ignored, so mDataEntryEntityList and the shown fragment keep
        // what they held before.
        if (dataEntryEntityList != null && !dataEntryEntityList.isEmpty()) {
            CgUtils.showLog(TAG, "# " + dataEntryEntityList.size());
            mDataEntryEntityList = dataEntryEntityList;


            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment currentFragment = fragmentManager.findFragmentById(R.id.setting_main_frame);
            // Only the two calendar fragment types receive the list; any other content in the
            // frame gets nothing.
            if (currentFragment instanceof FragmentCalendar) {
                ((FragmentCalendar) currentFragment).setDataEntryEntityList(mDataEntryEntityList);
            } else if (currentFragment instanceof FragmentCalendarList) {
                ((FragmentCalendarList) currentFragment).setDataEntryEntityList(mDataEntryEntityList);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<DataEntryEntity>> loader) {

    }

    /**
     * This will navigate to the Data Entry view after the item from the calendar is clicked.
     *
     * @param dateDayIndex index of the clicked day
     */
    public void navigateToDataEntry(int dateDayIndex) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("position", dateDayIndex);
        // A result code of 0 equals RESULT_CANCELED, so the caller must read the "position" extra
        // without relying on RESULT_OK.
        setResult(0, resultIntent);
        finish();
    }

}
