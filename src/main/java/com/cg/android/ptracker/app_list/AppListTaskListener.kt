/*
 * Receives either the retrieved settings app items or a failure signal.
 */
package com.cg.android.ptracker.app_list

import com.cg.android.ptracker.model2.SettingsAppRecyclerItem

interface AppListTaskListener {
    fun onSuccessAppListRetrieval(list:List<SettingsAppRecyclerItem>)
    fun onFailAppListRetrieval()

}
