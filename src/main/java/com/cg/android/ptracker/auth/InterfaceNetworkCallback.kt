/*
 * Callback with separate success and failure outcomes, carrying no data.
 */
package com.cg.android.ptracker.auth

interface InterfaceNetworkCallback {

    fun onSuccess()
    fun onFailed()
}
