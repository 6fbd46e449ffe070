/*
 * An ImageView that scales its drawable uniformly from the top-left corner to fill the display
 * size taken from AppConstants, so any overflow is cut off on the right or bottom. The scale
 * factor is computed once, on the first setFrame, from the drawable's intrinsic size, and is
 * reused for every later layout.
 */
package com.cg.android.ptracker.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import com.cg.android.ptracker.AppConstants

class ScaleTopImageView : ImageView {
    /**
     * A value of -1 means the scale has not been computed yet; setting any other value beforehand
     * skips the calculation.
     */
    var scaleFactor = -1f

    constructor(context: Context) : super(context) {
        setup(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setup(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        setup(context)
    }

    private fun setup(context: Context) {
        // The MATRIX scale type is needed for the custom imageMatrix to take effect.
        scaleType = ImageView.ScaleType.MATRIX
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val matrix = imageMatrix
        if (scaleFactor == -1f) {
            val imageHeight = AppConstants.DISPLAY_HEIGHT_PIXEL
            val imageWidth = AppConstants.DISPLAY_WIDTH_PIXEL
            // A drawable must already be set at the first layout, because its intrinsic size is
            // read here.
            val drawable = this.drawable
            val drawableHeight = drawable.intrinsicHeight
            val drawableWidth = drawable.intrinsicWidth
            scaleFactor = determineScaleFactor(imageHeight, imageWidth, drawableHeight, drawableWidth)
        }
        // Pivot 0,0 keeps the scaled image anchored at the top-left corner.
        matrix.setScale(scaleFactor, scaleFactor, 0f, 0f)
        imageMatrix = matrix
        return super.setFrame(l, t, r, b)
    }

    private fun determineScaleFactor(imageHeight: Int, imageWidth: Int, drawableHeight: Int, drawableWidth: Int): Float {
        // Example: a 1080x1920 display and a 500x1000 drawable give 1.92 by height. That is only
        // 960 px wide, so the width factor of 2.16 is returned, since 2160 px still covers 1920.
        val heightScaleFactor = imageHeight.toFloat() / drawableHeight.toFloat()
        if (drawableWidth.toFloat() * heightScaleFactor >= imageWidth.toFloat())
        // scaling to height already covers the width
        else {
            //fit to width then
            val widthScaleFactor = imageWidth.toFloat() / drawableWidth.toFloat()
            if (drawableHeight.toFloat() * widthScaleFactor >= imageHeight.toFloat()) return widthScaleFactor
            else return imageWidth.toFloat() / (drawableWidth.toFloat() * widthScaleFactor)
        }
        return heightScaleFactor
    }
}
