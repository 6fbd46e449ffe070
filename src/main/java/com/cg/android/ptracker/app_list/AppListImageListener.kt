/*
 * Callback pair: one returns settings app items, one signals failure.
 */
package com.cg.android.ptracker.app_list

import com.cg.android.ptracker.model2.SettingsAppRecyclerItem

interface AppListImageListener {
    fun onAppListImageLoadingSuccess(): List<SettingsAppRecyclerItem>
    fun onAppListImageSuccessFailed()

}
