/*
 * Runs the reminder settings screen: a pager of reminder pages that can't be swiped, four segment
 * buttons that pick the page, a toolbar whose menu depends on the page shown, and dialogs for the
 * daily reminder time and for deleting a reminder. The activity holds only view code: onCreate
 * builds a SettingsReminderPresenter with this activity, and clicks, lifecycle events and dialog
 * results are passed on to it, while the public notifyView methods are the ways to change the
 * screen. notifyViewSetTheme applies the theme before it inflates the layout and creates the
 * toolbar, pager adapter and button listeners, so the other view methods and onResume depend on it
 * having run. Starting the reminder editors sends the chosen Reminder in a bundle merged with this
 * activity's own intent extras.
 */
package com.cg.android.ptracker.activities

import android.app.TimePickerDialog
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cg.android.ptracker.R
import com.cg.android.ptracker.adapters.RemindersPagerAdapter
import com.cg.android.ptracker.model.Reminder
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.presenter.SettingsReminderPresenter
import com.cg.android.ptracker.utils.FittedBottomSheetDialog
import com.cg.android.ptracker.utils.NoSwipeViewPager
import com.cg.android.ptracker.utils.SLViewUtils

class SettingsReminderActivity : AppCompatActivity() {

    lateinit var presenter: SettingsReminderPresenter
    /**
     * Assigned only in setupViewPager, called from notifyViewSetTheme; any use before then,
     * including onResume, throws because the property is lateinit.
     */
    lateinit var adapter: RemindersPagerAdapter
    lateinit var userSettings: UserSetting

    /**
     * The presenter has to exist before notifyOnCreate, because every later call, including the
     * theme and layout setup, goes through it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupPresenter()
        presenter.notifyOnCreate()
        overridePendingTransition(R.anim.animator_slide_from_right, R.anim.abc_fade_out)
    }

    /**
     * Functional Methods
     */

    fun notifyViewSetTheme(themeId: Int) {
        setTheme(themeId)
        setContentView(R.layout.activity_settings_reminder)
        setupToolbar()
        setupViewPager()
        setupClickListeners()
    }

    /**
     * Android calls this only for configuration changes the activity handles itself instead of
     * being recreated; the new configuration is handed to the presenter unchanged.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        presenter.notifyPresenterOnConfigurationChanged(newConfig)
    }

    fun notifyViewStartGraphActivity() {
        val intent = Intent(this, GraphActivity::class.java)
        startActivity(intent)
    }


    fun notifyViewSetBlurredImageUri(uri: Uri) {
        findViewById<ImageView>(com.cg.android.R.id.reminderBlurredImageView).setImageURI(uri)
    }


    override fun onResume() {
        super.onResume()
        // Rebinds the pages on each return to the screen so reminders added or edited in
        // NewRemindersActivity or NewGeneralReminderActivity appear.
        adapter.notifyDataSetChanged()
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(com.cg.android.R.id.remindersToolbar))
        // The bar's own title is blanked because the title is shown in the separate
        // remindersTitleTextView, which starts with the activity title and is replaced later by
        // notifyViewUpdateTitleTextView.
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.ic_back))
        var titleView = findViewById<TextView>(com.cg.android.R.id.remindersTitleTextView)
        titleView.setText(title)
    }

    /**
     * The home arrow closes the screen through the overridden finish; the three add items each go
     * to their own presenter call. Every case falls through to super, so its result is always
     * what's returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
            R.id.menu_period_reminder -> {
                presenter.notifyAddPeriodReminderClicked()
            }
            R.id.menu_fertile_reminder -> {
                presenter.notifyAddFertileReminderClicked()
            }
            R.id.menu_general_reminder -> {
                presenter.notifyAddGeneralReminderClicked()
            }
        }

        return super.onOptionsItemSelected(item)

    }

    /**
     * The menu follows the current pager page: page 1 gets the period menu, 2 the fertile menu, 3
     * the general menu, and page 0 or any other page gets no items. For example, with currentItem
     * 2 only menu_fertile_reminders is inflated. It reads the pager from the layout, so the
     * content view must already be set.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = menuInflater
        val pager: NoSwipeViewPager = findViewById(com.cg.android.R.id.reminderViewPager)
        when (pager.currentItem) {
            1 -> {
                inflater.inflate(R.menu.menu_period_reminders, menu)
            }

            2 -> {
                inflater.inflate(R.menu.menu_fertile_reminders, menu)
            }

            3 -> {
                inflater.inflate(R.menu.menu_general_reminders, menu)
            }
        }

        return super.onCreateOptionsMenu(menu)

    }


    private fun setupClickListeners() {
        var dailyButton: TextView = findViewById(com.cg.android.R.id.remindersDailyButton)
        var periodButton: TextView = findViewById(com.cg.android.R.id.remindersPeriodButton)
        var fertileButton: TextView = findViewById(com.cg.android.R.id.remindersFertileButton)
        var generalButton: TextView = findViewById(com.cg.android.R.id.remindersGeneralButton)

        // Each listener passes the tapped view itself, so the presenter can hand it back to
        // notifyViewSetButtonSelected.
        dailyButton.setOnClickListener { presenter.notifyPresenterDailyClick(it) }
        periodButton.setOnClickListener { presenter.notifyPresenterPeriodClick(it) }
        fertileButton.setOnClickListener { presenter.notifyPresenterFertileClick(it) }
        generalButton.setOnClickListener { presenter.notifyPresenterGeneralClick(it) }
    }

    fun notifyViewSetButtonsUnselected() {
        var button1: TextView = findViewById(com.cg.android.R.id.remindersDailyButton)
        var button2: TextView = findViewById(com.cg.android.R.id.remindersPeriodButton)
        var button3: TextView = findViewById(com.cg.android.R.id.remindersFertileButton)
        var button4: TextView = findViewById(com.cg.android.R.id.remindersGeneralButton)

        // Resets all four segments before one is marked selected; the stroke width of 2 matches
        // notifyViewSetButtonSelected.
        var buttonList: Array<TextView> = arrayOf(button1, button2, button3, button4)

        val strokeColour: Int = SLViewUtils.getValueFromAttr(this, R.attr.segmentControlUnselectedStrokeColor)
        val fillColour: Int = SLViewUtils.getValueFromAttr(this, R.attr.segmentControlUnselectedBgColor)
        val textColour: Int = SLViewUtils.getValueFromAttr(this, R.attr.fontUnitUnselectedColor)

        for (button in buttonList) {
            // A background that is not a GradientDrawable leaves the safe cast null, so that
            // button only gets its text colour changed.
            val shapeDrawable: GradientDrawable? = button.background as? GradientDrawable
            shapeDrawable?.setColor(fillColour)
            shapeDrawable?.setStroke(2, strokeColour)
            button.setTextColor(textColour)
        }
    }

    /**
     * Applies the selected fill, stroke and text colours from theme attributes to one button; it
     * does not clear the others, which is what notifyViewSetButtonsUnselected is for.
     */
    fun notifyViewSetButtonSelected(button: TextView) {
        val shapeDrawable: GradientDrawable? = button.background as? GradientDrawable
        val fillColour: Int = SLViewUtils.getValueFromAttr(this, R.attr.segmentControlSelectedBgColor)
        shapeDrawable?.setColor(fillColour)
        val strokeColour: Int = SLViewUtils.getValueFromAttr(this, R.attr.segmentControlSelectedStrokeColor)
        shapeDrawable?.setStroke(2, strokeColour)
        val textColour: Int = SLViewUtils.getValueFromAttr(this, R.attr.fontUnitSelectedColor)
        button.setTextColor(textColour)
    }

