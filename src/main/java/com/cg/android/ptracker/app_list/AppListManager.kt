package com.cg.android.ptracker.app_list

import com.cg.android.ptracker.tasks.RetrieveAppListTask

object AppListManager {
    /**
     * Fixed developer listing page that every app list retrieval reads from.
     */
    private const val SL_URL ="https://play.google.com/store/apps/developer?id=Example+Apps&hl=en"

    /**
     * Results arrive only through the given listener.
     */
    fun retrieveAppList(appListListener: AppListTaskListener)  {
        RetrieveAppListTask.execute(SL_URL, appListListener)
    }
}
