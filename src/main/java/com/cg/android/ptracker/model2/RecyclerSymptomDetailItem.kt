/*
 * Pairs a drawable with its icon name for a list row.
 */
package com.cg.android.ptracker.model2

import android.graphics.drawable.Drawable

class RecyclerSymptomDetailItem(
    var drawable : Drawable,
    var iconName : String
) {

}
