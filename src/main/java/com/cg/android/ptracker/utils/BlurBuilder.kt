/*
 * Produces blurred bitmaps with RenderScript's intrinsic blur, either from a given image or from a
 * capture of an activity's window. The activity variants capture through the decor view's drawing
 * cache. They crop either everything below the status bar or just the status bar strip, then pass
 * the crop to the image blur. They return null instead of throwing when capture or blurring fails.
 */
package com.cg.android.ptracker.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.Display
import android.view.View

class BlurBuilder {
    companion object {
        /**
         * Images are scaled down before blurring. A 1080 by 1920 image becomes 432 by 768, and the
         * returned bitmap stays at that reduced size.
         */
        val BITMAP_SCALE = 0.4f

        fun blur(context: Context, image: Bitmap, BLUR_RADIUS: Float): Bitmap {
            val width: Int = Math.round(image.width * BITMAP_SCALE)
            val height: Int = Math.round(image.height * BITMAP_SCALE)
            val inputBitmap = Bitmap.createScaledBitmap(image, width, height, false)
            // tmpOut writes into this copy, leaving inputBitmap untouched as the blur's source.
            val outputBitmap = Bitmap.createBitmap(inputBitmap)
            val rs: RenderScript = RenderScript.create(context)
            try {
                val theIntrinsic: ScriptIntrinsicBlur =
                    ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
                val tmpIn: Allocation = Allocation.createFromBitmap(rs, inputBitmap)
                val tmpOut: Allocation = Allocation.createFromBitmap(rs, outputBitmap)
                try {
                    // ScriptIntrinsicBlur accepts radii above 0 and up to 25. Values outside that
                    // range throw, which the activity variants turn into null.
                    theIntrinsic.setRadius(BLUR_RADIUS)
                    theIntrinsic.setInput(tmpIn)
                    theIntrinsic.forEach(tmpOut)
                    tmpOut.copyTo(outputBitmap)
                } finally {
                    tmpIn.destroy()
                    tmpOut.destroy()
                    theIntrinsic.destroy()
                }
            } finally {
                rs.destroy()
            }
            return outputBitmap
        }

        fun blur(activity: Activity, BLUR_RADIUS: Float): Bitmap? {
            try {
                return blur(activity, takeScreenShot(activity), BLUR_RADIUS)
            } catch (error: java.lang.Exception) {
                error.printStackTrace()
            }
            return null
        }

        fun statusBarBlur(activity: Activity, BLUR_RADIUS: Float): Bitmap? {
            try {
                return blur(activity, takeScreenShotForStatusBar(activity), BLUR_RADIUS)
            } catch (error: java.lang.Exception) {
                error.printStackTrace()
            }
            return null
        }

        private fun takeScreenShot(activity: Activity): Bitmap {
            val view: View = activity.window.decorView

            view.isDrawingCacheEnabled = true
            view.buildDrawingCache()
            val b1 = view.drawingCache
            val frame = Rect()
            activity.window.decorView.getWindowVisibleDisplayFrame(frame)
            // The visible frame's top is taken as the status bar height. With a 1080 by 2340
            // display and a top of 63, the crop starts at y 63 and is 1080 by 2277. A region
            // beyond the cache bitmap throws, and the caller catches it.
            val statusBarHeight: Int = frame.top
            val display: Display = activity.windowManager.defaultDisplay

            val point = Point()

            display.getSize(point)

            val width: Int = point.x
            val height: Int = point.y
            val b: Bitmap =
                Bitmap.createBitmap(b1, 0, statusBarHeight, width, height - statusBarHeight)
            view.destroyDrawingCache()

            return b
        }

        private fun takeScreenShotForStatusBar(activity: Activity): Bitmap {
            val view: View = activity.window.decorView
            view.isDrawingCacheEnabled = true
            view.buildDrawingCache()
            val b1 = view.drawingCache
            val frame = Rect()
            activity.window.decorView.getWindowVisibleDisplayFrame(frame)
            val statusBarHeight: Int = frame.top
            val display: Display = activity.getWindowManager().defaultDisplay
            val point = Point()

            display.getSize(point)

            val width: Int = point.x

            // If frame.top is 0 the height is 0, createBitmap throws, and statusBarBlur returns
            // null.
            val b: Bitmap = Bitmap.createBitmap(b1, 0, 0, width, statusBarHeight)
            view.destroyDrawingCache()
            return b
        }
    }
}
