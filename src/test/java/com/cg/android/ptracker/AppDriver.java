package com.cg.android.ptracker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cg.android.ptracker.app_list.AppListManager;
import com.cg.android.ptracker.community_source.CommunityManager;
import com.cg.android.ptracker.executor.DefaultExecutorSupplier;
import com.cg.android.ptracker.activities.InitialSetupActivity;
import com.cg.android.ptracker.data_source.db.DBDataSource;
import com.cg.android.ptracker.model.DailyEntry;
import com.cg.android.ptracker.utils.SLUtils;
import com.cg.android.ptracker.presenter.InitialSetupPresenter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric the way the host does: starts activities, runs the main looper
 * and the app's background threads, follows the activities each screen starts.
 */
public final class AppDriver {

    private static final String[] SINGLETONS = {
            "com.cg.android.ptracker.data_source.db.DBDataSource",
            "com.cg.android.ptracker.data_source.db.CouchbaseManager",
            "com.cg.android.ptracker.data_source.db.CalendarProviderManager",
            "com.cg.android.ptracker.data_source.db.DBDataSourceDailyEntry",
            "com.cg.android.ptracker.data_source.db.DBDataSourceAndroidCalendar",
            "com.cg.android.ptracker.data_source.db.DBDataSourceAndroidSchedule",
            "com.cg.android.ptracker.data_source.db.DBDataSourcePeriod",
            "com.cg.android.ptracker.data_source.db.DBDataSourceDailyEntryPhoto",
            "com.cg.android.ptracker.data_source.db.DBDataSourceMood",
            "com.cg.android.ptracker.data_source.db.DBDataSourcePregnancy",
            "com.cg.android.ptracker.data_source.db.DBDataSourceMedication",
            "com.cg.android.ptracker.data_source.db.DBDataSourceSymptom",
            "com.cg.android.ptracker.data_source.db.DBDataSourceDailyEntryWeather",
            "com.cg.android.ptracker.data_source.db.DBDataSourceUserSetting",
            "com.cg.android.ptracker.data_source.db.DBDataSourceCalendarSync",
            "com.cg.android.ptracker.data_source.db.DBDataSourceCalendarSelection",
            "com.cg.android.ptracker.data_source.db.DBDataSourceDeviceProfile",
            "com.cg.android.ptracker.data_source.db.DBDataSourceCalendarSyncSetting",
            "com.cg.android.ptracker.data_source.db.DBDataSourceReminder",
            "com.cg.android.ptracker.data_source.db.DBDataSourceSymptomLevel",
            "com.cg.android.ptracker.data_source.db.DBDataSourceModuleOrdering",
            "com.cg.android.ptracker.data_source.db.CalendarProviderManager",
            "com.cg.android.ptracker.data_source.LocalDataSource",
            "com.cg.android.ptracker.app_list.AppListSource",
            "com.cg.android.ptracker.auth.AuthSource",
            "com.cg.android.ptracker.cg.CGLocalDataSource",
            "com.cg.android.ptracker.community_source.CommunitySource",
    };

    private static final String CLOSED_PORT_URL = "http://127.0.0.1:9/";

    private AppDriver() {
    }

