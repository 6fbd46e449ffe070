/*
 * Activity that serves as the passive view of a pregnancy settings screen, handing itself to
 * SettingsPregnancyPresenter and forwarding lifecycle events and every user interaction to it. Its
 * public notifyView* methods let outside code set the theme and content, fill values, toggle
 * visibility, animate row groups, open other activities and show dialogs. onCreate never inflates
 * a layout: views, toolbar and adapter exist only after notifyViewSetTheme runs. Two lazily
 * created ValueAnimators grow or collapse groups of rows between zero height and reference minimum
 * heights, and each is reused so later calls continue from its current progress.
 */
package com.cg.android.ptracker.activities

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cg.android.ptracker.R
import com.cg.android.ptracker.adapters.SettingsPregnancyAdapter
import com.cg.android.ptracker.model.Pregnancy
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.presenter.SettingsPregnancyPresenter
import com.cg.android.ptracker.utils.ExtendedEditText
import com.cg.android.ptracker.utils.SLViewUtils
import kotlinx.android.synthetic.main.activity_settings_fertility.*

class SettingsPregnancyActivity : AppCompatActivity() {
    var userSetting: UserSetting? = null
    // Model sent under ADD_PREGNANCY_MODEL_INTENT_KEY by notifyViewStartCurrentPregnancyActivity;
    // this class never assigns it, so it stays null unless set from outside.
    var pregnancy: Pregnancy? = null
    // Assigned in setupPresenter at the very start of onCreate; reading it before then throws
    // UninitializedPropertyAccessException.
    lateinit var presenter: SettingsPregnancyPresenter
    // Created only in setupRecycler, which runs from notifyViewSetTheme, so it is uninitialized
    // until that call.
    lateinit var adapter: SettingsPregnancyAdapter

    // Created on the first show or hide call and kept afterwards, so start and reverse act on one
    // instance and a reverse mid-run turns back from the current fraction.
    var ovulationAnimator: ValueAnimator? = null
    var startEndAnimator: ValueAnimator? = null

