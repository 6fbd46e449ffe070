/*
 * Lets the user page through moods in a ViewPager and passes each selected page, menu tap and
 * lifecycle event to the presenter. The presenter in turn pushes back the theme, title, mood list
 * and blurred background. The layout is inflated only in notifyViewSetTheme, so the adapter and
 * views exist only after that method has run.
 */
package com.cg.android.ptracker.activities

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.cg.android.ptracker.R
import com.cg.android.ptracker.adapters.MoodsPagerAdapter
import com.cg.android.ptracker.model.Mood
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.presenter.MoodsPresenter

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_moods.*

class MoodsActivity : AppCompatActivity() {

    lateinit var presenter: MoodsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupPresenter()

        presenter.notifyPresenterOnCreate()

        overridePendingTransition(R.anim.animator_slide_from_right, R.anim.abc_fade_out)
    }

    fun notifyViewSetTheme(themeId: Int) {
        setTheme(themeId)

        // setContentView follows setTheme so the inflated views use that theme, and the toolbar
        // and pager setup need these views to exist.
        setContentView(R.layout.activity_moods)

        setupToolbar()
        setupViewPager()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        presenter.notifyPresenterOnConfigurationChanged(newConfig)
    }

    fun notifyViewStartGraphActivity() {
        startActivity(Intent(this, GraphActivity::class.java))
    }

    fun notifyViewSetBlurredImageUri(uri: Uri) {
        moodsBlurredImageView.setImageURI(uri)
    }

    private fun setupToolbar() {
        setSupportActionBar(moodsToolbar)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.ic_back))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_moods, menu)
        // Returning true makes the inflated menu show.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Uses the system back behaviour rather than calling finish directly.
            android.R.id.home -> onBackPressed()

            R.id.menu_moods -> presenter.notifyPresenterDoneClick()
        }

        return super.onOptionsItemSelected(item)
    }

    val pageListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        // Only selection is forwarded; the pager passes the zero-based index of the page that
        // became current.
        override fun onPageSelected(position: Int) {
            presenter.notifyPresenterPageChanged(position)
        }
    }

    lateinit var userSetting: UserSetting
    lateinit var adapter: MoodsPagerAdapter
    private fun setupViewPager() {
        adapter = MoodsPagerAdapter(this)
        moodsViewPager.adapter = adapter
        // Keeps up to two pages on each side of the current one alive, so swiping between nearby
        // moods does not rebuild them.
        moodsViewPager.offscreenPageLimit = 2
        moodsViewPager.addOnPageChangeListener(pageListener)
        // The tab layout takes its tabs from the pager, and the true argument refreshes them when
        // the adapter's data changes.
        viewpagerTabLayout.setupWithViewPager(moodsViewPager, true)
    }

    fun notifyViewUpdateToolbarTitle(newTitle: String) {
        moodsTitleTextView.text = newTitle
    }

    private fun setupPresenter() {
        presenter = MoodsPresenter(this)
    }

    fun notifyViewSetMoodsList(moods: ArrayList<Mood>) {
        // Needs setupViewPager to have run first, since the adapter is a lateinit property.
        adapter.moods = moods
    }
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.abc_fade_in, R.anim.animator_slide_right)
    }
}
