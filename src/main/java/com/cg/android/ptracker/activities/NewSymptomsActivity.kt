/*
 * Runs the screen for creating or editing a symptom as a passive view: it holds no logic of its
 * own, forwards lifecycle and input events to NewSymptomsPresenter, and exposes notifyView methods
 * that the presenter uses to change or read the UI. onCreate builds the presenter and then hands
 * control to it without inflating anything, because the layout is set only in notifyViewSetTheme.
 * That method must run before any other view method, since they all look up views by id each time
 * rather than caching them. Closing goes through notifyViewFinish, which animates the screen out
 * and then calls the overridden finish.
 */
package com.cg.android.ptracker.activities

import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.legacy.widget.Space
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cg.android.ptracker.R
import com.cg.android.ptracker.adapters.NewSymptomsRecyclerAdapter
import com.cg.android.ptracker.model.Symptom
import com.cg.android.ptracker.model2.RecyclerSymptomDetailItem
import com.cg.android.ptracker.presenter.NewSymptomsPresenter
import com.cg.android.ptracker.startTranslationYEnterAnimation
import com.cg.android.ptracker.startTranslationYExitAnimation
import com.cg.android.ptracker.utils.ExtendedEditText
import com.cg.android.ptracker.utils.SLViewUtils

import java.util.ArrayList

@Suppress("PrivatePropertyName")
class NewSymptomsActivity : AppCompatActivity() {

    companion object {
        const val SYMPTOM_MODEL_KEY = "SYMPTOM_MODEL_KEY"
    }

