/*
 * Sets up process-wide state once when the app starts. onCreate registers LifecycleHandler,
 * creates the notification channel, applies the font stored in the database through TypefaceUtil,
 * and writes the screen's pixel size into AppConstants for other code to read. onLowMemory clears
 * the database's cached daily entry photos. The companion holds one mutable flag that any class
 * can read or set without an instance.
 */
package com.cg.android.ptracker

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.MediaPlayer
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.utils.SLUtils
import com.cg.android.ptracker.utils.TypefaceUtil

class StartApp : Application() {

    /**
     * One player is created with the Application, so there is a single instance per process.
     */
    val mediaPlayer = MediaPlayer()

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(LifecycleHandler())
        createNotificationChannel()
        initFontForApp()
        storeDisplayHeightAndWidth()
    }

    /**
     * init the custom font for this App.
     */
    private fun initFontForApp() {
        val dbDataSource = DBDataSource.getInstance(applicationContext)

        val fontName = SLUtils.retrieveFontName(dbDataSource)
        TypefaceUtil.overrideFont(applicationContext, fontName)
    }

    override fun onLowMemory() {
        super.onLowMemory()

        val dbDataSource = DBDataSource.getInstance(applicationContext)
        dbDataSource.clearCacheDailyEntryPhoto()
    }

    private fun createNotificationChannel() {
        // NotificationChannel exists only from API 26, so older versions skip channel creation
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.reminder_notification_title)
            val description = getString(R.string.reminder_notification_description)
            val importance = NotificationManager.IMPORTANCE_HIGH
            // The id is "channel_id_" plus the package name, so for package "com.example" it is
            // "channel_id_com.example"; notifications must be posted with this same id.
            val channel = NotificationChannel("channel_id_" + packageName, name, importance)
            channel.description = description
            // Register the channel with the system; You can't change the importance
            // or other notification behaviors after this
            val notificationManager = getSystemService(NotificationManager::class.java)!!
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * store the device's display width and height in [AppConstants].
     */
    private fun storeDisplayHeightAndWidth() {
        val wm = getSystemService(Context.WINDOW_SERVICE)
        // getSystemService returns a nullable untyped value; the type check smart-casts it, and if
        // the check fails the AppConstants values are left unchanged.
        if (wm is WindowManager) {
            val displayMetrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(displayMetrics)

            AppConstants.DISPLAY_WIDTH_PIXEL = displayMetrics.widthPixels
            AppConstants.DISPLAY_HEIGHT_PIXEL = displayMetrics.heightPixels
        }
    }

    companion object {
        /**
         * Starts false in every new process, because it is a plain static field and is not
         * persisted.
         */
        var mustBypassPasscodeActivity = false
    }
}
