/*
 * Shows one photo full-screen, sliding up on open and down on close. The activity creates a
 * ViewPhotoPresenter on itself, forwards resume and close-button events to it, and gets the image
 * back through notifyViewOfPhotoImageView.
 */
package com.cg.android.ptracker.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.cg.android.ptracker.R
import com.cg.android.ptracker.presenter.ViewPhotoPresenter

class ViewPhotoActivity : AppCompatActivity() {

    lateinit var viewPhotoPresenter: ViewPhotoPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_photo)

        // The presenter must exist before initListeners and onResume run, because both use it.
        viewPhotoPresenter = ViewPhotoPresenter(this)

        initListeners()

        // Replaces the default opening animation: this screen slides up while the one below holds
        // still.
        overridePendingTransition(R.anim.animator_slide_up, R.anim.animator_hold)
    }

    override fun onResume() {
        super.onResume()
        viewPhotoPresenter.notifyPresenterOfOnResumeCompleted()
    }

    private fun initListeners() {
        findViewById<ImageView>(com.cg.android.R.id.closeImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                viewPhotoPresenter.notifyPresenterOfCloseButtonClicked()
            }
        })
    }

    override fun finish() {
        super.finish()
        // Set after super.finish(), so the closing transition is the reverse: the screen below
        // holds while this one slides down.
        overridePendingTransition(R.anim.animator_hold, R.anim.animator_slide_down)
    }

    /**
     * Passing null clears the image view.
     */
    fun notifyViewOfPhotoImageView(bitmap: Bitmap?) {
        findViewById<ImageView>(com.cg.android.R.id.photoImageView).setImageBitmap(bitmap)
    }
}
