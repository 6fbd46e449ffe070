/*
 * An activity that acts as a passive view for SettingsMoodPresenter: it creates the presenter and
 * forwards lifecycle events and row taps to it, and it exposes notifyView methods for the
 * presenter to update the screen or open the next screen. The theme and layout are applied only in
 * notifyViewSetupTheme. Every findViewById lookup here therefore depends on that method having run
 * first.
 */
package com.cg.android.ptracker.activities

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.cg.android.ptracker.R
import com.cg.android.ptracker.presenter.SettingsMoodPresenter

class SettingsMSMActivity : AppCompatActivity() {

    /**
     * The presenter is lateinit, so touching it before setupPresenter runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: SettingsMoodPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the next line, which already uses the presenter.
        setupPresenter()
        presenter.notifyPresenterOnCreate()
        // Enter animation: this screen slides in from the right while the previous one fades out.
        overridePendingTransition(R.anim.animator_slide_from_right, R.anim.abc_fade_out)
    }

    fun notifyViewSetupTheme(themeId: Int) {
        // The theme is set before setContentView so that the inflated views pick up its
        // attributes.
        setTheme(themeId)
        setContentView(R.layout.activity_settings_mood)
        setupToolbar()
        setupListeners()
    }

    override fun onResume() {
        super.onResume()
        presenter.notifyPresenterOnResume()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only a switch to landscape opens GraphActivity; this activity stays on the back stack
        // underneath it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val intent = Intent(this, GraphActivity::class.java)
            startActivity(intent)
        }
    }

    fun notifyViewHideMedicationImageView() {
        val medicationImageView: ImageView = findViewById(com.cg.android.R.id.medicationImageView)
        medicationImageView.visibility = View.GONE
    }

    fun notifyViewShowMedicationImageView() {
        val medicationImageView: ImageView = findViewById(com.cg.android.R.id.medicationImageView)
        medicationImageView.visibility = View.VISIBLE
    }

    fun notifyViewSetMoodText(text: String) {
        val moodsTextView: TextView = findViewById(com.cg.android.R.id.moodsTextView)
        // For example, the text "Happy" is shown as "Moods - Happy".
        moodsTextView.text = "Moods - %s".format(text)
    }

    fun notifyViewSetBlurredImageUri(uri: Uri) {
        findViewById<ImageView>(com.cg.android.R.id.moodsBlurredImageView).setImageURI(uri)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(com.cg.android.R.id.moodsToolbar))
        // The title is blanked so that the toolbar shows only the custom back arrow.
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.ic_back))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the toolbar's up arrow; finish here goes through the overridden
        // finish and its exit animation.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        // The superclass result is still returned after finish has been called.
        return super.onOptionsItemSelected(item)
    }

    private fun setupPresenter() {
        presenter = SettingsMoodPresenter(this)
    }

    private fun setupListeners() {
        val moodsTextView = findViewById<TextView>(com.cg.android.R.id.moodsTextView)
        moodsTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                presenter.notifyPresenterMoodsClicked()
            }
        })

        val symptomsTextView = findViewById<TextView>(com.cg.android.R.id.symptomsTextView)
        symptomsTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                presenter.notifyPresenterSymptomsClicked()
            }
        })

        val medicationsTextView = findViewById<TextView>(com.cg.android.R.id.medicationsTextView)
        medicationsTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                presenter.notifyPresenterMedicationsClicked()
            }
        })
    }

    fun notifyViewStartMoodsActivity() {
        val intent = Intent(this, MoodsActivity::class.java)
        // Copies all extras from the intent that started this screen, so the next screen receives
        // the same data.
        intent.putExtras(getIntent())
        startActivity(intent)
    }

    fun notifyViewStartSymptomsActivity() {
        val intent = Intent(this, SymptomsActivity::class.java)
        intent.putExtras(getIntent())
        startActivity(intent)
    }

    fun notifyViewStartMedicationsActivity() {
        val intent = Intent(this, MedicationActivity::class.java)
        intent.putExtras(getIntent())
        startActivity(intent)
    }

    override fun finish() {
        super.finish()
        // Exit animation that mirrors the one in onCreate: the previous screen fades in while this
        // one slides out to the right.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.animator_slide_right)
    }
}