    fun notifyViewUpdateCurrentItem(position: Int) {
        var pager: NoSwipeViewPager = findViewById(com.cg.android.R.id.reminderViewPager)
        // Passing false switches page without smooth scrolling, so the presenter is told the move
        // is complete right away rather than after an animation.
        pager.setCurrentItem(position, false)
        presenter.notifyPresenterViewPagerAnimationComplete()
    }

    fun notifyViewUpdateTitleTextView(title: String) {
        var titleView: TextView = findViewById(com.cg.android.R.id.remindersTitleTextView)
        titleView.setText(title)
    }

    fun notifyViewInvalidateOptionsMenu() {
        // Makes Android call onCreateOptionsMenu again, which is how the menu is made to follow a
        // page change.
        invalidateOptionsMenu()
    }

    /**
     * Init Methods
     */

    private fun setupPresenter() {
        presenter = SettingsReminderPresenter(this)
    }

    private fun setupViewPager() {
        adapter = RemindersPagerAdapter(this)
        val viewPager: NoSwipeViewPager = findViewById(com.cg.android.R.id.reminderViewPager)
        viewPager.adapter = adapter
    }

    /**
     * Intents
     */
    fun notifyViewOfStartNewReminderActivity(reminder: Reminder, reminderType: Int) {
        // Both reminder editors take the Reminder under the same key; only this one also gets a
        // type number.
        val intent = Intent(this, NewRemindersActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelable("REMINDER_OBJECT_INTENT_STRING", reminder)
        bundle.putInt("REMINDER_TYPE_INT", reminderType)
        intent.putExtras(bundle)
        // The current intent's extras are copied after the bundle, so an incoming extra with the
        // same key, such as REMINDER_TYPE_INT, replaces the value put here.
        intent.putExtras(this.intent)
        startActivity(intent)
    }

    fun notifyViewOfStartNewGeneralReminderActivity(reminder: Reminder) {
        val intent = Intent(this, NewGeneralReminderActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelable("REMINDER_OBJECT_INTENT_STRING", reminder)
        intent.putExtras(bundle)
        intent.putExtras(this.intent)
        startActivity(intent)
    }


    /**
     * post delays the simulated click until the button's message queue runs, so the click does not
     * happen during the current call. The presenter then gets the same call a real tap would make.
     * The next three methods do the same for the other buttons.
     */
    fun notifyViewSelectDailyButton() {
        findViewById<TextView>(com.cg.android.R.id.remindersDailyButton).post {
            val view = findViewById<TextView>(com.cg.android.R.id.remindersDailyButton)
            presenter.notifyPresenterDailyClick(view)
        }
    }

    fun notifyViewSelectPeriodButton() {
        findViewById<TextView>(com.cg.android.R.id.remindersPeriodButton).post {
            val view = findViewById<TextView>(com.cg.android.R.id.remindersPeriodButton)
            presenter.notifyPresenterPeriodClick(view)
        }
    }

    fun notifyViewSelectFertileButton() {
        findViewById<TextView>(com.cg.android.R.id.remindersFertileButton).post {
            val view = findViewById<TextView>(com.cg.android.R.id.remindersFertileButton)
            presenter.notifyPresenterFertileClick(view)
        }
    }

    fun notifyViewSelectGeneralButton() {
        findViewById<TextView>(com.cg.android.R.id.remindersGeneralButton).post {
            val view = findViewById<TextView>(com.cg.android.R.id.remindersGeneralButton)
            presenter.notifyPresenterGeneralClick(view)
        }
    }

    /**
     * GONE rather than INVISIBLE, so the fertile segment takes no space and the remaining buttons
     * close the gap.
     */
    fun notifyViewHideFertileButton() {
        val view = findViewById<TextView>(com.cg.android.R.id.remindersFertileButton)
        view.visibility = View.GONE
    }

    /**
     * Dialogs
     */
    fun notifyViewToShowDailyReminderTimePicker(currentHourOfDay: Int, currentMinute: Int) {
        // The dialog theme is read from the current theme's alertDialogStyle attribute, so it
        // follows the theme set in notifyViewSetTheme.
        val theme: Int = SLViewUtils.getValueFromAttr(this, android.R.attr.alertDialogStyle)
        // Starts at the given hour and minute in 12-hour mode (the final false); only the chosen
        // hour and minute go to the presenter, and the picker view argument is ignored.
        TimePickerDialog(this, theme, TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
            presenter.notifyPresenterOfDailyTimeSet(hourOfDay, minute)
        },
                currentHourOfDay, currentMinute, false
        ).show()
    }

    /**
     * Back goes through finish so it gets the same exit animation as the toolbar home arrow.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun finish() {
        super.finish()
        // Plays the reverse of the slide-in set in onCreate; placing it in finish covers every
        // path that closes this screen.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.animator_slide_right)

    }


    fun notifyViewToShowBottomSheetDeleteReminderFertile(adapterPosition: Int) {
        // The sheet has one option and nothing in the second argument; the three delete methods
        // differ only in which presenter call the listener makes.
        FittedBottomSheetDialog(this).show(arrayOf("Delete Reminder"), null, getDeleteReminderFertileBottomSheetClickListener(adapterPosition))
    }

    fun notifyViewToShowBottomSheetDeleteReminderPeriod(adapterPosition: Int) {
        FittedBottomSheetDialog(this).show(arrayOf("Delete Reminder"), null, getDeleteReminderPeriodBottomSheetClickListener(adapterPosition))
    }

    fun notifyViewToShowBottomSheetDeleteReminderGeneral(adapterPosition: Int) {
        FittedBottomSheetDialog(this).show(arrayOf("Delete Reminder"), null, getDeleteReminderGeneralBottomSheetClickListener(adapterPosition))
    }

    private fun getDeleteReminderFertileBottomSheetClickListener(adapterPosition: Int): FittedBottomSheetDialog.FittedBottomSheetInterface {
        return object : FittedBottomSheetDialog.FittedBottomSheetInterface {
            /**
             * position is the index of the tapped sheet option and is ignored, as the sheet has
             * one option; the reminder to delete is the adapterPosition captured when the sheet
             * was built. The period and general listeners below work the same way.
             */
            override fun onClick(position: Int) {
                presenter.notifyPresenterOfDeleteReminderFertileConfirmClick(adapterPosition)
            }

        }
    }

    private fun getDeleteReminderPeriodBottomSheetClickListener(adapterPosition: Int): FittedBottomSheetDialog.FittedBottomSheetInterface {
        return object : FittedBottomSheetDialog.FittedBottomSheetInterface {
            override fun onClick(position: Int) {
                presenter.notifyPresenterOfDeleteReminderPeriodConfirmClick(adapterPosition)
            }

        }
    }

    private fun getDeleteReminderGeneralBottomSheetClickListener(adapterPosition: Int): FittedBottomSheetDialog.FittedBottomSheetInterface {
        return object : FittedBottomSheetDialog.FittedBottomSheetInterface {
            override fun onClick(position: Int) {
                presenter.notifyPresenterOfDeleteReminderGeneralConfirmClick(adapterPosition)
            }

        }
    }

    /**
     * Rebinds the pager pages so they are rebuilt with the presenter's current reminder data, for
     * example after the last reminder on a page has been removed.
     */
    fun notifyViewEmptyReminder() {
        adapter.notifyDataSetChanged()
    }

}
