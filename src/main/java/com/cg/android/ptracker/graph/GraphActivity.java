/*
 * Hosts one graph fragment at a time in frameLayoutGraph and lets the user choose it from six
 * toggle buttons in a slide-out drawer. onCreate reads preferences to decide whether the fertility
 * toggle appears and which graph loads first, then wires up the drawer handle and the toggles. A
 * shared click listener swaps the fragment, checks the chosen toggle and unchecks the rest. It
 * also appends each choice to selectedGraphs, whose last element marks the graph on screen.
 * onResume redraws the themed background and onPause drops the static entity caches.
 */
package com.cg.android.ptracker.graph;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.calendar.CalendarUtils;
import com.cg.android.ptracker.graph.cycle.FragmentCycleGraph;
import com.cg.android.ptracker.graph.duration.FragmentDurationGraph;
import com.cg.android.ptracker.graph.fertility.FragmentFertilityGraph;
import com.cg.android.ptracker.graph.mood.FragmentMoodGraph;
import com.cg.android.ptracker.graph.symptoms.FragmentSymptomGraph;
import com.cg.android.ptracker.graph.tempandweightgraph.FragmentTempWeightGraph;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntryEntity;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.ThemeUtils;
import com.cg.android.ptracker.utils.imageutils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class GraphActivity extends AppCompatActivity {


    private static final String TAG = GraphActivity.class.getSimpleName();

    /**
     * These lists are static, so they outlive any one fragment. onPause sets both to null, so any
     * reader must handle null.
     */
    public static List<PeriodEntity> allPeriodEntityList = null;
    public static List<DataEntryEntity> allDataEntryEntityList = null;
    ToggleButton toggle_mood, toggle_temp, toggle_duration, toggle_cycle, toggle_symptoms, toggle_fertility;
    ToggleButton mDrawerHandle;
    ImageView backgroundImage;
    SharedPreferences sharedPreferences;
    /**
     * Read once in onCreate from the show_fertility preference. It decides the first graph and
     * whether the fertility toggle is made visible.
     */
    private boolean isFertileOn ;


    int selectedTheme;
    /**
     * Intent extra passed to ThemeUtils.getThemeImages to choose the background; it is 0 when the
     * extra is absent.
     */
    int position;
    /**
     * History of toggle ids chosen, oldest first. Only the last element is read, to tell whether a
     * click targets the graph already shown.
     */
    List<Integer> selectedGraphs = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.graph_activity);

        initializeControls();

        // Runs on first launch only: it records that the graph tutorial was shown and stores the
        // time in millis of day MAX_DAYS from CalendarUtils.
        if(!sharedPreferences.getBoolean("TUTORIAL_GRAPH_SHOWN",false)){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("TUTORIAL_GRAPH_SHOWN", true);
            editor.putLong("TUTORIAL_GRAPH_SHOWN_TIME", CalendarUtils.getDateForSelectedDay(CgUtils.MAX_DAYS, false).getTimeInMillis());
            editor.commit();
        }

        // The fertility toggle is made visible only when fertility display is on; otherwise its
        // visibility stays as the layout sets it.
        isFertileOn = sharedPreferences.getBoolean("show_fertility", false);
        if (isFertileOn) {
            toggle_fertility.setVisibility(View.VISIBLE);
        }

        // The stored selected_moodset int is an ordinal into MOOD_SETS.values(), defaulting to
        // PEBBLE. The true flag matches what the click listener passes for every graph except
        // mood, and mood is never the first graph.
        toggle_mood.setCompoundDrawablesRelativeWithIntrinsicBounds(0, ItemUtils.getDefaultMoodsDrawableId(ItemUtils.MOOD_SETS.values()[sharedPreferences.getInt("selected_moodset", ItemUtils.MOOD_SETS.PEBBLE.ordinal())], true), 0, 0);

        mDrawerHandle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked, the drawer rests at translationX 0. When unchecked, it slides
                // right by the handle's width; for example, a 48 px handle moves it 48 px.
                int offSet = 0;
                if (!isChecked) {
                    offSet = mDrawerHandle.getWidth();
                }

                CgUtils.showLog(TAG, "  " + offSet);
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(mDrawerLayout,
                        PropertyValuesHolder.ofFloat("translationX", offSet));
                animation.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime)).start();
            }
        });
        initializeListeners();
        Intent mIntent = getIntent();
        if (mIntent != null) {
            position = mIntent.getExtras().getInt("position", 0);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Fertility opens first when enabled and duration otherwise. The matching toggle is
        // checked to mirror the fragment on screen.
        Fragment fragment;
        if(isFertileOn){
             fragment=new FragmentFertilityGraph();
            toggle_fertility.setChecked(true);
        }
        else{
            fragment=new FragmentDurationGraph();
            toggle_duration.setChecked(true);
        }

        ft.replace(R.id.frameLayoutGraph, fragment);
        ft.commit();

    }


    @Override
    protected void onResume() {
        super.onResume();

        // The theme is read again on each resume, so a change made elsewhere shows on return. 3 is
        // the fallback when none is stored.
        selectedTheme = sharedPreferences.getInt("selected_theme", 3);

        setBackground(selectedTheme, backgroundImage);
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Drops the static caches whenever the activity leaves the foreground.
        allPeriodEntityList = null;
        allDataEntryEntityList = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Empties the click history when the activity is destroyed.
        selectedGraphs.clear();

    }

    /**
     * Back presses are consumed with no action, so Back does not close this screen.
     */
    @Override
    public void onBackPressed() {
    }

    private void initializeListeners() {
        toggle_temp.setOnClickListener(toggleOnClickListener);
        toggle_cycle.setOnClickListener(toggleOnClickListener);
        toggle_mood.setOnClickListener(toggleOnClickListener);
        toggle_symptoms.setOnClickListener(toggleOnClickListener);
        toggle_duration.setOnClickListener(toggleOnClickListener);
        toggle_fertility.setOnClickListener(toggleOnClickListener);
    }

    View.OnClickListener toggleOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The toggle's view id decides which fragment loads.
            int currentToggleId = v.getId();

            // A click on the graph already shown builds no transaction. The else branch only
            // checks that toggle again, because a ToggleButton flips its own state on click and
            // would otherwise appear off.
            if (currentToggleId != (selectedGraphs.get(selectedGraphs.size() - 1))) {


                boolean isMoodCheck = true;
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // Each case replaces the fragment and sets all six toggles so that only the
                // clicked one stays checked. isMoodCheck is false only for the mood graph.
                switch (currentToggleId) {
                    case R.id.toggle_temp:
                        ft.replace(R.id.frameLayoutGraph, new FragmentTempWeightGraph());
                        toggle_fertility.setChecked(false);
                        toggle_temp.setChecked(true);
                        toggle_duration.setChecked(false);
                        toggle_cycle.setChecked(false);
                        toggle_mood.setChecked(false);
                        toggle_symptoms.setChecked(false);
                        isMoodCheck=true;
                        break;

                    case R.id.toggle_fertility:
                        ft.replace(R.id.frameLayoutGraph, new FragmentFertilityGraph());
                        toggle_fertility.setChecked(true);
                        toggle_temp.setChecked(false);
                        toggle_duration.setChecked(false);
                        toggle_cycle.setChecked(false);
                        toggle_mood.setChecked(false);
                        toggle_symptoms.setChecked(false);
                        isMoodCheck=true;
                        break;

                    case R.id.toggle_duration:
                        ft.replace(R.id.frameLayoutGraph, new FragmentDurationGraph());
                        toggle_fertility.setChecked(false);
                        toggle_temp.setChecked(false);
                        toggle_duration.setChecked(true);
                        toggle_cycle.setChecked(false);
                        toggle_mood.setChecked(false);
                        toggle_symptoms.setChecked(false);
                        isMoodCheck=true;
                        break;

                    case R.id.toggle_cycle:
                        ft.replace(R.id.frameLayoutGraph, new FragmentCycleGraph());
                        toggle_fertility.setChecked(false);
                        toggle_temp.setChecked(false);
                        toggle_duration.setChecked(false);
                        toggle_cycle.setChecked(true);
                        toggle_mood.setChecked(false);
                        toggle_symptoms.setChecked(false);
                        isMoodCheck=true;
                        break;

                    case R.id.toggle_symptoms:
                        ft.replace(R.id.frameLayoutGraph, new FragmentSymptomGraph());
                        toggle_fertility.setChecked(false);
                        toggle_temp.setChecked(false);
                        toggle_duration.setChecked(false);
                        toggle_cycle.setChecked(false);
                        toggle_mood.setChecked(false);
                        toggle_symptoms.setChecked(true);
                        isMoodCheck=true;
                        break;

                    case R.id.toggle_mood:
                        ft.replace(R.id.frameLayoutGraph, new FragmentMoodGraph());
                        toggle_fertility.setChecked(false);
                        toggle_temp.setChecked(false);
                        toggle_duration.setChecked(false);
                        toggle_cycle.setChecked(false);
                        toggle_mood.setChecked(true);
                        toggle_symptoms.setChecked(false);
                        isMoodCheck=false;
                        break;
                }

                // The mood icon is redrawn after every switch. Its drawable follows isMoodCheck,
                // so the icon differs while the mood graph is shown.
                toggle_mood.setCompoundDrawablesRelativeWithIntrinsicBounds(0, ItemUtils.getDefaultMoodsDrawableId(ItemUtils.MOOD_SETS.values()[sharedPreferences.getInt("selected_moodset", ItemUtils.MOOD_SETS.PEBBLE.ordinal())], isMoodCheck), 0, 0);


                ft.commit();
                // Appended after the commit, so the next click compares against this id. The list
                // grows by one per switch and is cleared only in onDestroy.
                selectedGraphs.add(currentToggleId);
            } else {
                CgUtils.showLog(TAG,"Same graph clicked");

                switch (currentToggleId) {
                    case R.id.toggle_temp:
                        toggle_temp.setChecked(true);
                        break;

                    case R.id.toggle_fertility:
                        toggle_fertility.setChecked(true);
                        break;

                    case R.id.toggle_duration:
                        toggle_duration.setChecked(true);
                        break;

                    case R.id.toggle_cycle:
                        toggle_cycle.setChecked(true);
                        break;

                    case R.id.toggle_mood:
                        toggle_mood.setChecked(true);
                        break;

                    case R.id.toggle_symptoms:
                        toggle_symptoms.setChecked(true);
                        break;
                }

            }










        }
    };


    private void initializeControls() {
        toggle_temp = (ToggleButton) findViewById(R.id.toggle_temp);
        toggle_cycle = (ToggleButton) findViewById(R.id.toggle_cycle);
        toggle_mood = (ToggleButton) findViewById(R.id.toggle_mood);
        toggle_symptoms = (ToggleButton) findViewById(R.id.toggle_symptoms);
        toggle_duration = (ToggleButton) findViewById(R.id.toggle_duration);
        toggle_fertility = (ToggleButton) findViewById(R.id.toggle_fertility);

        mDrawerLayout = (LinearLayout) findViewById(R.id.drawer_layout);
        mDrawerHandle = (ToggleButton) findViewById(R.id.drawer_handle);
        backgroundImage = (ImageView) findViewById(R.id.img_graph_activity_bg);

        if(selectedGraphs == null){
            selectedGraphs = new ArrayList<>();
        }
        // Seeds the history with the fertility id before onCreate picks the first graph. So when
        // duration loads first, a first click on duration still replaces the fragment.
        selectedGraphs.add(R.id.toggle_fertility);
    }

    /**
     * Drawer panel moved by the handle's animation; it is assigned in initializeControls.
     */
    LinearLayout mDrawerLayout;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        CgUtils.showLog(TAG,"onConfigurationChanged");
        // Any configuration change delivered here closes the activity instead of laying it out
        // again.
        finish();
        super.onConfigurationChanged(newConfig);

    }

    void setBackground(int selectedTheme, ImageView backgroundImage) {
        // Uses the second image in the theme's list, at index 1, and loads it into the given view
        // through the image fetcher.
        List<Integer> themeImages = ThemeUtils.getThemeImages(this, selectedTheme, false, position);
        ImageUtils.getImageFetcher(this, getSupportFragmentManager()).loadImage(themeImages.get(1), backgroundImage);
    }


}