    // One instance is shared by the start-date and end-date rows, so tapping either asks the
    // presenter to open the current pregnancy.
    private val fertilityStartEndClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            presenter?.notifyPresenterCurrentPregnancyClicked()
        }
    }

    // The presenter must exist before notifyPresenterOnCreate is sent; the transition then slides
    // this screen in from the right while the previous one fades out.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupPresenter()
        presenter?.notifyPresenterOnCreate()
        overridePendingTransition(R.anim.animator_slide_from_right, R.anim.abc_fade_out)
    }

    // The configuration is handed to the presenter unchanged; the activity itself does not rebuild
    // views here.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        presenter?.notifyPresenterOnConfigurationChanged(newConfig)
    }

    fun notifyViewStartGraphActivity() {
        val intent = Intent(this, GraphActivity::class.java)
        startActivity(intent)
    }

    // setTheme comes before setContentView so the inflated views pick up the theme; toolbar and
    // recycler setup must follow inflation because they read views from the layout.
    fun notifyViewSetTheme(theme: Int) {
        setTheme(theme)
        setContentView(R.layout.activity_settings_fertility)
        setupToolbar()
        setupRecycler()
    }

    fun notifyViewSetBlurredImageUri(uri: Uri) {
        fertilityBlurredImageView.setImageURI(uri)
    }

    override fun onResume() {
        super.onResume()
        // Focus moves to the days label, so the ovulation edit field is not focused when the
        // screen returns, before the presenter is told resume finished.
        ovulationDayDaysTextView.requestFocus()
        presenter?.notifyPresenterOfOnResumeComplete()
    }

    // The toolbar up arrow behaves like back; the result still comes from super.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupPresenter() {
        presenter = SettingsPregnancyPresenter(this)
    }

    private fun setupRecycler() {
        // Vertical list, not reversed.
        pregnancyRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = SettingsPregnancyAdapter(this)
        pregnancyRecyclerView.adapter = adapter
    }

    // Until this runs no listener is attached; afterwards, programmatic changes such as
    // notifyViewSetInitialPregnancyCheck altering a switch state also reach the presenter through
    // these listeners.
    fun notifyViewSetupListeners() {
        addPastPregnancyTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                presenter?.notifyPresenterPastPregnancyClicked()
            }
        })

        imPregnantSwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                presenter?.notifyPresenterPregnantChecked(isChecked)
            }
        })

        fertilityOvulationSwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                presenter?.notifyPresenterFertilityChecked(isChecked)
            }
        })

        ovulationDayValueEditText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                presenter?.notifyPresenterOvulationValueFocusChanged(hasFocus)
            }
        }

        fertilityStartDateTextView.setOnClickListener(fertilityStartEndClickListener)
        fertilityEndDateTextView.setOnClickListener(fertilityStartEndClickListener)

        ovulationDayValueEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Fires for typed input and for setText from notifyViewSetOvulationEditText, so the
            // presenter sees programmatic values too; e.g. typing "14" leaves the cursor after the
            // 4 and forwards "14".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Keep the cursor at the end of the entered value
                ovulationDayValueEditText.setSelection(ovulationDayValueEditText.text.length)
                presenter?.notifyOvulationDayValueChanged(ovulationDayValueEditText.text.toString())
            }
        })

        // Only the back key is forwarded, together with the edit field, so the presenter can react
        // to the keyboard being dismissed.
        ovulationDayValueEditText.setKeyImeChangeListener(object : ExtendedEditText.KeyImeChange {
            override fun onKeyIme(keyCode: Int, event: KeyEvent) {
                if (KeyEvent.KEYCODE_BACK == event.keyCode) {
                    presenter.notifyPresenterOfEditTextKeyboardBackClick(ovulationDayValueEditText)
                }
            }
        })

        // Returning true marks Done as handled, so the TextView's own Done handling is skipped;
        // every other action returns false and keeps the default behaviour.
        ovulationDayValueEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter?.notifyPresenterOfEditTextKeyboardConfirmClick(ovulationDayValueEditText)
                    return true
                }
                return false
            }
        })

        imPregnantTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                presenter?.notifyPresenterPregnantTextClicked()
            }
        })

        fertilityLabelTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                presenter?.notifyPresenterFertilityTextClicked()
            }
        })
    }

    // Exposes the shared listener so other code can attach the same current-pregnancy behaviour to
    // its own views.
    fun getFertilityStartEndClickListener(): View.OnClickListener {
        return fertilityStartEndClickListener
    }

    // The action bar title is blanked and the activity title is shown in fertilityTitleTextView
    // instead, next to a custom back icon.
    private fun setupToolbar() {
        setSupportActionBar(fertilityToolbar)
        supportActionBar?.setTitle("")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.ic_back))
        fertilityTitleTextView.text = title
    }

    // Changing isChecked here triggers the switch listener when the state actually changes, once
    // notifyViewSetupListeners has run.
    fun notifyViewSetInitialPregnancyCheck(isChecked: Boolean) {
        imPregnantSwitch.isChecked = isChecked
    }

    // Despite its name, this reads the switch's current state.
    fun notifyViewGetInitialPregnancyCheck(): Boolean {
        return imPregnantSwitch.isChecked
    }

    fun notifyViewSetInitialOvulationCheck(isChecked: Boolean) {
        fertilityOvulationSwitch.isChecked = isChecked
    }

    fun notifyViewGetInitialOvulationCheck(): Boolean {
        return fertilityOvulationSwitch.isChecked
    }

    fun notifyViewSetOvulationEditText(days: String) {
        ovulationDayValueEditText.setText(days)
    }

    // Receives a View visibility constant such as View.VISIBLE or View.GONE.
    fun notifyViewSetOvulationDayVisibility(visibility: Int) {
        ovulationDayTextView.visibility = visibility
    }

    fun notifyViewSetOvulationDescriptionVisibility(visibility: Int) {
        ovulationDayDescriptionTextView.visibility = visibility
    }

    fun notifyViewSetOvulationDayDaysVisibility(visibility: Int) {
        ovulationDayDaysTextView.visibility = visibility
    }

    fun notifyViewSetOvulationEditTextVisibility(visibility: Int) {
        ovulationDayValueEditText.visibility = visibility
    }

    // On a new animator, reverse runs from fraction 1 to 0, collapsing the rows to zero height;
    // visibility is left untouched.
    fun notifyViewHideOvulationViews() {
        if (ovulationAnimator != null) {
            ovulationAnimator?.reverse()
        } else {
            ovulationAnimator = createOvulationAnimator()
            ovulationAnimator?.reverse()
        }
    }

    // start runs the fraction from 0 to 1, growing the rows to their reference heights.
    fun notifyViewShowOvulationViews() {
        if (ovulationAnimator != null) {
            ovulationAnimator?.start()
        } else {
            ovulationAnimator = createOvulationAnimator()
            ovulationAnimator?.start()
        }
    }

    // Grows the ovulation rows to the min heights of the start/end date rows
    private fun createOvulationAnimator(): ValueAnimator {
        // Each frame multiplies the fraction by a minHeight, e.g. 0.5 × 96 px gives a 48 px row;
        // requestLayout is needed because editing layoutParams.height in place does not trigger a
        // new layout pass.
        val animator = ObjectAnimator.ofFloat(0f, 1f)
        animator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(anim: ValueAnimator?) {
                ovulationDayTextView.layoutParams.height = (anim!!.animatedFraction * fertilityStartDateTextView.minHeight).toInt()
                ovulationDayDescriptionTextView.layoutParams.height = (anim!!.animatedFraction * fertilityStartDateValueTextView.minHeight).toInt()
                ovulationDayDaysTextView.layoutParams.height = (anim!!.animatedFraction * fertilityEndDateTextView.minHeight).toInt()
                ovulationDayValueEditText.layoutParams.height = (anim!!.animatedFraction * fertilityEndDateValueTextView.minHeight).toInt()

                ovulationDayTextView.requestLayout()
                ovulationDayDescriptionTextView.requestLayout()
                ovulationDayDaysTextView.requestLayout()
                ovulationDayValueEditText.requestLayout()
            }

        })
        return animator
    }

    // Changes visibility only; heights keep whatever value the animator last wrote.
    fun notifyViewShowOvulationViewsNoAnimation() {
        ovulationDayTextView.visibility = TextView.VISIBLE
        ovulationDayDescriptionTextView.visibility = TextView.VISIBLE
        ovulationDayDaysTextView.visibility = TextView.VISIBLE
        ovulationDayValueEditText.visibility = TextView.VISIBLE
    }

    fun notifyViewHideOvulationViewsNoAnimation() {
        ovulationDayTextView.visibility = TextView.GONE
        ovulationDayDescriptionTextView.visibility = TextView.GONE
        ovulationDayDaysTextView.visibility = TextView.GONE
        ovulationDayValueEditText.visibility = TextView.GONE
    }


    // Same pattern as the ovulation rows, using the start/end animator.
    fun notifyViewHideStartAndEndDateViews() {
        if (startEndAnimator != null) {
            startEndAnimator?.reverse()
        } else {
            startEndAnimator = createStartEndAnimator()
            startEndAnimator?.reverse()
        }
    }

    fun notifyViewShowStartAndEndDateViews() {
        if (startEndAnimator != null) {
            startEndAnimator?.start()
        } else {
            startEndAnimator = createStartEndAnimator()
            startEndAnimator?.start()
        }
    }

    // Unlike the ovulation animator, each row here scales by its own minHeight, e.g. fraction 0.25
    // with minHeight 120 px gives 30 px.
    private fun createStartEndAnimator(): ValueAnimator {
        val animator = ObjectAnimator.ofFloat(0f, 1f)
        animator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(anim: ValueAnimator?) {
                fertilityStartDateTextView.layoutParams.height = (anim!!.animatedFraction * fertilityStartDateTextView.minHeight).toInt()
                fertilityStartDateValueTextView.layoutParams.height = (anim!!.animatedFraction * fertilityStartDateValueTextView.minHeight).toInt()
                fertilityEndDateTextView.layoutParams.height = (anim!!.animatedFraction * fertilityEndDateTextView.minHeight).toInt()
                fertilityEndDateValueTextView.layoutParams.height = (anim!!.animatedFraction * fertilityEndDateValueTextView.minHeight).toInt()

                fertilityStartDateTextView.requestLayout()
                fertilityStartDateValueTextView.requestLayout()
                fertilityEndDateTextView.requestLayout()
                fertilityEndDateValueTextView.requestLayout()
            }

        })
        return animator
    }

    // Only visibility changes; layoutParams heights set by the animator stay as they are.
    fun notifyViewShowStartEndViewsNoAnimation() {
        fertilityStartDateTextView.visibility = TextView.VISIBLE
        fertilityStartDateValueTextView.visibility = TextView.VISIBLE
        fertilityEndDateTextView.visibility = TextView.VISIBLE
        fertilityEndDateValueTextView.visibility = TextView.VISIBLE
    }

    fun notifyViewHideStartEndViewsNoAnimation() {
        fertilityStartDateTextView.visibility = TextView.GONE
        fertilityStartDateValueTextView.visibility = TextView.GONE
        fertilityEndDateTextView.visibility = TextView.GONE
        fertilityEndDateValueTextView.visibility = TextView.GONE
    }

    fun notifyViewSetStartDateText(startDate: String) {
        fertilityStartDateValueTextView.text = startDate
    }

    fun notifyViewSetEndDateText(endDate: String) {
        fertilityEndDateValueTextView.text = endDate
    }

    // The clicked pregnancy is sent with the flag false; this activity's incoming extras are
    // merged in afterwards, so any with the same keys overwrite these two values.
    fun notifyViewStartPastPregnancyActivity(pregnancy: Pregnancy) {
        val intent = Intent(this, PregnancyDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelable("ADD_PREGNANCY_MODEL_INTENT_KEY", pregnancy)
        bundle.putBoolean("IS_CURRENT_PREGNANCY_KEY", false)
        intent.putExtras(bundle)
        intent.putExtras(getIntent())
        startActivity(intent)
    }

    // Same as the past-pregnancy launch but uses the pregnancy field, which may be null, and sets
    // the flag true.
    fun notifyViewStartCurrentPregnancyActivity() {
        val intent = Intent(this, PregnancyDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelable("ADD_PREGNANCY_MODEL_INTENT_KEY", pregnancy)
        bundle.putBoolean("IS_CURRENT_PREGNANCY_KEY", true)
        intent.putExtras(bundle)
        intent.putExtras(getIntent())
        startActivity(intent)
    }

    // Forwards a selected pregnancy to the presenter, which decides what happens next.
    fun notifyViewPregnancyClick(pregnancy: Pregnancy) {
        presenter.notifyPresenterPregnancyClicked(pregnancy)
    }

    fun notifyViewShowCongratulationDialog() {
        // The dialog style is resolved from the current theme's alertDialogStyle attribute; the
        // only button just closes the dialog.
        val builder = AlertDialog.Builder(this, SLViewUtils.getValueFromAttr(this, android.R.attr.alertDialogStyle))
        builder.setTitle(getString(R.string.string_congrats_on_your_preg))
                .setMessage(getString(R.string.string_congrats_message))
                .setPositiveButton(getString(R.string.ok),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                dialog.dismiss()
                            }
                        })
        builder.show()
    }

    // Clearing focus on the root layout removes it from whichever child holds it, such as the
    // ovulation edit field.
    fun notifyViewToClearEditTextFocus() {
        rootLayout.clearFocus()
    }

    // Overriding finish applies the exit transition on every path that finishes this activity,
    // including back and up; it runs after super.finish.
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.abc_fade_in, R.anim.animator_slide_right)
    }

    // Shows a basic dialog with the oops title and the overlapping-period message.
    fun notifyViewOverlapPeriodsDialog() {
        SLViewUtils.showBasicDialog(this, getString(R.string.oops_title), getString(R.string.string_you_have_period_on_this_date))
    }

    // Shows a basic dialog with the oops title and the running-period warning.
    fun notifyViewToDisplayRunningPeriodDialog() {
        SLViewUtils.showBasicDialog(this, getString(R.string.oops_title), getString(R.string.string_pregnancy_switch_warning_end_running_period))
    }
}
