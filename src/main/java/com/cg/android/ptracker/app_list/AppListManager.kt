package com.cg.android.ptracker.app_list

import com.cg.android.ptracker.tasks.RetrieveAppListTask

object AppListManager {
    /**
     * Fixed developer listing page that every app list retrieval reads from.
     */
    private const val SL_URL ="https://play.google.com/store/apps/developer?id=Example+Apps&hl=en"

    /**
     * System property that points the retrieval at another listing page (e.g. a stand-in on this
     * machine); SL_URL when it is not set.
     */
    const val URL_PROPERTY = "ptracker.appListUrl"

    /**
     * Results arrive only through the given listener.
     */
    fun retrieveAppList(appListListener: AppListTaskListener)  {
        RetrieveAppListTask.execute(System.getProperty(URL_PROPERTY, SL_URL), appListListener)
    }
}
