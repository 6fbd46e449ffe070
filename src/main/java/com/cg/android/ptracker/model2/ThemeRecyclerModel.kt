/*
 * Holds a theme's name, background color id, icon and text color.
 */
package com.cg.android.ptracker.model2

import android.graphics.drawable.Drawable

class ThemeRecyclerModel(
    var themeName : String,
    var backgroundColorId : Int,
    var iconDrawable: Drawable,
    var textColor: Int
) {

}
