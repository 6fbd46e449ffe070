/*
 * Shows the launch screen while the database and cached data are prepared, then opens the
 * walkthrough on first launch and the home screen on later launches. onCreate resets should_stop,
 * starts InitializeDB in the background, caches theme images and starts a thread. That thread
 * polls every 100 ms until the minimum splash time has passed and InitializeDB has set
 * isDatabaseInitialized. Firebase and Remote Config are set up alongside; the fetch only logs its
 * result and activates the fetched values. The session count links the steps: master data is
 * seeded only on session 0, and the count rises once initialization finishes.
 */
package com.cg.android.ptracker.onboarding;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.cg.android.ptracker.MyActivityLifecycle;
import com.cg.android.ptracker.R;
import com.cg.android.ptracker.calendar.CalendarUtils;
import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.home.bottom.dataentry.medication.MedicationEntity;
import com.cg.android.ptracker.home.bottom.dataentry.moods.MoodTypeEntity;
import com.cg.android.ptracker.home.bottom.dataentry.moods.MoodsMasterEntity;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.SymptomMasterEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.PeriodUtils;
import com.cg.android.ptracker.utils.ThemeUtils;
import com.cg.android.ptracker.utils.databaseutils.SqlLiteDbHelper;
import com.cg.android.ptracker.utils.imageutils.AsyncTask;
import com.cg.android.ptracker.utils.imageutils.ImageUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.List;

public class SplashScreen extends AppCompatActivity {

    static String TAG = SplashScreen.class.getSimpleName();
    /**
     * Minimum splash duration in milliseconds, compared against a counter that grows by 100 per
     * sleep.
     */
    final int splashTime = 3500;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    public FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Written by InitializeDB.onPostExecute and read by the splash thread's loop; volatile makes
     * that write visible across threads.
     */
    volatile boolean isDatabaseInitialized = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        CgUtils.hideNavBar(this);
        this.getApplication().registerActivityLifecycleCallbacks(new MyActivityLifecycle());

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();
        editor.putBoolean("should_stop", false);
        editor.commit();

        new InitializeDB().execute();

        CalendarUtils.setMaxDays();
        // Caches the first two images for indices 1 to 5 of the selected theme, using theme 3 when
        // none is stored, so each list must hold at least two entries.
        for (int i = 1; i < 6; i++) {
            List<Integer> imageList = ThemeUtils.getThemeImages(this, sharedPreferences.getInt("selected_theme", 3), false, i);
            ImageUtils.getImageFetcher(this, getSupportFragmentManager()).cacheImage(imageList.get(0));
            ImageUtils.getImageFetcher(this, getSupportFragmentManager()).cacheImage(imageList.get(1));
        }

        Thread splash = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    // Wait at least splashTime and until the database is ready
                    int waited = 0;
                    // Example: if the database is ready at 1,200 ms, the loop ends when waited
                    // reaches 3,500. If it takes 5,000 ms, the loop ends at the first 100 ms step
                    // after the flag turns true.
                    while (waited < splashTime || !isDatabaseInitialized) {
                        sleep(100);
                        waited += 100;
                    }
                } catch (InterruptedException e) {
                } finally {
                    CgUtils.showLog(TAG, "Splash done");
                    // The next activity is started on the UI thread. isfirstlaunch stays true, and
                    // the walkthrough keeps opening, until the last walkthrough question writes
                    // false.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (sharedPreferences.getBoolean("isfirstlaunch", true)) {
                                CgUtils.showLog(TAG, "IS_first_launch true");
                                startActivity(new Intent(SplashScreen.this, WalkthroughActivity.class));
                            } else {
                                startActivity(new Intent(SplashScreen.this, HomeActivity.class));
                            }
                        }
                    });
                }
            }
        };
        splash.start();

        FirebaseApp.initializeApp(this);
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        CgUtils.showLog(TAG, "Token: " + (refreshedToken != null ? "received" : "null"));

        // Developer mode is turned off here, so the zero-expiration branch in
        // fetchValuesFromFirebase does not apply with these settings.
        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false).build();

        firebaseRemoteConfig.setConfigSettings(firebaseRemoteConfigSettings);
        firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        fetchValuesFromFirebase();
    }


    public void fetchValuesFromFirebase(){
        // The cache expiry, in seconds, comes from the frequency key itself, which is read from
        // remote_config_defaults until a fetch has been activated.
        long cacheExpiration = firebaseRemoteConfig.getLong("frequency");
        if(firebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled())
            cacheExpiration = 0;
        firebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if(task.isSuccessful()){
                    CgUtils.showLog(TAG, "Fetch from firebase Successful");
                    // Fetched values take effect only after activation; when the fetch fails, the
                    // defaults or previously activated values stay in use.
                    firebaseRemoteConfig.activateFetched();
                    CgUtils.showLog(TAG, "show_rate_us_dialog from firebase: "+firebaseRemoteConfig.getBoolean("show_rate_us_dialog"));
                } else{
                    CgUtils.showLog(TAG, "Fetch from firebase unsuccessful");
                }
            }
        });
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    public class InitializeDB extends AsyncTask<Void, Void, Void> {

        SqlLiteDbHelper dbHelper;

        @Override
        protected Void doInBackground(Void... params) {

            dbHelper = new SqlLiteDbHelper(SplashScreen.this);
            dbHelper.initializeDatabase();

            // Mood and symptom master rows are seeded only in the first session; the
            // incrementSessionCount call in onPostExecute makes later launches skip this step.
            if (CgUtils.getSessionCount(SplashScreen.this) == 0) {
                CgUtils.showLog(TAG, "Calling populateMoodMaster");
                dbHelper.populateMoodMaster(SplashScreen.this);
                CgUtils.showLog(TAG, "Calling populateSymptomMaster");
                dbHelper.populateSymptomMaster(SplashScreen.this);
            }
            MoodTypeEntity.getMoodTypeList(SplashScreen.this);
            // The stored selected_moodset must be a valid ordinal of MOOD_SETS; PEBBLE is used
            // when nothing is stored.
            MoodsMasterEntity.getMoodsMasterEntityList(SplashScreen.this, ItemUtils.MOOD_SETS.values()[sharedPreferences.getInt("selected_moodset", ItemUtils.MOOD_SETS.PEBBLE.ordinal())]);
            SymptomMasterEntity.getSymptomMasterEntityList(SplashScreen.this, true);
            MedicationEntity.getMedicationList(SplashScreen.this);
            PeriodUtils.InitializeDateFormats();

            // Fonts are loaded before the saved font position is turned into the shared
            // selectedTypeFace, which depends on them.
            FontUtils.initializeFonts(SplashScreen.this);
            FontUtils.selectedTypeFace = FontUtils.getTypeface(sharedPreferences.getInt(FontUtils.SELECTED_FONT, FontUtils.DEFAULT_FONT_POSITION));

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            // Sets the flag the splash loop waits on, then counts this launch as a session.
            isDatabaseInitialized = true;
            CgUtils.incrementSessionCount(SplashScreen.this);
            super.onPostExecute(aVoid);
        }
    }
}
