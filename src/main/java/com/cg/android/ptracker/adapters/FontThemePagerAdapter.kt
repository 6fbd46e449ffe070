/*
 * Builds a two-page pager with a font page and a theme page, both inflated from the same layout,
 * each holding a vertical RecyclerView. instantiateItem chooses the setup by position, and each
 * setup gives its adapter to the activity and then tells the activity the page exists. The font
 * page also creates a smooth scroller that centers its target item. The two scroll helpers do
 * nothing until the font page has been instantiated, because fontRecycler stays null until then.
 */
package com.cg.android.ptracker.adapters

import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.FontAndThemeActivity

import kotlinx.android.synthetic.main.content_font_theme_page.view.*

class FontThemePagerAdapter(var activity: FontAndThemeActivity) : PagerAdapter() {

    var fontRecycler: RecyclerView? = null
    var themeRecycler: RecyclerView? = null
    var centeredFontSmoothScroller: LinearSmoothScroller? = null

    // Each page's key is its inflated view, which instantiateItem returns.
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun getCount() = 2

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(activity)
                .inflate(R.layout.content_font_theme_page, container, false)
        // Any position other than FONT_PAGE_INT builds the theme page.
        if (position == FONT_PAGE_INT) {
            setupFontRecyclerView(view)
        } else {
            setupThemeRecyclerView(view)
        }
        // The view has to be in the container before it is returned as the page key.
        container.addView(view)
        return view
    }

    private fun setupFontRecyclerView(view: View) {
        view.fontThemeRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        centeredFontSmoothScroller = object : LinearSmoothScroller(activity) {
            // Centers the child and ignores snapPreference: with a box of 0..1000 and a child at
            // 1200..1300, the result is 500 - 1250 = -750, which moves the child's center to 500.
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
                // make the child view positioned in the center of the RecyclerView
                return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
            }

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
                // scroll speed in milliseconds per pixel
                if (displayMetrics != null){
                    // Dividing by densityDpi keeps the physical speed the same across screens: at
                    // 480 dpi this is about 0.021 ms per pixel, so 1000 px take about 21 ms.
                    return 10f/ displayMetrics.densityDpi
                }
                return super.calculateSpeedPerPixel(displayMetrics)
            }
        }

        val adapter = SettingsFontRecyclerAdapter(activity)
        // The activity receives the adapter before it is notified, so its callback can use the
        // adapter.
        activity.fontAdapter = adapter
        view.fontThemeRecyclerView.adapter = adapter

        fontRecycler = view.fontThemeRecyclerView

        activity.notifyViewFontViewCreated()
    }

    private fun setupThemeRecyclerView(view: View) {
        view.fontThemeRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        val adapter = SettingsThemeRecyclerAdapter(activity)
        activity.themeAdapter = adapter
        view.fontThemeRecyclerView.adapter = adapter

        // themeRecycler is assigned only after this callback returns, so the callback sees the
        // previous value.
        activity.notifyViewThemeViewCreated()

        themeRecycler = view.fontThemeRecyclerView
    }

    fun notifyViewScrollToFontRecyclerAt(position: Int) {
        // Both safe calls skip the scroll if the font page has not been built yet.
        centeredFontSmoothScroller?.targetPosition = position
        (fontRecycler?.layoutManager as? LinearLayoutManager)?.startSmoothScroll(centeredFontSmoothScroller)
    }

    fun notifyViewSetScrollYForFont(scrollY: Int) {
        // The value goes to scrollToPosition, so it is treated as an item position.
        fontRecycler?.scrollToPosition(scrollY)
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as? View)
    }

    companion object {
        const val FONT_PAGE_INT = 0
        const val THEME_PAGE_INT = 1
    }
}