    /** Drops the app's singletons, which would otherwise keep the previous test's application. */
    public static void resetSingletons() {
        // The servers the code names are settings: a test that needs one starts its stand-in and
        // points the setting at it; every other test reaches a closed port on this machine.
        System.getProperties().putIfAbsent(AppConstants.WEATHER_API_BASE_URL_PROPERTY, CLOSED_PORT_URL);
        System.getProperties().putIfAbsent(AppListManager.URL_PROPERTY, CLOSED_PORT_URL);
        System.getProperties().putIfAbsent(
                com.cg.android.ptracker.data_source.db.CouchbaseManager.SYNC_URL_PROPERTY, CLOSED_PORT_URL + "period/");
        System.getProperties().putIfAbsent(CommunityManager.URL_PROPERTY, CLOSED_PORT_URL);
        // The old database's helper, kept by CgUtils and by OrmLite, belongs to a previous test.
        com.cg.android.ptracker.cg.utils.CgUtils.releaseHelper();
        try {
            Class<?> manager = Class.forName("com.j256.ormlite.android.apptools.OpenHelperManager");
            Field helper = manager.getDeclaredField("helper");
            helper.setAccessible(true);
            helper.set(null, null);
            Field count = manager.getDeclaredField("instanceCount");
            count.setAccessible(true);
            count.setInt(null, 0);
            // a new process: the older screens' helper class may follow the migration's
            Field helperClass = manager.getDeclaredField("helperClass");
            helperClass.setAccessible(true);
            helperClass.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The older home screen's panel state is static: its data entry panel starts closed.
        com.cg.android.ptracker.utils.CgUtils.mBottomPanelState =
                com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.COLLAPSED;
        for (String name : SINGLETONS) {
            try {
                Class<?> type = Class.forName(name);
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
    }

    /**
     * Fills the store as the initial setup does: runs the setup screen's own loader with the
     * answers "period started {@code startDaysAgo} days ago" and, unless {@code endDaysAgo} is
     * negative (still on it), "ended {@code endDaysAgo} days ago", and the fertility question
     * answered with {@code ovulationShow} (1 yes, 0 no). Returns the period's start (midnight).
     */
    public static Date completeInitialSetup(int startDaysAgo, int endDaysAgo, int ovulationShow) {
        InitialSetupActivity setup = Robolectric.buildActivity(InitialSetupActivity.class).setup().get();
        setup.setOnPeriod(endDaysAgo < 0);
        Map<String, Object> answers = new HashMap<>();
        answers.put("VIEW_MAP_START_DATE", daysAgo(startDaysAgo));
        if (endDaysAgo >= 0) {
            answers.put("VIEW_MAP_END_DATE", daysAgo(endDaysAgo));
            answers.put("VIEW_MAP_DURATION", startDaysAgo - endDaysAgo + 1);
        }
        new InitialSetupPresenter.DataLoaderInitialRunnable(
                new WeakReference<>(setup.getInitialSetupPresenter()), ovulationShow, answers).run();
        awaitBackground(Duration.ofSeconds(20));
        return daysAgo(startDaysAgo);
    }

    /**
     * Logs a day as the main screen saves it: the day's stored entry (or a new one, made as the
     * program makes it) is filled by {@code fill} and saved through DBDataSource.
     */
    public static DailyEntry logDay(int daysAgo, Consumer<DailyEntry> fill) {
        DBDataSource db = DBDataSource.Companion.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        Date day = daysAgo(daysAgo);
        List<DailyEntry> stored = db.getDailyEntryItems(day, SLUtils.Companion.endOfDay(day));
        DailyEntry entry = stored == null || stored.isEmpty()
                ? SLUtils.Companion.generateNewDailyEntryModel(db, day, SLUtils.Companion.getDateKeyFormat())
                : stored.get(0);
        fill.accept(entry);
        entry.set_id(db.saveModel(entry));
        return entry;
    }

    /** Midnight of the day the given number of days before today. */
    public static Date daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DATE, -days);
        return day.getTime();
    }

    /** Starts the sync gateway stand-in, expecting the credentials CouchbaseManager sends, and points the sync setting at it. */
    public static com.cg.android.stubs.SyncServer startSyncServer() throws java.io.IOException {
        com.cg.android.stubs.SyncServer server = new com.cg.android.stubs.SyncServer(
                "period", "SYNC_USERNAME_PLACEHOLDER", "SYNC_PASSWORD_PLACEHOLDER");
        System.setProperty(com.cg.android.ptracker.data_source.db.CouchbaseManager.SYNC_URL_PROPERTY, server.url());
        return server;
    }

    /** Runs the main looper until the condition holds, for up to the given real time (network, store). */
    public static void waitFor(java.util.function.BooleanSupplier condition, Duration max) {
        long end = System.nanoTime() + max.toNanos();
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            settle(Duration.ofMillis(200));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Runs the main looper and lets background work finish, for about the given time. */
    public static void settle(Duration duration) {
        long steps = Math.max(1, duration.toMillis() / 100);
        for (long i = 0; i < steps; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the main looper until the app's executor pools have no work left (waiting up to the
     * given real time), then settles the looper for another second.
     */
    public static void awaitBackground(Duration max) {
        java.util.concurrent.ThreadPoolExecutor[] pools = {
                DefaultExecutorSupplier.getInstance().forBackgroundTasks(),
                DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks()};
        long end = System.nanoTime() + max.toNanos();
        int quiet = 0;
        while (quiet < 3 && System.nanoTime() < end) {
            settle(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            boolean busy = false;
            for (java.util.concurrent.ThreadPoolExecutor pool : pools) {
                busy |= pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            }
            quiet = busy ? 0 : quiet + 1;
        }
        settle(Duration.ofSeconds(1));
    }

    /**
     * Starts the launcher activity and runs its splash and any preload to the end; returns the
     * splash screen, whose next started activity is where the program goes.
     */
    public static Activity launchSplash() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle(Duration.ofSeconds(3));
        awaitBackground(Duration.ofSeconds(30));
        return splash;
    }

    /**
     * The trigger time of the reminder alarm scheduled for a model id (a reminder's or the user
     * setting's, as the app puts it in the alarm's bundle), or -1 when none is scheduled.
     */
    public static long alarmFor(String modelId) {
        android.app.AlarmManager alarms = org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.app.AlarmManager.class);
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            android.os.Bundle bundle = shadowOf(alarm.operation).getSavedIntent().getBundleExtra("NOTIFICATION_BUNDLE_KEY");
            if (bundle != null && (modelId.equals(bundle.getString("REMINDER_MODEL_ID_KEY"))
                    || modelId.equals(bundle.getString("USER_SETTING_MODEL_ID_KEY")))) {
                return alarm.getTriggerAtMs();
            }
        }
        return -1;
    }

    /** The app's context with a files directory of its own, where a second device's store lives. */
    public static android.content.Context secondDevice() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir().getParentFile(), "second-device");
        return new android.content.ContextWrapper(app) {
            @Override
            public File getFilesDir() {
                dir.mkdirs();
                return dir;
            }
        };
    }

    /** Starts the activity an intent names, as the host would. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            controller.setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Follows the activities that the given one starts, running the looper between them, until a
     * screen stays. Returns the screen that stays.
     */
    public static Activity follow(Activity activity, Duration waitEach) {
        Activity current = activity;
        for (int i = 0; i < 10; i++) {
            Intent next = null;
            for (int tries = 0; tries < 20 && next == null; tries++) {
                settle(waitEach.dividedBy(20));
                next = shadowOf(current).getNextStartedActivity();
            }
            if (next == null) {
                return current;
            }
            current = start(next);
        }
        return current;
    }

    /** The texts of the text views under the given view that show on the screen, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Touches the screen at the middle of a view, as a finger would: the touch goes to the
     * window's root and reaches whatever view lies there, then the looper runs.
     */
    public static void touch(View view) {
        org.junit.Assert.assertTrue("not on screen: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        touchWhere(view);
    }

    /** Touches the screen at the middle of where a view lies, shown or not, as {@link #touch} does. */
    public static void touchWhere(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.settle(Duration.ofMillis(500));
    }
}
