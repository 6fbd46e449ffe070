/*
 * Runs the font and theme settings screen as a two-page pager and acts as the view half of a
 * presenter pair. onCreate builds FontAndThemePresenter, which calls back into the notifyView*
 * methods to apply the theme, inflate the layout, set up the toolbar, show the blurred background
 * and fill the lists. Clicks go back to the presenter through notifyPresenter* calls. After a font
 * or theme is picked, the activity relaunches itself with extras that choose the opening
 * transition, the loading text and the font list position to restore. A loading overlay fades in
 * before the restart and fades out on the new instance after its first layout.
 */
package com.cg.android.ptracker.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.RadioButton

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.cg.android.ptracker.R
import com.cg.android.ptracker.adapters.FontThemePagerAdapter
import com.cg.android.ptracker.adapters.SettingsFontRecyclerAdapter
import com.cg.android.ptracker.adapters.SettingsThemeRecyclerAdapter
import com.cg.android.ptracker.model2.FontRecyclerModel
import com.cg.android.ptracker.model2.ThemeRecyclerModel
import com.cg.android.ptracker.presenter.FontAndThemePresenter
import com.cg.android.ptracker.utils.SLViewUtils

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_font_theme.*

class FontAndThemeActivity : AppCompatActivity() {

    // FONT_INTENT_VALUE and THEME_INTENT_VALUE are the values stored under FONT_THEME_INTENT_KEY
    // and decide which loading text appears. FONT_SCROLL_Y_INTENT_KEY holds an adapter position,
    // or -1 when there is none.
    companion object {
        const val FONT_INTENT_VALUE = 0
        const val THEME_INTENT_VALUE = 1

        const val FONT_SCROLL_Y_INTENT_KEY = "FONT_SCROLL_Y_INTENT_KEY"
        const val FONT_THEME_INTENT_KEY = "FONT_THEME_INTENT_KEY"
    }

    // Assigned in onCreate; being lateinit, any notify call that reaches it before then throws.
    lateinit var presenter: FontAndThemePresenter
    /**
     * Pager Adapter for Font and theme pager
     */
    lateinit var pagerAdapter: FontThemePagerAdapter

    /**
     * Reference to the fontAdapter when we get one from the view
     */
    var fontAdapter: SettingsFontRecyclerAdapter? = null

    /**
     * Reference to the theme adapter when we get one from the view.
     */
    var themeAdapter: SettingsThemeRecyclerAdapter? = null

