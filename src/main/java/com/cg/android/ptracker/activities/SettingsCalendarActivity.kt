/*
 * Runs the calendar-sync settings screen as a passive view for SettingsCalendarPresenter:
 * lifecycle events, clicks, switch changes and keyboard actions are forwarded to the presenter,
 * and the presenter drives the screen back through the notifyView* methods. The layout, adapter
 * and toolbar exist only after notifyViewSetTheme has run, so any call that looks up views or
 * touches the adapter must come after it. Two value animators with no target expand and collapse
 * two groups of views by scaling each view's height. The target height is the recycler's measured
 * height, stored under the CUSTOM_ANIMATED_HEIGHT tag, or otherwise the view's minimum height. The
 * recycler's plain tag separately holds the selected calendar id.
 */
package com.cg.android.ptracker.activities

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cg.android.ptracker.R
import com.cg.android.ptracker.adapters.SettingsCalendarRecyclerAdapter
import com.cg.android.ptracker.model.CalendarSyncSetting
import com.cg.android.ptracker.model2.AndroidCalendarModel
import com.cg.android.ptracker.presenter.SettingsCalendarPresenter
import com.cg.android.ptracker.utils.ExtendedEditText
import com.cg.android.ptracker.utils.SLViewUtils
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class SettingsCalendarActivity : AppCompatActivity() {
    /**
     * Runs from 0 to 1 with no target object, so it only emits fractions for the update listener
     * added in setupListeners. start() expands the recycler group and reverse() collapses it.
     */
    private val recyclerAnimator = ObjectAnimator.ofFloat(0.0f, 1.0f)
    /**
     * Emits fractions for the sync-switch group in the same way: start() expands it and reverse()
     * collapses it.
     */
    private val syncSwitchAnimator = ObjectAnimator.ofFloat(0.0f,1.0f)
    lateinit var calendarSyncSettings: CalendarSyncSetting
    lateinit var presenter: SettingsCalendarPresenter
    /**
     * Assigned only in setupRecycler, so reading it before notifyViewSetTheme throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: SettingsCalendarRecyclerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is built before notifyPresenterOnCreate is called. No content view is set
        // here; setContentView happens only in notifyViewSetTheme.
        presenter = SettingsCalendarPresenter(this)
        presenter.notifyPresenterOnCreate()
        // The new screen slides in from the right while the previous one fades out; finish() plays
        // the reverse pair.
        overridePendingTransition(R.anim.animator_slide_from_right, R.anim.abc_fade_out)

    }

    override fun onResume() {
        super.onResume()
        // Requests focus on the calendar label each time the screen resumes, rather than leaving
        // it on one of the title edit texts.
        findViewById<TextView>(R.id.calendarTextView).requestFocus()
    }

    override fun onStop() {
        super.onStop()
        presenter.notifyPresenterOnStop()
    }

    /**
     * The theme is applied before setContentView so the inflated layout picks up its attributes.
     * Listeners are attached separately, through notifyViewSetListeners.
     */
    fun notifyViewSetTheme(themeId: Int) {
        setTheme(themeId)
        setContentView(R.layout.activity_settings_calendar)
        setupRecycler()
        setupToolbar()

    }

    /**
     * Only appends to the list and sends no adapter notification; notifyViewItemInserted must
     * follow, because it notifies the last index.
     */
    fun notifyViewAddNewCalendar(calendar: AndroidCalendarModel) {
        adapter.calendarList.add(calendar)
    }
    fun notifyViewItemInserted() {
        // The item added last sits at size - 1, so after a fourth calendar is added, position 3 is
        // notified.
        adapter.notifyItemInserted(adapter.calendarList.size - 1)
        // Posted so that it runs after the next layout pass. The recycler's new measured height
        // then becomes the expand target the animators read from CUSTOM_ANIMATED_HEIGHT.
        findViewById<RecyclerView>(R.id.calendarRecyclerView).post {
            findViewById<RecyclerView>(R.id.calendarRecyclerView).setTag(
                R.id.CUSTOM_ANIMATED_HEIGHT,
                findViewById<RecyclerView>(R.id.calendarRecyclerView).measuredHeight
            )
        }
    }
    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.calendarToolbar))

        // Skipped when no action bar is present. The title is blanked and the up arrow is replaced
        // with the back drawable.
        supportActionBar?.let{

            it.setDisplayHomeAsUpEnabled(true)
            it.title= ""
            it.setHomeAsUpIndicator(getDrawable(R.drawable.ic_back))
        }
    }

    fun notifyViewSetListeners() {
        setupListeners()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The up arrow closes the screen through the finish override, so the exit transition
        // plays.
        if (item?.itemId == android.R.id.home)
            finish()
        return super.onOptionsItemSelected(item)
    }

    private fun setupRecycler() {
        findViewById<RecyclerView>(R.id.calendarRecyclerView).layoutManager =
            LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        // This local shadows the field until it is copied into it on the last line.
        val adapter = SettingsCalendarRecyclerAdapter(this)
        findViewById<RecyclerView>(R.id.calendarRecyclerView).adapter = adapter
        this.adapter = adapter
    }

    private fun setupListeners() {
        findViewById<TextView>(R.id.syncToCalendarTextView).setOnClickListener {
            presenter.notifyPresenterSyncCalendarClicked()
        }
        findViewById<TextView>(R.id.addCalendarTextView).setOnClickListener {
            presenter.notifyPresenterAddCalendarClicked()
        }
        findViewById<TextView>(R.id.calendarTextView).setOnClickListener {
            presenter.notifyPresenterCalendarTextViewClicked()
        }
        findViewById<ImageView>(R.id.hideCalendarRecyclerImageView).setOnClickListener {
            presenter.notifyPresenterHideRecyclerClicked()
        }
        findViewById<Switch>(R.id.syncToCalendarSwitch).setOnCheckedChangeListener { _, isChecked ->
            presenter.notifyPresenterSyncCalendarChecked(isChecked)
        }


        // A single decelerate interpolator is shared by both animators.
        val interpolator = DecelerateInterpolator()
        recyclerAnimator.interpolator = interpolator
        // Each frame fetches the recycler group again and sets its heights from the current
        // fraction.
        recyclerAnimator.addUpdateListener {
            val arrayOfViews = getArrayOfAnimatedViewForRecycler()
            applyExpandShrinkAnimationTo(arrayOfViews,it)
        }


        syncSwitchAnimator.interpolator = interpolator
        syncSwitchAnimator.addUpdateListener{
            // Past 0.2 of the fraction, the switch group is made visible, so views hidden before
            // an expansion reappear only once some height has opened. While reversing, nothing
            // here hides them again.
            if (it.animatedFraction > 0.2f) {
                val arrayOfViews = getArrayOfAnimatedViewForCalendarSwitch()
                arrayOfViews.forEach { view ->
                    view.visibility = View.VISIBLE
                }
            }

            val arrayOfViews = getArrayOfAnimatedViewForCalendarSwitch()
            applyExpandShrinkAnimationTo(arrayOfViews,it)
        }






        // Done on the period title is passed to the presenter along with the field; true marks the
        // action handled, and other actions return false so default handling applies.
        findViewById<ExtendedEditText>(R.id.periodEventEditText).setOnEditorActionListener { v, actionId, event ->

            when (actionId) {

                EditorInfo.IME_ACTION_DONE -> {
                    val editText = findViewById<ExtendedEditText>(R.id.periodEventEditText)
                    presenter.notifyPresenterOfEditTextKeyboardConfirmClick(editText)
                    true
                }

                else ->  false
            }
        }

        // Only the event's key code is checked; the keyCode parameter is not used. A back press
        // reaches the presenter together with the period field.
        findViewById<ExtendedEditText>(R.id.periodEventEditText).setKeyImeChangeListener(object : ExtendedEditText.KeyImeChange {
            override fun onKeyIme(keyCode: Int, event: KeyEvent) {
                if (KeyEvent.KEYCODE_BACK == event.keyCode) {
                   val editText = findViewById<ExtendedEditText>(R.id.periodEventEditText)
                    presenter.notifyPresenterOfEditTextKeyboardBackClick(editText)
                }
            }
        })


        // The fertile title handles Done exactly like the period title, passing its own field to
        // the presenter.
        findViewById<ExtendedEditText>(R.id.fertileEventEditText).setOnEditorActionListener { v, actionId, event ->

            when (actionId) {

                EditorInfo.IME_ACTION_DONE -> {
                    val editText = findViewById<ExtendedEditText>(R.id.fertileEventEditText)
                    presenter.notifyPresenterOfEditTextKeyboardConfirmClick(editText)
                    true
                }

                else ->  false
            }
        }

        // Back presses on the fertile title are reported the same way as on the period title.
        findViewById<ExtendedEditText>(R.id.fertileEventEditText).setKeyImeChangeListener(object : ExtendedEditText.KeyImeChange {
            override fun onKeyIme(keyCode: Int, event: KeyEvent) {
                if (KeyEvent.KEYCODE_BACK == event.keyCode) {
                    val editText = findViewById<ExtendedEditText>(R.id.fertileEventEditText)
                    presenter.notifyPresenterOfEditTextKeyboardBackClick(editText)
                }
            }
        })
    }

    // Scales each view's height by the animated fraction, using the stored measured height when present.
    private fun applyExpandShrinkAnimationTo( arrayOfViews: Array<View>, it: ValueAnimator){
        arrayOfViews.forEach { view ->
            val targetValue: Any? = view.getTag(R.id.CUSTOM_ANIMATED_HEIGHT)
            (targetValue as? Int)?.apply {
                // For example, a stored height of 600 at fraction 0.5 gives 300 px. A view with no
                // stored Int uses its minimum height instead, so a minimum of 3 at 0.5 truncates
                // to 1. At fraction 0, every view in the group is 0 high.
                view.layoutParams.height = (this * it.animatedFraction).toInt()
            } ?: run {
                view.layoutParams.height = (view.minimumHeight * it.animatedFraction).toInt()
            }
            view.requestLayout()
        }
    }
    fun notifyViewCalendarModelSelected(calendarModel: AndroidCalendarModel?) {
        presenter.notifyPresenterAndroidCalendarSelected(calendarModel)
    }

    fun notifyViewSetSelectedCalendarModelTag(calId: Long) {
        // Uses the untagged slot, so it does not disturb the keyed CUSTOM_ANIMATED_HEIGHT value on
        // the same view.
        findViewById<RecyclerView>(R.id.calendarRecyclerView).tag = calId
    }

    fun notifyViewGetSelectedCalendarTag(): Long? {
        // Returns null when nothing is stored or the tag is not a Long.
        return findViewById<RecyclerView>(R.id.calendarRecyclerView).tag as? Long
    }

    fun notifyViewSetCalendarItems(calendars: List<AndroidCalendarModel>) {
        // The cast requires an ArrayList; any other List type throws ClassCastException. The
        // adapter then keeps this same list object, so later calls to notifyViewAddNewCalendar
        // append to it.
        adapter.calendarList = calendars as ArrayList<AndroidCalendarModel>
        adapter.notifyDataSetChanged()

        // Re-measures after the full reload so the expand target matches the new item count.
        findViewById<RecyclerView>(R.id.calendarRecyclerView).post {
            findViewById<RecyclerView>(R.id.calendarRecyclerView).setTag(
                R.id.CUSTOM_ANIMATED_HEIGHT,
                findViewById<RecyclerView>(R.id.calendarRecyclerView).measuredHeight
            )
        }

    }

    fun notifyViewShowMissingPermissionsTextView() {
        findViewById<TextView>(R.id.noPermissionTextView).visibility = View.VISIBLE
    }

    fun notifyViewHideMissingPermissionsTextView() {
        // INVISIBLE keeps the text's space in the layout, unlike the GONE used for the fertility
        // views.
        findViewById<TextView>(R.id.noPermissionTextView).visibility = View.INVISIBLE
    }

    fun notifyViewSetBlurredBackground(uri: Uri) {
        findViewById<ImageView>(R.id.calendarBlurredImageView).setImageURI(uri)

    }
    fun notifyViewSetPeriodEventTitleText(title: String) {
        findViewById<ExtendedEditText>(R.id.periodEventEditText).setText(title)
    }
    fun notifyViewSetFertileEventTitleText(title: String) {
        findViewById<ExtendedEditText>(R.id.fertileEventEditText).setText(title)
    }
    fun notifyViewHideFertilityViews() {
        // GONE removes both fertility views from the layout, so the views below them move up.
        findViewById<TextView>(R.id.fertileEventTitleTextView).visibility = View.GONE
        findViewById<ExtendedEditText>(R.id.fertileEventEditText).visibility = View.GONE
    }
    fun notifyViewShowFertilityViews() {
        findViewById<TextView>(R.id.fertileEventTitleTextView).visibility = View.VISIBLE
        findViewById<ExtendedEditText>(R.id.fertileEventEditText).visibility = View.VISIBLE
    }
    fun notifyViewSetCalendarTextView(calendar: String) {
        findViewById<TextView>(R.id.calendarValueTextView).text = calendar
    }
    fun notifyViewSetSyncChecked(isChecked: Boolean) {
        // When the state actually changes, the checked-change listener fires, so the presenter
        // also receives notifyPresenterSyncCalendarChecked.
        findViewById<Switch>(R.id.syncToCalendarSwitch).setChecked(isChecked)
    }
    fun notifyViewGetSyncChecked(): Boolean {
        return findViewById<Switch>(R.id.syncToCalendarSwitch).isChecked
    }
    fun notifyViewGetPeriodTitleText(): String {
        return findViewById<ExtendedEditText>(R.id.periodEventEditText).text.toString()
    }
    fun notifyViewGetFertileTitleText(): String {
        return findViewById<ExtendedEditText>(R.id.fertileEventEditText).text.toString()
    }
    fun notifyViewGetCalendarValueText(): String {
        return findViewById<TextView>(R.id.calendarValueTextView).text.toString()
    }
    /**
     * Called before an expansion; the update listener makes these views visible again once the
     * fraction passes 0.2.
     */
    fun notifyViewHideViewsForSyncSwitchAnimation() {
        val arrayOfViews = getArrayOfAnimatedViewForCalendarSwitch()
        arrayOfViews.forEach {
            it.visibility = View.INVISIBLE
        }
    }
    fun notifyViewShowViewsForSyncSwitchAnimation() {
        val arrayOfViews = getArrayOfAnimatedViewForCalendarSwitch()
        arrayOfViews.forEach {
            it.visibility = View.VISIBLE
        }
    }

    fun notifyViewGetRecyclerVisibility(): Int {
        return findViewById<RecyclerView>(R.id.calendarRecyclerView).visibility
    }
    fun notifyViewSetVisibilityForRecyclerViewAnimation(visibility: Int) {
        setVisibilityForRecyclerViewAnimation(visibility)
    }
    private fun setVisibilityForRecyclerViewAnimation(visibility: Int) {
        val arrayOfViews = getArrayOfAnimatedViewForRecycler()
        arrayOfViews.forEach {
            it.visibility = visibility
        }
    }

    /**
     * This group's heights are animated by recyclerAnimator, and its visibility is toggled as a
     * unit by setVisibilityForRecyclerViewAnimation.
     */
    private fun getArrayOfAnimatedViewForRecycler(): Array<View> =  arrayOf(
        findViewById<RecyclerView>(R.id.calendarRecyclerView),
        findViewById<ImageView>(R.id.hideCalendarRecyclerImageView),
        findViewById<TextView>(R.id.addCalendarTextView),
        findViewById<View>(R.id.topWhiteLineView),
        findViewById<View>(R.id.bottomWhiteLineView),
        findViewById<View>(R.id.recyclerTopWhiteLineView),
        findViewById<View>(R.id.recyclerBottomWhiteLineView)
    )

    /**
     * The fields shown when syncing is on; their heights are animated by syncSwitchAnimator.
     */
    private fun getArrayOfAnimatedViewForCalendarSwitch(): Array<View> =  arrayOf(
        findViewById<TextView>(R.id.calendarTextView),
        findViewById<TextView>(R.id.periodEventTitleTextView),
        findViewById<TextView>(R.id.calendarValueTextView),
        findViewById<ExtendedEditText>(R.id.fertileEventEditText),
        findViewById<TextView>(R.id.fertileEventTitleTextView),
        findViewById<ExtendedEditText>(R.id.periodEventEditText)
    )

    fun notifyViewAnimateViewsForSyncSwitchOn() {
        // Removes any end listener left by an earlier collapse, so an expansion does not report a
        // collapse end to the presenter.
        syncSwitchAnimator.listeners?.removeAll{ true }
        syncSwitchAnimator.start()
    }

    fun notifyViewAnimateViewsForSyncSwitchOff() {
        // The listener is added before reversing so the presenter learns when the collapse
        // finishes. It stays attached until the next expand clears it.
        syncSwitchAnimator.addListener(object: Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) { }

            override fun onAnimationEnd(animation: Animator?) {
                presenter.notifyPresenterSwitchCollapseAnimationEnd()
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationStart(animation: Animator?) { }

        })
        // Runs the fraction from its current value back to 0, shrinking every view in the switch
        // group to zero height.
        syncSwitchAnimator.reverse()
    }
    fun notifyViewShowCalendarRecyclerView() {
        // Scrolls the calendar label to the top so the list opening beneath it comes into view.
        findViewById<ScrollView>(R.id.settingsCalendarScrollView).smoothScrollTo(
            0,
            findViewById<TextView>(R.id.calendarTextView).y.toInt()
        )
        // Clears any collapse listener from a previous hide before the recycler group expands.
        recyclerAnimator.listeners?.removeAll{ true }
        recyclerAnimator.start()
        setVisibilityForRecyclerViewAnimation(View.VISIBLE)
    }
    fun notifyViewHideCalendarRecyclerView() {
        // Reports to the presenter when the recycler group has fully collapsed; a later show
        // clears this listener.
        recyclerAnimator.addListener(object: Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {}
                override fun onAnimationEnd(animation: Animator?) {
                    presenter.notifyPresenterCollapseAnimationEnd()
                }
            override fun onAnimationCancel(animation: Animator?) { }

            override fun onAnimationStart(animation: Animator?) { }

        })
        recyclerAnimator.reverse()
    }

    fun notifyViewShowAddCalendarDialog() {
        // Inflated with no parent. The root is cast to TextInputLayout, which fails if the layout
        // root is anything else.
        val dialogLayout = layoutInflater.inflate(R.layout.dialog_calendar_sync, null,false)
            dialogLayout as TextInputLayout
        val editText =
            dialogLayout.findViewById<TextInputEditText>(R.id.addCalendarEditText)

         // The dialog style is resolved from the theme's alertDialogStyle attribute. Create passes
         // the typed name, even an empty one, to the presenter.
         AlertDialog.Builder(this,SLViewUtils.getValueFromAttr(this,android.R.attr.alertDialogStyle))
            .setView(dialogLayout)
            .setNegativeButton(getString(R.string.cancel)) {dialog, _ ->
                dialog.dismiss()
            }
            .setPositiveButton(getString(R.string.string_create)) { _, _ ->
                presenter.notifyPresenterAddCalendarConfirmed(editText.text.toString())
            }.show()

        // Fires on every layout pass of the dialog's view tree and requests focus on the
        // activity's calendar recycler. The listener is never removed.
        editText.viewTreeObserver
            .addOnGlobalLayoutListener(
                {
                    findViewById<RecyclerView>(R.id.calendarRecyclerView).requestFocus()

                })

    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The spread copies the incoming array into an Array<String> for the presenter's parameter
        // type.
        presenter.notifyPresenterOnRequestPermissionResult(requestCode,arrayOf(*permissions),grantResults)

    }

    override fun finish() {
        super.finish()
        // Set after super.finish() so the closing animation replaces the default one: fade in
        // underneath while this screen slides out to the right.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.animator_slide_right)
    }
    fun notifyViewToClearEditText () {
        // Moving focus to the root layout takes it away from whichever title field held it,
        // without hiding the keyboard.
        findViewById<ConstraintLayout>(R.id.rootLayout).requestFocus()
    }
    fun notifyViewToClearAndHideEditText ( editText: ExtendedEditText) {
        editText.clearFocus()
        // The keyboard is hidden after focus is cleared from the given field.
        SLViewUtils.hideKeyboard(editText, applicationContext)
    }
}
