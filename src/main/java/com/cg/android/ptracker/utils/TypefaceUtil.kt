package com.cg.android.ptracker.utils

import android.content.Context
import android.graphics.Typeface
import android.util.Log

/**
 * Replaces the system's default typefaces with one of the app's asset fonts, so every view that
 * does not set a typeface of its own is drawn with the font the user picked.
 */
object TypefaceUtil {

    private val TAG = TypefaceUtil::class.java.simpleName

    /**
     * Font names are stored without their extension (for example "Lato-Regular"); the file is
     * assets/fonts/<name>.ttf, the same path MainPresenter loads the custom typeface from.
     */
    private const val FONT_ASSET_PATH_FORMAT = "fonts/%s.ttf"

    /**
     * Family names the framework looks typefaces up by; "sans-serif" is the default family.
     */
    private val OVERRIDDEN_FAMILY_NAMES = arrayOf("sans-serif", "serif")

    /**
     * Loads the named font from the assets and makes it the default typeface of the process.
     * Views inflated after this call use it; views already on screen keep their typeface until
     * they are inflated again. When the asset cannot be loaded, the current fonts are kept.
     *
     * @param context any context, used only for its assets
     * @param fontName the font name as stored in the user setting, without ".ttf"
     */
    fun overrideFont(context: Context, fontName: String) {
        val customTypeface: Typeface = try {
            Typeface.createFromAsset(context.assets, String.format(FONT_ASSET_PATH_FORMAT, fontName))
        } catch (e: Exception) {
            // createFromAsset throws when the file is missing, so the system fonts stay in place.
            Log.e(TAG, "Font asset could not be loaded: $fontName", e)
            return
        }

        val boldTypeface = Typeface.create(customTypeface, Typeface.BOLD)
        val italicTypeface = Typeface.create(customTypeface, Typeface.ITALIC)
        val boldItalicTypeface = Typeface.create(customTypeface, Typeface.BOLD_ITALIC)

        // Public constants handed out by Typeface.DEFAULT and friends.
        replaceStaticField("DEFAULT", customTypeface)
        replaceStaticField("DEFAULT_BOLD", boldTypeface)
        replaceStaticField("SANS_SERIF", customTypeface)
        replaceStaticField("SERIF", customTypeface)

        // The typeface a TextView falls back to when no family is given (API 28 and later).
        replaceStaticField("sDefaultTypeface", customTypeface)

        // The per-style table behind Typeface.defaultFromStyle, indexed by NORMAL, BOLD, ITALIC
        // and BOLD_ITALIC.
        replaceStaticField("sDefaults", arrayOf(customTypeface, boldTypeface, italicTypeface, boldItalicTypeface))

        // Families resolved by name, e.g. android:fontFamily="sans-serif".
        replaceSystemFontMapEntries(customTypeface)
    }

    /**
     * Each field is replaced on its own, so a field that is missing or not accessible on this
     * Android version only skips that field.
     */
    private fun replaceStaticField(fieldName: String, value: Any) {
        try {
            val field = Typeface::class.java.getDeclaredField(fieldName)
            field.isAccessible = true
            field.set(null, value)
        } catch (e: Exception) {
            Log.w(TAG, "Could not override Typeface.$fieldName", e)
        }
    }

    private fun replaceSystemFontMapEntries(typeface: Typeface) {
        try {
            val field = Typeface::class.java.getDeclaredField("sSystemFontMap")
            field.isAccessible = true
            @Suppress("UNCHECKED_CAST")
            val systemFontMap = field.get(null) as? MutableMap<String, Typeface> ?: return
            for (familyName in OVERRIDDEN_FAMILY_NAMES) {
                systemFontMap[familyName] = typeface
            }
        } catch (e: Exception) {
            Log.w(TAG, "Could not override the system font map", e)
        }
    }
}
