/*
 * Serves three fixed pager pages, each inflating the same moods layout with a vertical list driven
 * by its own MoodsRecyclerAdapter, which is keyed by the page position. Building a page creates
 * that adapter, stores it in the field for the page, then hands it the shared `moods` list, or a
 * new empty list when `moods` is null. Because `moods` is read only while a page is being built,
 * it must be set before pages are instantiated to reach them.
 */
package com.cg.android.ptracker.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.MoodsActivity
import com.cg.android.ptracker.model.Mood

class MoodsPagerAdapter(var activity: MoodsActivity) : PagerAdapter() {

    var pebbleAdapter: MoodsRecyclerAdapter? = null
    var furballAdapter: MoodsRecyclerAdapter? = null
    var creamAdapter: MoodsRecyclerAdapter? = null

    var moods: ArrayList<Mood>? = null

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val contentViewForActivity = LayoutInflater.from(activity)
            .inflate(
                R.layout.content_moods,
                container,
                false
            )

        // Positions beyond 2 fall back to the pebble setup, which passes position 0, so they
        // rebuild and overwrite `pebbleAdapter`.
        when (position) {
            LITTLE_PEBBLE_PAGER_POS -> setupPebbleView(contentViewForActivity)
            LITTLE_FURBALL_PAGER_POS -> setupFurballView(contentViewForActivity)
            LITTLE_CREAM_PAGER_POS -> setupCreamView(contentViewForActivity)
            else -> setupPebbleView(contentViewForActivity)
        }
        // The inflated view is both added to the container and returned as the page key, which
        // `isViewFromObject` matches by identity.
        container.addView(contentViewForActivity)
        return contentViewForActivity
    }

    /**
     * The `also` block runs after `setupPageCommonView` has stored the new adapter in
     * `pebbleAdapter`, so the safe call reaches that fresh adapter.
     */
    private fun setupPebbleView(contentViewForActivity: View) =
        setupPageCommonView(
            contentViewForActivity.findViewById(com.cg.android.R.id.moodsRecyclerView),
            LITTLE_PEBBLE_PAGER_POS
        ).also { it ->
            pebbleAdapter?.moods = moods ?: ArrayList()
        }

    private fun setupFurballView(contentViewForActivity: View) =
        setupPageCommonView(
            contentViewForActivity.findViewById(com.cg.android.R.id.moodsRecyclerView),
            LITTLE_FURBALL_PAGER_POS
        ).also { it ->
            furballAdapter?.moods = moods ?: ArrayList()
        }

    private fun setupCreamView(contentViewForActivity: View) =
        setupPageCommonView(
            contentViewForActivity.findViewById(com.cg.android.R.id.moodsRecyclerView),
            LITTLE_CREAM_PAGER_POS
        ).also { it ->
            creamAdapter?.moods = moods ?: ArrayList()
        }

    // Creates the page's adapter, attaches it to the list and stores it in the matching field
    private fun setupPageCommonView(recyclerView: RecyclerView, position: Int) =
        MoodsRecyclerAdapter(activity, position).also { adapter ->
            recyclerView.adapter = adapter
            recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

            // Only one of the three constants ever arrives here, so each call replaces exactly one
            // field; rebuilding a page replaces its earlier adapter.
            when (position) {
                LITTLE_PEBBLE_PAGER_POS -> pebbleAdapter = adapter
                LITTLE_FURBALL_PAGER_POS -> furballAdapter = adapter
                LITTLE_CREAM_PAGER_POS -> creamAdapter = adapter
            }
        }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Only the view is removed; the adapter field for this page keeps pointing at the
        // destroyed page's adapter until the page is built again.
        container.removeView(obj as? View)

    }

    /**
     * Matches the three position constants, so the pager only asks for positions 0 to 2.
     */
    override fun getCount(): Int = 3

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    companion object {
        const val LITTLE_PEBBLE_PAGER_POS = 0
        const val LITTLE_FURBALL_PAGER_POS = 1
        const val LITTLE_CREAM_PAGER_POS = 2
    }

}
