/*
 * Lets the user pick temperature and weight units as a passive view driven by
 * SettingsUnitPresenter. onCreate builds the presenter and hands control to it, and the presenter
 * calls back through the notifyView methods. The layout is inflated only in notifyViewSetupTheme,
 * so every findViewById-based method here needs that call to have run first. Button clicks go to
 * the presenter, which restyles the segment buttons through the unselect and select helpers.
 */
package com.cg.android.ptracker.activities

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.cg.android.ptracker.R
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.presenter.SettingsUnitPresenter
import com.cg.android.ptracker.utils.SLViewUtils

class SettingsUnitsActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before anything else runs; being lateinit, any access before
     * setupPresenter throws.
     */
    lateinit var presenter: SettingsUnitPresenter
    lateinit var userSettings: UserSetting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter must exist before it is notified, so this order cannot be swapped.
        setupPresenter()
        presenter.notifyPresenterOnCreate()
        overridePendingTransition(R.anim.animator_slide_from_right, R.anim.abc_fade_out)
    }

    /*
   **
    ** Public methods
    **
    */

    fun notifyViewSetupTheme(themeId: Int) {
        // The theme is applied before setContentView so the inflated layout and the later color
        // lookups use the chosen theme.
        setTheme(themeId)
        setContentView(R.layout.activity_settings_units)
        setupToolbar()
    }

    fun notifyViewSetBlurredImageUri(uri: Uri) {
        val blurredBackground = findViewById<ImageView>(com.cg.android.R.id.unitsBlurredBackground)
        blurredBackground.setImageURI(uri)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Forwards every configuration change so the presenter can react.
        presenter.notifyPresenterOnConfigurationChanged(newConfig)
    }

    fun notifyViewStartGraphActivity() {
        val intent = Intent(this, GraphActivity::class.java)
        startActivity(intent)
    }

    fun notifyViewSetupListeners() {
        // Each listener passes the clicked view on to the matching presenter method through a
        // bound method reference.
        findViewById<Button>(com.cg.android.R.id.settingsCelsiusButton).setOnClickListener { (presenter::notifyPresenterCelsiusClicked)(it) }
        findViewById<Button>(com.cg.android.R.id.settingsFahrenheitButton).setOnClickListener { (presenter::notifyPresenterFahrenheitClicked)(it) }
        findViewById<Button>(com.cg.android.R.id.settingsPoundsButton).setOnClickListener { (presenter::notifyPresenterPoundsClicked)(it) }
        findViewById<Button>(com.cg.android.R.id.settingsKilogramsButton).setOnClickListener { (presenter::notifyPresenterKilogramsClicked)(it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow closes the screen, but the result still comes from super, so
            // the click is not marked as consumed here.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /* Helper methods */

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(com.cg.android.R.id.unitsToolbar))
        // The action bar title is blanked because a separate TextView in the layout shows the
        // title.
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.ic_back))
        val titleTextView = (findViewById<TextView>(com.cg.android.R.id.unitsTitleTextView))
        titleTextView.text = getString(R.string.activity_units)
    }

    private fun setupPresenter() {
        presenter = SettingsUnitPresenter(this)
    }

    //region Controller Methods

    fun notifyViewSetTemperatureButtonsUnselected() {
        // Resets both temperature buttons to the unselected style.
        unselectViews((arrayOf(findViewById<Button>(com.cg.android.R.id.settingsCelsiusButton),
                findViewById<Button>(com.cg.android.R.id.settingsFahrenheitButton))))
    }

    fun notifyViewSetWeightButtonsUnselected() {
        unselectViews((arrayOf(findViewById<Button>(com.cg.android.R.id.settingsPoundsButton),
                findViewById<Button>(com.cg.android.R.id.settingsKilogramsButton))))
    }

    /**
     * Reads the three unselected colors from the current theme once, then applies them to each
     * button. Buttons whose background is not a GradientDrawable keep their background and only
     * get the new text color. The stroke width is 2 pixels.
     */
    private fun unselectViews(views: Array<Button>) {
        val context: Context = this
        val unselectedStrokeColor = SLViewUtils.getValueFromAttr(
                context, R.attr.segmentControlUnselectedStrokeColor)
        val unselectedSegmentBgColor = SLViewUtils.getValueFromAttr(
                context, R.attr.segmentControlUnselectedBgColor)
        val unselectedButtonTextColor = SLViewUtils.getValueFromAttr(context, R.attr.fontUnitUnselectedColor)
        views.forEach { v ->
            val drawable = v.background as? GradientDrawable
            drawable?.setColor(unselectedSegmentBgColor)
            drawable?.setStroke(2, unselectedStrokeColor)
            v.setTextColor(unselectedButtonTextColor)
        }
    }

    /**
     * Takes a TextView, so any Button works too; it mirrors unselectViews but uses the selected
     * theme attributes.
     */
    fun notifyViewSetButtonSelected(button: TextView) {
        val drawable = button.background as? GradientDrawable
        drawable?.setColor(SLViewUtils.getValueFromAttr(
                this, R.attr.segmentControlSelectedBgColor))
        drawable?.setStroke(2, SLViewUtils.getValueFromAttr(
                this, R.attr.segmentControlSelectedStrokeColor))
        button.setTextColor(SLViewUtils.getValueFromAttr(this, R.attr.fontUnitSelectedColor))
    }

    //endregion

    //region Superclass implemented methods

    override fun finish() {
        // The presenter is told after super.finish, and the exit animation is set after finish so
        // it replaces the default transition.
        super.finish()
        presenter.notifyPresenterActivityFinish()
        overridePendingTransition(R.anim.abc_fade_in, R.anim.animator_slide_right)
    }

    //endregion
}
