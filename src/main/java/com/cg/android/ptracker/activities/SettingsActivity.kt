/*
 * Runs the settings screen as a passive view: every tap and switch change goes to
 * SettingsPresenter, and the presenter calls back through the notifyView… methods to change
 * widgets, launch other screens or control music. Setup happens in two phases. onCreate only
 * builds the presenter and notifies it; the layout is inflated, listeners wired, the recycler
 * built and the entrance animation chosen only once notifyViewSetTheme runs. Results from child
 * screens, the music picker and the permission dialog come back through onActivityResult and
 * onRequestPermissionsResult and are routed to the presenter by request code. Playback uses the
 * media player held by the StartApp application object.
 */
package com.cg.android.ptracker.activities

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.cg.android.ptracker.R
import com.cg.android.ptracker.StartApp
import com.cg.android.ptracker.adapters.SettingsAppRecyclerAdapter
import com.cg.android.ptracker.model.UserSetting
import com.cg.android.ptracker.model2.SettingsAppRecyclerItem
import com.cg.android.ptracker.presenter.SettingsPresenter
import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : AppCompatActivity() {
    // Assigned in onCreate before the first presenter call; every listener and lifecycle callback
    // below dereferences it.
    lateinit var presenter: SettingsPresenter
    // Assigned in setupRecyclers, which can only run after setContentView;
    // notifyViewAppListRetrievalSuccess writes into it, so it must be initialised before that
    // callback arrives.
    lateinit var otherAppsAdapter : SettingsAppRecyclerAdapter
    var userSettings: UserSetting = UserSetting()

    // Request codes passed to startActivityForResult and matched back in onActivityResult and
    // onRequestPermissionsResult.
    companion object {
        const val MUSIC_PICKER_RESULT_CODE: Int = 0
        const val MUSIC_PERMISSION_RESULT_CODE: Int = 1
        const val LOGIN_RESULT_CODE: Int = 2
        const val SYNC_BACKUP_RESULT_CODE: Int = 3
        const val VERIFY_RESULT_CODE: Int = 4

        const val FONT_THEME_REQ_CODE = 22122
        // Extra read by determineTransitionFromIntent; a missing extra reads as -1, the same as an
        // explicit default.
        const val ACTIVITY_TRANSITION_KEY_NULLABLE: String = "ACTIVITY_TRANSITION_KEY_NULLABLE"
        const val ACTIVITY_TRANSITION_DEFAULT_VALUE: Int = -1
        const val ACTIVITY_TRANSITION_CUSTOM_1_VALUE: Int = 0
        const val ACTIVITY_TRANSITION_CUSTOM_2_VALUE: Int = 1
    }

    // No layout is set here; views exist only after notifyViewSetTheme, which keeps setTheme ahead
    // of setContentView as the platform requires for the theme to apply.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupPresenter()
        presenter.notifyPresenterOnCreate()
    }

    // Order matters: the theme must precede inflation, the listener and recycler setup need the
    // views that setContentView creates, and the presenter is told last so that any callback it
    // makes finds otherAppsAdapter and the widgets already in place.
    fun notifyViewSetTheme(themeId: Int) {
        setTheme(themeId)
        setContentView(R.layout.activity_settings)

        setupToolbar()
        initListeners()
        setupRecyclers()
        presenter.notifyPresenterOnSetContentView(applicationContext)
        determineTransitionFromIntent()
    }

    fun notifyViewSetBlurredBackground(uri: Uri) {
        settingsBlurredImageView.setImageURI(uri)
    }

    fun notifyViewSetVersionTextView(text: String) {
        versionTextView.text = text
    }

    // Chooses the entrance animation from the launching intent. No extra or -1 gives fade_pop_in
    // over a held screen; 0, set by notifyViewRestartActivity, gives fade-in with slide-right; 1
    // gives slide-up; any other value leaves the platform default. For -1 and 0 the extra is
    // rewritten to -1 in this activity's intent, so child screens that copy these extras with
    // putExtras(intent) see the default. After a 1, the 1 stays and is copied along.
    private fun determineTransitionFromIntent() {
        val transitionCode = intent.getIntExtra(ACTIVITY_TRANSITION_KEY_NULLABLE, ACTIVITY_TRANSITION_DEFAULT_VALUE)

        if (transitionCode == ACTIVITY_TRANSITION_DEFAULT_VALUE) {
            overridePendingTransition(R.anim.fade_pop_in, R.anim.animator_hold)
            intent.putExtra(ACTIVITY_TRANSITION_KEY_NULLABLE, ACTIVITY_TRANSITION_DEFAULT_VALUE)
        } else if (transitionCode == ACTIVITY_TRANSITION_CUSTOM_1_VALUE) {
            overridePendingTransition(R.anim.abc_fade_in, R.anim.animator_slide_right)
            intent.putExtra(ACTIVITY_TRANSITION_KEY_NULLABLE, ACTIVITY_TRANSITION_DEFAULT_VALUE)
        } else if (transitionCode == ACTIVITY_TRANSITION_CUSTOM_2_VALUE) {
            overridePendingTransition(R.anim.animator_slide_up, R.anim.animator_hold)
        }
    }

    private fun setupPresenter() {
        presenter = SettingsPresenter(this)
    }

    // This callback only fires for changes the activity declares it handles itself; turning to
    // landscape opens GraphActivity on top, and portrait needs no action.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation === Configuration.ORIENTATION_LANDSCAPE) {
            startActivity(Intent(this, GraphActivity::class.java))
        }
    }

    // The up arrow notifies the presenter, but the superclass result is still returned for every
    // item, home included.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            presenter.notifyPresenterOfBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initListeners() {
        // The switch only mirrors state: it is changed through setPasscodeSelection, and taps on
        // the passcode label go to the presenter instead.
        passcodeSwitch.isClickable = false

        // Each listener only forwards the event; what to open or toggle is decided by the
        // presenter and comes back through a notifyView… method.
        settingsPasscodeTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.notifyPresenterOfPasscodeTextViewClick()
            }
        })

        changePasscodeTextView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.notifyPresenterOfChangePasscodeContainerClick()
            }
        })

        settingsSyncTextView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.notifyPresenterSyncClick()
            }
        })

        settingsFontLabelTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.notifyPresenterFontClick()
            }
        })

        settingsThemeLabelTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.notifyPresenterThemeClick()
            }
        })

        selectMusicFromLibraryTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.notifyPresenterOfSelectMusicClick()
            }
        })

        musicPlayIconImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.notifyPresenterOfPlayIconClick()
            }
        })

        musicTitleTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.notifyPresenterOfMusicTitleClick()
            }
        })

        musicTitleLabelTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.notifyPresenterOfMusicTitleLabelClick()
            }
        })

        remindersTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.notifyPresenterRemindersClick()
            }
        })

        cycleAndDurationTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.notifyCycleAndDurationClick()
            }
        })

        fertilityPregnancyTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.notifyFertilityClick()
            }
        })

        sendUsFeedbackTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.notifyPresenterFeedbackClick()
            }
        })

        rateOnAppStoreTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.notifyPresenterRateClick()
            }
        })

        shareThisAppTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.notifyPresenterShareClick()
            }
        })

        privacyPolicyTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.notifyPresenterPrivacyClick()
            }
        })

        settingsUnitsTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.notifyPresenterUnitsClick()
            }
        })

        moodsSymptomsTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.notifyPresenterMoodsClick()
            }
        })

        settingsCalendarTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.notifyPresenterCalendarClick()
            }
        })

        // CompoundButton fires this listener on programmatic changes too, so
        // notifyViewSetPlayOnStartChecked also reaches the presenter when it flips the state.
        playOnStartSwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                presenter.notifyPresenterOnMusicCheckChanged(isChecked)
            }
        })
    }

    private fun setupToolbar() {
        // The action bar title is blanked and the screen title shown in settingsTitleTextView
        // instead; the up indicator is replaced with a cancel icon.
        setSupportActionBar(settingsToolbar)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.ic_cancel))
        settingsTitleTextView.text = title
    }

    override fun onResume() {
        super.onResume()
        // The presenter refreshes on every resume, not just the first, so values changed in child
        // screens are picked up on return.
        presenter.notifyPresenterOfOnResume()
        hideKeyboard()
    }

    // Sets the soft input state flag on the window; it applies when the window next gains focus.
    fun hideKeyboard() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    // The presenter treats the switch as the stored passcode state; hasPasscodeSelection reads the
    // same flag back.
    fun setPasscodeSelection(isChecked: Boolean) {
        passcodeSwitch.isChecked = isChecked
    }

    fun hasPasscodeSelection(): Boolean {
        return passcodeSwitch.isChecked
    }

    // Takes a View visibility constant such as VISIBLE or GONE and applies it to both the row and
    // its divider line.
    fun notifyViewToSetPasscodeChangeVisibility(visibility: Int) {
        changePasscodeTextView.visibility = visibility
        changePasscodeLine.visibility = visibility
    }

    fun openMusicPicker() {
        val pick = Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
        // The flag on StartApp is set before the picker opens, so it is in place when this
        // activity is paused; the selection returns under MUSIC_PICKER_RESULT_CODE.
        StartApp.mustBypassPasscodeActivity = true
        startActivityForResult(pick, MUSIC_PICKER_RESULT_CODE)
    }

    private fun setupRecyclers() {
        // Vertical list in normal order, not reversed.
        otherAppsRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        otherAppsAdapter = SettingsAppRecyclerAdapter(this)
        otherAppsRecyclerView.adapter = otherAppsAdapter
    }

    fun notifyViewAppListRetrievalSuccess(list: List<SettingsAppRecyclerItem>) {
        // Posted to the UI thread, so the presenter may call this from a background thread.
        runOnUiThread(object : Runnable {
            override fun run() {
                // An ArrayList is handed over as the same instance; any other List implementation
                // results in an empty ArrayList.
                otherAppsAdapter.appList = list as? ArrayList<SettingsAppRecyclerItem> ?: ArrayList()
            }
        })
    }

    fun notifyViewSetPlayOnStartChecked(isChecked: Boolean) {
        playOnStartSwitch.isChecked = isChecked
    }

    fun notifyViewUpdateMusicTitleText(musicTitle: String) {
        musicTitleTextView.text = musicTitle
    }

    fun notifyViewSetSettingsThemeText(text: String) {
        // Upper-cases only the first character, for example "dark blue" becomes "Dark blue".
        val modifiedText = text.capitalize()
        settingsThemeDescriptorTextView.text = modifiedText
    }

    // Builds a plain-text email through a chooser. The body starts with three blank lines, then
    // app version, device and OS lines, for example "App Version: 2.1", "Device: maker model", "OS
    // Version: 30".
    fun notifyViewStartFeedbackIntent() {
        val emailIntent: Intent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "text/plain"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@vendor.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Period Tracker")
        val deviceLine: String = String.format("Device: %s %s", Build.MANUFACTURER, Build.MODEL).let {
            "\n$it"
        }
        val osLine: String = String.format("OS Version: %s", Build.VERSION.SDK_INT).let {
            "\n$it"
        }

        try {
            val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            // If versionName is null, String.format writes the word null into the line.
            val version: String? = pInfo.versionName
            val appLine: String = String.format("App Version: %s", version)
            emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n" + appLine + deviceLine + osLine)
        } catch (e: Exception) {
            val appLine: String = String.format("App Version: Error")
            emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n" + appLine + deviceLine + osLine)
        }

        startActivity(Intent.createChooser(emailIntent, "Send Email"))
    }

    fun notifyViewStartRateUsIntent() {
        // The market scheme opens the store app directly; if no app handles it,
        // ActivityNotFoundException triggers the web page fallback below.
        val uri: Uri = Uri.parse("market://details?id=" + packageName)
        val goToMarket: Intent = Intent(Intent.ACTION_VIEW, uri)
        // NO_HISTORY keeps the store out of the back stack once left; NEW_DOCUMENT with
        // MULTIPLE_TASK opens it as a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)
                )
            )
        }
    }

    fun notifyViewStartShareIntent() {
        try {
            val shareIntent: Intent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            // The subject is the app's display label, resolved through the package manager.
            val shareSubject: String = applicationInfo.loadLabel(packageManager).toString()
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject)
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Check out this application\n" + "https://play.google.com/store/apps/details?id=" + packageName
            )
            startActivity(Intent.createChooser(shareIntent, "choose one"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun notifyViewStartPrivacyIntent() {
        val intent: Intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://www.vendor.example/privacy")
        startActivity(intent)
    }

    fun notifyViewSetFontText(text: String) {
        settingsFontDescriptorTextView.text = text
    }

    // Copies every extra from this screen's intent, then forces the transition key back to -1 so
    // FontAndThemeActivity gets the default whatever value was inherited. FONT_THEME_INTENT_KEY
    // carries the presenter's value; RESULT_OK comes back under FONT_THEME_REQ_CODE.
    fun notifyViewStartFontActivity(intentValue: Int) {
        val fontThemeIntent: Intent = Intent(this, FontAndThemeActivity::class.java)
        fontThemeIntent.putExtras(intent)
        fontThemeIntent.putExtra(ACTIVITY_TRANSITION_KEY_NULLABLE, ACTIVITY_TRANSITION_DEFAULT_VALUE)
        fontThemeIntent.putExtra("FONT_THEME_INTENT_KEY", intentValue)
        startActivityForResult(fontThemeIntent, FONT_THEME_REQ_CODE)
    }

    fun notifyViewStartSyncLoginActivity() {
        val syncLoginIntent: Intent = Intent(this, SyncLoginActivity::class.java)
        syncLoginIntent.putExtras(intent)
        // RESULT_OK from this screen and from SyncSuccessfulActivity both reach
        // notifyPresenterOfSuccessfulLogin.
        startActivityForResult(syncLoginIntent, LOGIN_RESULT_CODE)
    }

    fun notifyViewStartSyncVerifyActivity() {
        val syncVerifyIntent: Intent = Intent(this, SyncVerifyEmailActivity::class.java)
        syncVerifyIntent.putExtras(intent)
        startActivityForResult(syncVerifyIntent, VERIFY_RESULT_CODE)
    }

    fun notifyViewStartSyncSuccessfulActivity() {
        val syncSuccessIntent: Intent = Intent(this, SyncSuccessfulActivity::class.java)
        syncSuccessIntent.putExtras(intent)
        startActivityForResult(syncSuccessIntent, SYNC_BACKUP_RESULT_CODE)
    }

    // Reminders, cycle, fertility, moods, community, calendar and units screens are opened without
    // a request code; the presenter refreshes in onResume on return.
    fun notifyViewStartReminderActivity() {
        val reminderIntent: Intent = Intent(this, SettingsReminderActivity::class.java)
        reminderIntent.putExtras(intent)
        startActivity(reminderIntent)
    }

    fun notifyViewStartCycleDurationActivity() {
        val cycleDurationIntent: Intent = Intent(this, SettingsCycleDurationActivity::class.java)
        cycleDurationIntent.putExtras(intent)
        startActivity(cycleDurationIntent)
    }

    fun notifyViewStartFertilityActivity() {
        val fertilityIntent: Intent = Intent(this, SettingsPregnancyActivity::class.java)
        fertilityIntent.putExtras(intent)
        startActivity(fertilityIntent)
    }

    // Called by the adapter when an app row is tapped and relayed to the presenter.
    fun notifyPresenterAppIconClick(appIcon: SettingsAppRecyclerItem) {
        presenter.notifyPresenterAppIconClick(appIcon)
    }

    fun notifyViewStartMoodsActivity() {
        val mmIntent: Intent = Intent(this, SettingsMSMActivity::class.java)
        mmIntent.putExtras(intent)
        startActivity(mmIntent)
    }

    // The presenter supplies the complete intent; it is launched unchanged.
    fun notifyViewToOpenActivity(intent: Intent) {
        startActivity(intent)
    }

    fun notifyViewStartCommunityActivity() {
        val communityIntent: Intent = Intent(this, SettingsCommunityActivity::class.java)
        communityIntent.putExtras(intent)
        startActivity(communityIntent)
    }

    fun notifyViewStartCalendarActivity() {
        val calendarIntent: Intent = Intent(this, SettingsCalendarActivity::class.java)
        calendarIntent.putExtras(intent)
        startActivity(calendarIntent)
    }

    // Starts a fresh SettingsActivity with transition value 0, so it enters with the fade-in and
    // slide-right pair; this instance is not finished here.
    fun notifyViewRestartActivity() {
        val restartIntent: Intent = Intent(this, SettingsActivity::class.java)
        restartIntent.putExtras(intent)
        restartIntent.putExtra(ACTIVITY_TRANSITION_KEY_NULLABLE, ACTIVITY_TRANSITION_CUSTOM_1_VALUE)
        startActivity(restartIntent)
    }

    fun notifyViewStartUnitsActivity() {
        val unitIntent: Intent = Intent(this, SettingsUnitsActivity::class.java)
        unitIntent.putExtras(intent)
        startActivity(unitIntent)
    }

    fun notifyViewAppIconClick(packageName: String) {
        val markURL = getMarkStringWithPackage(packageName)
        val uri: Uri = Uri.parse(markURL)
        val goToMarket: Intent = Intent(Intent.ACTION_VIEW, uri)
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        startActivity(goToMarket)
    }

    private fun getMarkStringWithPackage(packageName: String) : String {
        return String.format("market://details?id=%s", packageName)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == MUSIC_PERMISSION_RESULT_CODE) {
            // Only the first result is checked; a cancelled request arrives with an empty array,
            // firstOrNull gives null and nothing is called.
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                presenter.notifyPresenterOfShowMusicContainerClick()
            }
        }
    }

    // Routes by request code: a picker result without OK or without a Uri counts as a cancel;
    // font, login and sync codes act only on RESULT_OK; any other code reaches only the
    // superclass.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == MUSIC_PICKER_RESULT_CODE) {
            if (resultCode == RESULT_OK && data != null && data.data != null) {
                presenter.notifyPresenterOfMusicSelection(data.data as Uri)
            } else {
                presenter.notifyPresenterOfMusicCancel()
            }
        } else if (requestCode == FONT_THEME_REQ_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                presenter.notifyPresenterOnFontActivityResultOK()
            }
        } else if (requestCode == LOGIN_RESULT_CODE || requestCode == SYNC_BACKUP_RESULT_CODE) {
            if (resultCode == RESULT_OK) {
                presenter.notifyPresenterOfSuccessfulLogin()
            }
        }
    }

    // reset puts the shared player into its idle state so setDataSource is valid after earlier
    // use. prepare is synchronous, and the track loops until stopMusic. Any exception is
    // swallowed, and nothing plays if the application is not a StartApp.
    fun playMusic(uri: Uri) {
        try {
            val app = application
            if (app is StartApp) {
                val player = app.mediaPlayer
                player.reset()
                player.setDataSource(applicationContext, uri)
                player.isLooping = true
                player.prepare()
                player.start()
                return
            }
        } catch (e: Exception) { }
    }

    // MediaPlayer.stop can throw IllegalStateException in some player states; that and any other
    // exception are ignored here.
    fun stopMusic() {
        try {
            val app = application
            if (app is StartApp) {
                app.mediaPlayer.stop()
                return
            }
        } catch (e: Exception) { }
    }

    // Reports false whenever the application object is not a StartApp.
    fun isMusicPlaying(): Boolean {
        val application: Application = application
        if (application is StartApp) {
            return application.mediaPlayer.isPlaying
        }
        return false
    }

    // The seven music widgets are shown or removed together; GONE also frees their layout space.
    fun notifyViewToShowMusicPlayerIfNeeded(displayMusic: Boolean) {
        if (displayMusic) {
            musicDividerOne.visibility = View.VISIBLE
            musicTitleLabelTextView.visibility = View.VISIBLE
            musicPlayIconImageView.visibility = View.VISIBLE
            musicTitleTextView.visibility = View.VISIBLE
            musicDividerTwo.visibility = View.VISIBLE
            playOnStartTextView.visibility = View.VISIBLE
            playOnStartSwitch.visibility = View.VISIBLE
        } else {
            musicDividerOne.visibility = View.GONE
            musicTitleLabelTextView.visibility = View.GONE
            musicPlayIconImageView.visibility = View.GONE
            musicTitleTextView.visibility = View.GONE
            musicDividerTwo.visibility = View.GONE
            playOnStartTextView.visibility = View.GONE
            playOnStartSwitch.visibility = View.GONE
        }
    }

    // The icon shows the available action: stop while playing, play otherwise.
    fun notifyViewToTogglePlayButton(isPlaying: Boolean) {
        if (isPlaying) {
            musicPlayIconImageView.setImageDrawable(getDrawable(R.drawable.ic_stop_btn))
        } else {
            musicPlayIconImageView.setImageDrawable(getDrawable(R.drawable.ic_play_btn))
        }
    }

    fun notifyViewToSetSettingsThemeImage(drawable: Drawable) {
        settingsThemeDescriptorImageView.setImageDrawable(drawable)
    }

    fun notifyViewToShowReminders(hasReminderItems: Boolean) {
        if (hasReminderItems) {
            settingsReminderIcon.visibility = View.VISIBLE
        } else {
            settingsReminderIcon.visibility = View.GONE
        }
    }

    // A null resultCode leaves any previously set result. Calling overridePendingTransition right
    // after finish sets the exit animation: the screen fades out over a held background.
    fun notifyViewToFinishWithAnimation1(resultCode: Int?) {
        if (resultCode != null) {
            setResult(resultCode)
        }
        finish()
        overridePendingTransition(R.anim.animator_hold, R.anim.fade_pop_out)
    }

    // Same as notifyViewToFinishWithAnimation1, except that the exit animation slides the screen
    // down.
    fun notifyViewToFinishWithAnimation2(resultCode: Int?) {
        if (resultCode != null) {
            setResult(resultCode)
        }
        finish()
        overridePendingTransition(R.anim.animator_hold, R.anim.animator_slide_down)
    }
}
