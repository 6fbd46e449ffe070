/*
 * Hosts the symptoms screen, a two-page pager switched by a pair of segment buttons, and passes
 * every lifecycle event, click and result to a SymptomsPresenter that calls back into the
 * notifyView methods. The presenter is created first in onCreate, and the layout is built only
 * when it calls notifyViewSetTheme. Symptom taps on the pager pages, menu actions and bottom-sheet
 * choices all go to the presenter. The presenter then asks the view to open NewSymptomsActivity,
 * restyle the buttons or change page.
 */
package com.cg.android.ptracker.activities

import android.app.Activity
import android.content.res.Configuration
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.cg.android.ptracker.R
import com.cg.android.ptracker.adapters.SymptomsPagerAdapter
import com.cg.android.ptracker.model.Symptom
import com.cg.android.ptracker.presenter.SymptomsPresenter
import com.cg.android.ptracker.utils.FittedBottomSheetDialog
import com.cg.android.ptracker.utils.NoSwipeViewPager
import com.cg.android.ptracker.utils.SLViewUtils

class SymptomsActivity : AppCompatActivity() {

    companion object {
        /**
         * Request code for NewSymptomsActivity launches; onActivityResult reacts only to this
         * code.
         */
        const val NEW_SYMPTOM_REQUEST_CODE = 1
    }

    lateinit var presenter: SymptomsPresenter
    var containsChange: Boolean = false
    var dailyEntryID: String = ""

