/*
 * Supplies a ViewPager with two pages built from the same layout, each holding a vertical list of
 * symptoms: the general list on page 0 and the custom list on any other page. Each page gets a new
 * SymptomsRecyclerAdapter that shares this adapter's icon maps. Row clicks are sent back to the
 * activity as row positions. Because getItemPosition returns POSITION_NONE, notifyDataSetChanged
 * makes the pager rebuild both pages, so the lists and maps set on the fields are picked up again.
 */
package com.cg.android.ptracker.adapters

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.PagerAdapter
import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.SymptomsActivity
import com.cg.android.ptracker.model.Symptom
import kotlinx.android.synthetic.main.content_symptoms_page.view.*

class SymptomsPagerAdapter(var activity: SymptomsActivity) : PagerAdapter() {

    // Page indices; instantiateItem builds the custom page for any position other than
    // GENERAL_SYMPTOM_POSITION_INT.
    companion object {
        const val GENERAL_SYMPTOM_POSITION_INT = 0
        const val CUSTOM_SYMPTOM_POSITION_INT = 1
    }

    // Replaced each time its page is instantiated; reading one before its page is built throws
    // UninitializedPropertyAccessException.
    lateinit var generalSymptomsAdapter: SymptomsRecyclerAdapter
    lateinit var customSymptomsAdapter: SymptomsRecyclerAdapter

    // The list object itself is handed to the row adapter, so reassigning these fields only
    // reaches pages built later, such as after notifyDataSetChanged.
    var generalSymptoms: ArrayList<Symptom> = arrayListOf()
    var customSymptoms: ArrayList<Symptom> = arrayListOf()

    // Keyed by symptom _id and shared by both pages' row adapters.
    var drawableOnMap = hashMapOf<String, Drawable>()
    var drawableOffMap = hashMapOf<String, Drawable>()

    // The tag is the row position set in SymptomsRecyclerAdapter.onBindViewHolder, so the activity
    // gets a list index, not an id.
    private val generalSymptomClickListener = View.OnClickListener {
        activity.notifyViewGeneralSymptomClicked(it.tag as Int)
    }

    private val customSymptomClickListener = View.OnClickListener {
        activity.notifyViewCustomSymptomClicked(it.tag as Int)
    }

    // Returning true consumes the long press, so the click listener does not fire for it as well.
    private val customSymptomLongClickListener = View.OnLongClickListener {
        activity.notifyViewCustomSymptomLongClicked(it.tag as Int)
        true
    }

    // The page key returned by instantiateItem is the page's root view itself.
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val rootLayout = LayoutInflater.from(activity).inflate(
                R.layout.content_symptoms_page,
                container, false)


        if (position == GENERAL_SYMPTOM_POSITION_INT) {
            setupGeneralSymptomAdapter(rootLayout)
        } else {
            setupCustomSymptomAdapter(rootLayout)
        }


        // The layout was inflated with attachToRoot false, so the page has to be added to the
        // container here.
        container.addView(rootLayout)
        return rootLayout
    }


    private fun setupGeneralSymptomAdapter(rootLayout: View) {
        generalSymptomsAdapter = SymptomsRecyclerAdapter(activity, generalSymptomClickListener, null)
        rootLayout.symptomsRecyclerView.adapter = generalSymptomsAdapter
        rootLayout.symptomsRecyclerView.layoutManager = LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL,
                false)

        generalSymptomsAdapter.symptoms = generalSymptoms
        generalSymptomsAdapter.drawableMap = drawableOnMap
        generalSymptomsAdapter.drawableOffMap = drawableOffMap

        // The general page never shows the empty-list text.
        rootLayout.noCustomSymptomTextView.visibility = View.INVISIBLE

    }

    private fun setupCustomSymptomAdapter(rootLayout: View) {
        customSymptomsAdapter = SymptomsRecyclerAdapter(activity, customSymptomClickListener,
                customSymptomLongClickListener)
        rootLayout.symptomsRecyclerView.adapter = customSymptomsAdapter
        rootLayout.symptomsRecyclerView.layoutManager = LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL,
                false)

        customSymptomsAdapter.symptoms = customSymptoms
        customSymptomsAdapter.drawableMap = drawableOnMap
        customSymptomsAdapter.drawableOffMap = drawableOffMap

        // An empty custom list shows the empty-list text over the blank list, and one or more
        // entries hides it.
        rootLayout.noCustomSymptomTextView.visibility = if (customSymptoms.isNotEmpty()) View.INVISIBLE else View.VISIBLE
    }


    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The object is the root view that instantiateItem returned for this page.
        container.removeView(obj as? View)
    }

    override fun getCount(): Int {
        // There are exactly two pages, general and custom.
        return 2
    }

    // Makes the pager drop and recreate both pages on notifyDataSetChanged, which reruns the setup
    // methods with the current lists and maps.
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
