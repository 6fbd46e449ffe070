/*
 * Shows a list of medications and forwards every user action to a MedicationPresenter, which is
 * given this activity and drives it through the notifyView methods. Startup runs in a fixed order:
 * onCreate builds the presenter, then tells it the activity was created. The layout, toolbar and
 * RecyclerView only exist once notifyViewSetTheme has run, so calls that touch views must come
 * after it. Lifecycle events, menu taps and item clicks go to the presenter, and it answers with
 * navigation, visibility changes or the delete sheet.
 */
package com.cg.android.ptracker.activities

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.cg.android.ptracker.R
import com.cg.android.ptracker.adapters.MedicationRecyclerAdapter
import com.cg.android.ptracker.model.Medication
import com.cg.android.ptracker.presenter.MedicationPresenter
import com.cg.android.ptracker.utils.FittedBottomSheetDialog

import kotlinx.android.synthetic.main.activity_medication.*

class MedicationActivity : AppCompatActivity() {

    lateinit var presenter: MedicationPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The presenter has to exist before the next line, since reading an unset lateinit
        // property throws.
        setupPresenter()

        presenter.notifyPresenterOnCreate()

        overridePendingTransition(R.anim.animator_slide_from_right, R.anim.abc_fade_out)
    }

    fun notifyViewSetTheme(themeId: Int) {
        // The theme is applied before the layout is inflated so that the inflated views pick it
        // up.
        setTheme(themeId)

        setContentView(R.layout.activity_medication)

        setupToolbar()
        setupRecycler()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        presenter.notifyPresenterOnConfigurationChanged(newConfig)
    }

    fun notifyViewStartGraphActivity() {
        startActivity(Intent(this, GraphActivity::class.java))
    }

    fun notifyViewSetBlurredImageUri(uri: Uri) {
        medicationBlurredImageView.setImageURI(uri)
    }

    private fun setupToolbar() {
        setSupportActionBar(medicationToolbar)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.ic_back))
    }

    override fun onResume() {
        super.onResume()

        presenter.notifyPresenterOnResume()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_medications, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()

            R.id.menu_medication -> presenter.notifyPresenterAddClick()
        }

        // Both handled items still return whatever the superclass call returns.
        return super.onOptionsItemSelected(item)
    }

    private fun setupPresenter() {
        presenter = MedicationPresenter(this)
    }

    lateinit var adapter: MedicationRecyclerAdapter

    private fun setupRecycler() {

        medicationRecyclerView.layoutManager = LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false)

        adapter = MedicationRecyclerAdapter(this)
        medicationRecyclerView.adapter = adapter
    }

    fun notifyViewMedicationClick(medication: Medication) {
        presenter.notifyPresenterMedicationClick(medication)
    }

    fun notifyViewMedicationLongClick(medication: Medication) {
        presenter.notifyPresenterMedicationLongClick(medication)
    }

    fun notifyViewSetNoMedicationTextView(visibility: Int) {
        noMedicationTextView.visibility = visibility
    }

    fun notifyViewShowBottomSheetForDelete(medication: Medication) {
        // Only one option is offered, so the click position is not checked and any selection
        // deletes the given medication.
        FittedBottomSheetDialog(this).show(arrayOf("Delete Medication"), null, object : FittedBottomSheetDialog.FittedBottomSheetInterface {
            override fun onClick(position: Int) {
                presenter.notifyPresenterMedicationDeleteClick(medication)
            }

        })
    }

    fun notifyViewStartMedicationDetailActivity(medication: Medication) {

        val intent = Intent(this, MedicationDetailActivity::class.java)

        val bundle = Bundle()
        bundle.putParcelable("MEDICATION_MODEL_INTENT_STRING", medication)

        intent.putExtras(bundle)
        // Extras of the intent that opened this screen are copied after the medication, so an
        // extra under the same key there would replace it.
        intent.putExtras(this.intent)

        startActivity(intent)
    }

    override fun finish() {
        super.finish()
        // Reverses the slide-in set in onCreate; because it sits in finish, it plays however the
        // activity closes, including through the home button.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.animator_slide_right)
    }
}