    lateinit var adapter: SymptomsPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupPresenter()
        // The presenter is told before any layout exists, so findViewById calls here would find
        // nothing until notifyViewSetTheme runs.
        presenter.notifyPresenterOnCreate()
        overridePendingTransition(R.anim.animator_slide_from_right, R.anim.abc_fade_out)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        presenter.notifyPresenterOnConfigurationChanged(newConfig)
    }

    fun notifyViewStartGraphActivity() {
        startActivity(Intent(this, GraphActivity::class.java))
    }

    fun notifyViewSetTheme(themeId: Int) {
        // The theme is set before setContentView so the inflated views and the later SLViewUtils
        // attribute lookups resolve against it.
        setTheme(themeId)
        setContentView(R.layout.activity_symptoms)
        setupToolbar()
        setupViewPager()
        // Click listeners are attached last because they need the pager and buttons from the new
        // layout.
        setupClickListeners()
    }

    fun notifyViewSetBlurredImageUri(uri: Uri) {
        findViewById<ImageView>(com.cg.android.R.id.symptomBlurredImageView).setImageURI(uri)
    }

    private fun setupClickListeners() {
        findViewById<TextView>(com.cg.android.R.id.symptomsCustomButton).setOnClickListener { presenter.notifyPresenterCustomButtonClick(it) }
        findViewById<TextView>(com.cg.android.R.id.symptomsGeneralButton).setOnClickListener { presenter.notifyPresenterGeneralButtonClick(it) }
        // Clicking the general button once sends its handler to the presenter, so the screen
        // starts with that segment chosen.
        findViewById<TextView>(com.cg.android.R.id.symptomsGeneralButton).performClick()
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(com.cg.android.R.id.symptomsToolbar))
        // The toolbar title is blanked because the heading is shown in its own TextView instead.
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.ic_back))
        findViewById<TextView>(com.cg.android.R.id.symptomsTitleTextView).apply {
            text = getString(R.string.string_symptoms)
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.notifyPresenterOnResume()
    }

    private fun setupPresenter() {
        presenter = SymptomsPresenter(this)
    }

    private fun setupViewPager() {
        adapter = SymptomsPagerAdapter(this)
        // The local adapter assignment targets the pager, so the activity's field is named
        // explicitly through the qualified this.
        findViewById<NoSwipeViewPager>(com.cg.android.R.id.symptomsViewPager).apply {
            adapter = this@SymptomsActivity.adapter
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The add-symptom menu is inflated only while the pager shows page 1. The safe call yields
        // null and skips inflation if the pager isn't in the layout.
        if (findViewById<NoSwipeViewPager>(com.cg.android.R.id.symptomsViewPager)?.currentItem == 1) {
            menuInflater.inflate(R.menu.menu_symptoms, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home goes through the overridden finish, so the presenter is notified and the exit
            // animation plays.
            android.R.id.home -> this.finish()
            R.id.menu_symptoms -> {
                presenter.notifyPresenterStartNewSymptomsActivity()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun notifyViewGeneralSymptomClicked(position: Int) {
        presenter.notifyPresenterGeneralSymptomClick(position)
    }

    fun notifyViewCustomSymptomClicked(position: Int) {
        presenter.notifyPresenterCustomSymptomClick(position)
    }

    fun notifyViewSymptomClicked(position: Int) {

    }

    fun notifyViewCustomSymptomLongClicked(position: Int) {
        presenter.notifyPresenterCustomSymptomLongClicked(position)
    }

    /**
     * The sheet has one entry, so the tapped index is ignored and the long-clicked position pos is
     * passed to the presenter.
     */
    fun notifyViewShowBottomSheet(pos: Int) {
        FittedBottomSheetDialog(this).show(
            arrayOf("Delete Symptom"),
            null,
            object : FittedBottomSheetDialog.FittedBottomSheetInterface {
                override fun onClick(position: Int) {
                    presenter.notifyCustomSymptomDeleteClicked(pos)
                }
            }
        )
    }

    fun notifyViewStartNewCustomSymptomsActivity(dailyEntryID: String, symptom: Symptom) {
        val intent = Intent(this, NewSymptomsActivity::class.java)
        intent.putExtras(Bundle().apply {
            putParcelable("SYMPTOM_MODEL_KEY", symptom)
        })
        intent.putExtra("DAILY_ENTRY_ID", dailyEntryID)
        // The extras this activity was launched with are copied in after the symptom and entry ID.
        // Any incoming extra with the same key replaces the value set above.
        intent.putExtras(this.intent)
        startActivityForResult(intent, NEW_SYMPTOM_REQUEST_CODE)
    }

    fun notifyViewStartNewGeneralSymptomsActivity(symptom: Symptom) {
        val intent = Intent(this, NewSymptomsActivity::class.java)
        intent.putExtras(Bundle().apply {
            putParcelable("SYMPTOM_MODEL_KEY", symptom)
        })
        intent.putExtras(this.intent)
        startActivityForResult(intent, NEW_SYMPTOM_REQUEST_CODE)
    }

    fun notifyViewSetButtonsUnselected() {
        arrayOf(
            findViewById<TextView>(com.cg.android.R.id.symptomsCustomButton),
            findViewById<TextView>(com.cg.android.R.id.symptomsGeneralButton)
        ).forEach {
            // These three lookups don't depend on the button, so each loop pass resolves the same
            // colors.
            val color = SLViewUtils.getValueFromAttr(this, R.attr.segmentControlUnselectedStrokeColor)
            val bg = SLViewUtils.getValueFromAttr(this, R.attr.segmentControlUnselectedBgColor)
            val colorText = SLViewUtils.getValueFromAttr(this, R.attr.fontUnitUnselectedColor)
            (it.background as? GradientDrawable)?.setColor(bg)
            (it.background as? GradientDrawable)?.setStroke(2, color)
            it.setTextColor(colorText)
        }
    }

    fun notifyViewSetButtonSelected(button: TextView) {
        (button.background as? GradientDrawable)?.setColor(
            SLViewUtils.getValueFromAttr(
                this,
                R.attr.segmentControlSelectedBgColor
            )
        )
        (button.background as? GradientDrawable)?.setStroke(
            2,
            SLViewUtils.getValueFromAttr(this, R.attr.segmentControlSelectedStrokeColor)
        )
        button.setTextColor(
            SLViewUtils.getValueFromAttr(
                this,
                R.attr.fontUnitSelectedColor
            )
        )
    }

    fun notifyViewSetCurrentPage(page: Int) {
        // The page changes without the smooth-scroll animation.
        findViewById<NoSwipeViewPager>(com.cg.android.R.id.symptomsViewPager).setCurrentItem(page, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK result for this request code notifies the presenter, so a cancelled or
        // failed launch changes nothing.
        if (requestCode == NEW_SYMPTOM_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            presenter.notifyPresenterOfNewSymptomResult()
        }
    }

    override fun finish() {
        // The presenter is notified before the activity finishes. The transition is overridden
        // after super.finish so the exit animation replaces the default one.
        presenter.notifyPresenterOfFinish()
        super.finish()
        overridePendingTransition(R.anim.abc_fade_in, R.anim.animator_slide_right)
    }
}
