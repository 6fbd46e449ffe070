/*
 * Pairs a font's display name with its Typeface; both can be replaced.
 */
package com.cg.android.ptracker.model2

import android.graphics.Typeface

class FontRecyclerModel(var name: String, var typeface: Typeface)
