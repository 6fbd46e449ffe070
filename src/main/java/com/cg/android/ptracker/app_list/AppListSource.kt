/*
 * Lazily creates a single shared instance that forwards app-list requests to AppListManager, which
 * hands the listener to RetrieveAppListTask.
 */
package com.cg.android.ptracker.app_list

class AppListSource {

    fun retrieveAppListInBackground(appListListener: AppListTaskListener) {

        AppListManager.retrieveAppList(appListListener)


    }


    companion object {
        private var ourInstance: AppListSource? = null

        val instance: AppListSource
            get() {
                // The object is built on first access and the same one is returned afterwards.
                if (ourInstance == null) {
                    ourInstance = AppListSource()
                }

                return ourInstance ?: throw NullPointerException()
            }
    }
}
