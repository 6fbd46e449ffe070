/*
 * Describes an app by package name, display name and image URL.
 */
package com.cg.android.ptracker.model2

import android.graphics.Bitmap

class SettingsAppRecyclerItem(
        var packageName: String = "",
        var appName: String = "",
        var imageUrl: String = ""
) {
    var bitmap: Bitmap? = null
}
