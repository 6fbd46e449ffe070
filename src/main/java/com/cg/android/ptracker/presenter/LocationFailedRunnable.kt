/*
 * When run, clears the weather text and returns the weather module from loading to default, unless
 * the activity is already finishing.
 */
package com.cg.android.ptracker.presenter

class LocationFailedRunnable(private val mainPresenter: MainPresenter): Runnable {

    override fun run() {
        if (!mainPresenter.mainActivity.isFinishing) {
            mainPresenter.mainActivity.notifyViewToChangeWeatherEditText("")
            mainPresenter.mainActivity.notifyViewToUpdateWeatherModuleFromLoadingToDefaultState()
        }
    }
}