    var dailyEntryID = ""
    /**
     * Assigned in setupPresenter at the start of onCreate; every listener and lifecycle override
     * dereferences it, so nothing may touch it earlier.
     */
    lateinit var presenter: NewSymptomsPresenter
    /**
     * Assigned only in setupRecycler, so notifyViewSetIconList throws if called before
     * notifyViewOfContinueOnCreate.
     */
    lateinit var adapter: NewSymptomsRecyclerAdapter
    lateinit var symptom: Symptom


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter has to exist before it is notified, and no content view is set here, so
        // the presenter's response must lead to notifyViewSetTheme.
        setupPresenter()
        presenter.notifyPresenterOnCreate()
        // Fades this screen in while the previous one stays still underneath.
        overridePendingTransition(R.anim.fade_in_short, R.anim.animator_hold)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Android calls this only for configuration changes the activity declares it handles, so
        // in that case the screen is not recreated and the presenter decides how to react.
        presenter.notifyPresenterOnConfigurationChanged(newConfig)
    }

    //view commands
    fun notifyViewStartGraphActivity() {
        startActivity(Intent(this, GraphActivity::class.java))
    }
    fun notifyViewSetTheme(themeId: Int) {
        // The theme has to be applied before setContentView, otherwise the inflated views would
        // not pick up its attributes.
        setTheme(themeId)
        setContentView(R.layout.activity_new_symptoms)
        val layout = findViewById<ConstraintLayout>(com.cg.android.R.id.newSymptomConstraint)
        layout.startTranslationYEnterAnimation()
    }

    /**
     * Finishes setup that needs the inflated layout, so it must come after notifyViewSetTheme.
     */
    fun notifyViewOfContinueOnCreate() {
        setupRecycler()
        setupClickListeners()
    }

    fun notifyViewSetBlurredImageUri(uri: Uri) {
        findViewById<ImageView>(com.cg.android.R.id.newSymptomsBlurredImageView).setImageURI(uri)
    }

    private fun setupClickListeners() {
        // Forwards every checked change, including one caused by
        // notifyViewOfSetSymptomsEnableSwitchChecked setting the state in code.
        findViewById<Switch>(com.cg.android.R.id.symptomsEnableSwitch).setOnCheckedChangeListener { _, bool -> presenter.notifyPresenterOfSymptomsEnableSwitchChanged(bool) }

        findViewById<Button>(com.cg.android.R.id.newSymptomDoneButton).setOnClickListener { presenter.notifyPresenterDoneClick() }

        findViewById<Button>(com.cg.android.R.id.newSymptomCancelButton).setOnClickListener { presenter.notifyPresenterCancelClick() }

        findViewById<TextView>(com.cg.android.R.id.symptomDeleteTextView).setOnClickListener { presenter.notifyPresenterDeleteClick() }

        findViewById<ExtendedEditText>(com.cg.android.R.id.newSymptomNameEditText).setOnEditorActionListener { _, actionID, _ ->
            if (actionID == EditorInfo.IME_ACTION_DONE) {
                presenter.notifyPresenterOfIMEDoneClickForEditText(findViewById(com.cg.android.R.id.newSymptomNameEditText))
                return@setOnEditorActionListener true
            }
            false
        }

        findViewById<ExtendedEditText>(com.cg.android.R.id.newSymptomNameEditText).setKeyImeChangeListener(object : ExtendedEditText.KeyImeChange {
            override fun onKeyIme(keyCode: Int, event: KeyEvent) {
                // Catches the back key pressed while the keyboard is showing, so the presenter can
                // drop focus from the name field.
                if (KeyEvent.KEYCODE_BACK == event.keyCode) {
                    presenter.notifyPresenterOfEditTextKeyboardBackClick(findViewById(com.cg.android.R.id.newSymptomNameEditText))
                }
            }
        })

    }

    /**
     * In new-symptom mode there is nothing to enable or delete yet, so the switch, its label, the
     * spacer and the delete link are removed from layout with GONE rather than just hidden.
     */
    fun notifyViewNewSymptom() {
        findViewById<TextView>(com.cg.android.R.id.newSymptomTitleTextView).run {
            text = getString(R.string.string_new_symptom)
        }

        findViewById<Switch>(com.cg.android.R.id.symptomsEnableSwitch).visibility = View.GONE

        findViewById<TextView>(com.cg.android.R.id.symptomsEnableTextView).visibility = View.GONE

        findViewById<Space>(com.cg.android.R.id.enableTextViewSpace).visibility = View.GONE

        findViewById<TextView>(com.cg.android.R.id.symptomDeleteTextView).visibility = View.GONE
    }

    fun showDeleteDialog(body: String) {
        // The dialog theme is read from the current theme's alertDialogStyle attribute so it
        // follows whichever theme notifyViewSetTheme applied.
        AlertDialog.Builder(this, SLViewUtils.getValueFromAttr(this, android.R.attr.alertDialogStyle))
            .setTitle(getString(R.string.symptoms_delete_title))
            .setMessage(body)
            .setPositiveButton(getString(R.string.delete)) { _, _ -> presenter.notifyPresenterDeleteConfirmed() }
            .setNegativeButton(getString(R.string.cancel)) { _, _ -> }
            .show()
    }

    fun showMinErrorDialog() {
        AlertDialog.Builder(this, SLViewUtils.getValueFromAttr(this, android.R.attr.alertDialogStyle))
            .setMessage(getString(R.string.string_edit_symptom_min_error))
            .setPositiveButton(getString(R.string.ok)) { di, _ ->
                presenter.notifyPresenterOfErrorOkClick()
                // The presenter is told before the dialog is dismissed.
                di.dismiss()
            }
            .show()
    }


    fun notifyViewEditSymptom() {
        findViewById<TextView>(com.cg.android.R.id.newSymptomTitleTextView).run {
            text = getString(R.string.string_edit_symptom)
        }
    }

    fun notifyViewHideRecycler() {
        findViewById<RecyclerView>(com.cg.android.R.id.symptomIconRecyclerView).visibility = View.INVISIBLE
    }

    fun notifyViewSetEditTextText(text: String) {
        findViewById<ExtendedEditText>(com.cg.android.R.id.newSymptomNameEditText).setText(text)
    }

    fun notifyViewSetIconAndName(drawable: Drawable, iconName: String) {
        findViewById<ImageView>(com.cg.android.R.id.newSymptomIconImageView).setImageDrawable(drawable)
        // The icon name is kept in the view's tag, the only place this screen stores it;
        // notifyViewGetIconName reads it back.
        findViewById<ImageView>(com.cg.android.R.id.newSymptomIconImageView).tag = iconName
    }

    fun notifyViewOfSetSymptomsEnableSwitchChecked(isChecked: Boolean) {
        findViewById<Switch>(com.cg.android.R.id.symptomsEnableSwitch).isChecked = isChecked
    }

    fun notifyViewGetEditTextText(): String {
        return findViewById<ExtendedEditText>(com.cg.android.R.id.newSymptomNameEditText).text.toString()
    }

    fun notifyViewGetIconName(): String? {
        // Using a safe cast returns null both when no icon has been chosen yet and when the tag
        // holds something other than a String.
        return findViewById<ImageView>(com.cg.android.R.id.newSymptomIconImageView).tag as? String
    }

    fun notifyViewOfGetSymptomsEnableSwitchChecked(): Boolean {
        return findViewById<Switch>(com.cg.android.R.id.symptomsEnableSwitch).isChecked
    }

    fun notifyViewSetDeleteVisibility(visibility: Int) {
        findViewById<TextView>(com.cg.android.R.id.symptomDeleteTextView).visibility = visibility
    }

    fun notifyViewShowSymptomError() {
        SLViewUtils.showBasicDialog(this, null, getString(R.string.string_enter_symptom_name))
    }

    fun notifyViewShowIconError() {
        SLViewUtils.showBasicDialog(this, null, getString(R.string.string_enter_icon_name))
    }

    fun notifyViewShowFlowError() {
        SLViewUtils.showBasicDialog(this, null, getString(R.string.symptoms_flow_error))
    }

    private fun setupPresenter() {
        presenter = NewSymptomsPresenter(this)
    }

    private fun setupRecycler() {
        // Icons are laid out in a vertical grid of 5 columns, and setHasFixedSize tells the
        // RecyclerView that content changes will not resize it.
        findViewById<RecyclerView>(com.cg.android.R.id.symptomIconRecyclerView).layoutManager = GridLayoutManager(this, 5, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(com.cg.android.R.id.symptomIconRecyclerView).setHasFixedSize(true)
        adapter = NewSymptomsRecyclerAdapter(this)
        findViewById<RecyclerView>(com.cg.android.R.id.symptomIconRecyclerView).adapter = adapter
    }

    fun notifyViewSetIconList(list: ArrayList<RecyclerSymptomDetailItem>) {
        // Data reaches the adapter only through its iconList property; how the grid refreshes is
        // left to the adapter's setter.
        adapter.iconList = list
    }

    override fun finish() {
        // The presenter is told before super.finish, so it still sees a live activity, and the
        // overridden transition then holds this screen while it fades out.
        presenter.notifyPresenterOfFinish()
        super.finish()
        overridePendingTransition(R.anim.animator_hold, R.anim.fade_out_short)
    }

    fun notifyViewFinish() {
        // Both background images fade over 150 ms alongside the layout's slide-out, and finish is
        // passed in as the Runnable for the exit animation.
        findViewById<ImageView>(com.cg.android.R.id.newSymptomsBlurredImageView).animate().alpha(0f).setDuration(150).start()
        findViewById<ImageView>(com.cg.android.R.id.overlayView).animate().alpha(0f).setDuration(150).start()
        val layout = findViewById<ConstraintLayout>(com.cg.android.R.id.newSymptomConstraint)
        layout.startTranslationYExitAnimation(Runnable { finish() })
    }

    fun notifyViewToShowFlowError() {
        SLViewUtils.showBasicDialog(this, null, getString(R.string.string_cannot_be_flow))
    }

    fun notifyViewToClearEditText() {
        // Focus is taken off the name field by moving it to the root layout; unlike
        // notifyViewToClearAndHideEditText, this does not hide the keyboard.
        findViewById<ConstraintLayout>(com.cg.android.R.id.rootLayout).requestFocus()
    }

    fun notifyViewToClearAndHideEditText(editText: ExtendedEditText) {
        // Focus is cleared first, then the keyboard is hidden, using the application context
        // instead of the activity.
        editText.clearFocus()
        SLViewUtils.hideKeyboard(editText, applicationContext)
    }
}