    // determineTransitionFromIntent reads layout views in its 0 case, so notifyPresenterOnCreate
    // must already have led to notifyViewSetTheme, which calls setContentView.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = FontAndThemePresenter(this)
        presenter.notifyPresenterOnCreate()
        determineTransitionFromIntent()
    }

    // setTheme must come before setContentView so the inflated views resolve the new theme's
    // attributes; the pager and listeners need the inflated views, so they come last.
    fun notifyViewSetTheme(themeId: Int) {
        setTheme(themeId)
        setContentView(R.layout.activity_font_theme)
        setupViewPager()
        setupListeners()
    }


    fun notifyViewSetBlurredImage(uri: Uri) {
        fontThemeBlurredImageView.setImageURI(uri)
    }


    // Clears the title and shows either a cancel or a back icon as the home indicator, depending
    // on how the presenter wants the screen dismissed.
    fun notifyViewToSetupToolbar(useCancelButton: Boolean) {
        //Set up the toolbar
        setSupportActionBar(fontsAndThemesToolbar)
        supportActionBar?.let {
            it.title = ""
            it.setDisplayHomeAsUpEnabled(true)
            if (useCancelButton) {
                it.setHomeAsUpIndicator(getDrawable(R.drawable.ic_cancel))
            } else {
                it.setHomeAsUpIndicator(getDrawable(R.drawable.ic_back))
            }
        }
    }

    // Only the home item is routed to the presenter; the superclass result is still returned for
    // every item.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            presenter.notifyPresenterToolbarBackClicked()
        }
        return super.onOptionsItemSelected(item)
    }

    // The extra selects the entry style: missing (-1) slides in from the right, 0 marks a
    // self-restart with the overlay, and 1 slides up. Any other value sets no transition.
    private fun determineTransitionFromIntent() {
        val intentValue = intent.getIntExtra(
            "ACTIVITY_TRANSITION_KEY_NULLABLE",
            -1
        )
        when (intentValue) {
            -1 -> {
                //no transition was given
                overridePendingTransition(
                    R.anim.animator_slide_from_right,
                    R.anim.fade_out_short
                )
            }
            // Overlay starts fully opaque so the restarted screen is hidden until it has laid out.
            0 -> {
                //move opacity to 1, set visibility to visible.
                loadingConstraintLayout.alpha = 1f
                loadingConstraintLayout.visibility = View.VISIBLE
                //Set text according to the font/theme value in the intent
                val intentValue =
                    intent.getIntExtra(
                        FONT_THEME_INTENT_KEY,
                        FONT_INTENT_VALUE
                    )
                if (intentValue == FONT_INTENT_VALUE) {
                    //set text to fonts.
                    loadingTextView.text = getString(R.string.settings_font_prepare)
                } else {
                    //set text to themes
                    loadingTextView.text = getString(R.string.settings_theme_prepare)
                }
                //loadingConstraintLayout fades out and is hidden once the root view has laid out
                window.decorView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    // Removing the listener inside the callback makes the fade-out run once, on
                    // the first layout pass, not on every later layout.
                    override fun onGlobalLayout() {
                        loadingConstraintLayout.animate().alpha(0f).withEndAction {
                            loadingConstraintLayout.visibility = View.GONE
                        }.start()
                        window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                })
                // An enter animation of 0 means none; the opaque overlay already covers the swap.
                overridePendingTransition(
                    0,
                    R.anim.animator_hold
                )
            }
            1 -> {
                overridePendingTransition(
                    R.anim.animator_slide_up,
                    R.anim.animator_hold
                )
            }
        }
    }


    private fun setupViewPager() {
        //Setup view pager and adapter
        pagerAdapter = FontThemePagerAdapter(this)
        // The pager adapter later gives back the font and theme recycler adapters and scroll hooks
        // that this activity uses.
        fontsAndThemesViewPager.adapter = pagerAdapter
    }

    // Resets both tab buttons to unchecked with the unselected colour from the theme attribute,
    // before notifyViewSelectButton marks one.
    fun notifyViewUnselectAllButtons() {
        fontsAndThemesFontButton.isChecked = false
        fontsAndThemesThemeButton.isChecked = false
        fontsAndThemesFontButton.setTextColor(SLViewUtils.getValueFromAttr(
            this,
            R.attr.fontUnitUnselectedColor
        ))
        fontsAndThemesThemeButton.setTextColor(SLViewUtils.getValueFromAttr(
            this,
            R.attr.fontUnitUnselectedColor
        ))
    }

    fun notifyViewSelectButton(radioButton: RadioButton?) {
        radioButton?.let {
            it.isChecked = true
            it.setTextColor(
                SLViewUtils.getValueFromAttr(
                    this,
                    R.attr.fontUnitSelectedColor
                )
            )
        }
    }

    // false switches pages without smooth scrolling.
    fun notifyViewSetPage(page: Int) {
        fontsAndThemesViewPager.setCurrentItem(page, false)
    }


    fun setupListeners() {
        fontsAndThemesFontButton.setOnClickListener {
            presenter.notifyPresenterFontClicked(it)
        }

        fontsAndThemesThemeButton.setOnClickListener {
            presenter.notifyPresenterThemeClicked(it)
        }
    }

    // A restart passes a stored position. For example, 7 is restored before the presenter's pos is
    // used; -1 falls back to pos. A null fontAdapter skips the list update, but the scroll still
    // runs.
    fun notifyViewSetFontList(fontList: List<FontRecyclerModel>, pos: Int) {
        fontAdapter?.list = fontList as ArrayList<FontRecyclerModel>
        val scrollY = intent.getIntExtra(FONT_SCROLL_Y_INTENT_KEY, -1)
        if (scrollY != -1) {
            pagerAdapter.notifyViewSetScrollYForFont(scrollY)
        } else {
            pagerAdapter.notifyViewScrollToFontRecyclerAt(pos)
        }
    }


    // Ignored while the theme adapter has not been provided yet.
    fun notifyViewSetThemeList(themeList: List<ThemeRecyclerModel>) {
        themeAdapter?.list = themeList as ArrayList<ThemeRecyclerModel>
    }

    // A null name is dropped without calling the presenter; notifyViewFontClicked behaves the same
    // way.
    fun notifyViewOnThemeClicked(themeName: String?) {
        themeName?.let {
            presenter.notifyPresenterThemeItemClicked(it)
        }
    }

    fun notifyViewFontClicked(fontName: String?) {
        fontName?.let {
            presenter.notifyPresenterFontItemClicked(it)
        }
    }

    // Copies the current extras, then overrides the transition, the font or theme choice and the
    // font position. The position becomes -1 when the recycler or its LinearLayoutManager is
    // missing, or when no item is fully visible. The current instance is not finished here.
    fun notifyViewRestartActivity(intentValue: Int) {
        val intent = Intent(this, FontAndThemeActivity::class.java)
        intent.putExtras(getIntent())
        intent.putExtra(
            "ACTIVITY_TRANSITION_KEY_NULLABLE",
            0
        )
        intent.putExtra(
            FONT_THEME_INTENT_KEY,
            intentValue
        )
        intent.putExtra(
            FONT_SCROLL_Y_INTENT_KEY,
            (pagerAdapter.fontRecycler?.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition()
                ?: -1
        )
        startActivity(intent)
    }

    // Visibility is set first so the alpha animation can be seen. The fade starts from the
    // overlay's current alpha, and endAction runs only after it reaches 1.
    fun notifyViewShowLoadingThemeBar(endAction: Runnable) {
        loadingConstraintLayout.visibility = View.VISIBLE
        loadingTextView.text = getString(R.string.settings_theme_prepare)
        loadingConstraintLayout.animate()
            .setInterpolator(DecelerateInterpolator())
            .alpha(1f)
            .withEndAction(endAction)
            .start()
    }


    // Same as the theme variant except for the font loading text.
    fun notifyViewShowLoadingFontBar(endAction: Runnable) {
        loadingConstraintLayout.visibility = View.VISIBLE
        loadingTextView.text = getString(R.string.settings_font_prepare)
        loadingConstraintLayout.animate()
            .setInterpolator(DecelerateInterpolator())
            .alpha(1f)
            .withEndAction(endAction)
            .start()
    }

    fun notifyViewFontViewCreated() {
        presenter.notifyPresenterFontViewCreated()
    }

    fun notifyViewThemeViewCreated() {
        presenter.notifyPresenterThemeViewCreated()
    }

    // setResult is called before finish so the caller receives the code; a null code leaves the
    // result unset. The transition called after finish applies to this exit: it fades the previous
    // screen in and slides this one right.
    fun notifyViewToFinishWithAnimation1(resultCode: Int?) {
        resultCode?.let {
            setResult(it)
        }
        finish()
        overridePendingTransition(
            R.anim.abc_fade_in, R.anim.animator_slide_right
        )
    }

    // Exit that slides down while the screen underneath holds still, the reverse of the slide-up
    // entry.
    fun notifyViewToFinishWithAnimation2(resultCode: Int?) {
        resultCode?.let {
            setResult(it)
        }
        finish()
        overridePendingTransition(
            R.anim.animator_hold, R.anim.animator_slide_down
        )
    }
}
