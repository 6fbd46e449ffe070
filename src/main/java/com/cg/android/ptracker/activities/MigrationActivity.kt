/*
 * Shows a migration screen and leaves its work to a MigrationPresenter, which is started only once
 * the enter animation finishes. The activity then replaces itself with either the main screen or
 * the initial setup screen, as the presenter decides.
 */
package com.cg.android.ptracker.activities

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.cg.android.ptracker.R
import com.cg.android.ptracker.presenter.MigrationPresenter

class MigrationActivity : AppCompatActivity() {

    lateinit var presenter: MigrationPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presenter = MigrationPresenter(this)
        presenter.notifyPresenterOnCreate()
    }

    fun notifyViewSetTheme(themeId: Int) {
        setTheme(themeId)

        setContentView(R.layout.activity_migration)
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()

        presenter.notifyPresenterOnEnterAnimationComplete()
    }

    fun notifyViewStartStartActivity() {
        // Finishing first keeps this screen out of the back stack, and the zero exit animation
        // means only the fade-in plays.
        finish()

        startActivity(Intent(this, MainActivity::class.java))

        overridePendingTransition(R.anim.fade_in_short, 0)
    }

    fun notifyViewStartInitialSetup() {
        finish()

        startActivity(Intent(this, InitialSetupActivity::class.java))

        overridePendingTransition(R.anim.fade_in_short, 0)
    }
}
