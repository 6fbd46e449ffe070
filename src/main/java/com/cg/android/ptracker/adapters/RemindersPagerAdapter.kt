/*
 * Builds the four pages of a reminder settings pager: one daily-reminder form and three lists of
 * period, fertile and general reminders. Each page is inflated and wired when the pager asks for
 * its position, and user actions on it are forwarded to the activity's presenter. The presenter
 * reaches back through the notifyView methods, which act on the daily page's cached holder. The
 * daily form's rows are grown, shrunk or scaled by ViewPropertyAnimator update listeners that use
 * the animator only as a timer, so the same code serves both the animated and the instant case.
 */
package com.cg.android.ptracker.adapters

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import com.cg.android.ptracker.R
import com.cg.android.ptracker.activities.SettingsReminderActivity
import com.cg.android.ptracker.utils.ExtendedEditText
import com.cg.android.ptracker.utils.SLUtils

/**
 * Reads the activity's userSettings and presenter, and every page depends on both being ready
 * before the pager asks for a page.
 */
class RemindersPagerAdapter(
        var activity: SettingsReminderActivity) : PagerAdapter() {


    /**
     * Set only when the matching page is built, and built again on each rebuild, so reading one of
     * these before its page exists throws UninitializedPropertyAccessException.
     */
    lateinit var reminderPeriodRecyclerAdapter:ReminderPeriodRecyclerAdapter
    lateinit var reminderFertileRecyclerAdapter:ReminderFertileRecyclerAdapter
    lateinit var reminderGeneralRecyclerAdapter:ReminderGeneralRecyclerAdapter

    /**
     * Null until the daily page is first built; the notifyView methods quietly do nothing, or
     * return an empty string, while it is null.
     */
    var dailyReminderViewHolder: DailyViewHolder? = null

    /**
     * Each position gets a newly inflated page; getCount limits positions to 0 through 3, so the
     * else branch is reached only by a position outside that range, and it returns a daily layout
     * with no holder or listeners.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val modelObject:View = when (position) {
            VIEW_DAILY -> setupDailyView(container)
            VIEW_PERIOD -> setupPeriodView(container)
            VIEW_FERTILE -> setupFertileView(container)
            VIEW_GENERAL -> setupGeneralView(container)
            else -> LayoutInflater.from(activity)
                    .inflate(R.layout.content_reminder_daily, container, false)
        }

        // The page View itself is the key object, which is what lets isViewFromObject compare by
        // identity.
        container.addView(modelObject)
        return modelObject
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as? View)
    }

    /**
     * Loads the saved settings into the views before any listener is attached, so setting
     * isChecked here does not echo back to the presenter as if the user had toggled.
     */
    private fun setupDailyView(container: ViewGroup) :View {
        val modelObject:View = LayoutInflater.from(activity)
                .inflate(R.layout.content_reminder_daily, container, false)

        val dailyViewHolder = DailyViewHolder(modelObject)
        dailyReminderViewHolder = dailyViewHolder

        val isReminderEnabled = activity.userSettings.dailyReminderEnable == 1
        // Runs with willAnimate false, which gives a 1 ms animation, so the rows jump to their
        // final collapsed or expanded state through the same update listener.
        updateDailyViewsOnReminderChecked(isReminderEnabled,dailyViewHolder,false)

        dailyViewHolder.enableReminderSwitch.isChecked = activity.userSettings.dailyReminderEnable == 1

        // A checked random-phrases switch means the custom phrase is off, and
        // updateDailyViewsOnRandomPhraseChecked(true) hides the custom phrase row.
        dailyViewHolder.randomPhrasesSwitch.isChecked = activity.userSettings.dailyReminderCustomPhraseOff == 1

        dailyViewHolder.timeValueTextView.text = SLUtils.singleHourFormat.format(activity.userSettings.dailyReminderTime)

        dailyViewHolder.customPhraseEditText.setText(activity.userSettings.dailyReminderCustomPhrase)

        //set pivotY for all the views that will be animated

        dailyViewHolder.customPhraseTextView.pivotY=.5f
        // pivotY is in pixels, so .5f puts the vertical scaling pivot half a pixel below each
        // view's top.
        dailyViewHolder.customPhraseEditText.pivotY=.5f

        dailyViewHolder.randomPhrasesSwitch.pivotY=.5f
        dailyViewHolder.randomPhrasesTextView.pivotY=.5f

        dailyViewHolder.timeValueTextView.pivotY=.5f
        dailyViewHolder.timeTextView.pivotY=.5f


        dailyViewHolder.customPhraseEditText.setOnEditorActionListener(object:TextView.OnEditorActionListener{
            // The second parameter is the IME action id even though it is named keyCode; returning
            // false leaves the event unconsumed so the default editor handling still runs.
            override fun onEditorAction(textView: TextView?, keyCode: Int, event: KeyEvent?):Boolean {

                if (keyCode == EditorInfo.IME_ACTION_DONE) {
                    activity.presenter.notifyPresenterOfCustomPhraseEditTextDoneClick()
                }
                return false
            }
        })

        dailyViewHolder.customPhraseEditText.setKeyImeChangeListener(object :ExtendedEditText.KeyImeChange{
            override fun onKeyIme(keyCode: Int, event: KeyEvent) {

                // Reacts only to the back key as reported by ExtendedEditText's callback; other
                // keys pass through without effect.
                if (KeyEvent.KEYCODE_BACK == event.keyCode) {
                    activity.presenter.notifyPresenterOfCustomPhraseEditTextKeyboardBackClick()
                }
            }
        })

        dailyViewHolder.enableReminderSwitch.setOnCheckedChangeListener(object:CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                activity.presenter.notifyPresenterDailyReminderChecked(p1)
                // The presenter is told first, then the rows animate with the real duration.
                updateDailyViewsOnReminderChecked(p1,dailyViewHolder,true)
            }
        })

        dailyViewHolder.randomPhrasesSwitch.setOnCheckedChangeListener { compoundButton, isChecked ->
            activity.presenter.notifyPresenterRandomPhrasesChecked(isChecked)
            updateDailyViewsOnRandomPhraseChecked(isChecked,dailyViewHolder,true)
        }

        // One listener is shared by the time label and the time value, so tapping either opens the
        // same flow.
        val timeClickedListener = View.OnClickListener {
            activity.presenter.notifyPresenterOfDailyReminderTimeClicked()
        }

        dailyViewHolder.timeTextView.setOnClickListener(timeClickedListener)
        dailyViewHolder.timeValueTextView.setOnClickListener(timeClickedListener)

        return modelObject
    }

    fun notifyViewToClearCustomPhraseEditTextFocus(){
        dailyReminderViewHolder?.customPhraseEditText?.clearFocus()
    }

    /**
     * Setting the text does not go through the editor-action listener, so the presenter gets no
     * Done notification from it.
     */
    fun notifyViewToSetCustomPhraseText(newCustomPhrase:String){
        dailyReminderViewHolder?.customPhraseEditText?.setText(newCustomPhrase)
    }

    fun notifyViewToGetCustomPhraseText():String{
        // Returns "" when the daily page has not been built yet or the text is null.
        return dailyReminderViewHolder?.customPhraseEditText?.text?.toString()?:""
    }


    /**
     * Both branches animate no view property; the update listener drives layout heights by hand,
     * and a duration of 1 ms makes the change effectively immediate.
     */
    private fun updateDailyViewsOnReminderChecked(isReminderEnabledChecked: Boolean, dailyViewHolder: DailyViewHolder,willAnimate :Boolean) {

        val duration = 350L

        if(isReminderEnabledChecked) {

            // Expanding: each row's height goes from 0 to the time label's minHeight, so with a
            // minHeight of 48 px and a fraction of 0.5 each row is 24 px tall.
            dailyViewHolder.randomPhrasesTextView.animate()
                    .setUpdateListener { animation ->

                        val progress: Float = animation.animatedFraction

                        //animating the height
                        val newHeight = (dailyViewHolder.timeTextView.minHeight * progress).toInt()

                        dailyViewHolder.randomPhrasesSwitch.layoutParams.height = newHeight
                        dailyViewHolder.randomPhrasesTextView.layoutParams.height = newHeight
                        dailyViewHolder.timeValueTextView.layoutParams.height = newHeight
                        dailyViewHolder.timeTextView.layoutParams.height = newHeight

                        dailyViewHolder.randomPhrasesSwitch.requestLayout()
                        dailyViewHolder.randomPhrasesTextView.requestLayout()
                        dailyViewHolder.timeValueTextView.requestLayout()
                        dailyViewHolder.timeTextView.requestLayout()


                        // Views are made visible only once past 20% of the animation, after the
                        // rows have started to open, and the off-state message is hidden at the
                        // same moment.
                        if(progress>.2f){

                            dailyViewHolder.reminderMessageTextView.visibility = View.GONE

                            dailyViewHolder.timeTextView.visibility = View.VISIBLE
                            dailyViewHolder.timeValueTextView.visibility = View.VISIBLE

                            dailyViewHolder.randomPhrasesSwitch.visibility = View.VISIBLE
                            dailyViewHolder.randomPhrasesTextView.visibility = View.VISIBLE
                        }

                    }
                    .setDuration (if (willAnimate) duration else 1L)
                    .start()

            // The custom phrase row's state comes from the stored setting, not from the
            // random-phrases switch, so the two must stay in agreement.
            updateDailyViewsOnRandomPhraseChecked(
                    activity.userSettings.dailyReminderCustomPhraseOff == 1, dailyViewHolder,willAnimate)


        }else{

            // Collapsing: heights use the random-phrases label's minHeight plus 1 px, so with 48
            // px and a fraction of 0.25 a row is 1 + 36 = 37 px, and it ends at 1 px rather than
            // 0.
            dailyViewHolder.customPhraseTextView.animate()
                    .setUpdateListener { animation ->

                        val progress: Float = animation.animatedFraction

                        //animating the height
                        val newHeight = 1 + (dailyViewHolder.randomPhrasesTextView.minHeight * (1f-progress)).toInt()

                        dailyViewHolder.customPhraseTextView.scaleY = 1f - progress
                        dailyViewHolder.customPhraseEditText.scaleY = 1f - progress

                        dailyViewHolder.randomPhrasesSwitch.layoutParams.height = newHeight
                        dailyViewHolder.randomPhrasesTextView.layoutParams.height = newHeight
                        dailyViewHolder.timeValueTextView.layoutParams.height = newHeight
                        dailyViewHolder.timeTextView.layoutParams.height =newHeight

                        dailyViewHolder.randomPhrasesSwitch.requestLayout()
                        dailyViewHolder.randomPhrasesTextView.requestLayout()
                        dailyViewHolder.timeValueTextView.requestLayout()
                        dailyViewHolder.timeTextView.requestLayout()
                    }
                    .withEndAction {

                        // withEndAction runs only if the animation ends normally; a cancelled
                        // collapse leaves the rows at their partial heights and still visible.
                        dailyViewHolder.timeTextView.visibility = View.GONE
                        dailyViewHolder.timeValueTextView.visibility = View.GONE

                        dailyViewHolder.randomPhrasesSwitch.visibility = View.GONE
                        dailyViewHolder.randomPhrasesTextView.visibility = View.GONE

                        dailyViewHolder.customPhraseTextView.visibility = View.GONE
                        dailyViewHolder.customPhraseEditText.visibility =  View.GONE



                        dailyViewHolder.reminderMessageTextView.visibility = View.VISIBLE
                        // The message starts fully transparent and fades in with the animator's
                        // default duration, not the 350 ms used above.
                        dailyViewHolder.reminderMessageTextView.alpha=0f
                        dailyViewHolder.reminderMessageTextView.animate()
                                .alpha(1f)
                                .start()

                    }
                    .setDuration (if (willAnimate) duration else 1L)
                    .start()

        }

    }



    /**
     * True collapses the custom phrase row by scaling it from 1 to 0 and then removing it; false
     * scales it back up from 0 to 1.
     */
    private fun updateDailyViewsOnRandomPhraseChecked(willShowCustomPhrases:Boolean, dailyViewHolder: DailyViewHolder,willAnimate: Boolean) {

        val duration = 350L

        if(willShowCustomPhrases){

            dailyViewHolder.customPhraseTextView.animate()
                    .setUpdateListener { animation ->

                        val progress: Float = animation.animatedFraction

                        dailyViewHolder.customPhraseTextView.scaleY = 1f - progress
                        dailyViewHolder.customPhraseEditText.scaleY = 1f - progress
                    }
                    .withEndAction {

                        dailyViewHolder.customPhraseTextView.visibility = View.GONE
                        dailyViewHolder.customPhraseEditText.visibility =  View.GONE

                    }
                    .setDuration (if (willAnimate) duration else 1L)
                    .start()

        }else{

            // Neither branch resets scaleY before starting, so this one begins from scale 0 even
            // when the row was fully shown.
            dailyViewHolder.customPhraseTextView.animate()
                    .setUpdateListener { animation ->

                        val progress: Float = animation.animatedFraction

                        dailyViewHolder.customPhraseTextView.scaleY = progress
                        dailyViewHolder.customPhraseEditText.scaleY = progress

                        // Visibility comes back after 20% of the scale-up, so the row appears
                        // already partly opened.
                        if(progress>.2f){
                            dailyViewHolder.customPhraseTextView.visibility = View.VISIBLE
                            dailyViewHolder.customPhraseEditText.visibility =  View.VISIBLE

                        }

                    }
                    .setDuration (if (willAnimate) duration else 1L)
                    .start()
        }

    }



    /**
     * The period, fertile and general pages share one recycler layout and differ only in their
     * adapter and the presenter callback they fire.
     */
    private fun setupPeriodView(container: ViewGroup): View {
        val modelObject:View = LayoutInflater.from(activity)
                .inflate(R.layout.content_reminder_recycler, container, false)


        val recyclerView: RecyclerView = modelObject.findViewById(com.cg.android.R.id.recyclerReminderRecyclerView)

        // A new adapter is made on every build, replacing the one held in the field, so the
        // previous instance no longer backs any page.
        reminderPeriodRecyclerAdapter = ReminderPeriodRecyclerAdapter(activity)
        recyclerView.adapter = reminderPeriodRecyclerAdapter

        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        // Called after the adapter field is assigned, so anything this call reaches through
        // reminderPeriodRecyclerAdapter finds the new instance.
        activity.presenter.notifyPresenterPeriodViewCreated()

        val noRecordsTextView = modelObject.findViewById<TextView>(com.cg.android.R.id.noReminderTextView)
        // The empty state is read once, right after the presenter call; nothing here updates it
        // when the list changes later.
        showNoRecordsView(reminderPeriodRecyclerAdapter.reminders.isEmpty(),noRecordsTextView)

        return modelObject
    }

    private fun setupFertileView(container: ViewGroup): View {
        val modelObject:View = LayoutInflater.from(activity)
                .inflate(R.layout.content_reminder_recycler, container, false)

        val recyclerView: RecyclerView = modelObject.findViewById(com.cg.android.R.id.recyclerReminderRecyclerView)

        reminderFertileRecyclerAdapter = ReminderFertileRecyclerAdapter(activity)
        recyclerView.adapter = reminderFertileRecyclerAdapter

        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        // Same order as the period page: assign the adapter first, then tell the presenter, then
        // check for emptiness.
        activity.presenter.notifyPresenterFertileViewCreated()

        val noRecordsTextView = modelObject.findViewById<TextView>(com.cg.android.R.id.noReminderTextView)
        showNoRecordsView(reminderFertileRecyclerAdapter.reminders.isEmpty(),noRecordsTextView)


        return modelObject
    }


    private fun setupGeneralView(container: ViewGroup): View {
        val modelObject:View = LayoutInflater.from(activity)
                .inflate(R.layout.content_reminder_recycler, container, false)

        val recyclerView: RecyclerView = modelObject.findViewById(com.cg.android.R.id.recyclerReminderRecyclerView)

        reminderGeneralRecyclerAdapter = ReminderGeneralRecyclerAdapter(activity)
        recyclerView.adapter = reminderGeneralRecyclerAdapter

        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        // Same order again for the general page.
        activity.presenter.notifyPresenterGeneralViewCreated()

        val noRecordsTextView = modelObject.findViewById<TextView>(com.cg.android.R.id.noReminderTextView)
        showNoRecordsView(reminderGeneralRecyclerAdapter.reminders.isEmpty(),noRecordsTextView)

        return modelObject

    }

    override fun getCount(): Int {
        return 4
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, which runs the
     * setup methods again, replaces the adapters and holder, and fires the presenter's
     * view-created calls again.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    private fun showNoRecordsView(willShow:Boolean, view:View){
        // INVISIBLE rather than GONE keeps the message's space in the layout when it is hidden.
        val updatedVisibility = if(willShow) View.VISIBLE else View.INVISIBLE
        view.visibility = updatedVisibility
    }


    /**
     * Looks up the daily page's eight views once per inflation, so the listeners and animations
     * reuse the same references.
     */
    open inner class DailyViewHolder(modelObject:View){
        val enableReminderSwitch:Switch
        val reminderMessageTextView:TextView
        val timeTextView: TextView
        val timeValueTextView: TextView
        val randomPhrasesTextView:TextView
        val randomPhrasesSwitch:Switch
        val customPhraseTextView: TextView
        val customPhraseEditText: ExtendedEditText

        init {
            enableReminderSwitch = modelObject.findViewById(com.cg.android.R.id.enableReminderSwitch)
            reminderMessageTextView = modelObject.findViewById(com.cg.android.R.id.reminderMessageTextView)
            timeTextView = modelObject.findViewById(com.cg.android.R.id.reminderTimeTextView)
            timeValueTextView = modelObject.findViewById(com.cg.android.R.id.reminderTimeValueTextView)
            randomPhrasesTextView = modelObject.findViewById(com.cg.android.R.id.randomPhrasesTextView)
            randomPhrasesSwitch = modelObject.findViewById(com.cg.android.R.id.randomPhrasesSwitch)
            customPhraseTextView = modelObject.findViewById(com.cg.android.R.id.reminderCustomPhraseTextView)
            customPhraseEditText = modelObject.findViewById(com.cg.android.R.id.reminderCustomPhraseValueEditText)


        }
    }

    /**
     * These values must cover positions 0 to 3 to match getCount, and instantiateItem chooses
     * which page to build by matching against them.
     */
    companion object {
        const val VIEW_DAILY:Int = 0
        const val VIEW_PERIOD:Int = 1
        const val VIEW_FERTILE:Int = 2
        const val VIEW_GENERAL:Int = 3
    }
}
