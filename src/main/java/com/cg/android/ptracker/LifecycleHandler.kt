package com.cg.android.ptracker

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Activity lifecycle callbacks registered by [StartApp]. Only starts and stops matter: each one is
 * handed to [LifecycleHandlerPresenter], which counts the started activities in
 * [numActivityActive] and reacts when the app comes to the foreground (count 0 to 1) or goes to
 * the background (count back to 0).
 */
class LifecycleHandler : Application.ActivityLifecycleCallbacks {

    /**
     * Number of activities currently started. Read and written by [LifecycleHandlerPresenter].
     */
    var numActivityActive: Int = 0

    /**
     * Built after numActivityActive is initialised, because the presenter keeps this handler.
     */
    private val lifecycleHandlerPresenter: LifecycleHandlerPresenter = LifecycleHandlerPresenter(this)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        lifecycleHandlerPresenter.notifyPresenterOfActivityStarted(activity)
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        lifecycleHandlerPresenter.notifyPresenterOfActivityStopped(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
