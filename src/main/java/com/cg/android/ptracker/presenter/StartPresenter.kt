/*
 * Decides where the app goes after launch and gets it there. On resume it either continues at once
 * when the passcode was already accepted, or waits one second, plays the splash animation and
 * continues when the animation ends. findNextActivity picks the passcode, migration, initial setup
 * or main screen from stored flags. Only when the result is main does a background task first
 * preload data and reschedule reminders, guarded by an AtomicBoolean so one load runs at a time.
 * loadNextActivity then starts the chosen screen and finishes this one, except for passcode, whose
 * outcome comes back through the two passcode notify methods.
 */
package com.cg.android.ptracker.presenter

import android.app.Activity
import android.os.Handler
import android.view.animation.Animation
import com.cg.android.ptracker.activities.StartActivity
import com.cg.android.ptracker.auth.AuthSource
import com.cg.android.ptracker.cg.db.SqlLiteDbHelper
import com.cg.android.ptracker.cg.utils.CgUtils
import com.cg.android.ptracker.data_source.LocalDataSource
import com.cg.android.ptracker.data_source.db.DBDataSource
import com.cg.android.ptracker.executor.DefaultExecutorSupplier
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.utils.SLUtils
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class StartPresenter(val startActivity: StartActivity) {
    /**
     * Set while the background preload runs; DataLoaderInitialRunnable clears it when done.
     */
    val loadingAtomicBoolean = AtomicBoolean(false)
    val localDataSource: LocalDataSource
    val dbDataSource: DBDataSource
    val authSource: AuthSource
    val ormLiteDataSource: SqlLiteDbHelper

    /**
     * Destination codes returned by findNextActivity and dispatched in loadNextActivity.
     */
    companion object {
        const val PASSCODE_ACTIVITY = 0
        const val MAIN_ACTIVITY = 1
        const val INITIAL_SETUP_ACTIVITY = 2
        const val MIGRATION_ACTIVITY = 3
    }

    init {
        localDataSource = LocalDataSource.getInstance(startActivity.applicationContext)
        dbDataSource = DBDataSource.getInstance(startActivity.applicationContext)
        authSource = AuthSource.getInstance()
        ormLiteDataSource = CgUtils.getHelper(startActivity)
    }

    fun notifyPresenterOfOnResume() {
        // bypassPasscode is set after a successful passcode entry, so resuming from the passcode
        // screen skips the splash.
        if(startActivity.bypassPasscode) {
            notifyPresenterOfSplashScreenCompleted()
        } else {
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    processSplashScreen()
                }
            }, 1000L)
        }
    }

    fun findNextActivity() : Int {
        // Main is the default and each branch below only overrides it. Example: no stored version
        // code (-1), an existing SQLite file and no completed migration give MIGRATION_ACTIVITY.
        // If instead the passcode is on and not yet entered, the result is PASSCODE_ACTIVITY.
        // Otherwise unfinished setup gives INITIAL_SETUP_ACTIVITY, and everything else gives
        // MAIN_ACTIVITY.
        var rval: Int = MAIN_ACTIVITY

        // An interrupted migration is resumed before any other check, including the passcode.
        if(localDataSource.getMiddleOfMigrationFlag()) {
            rval = MIGRATION_ACTIVITY
        } else {
            if (localDataSource.getVersionCodeKey() == -1) {
                // This branch writes preferences, and findNextActivity is called from both
                // isPreloadNeeded and loadNextActivity, so these writes can run twice in one
                // launch.
                localDataSource.setInitialFlagsForMigration()
                if (isSQLiteFileExistent() && !localDataSource.getHasMigrated()) {
                    rval = MIGRATION_ACTIVITY
                } else {
                    localDataSource.setMiddleOfMigrationFlag(false)
                    if (SLUtils.getPasscodeSelection(dbDataSource) && !startActivity.bypassPasscode) {
                        rval = PASSCODE_ACTIVITY
                    } else {
                        when {
                            !localDataSource.getHasPassedInitialSetupPeriod() -> rval = INITIAL_SETUP_ACTIVITY
                            else -> {
                            }
                        }
                    }
                }
            } else if (SLUtils.getPasscodeSelection(dbDataSource) && !startActivity.bypassPasscode) {
                rval = PASSCODE_ACTIVITY
            } else {
                when {
                    !localDataSource.getHasPassedInitialSetupPeriod() -> rval = INITIAL_SETUP_ACTIVITY
                    else -> {
                    }
                }
            }
        }
        return rval
    }

    private fun isSQLiteFileExistent() : Boolean {
        // Looks up the SQLite database file by name in the app's database directory and only
        // checks that it exists.
        val database = startActivity.getDatabasePath(SqlLiteDbHelper.DATABASE_NAME)

        return database.exists()
    }

    fun loadNextActivity() {
        val next = findNextActivity()
        when (next) {
            // The start screen is left running here so that the passcode result can return to it.
            PASSCODE_ACTIVITY -> startActivity.startPasscodeActivity()
            MAIN_ACTIVITY ->  {
                startActivity.startMainActivity()
                startActivity.finish()
            }
            INITIAL_SETUP_ACTIVITY -> {
                startActivity.startInitialSetupActivity()
                startActivity.finish()
            }
            MIGRATION_ACTIVITY -> {
                startActivity.startMigrationActivity()
                startActivity.finish()
            }
            else -> {}
        }
    }

    fun notifyPresenterOfSuccessfulPasscode() {
        startActivity.bypassPasscode = true
    }

    fun notifyPresenterOfCanceledPasscode() {
        // Cancelling the passcode closes the start screen.
        startActivity.finish()
    }

    fun processSplashScreen() {
        startActivity.displaySplashScreen(object: Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
                // Do nothing
            }

            override fun onAnimationEnd(animation: Animation?) {
                notifyPresenterOfSplashScreenCompleted()
            }

            override fun onAnimationStart(animation: Animation?) {
                //Do nothing
            }
        })
    }

    private fun notifyPresenterOfSplashScreenCompleted() {
        // The destination is evaluated here, and loadNextActivity evaluates it again after any
        // preload.
        if(isPreloadNeeded()) {
            preloadData()
        } else {
            startDelayedNextActivityStart()
        }
    }

    private fun loadInitialBackgroundData() {
        // compareAndSet lets only the first caller start a load until the runnable resets the
        // flag.
        if(loadingAtomicBoolean.compareAndSet(false, true)) {
            DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(DataLoaderInitialRunnable(WeakReference(this)))
        }
    }

    private fun resetReminderNotifications() {
        val dbDataSource: DBDataSource = DBDataSource.getInstance(startActivity.applicationContext)
        val userSetting: UserSetting = dbDataSource.userSetting

        // Cancelling first and then scheduling rebuilds the reminders from the current settings.
        SLUtils.cancelAllReminders(startActivity.applicationContext, dbDataSource)
        SLUtils.scheduleAllReminderIfNeeded(startActivity.applicationContext, dbDataSource)
        SLUtils.scheduleDailyReminderIfNeeded(startActivity.applicationContext, userSetting)
    }

    /**
     * Holds the presenter weakly so a queued task does not keep the activity reachable; if the
     * presenter was collected, the task does nothing.
     */
    class DataLoaderInitialRunnable(val startPresenterWeakReference: WeakReference<StartPresenter>) : Runnable {
        override fun run() {
            val startPresenter = startPresenterWeakReference.get()
            startPresenter?.run {
                val context = startActivity.applicationContext

                SLUtils.processMainActivityCommonPreloadedData(context, dbDataSource)
                SLUtils.processMainActivitySingleUsePreloadedData(startActivity as Activity, dbDataSource)
                resetReminderNotifications()
                // Navigation happens only after the preloading and reminder setup, on the
                // executor's thread.
                loadNextActivity()
                loadingAtomicBoolean.set(false)
            }
        }
    }

    fun preloadData() {
        loadInitialBackgroundData()
    }

    fun isPreloadNeeded(): Boolean {
        val next = findNextActivity()
        return (next == MAIN_ACTIVITY)
    }

    fun startDelayedNextActivityStart() {
        // Waits one second before navigating on the paths that need no preload.
        Handler().postDelayed( object : Runnable {
            override fun run() {
                loadNextActivity()
            }
        }, 1000L)
    }

}
