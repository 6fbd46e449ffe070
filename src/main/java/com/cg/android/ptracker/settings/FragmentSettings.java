/*
 * Builds and drives the settings screen: each resume binds the shared preferences and row views,
 * registers click and checked-change handlers, fills titles, icons and subtitles from stored
 * preferences, then applies one typeface to every text view. Most rows hand off to another
 * settings fragment through the host activity's switchFragment; the remaining rows instead open a
 * bottom sheet, an external intent or a music chooser. Music selection comes back through
 * onActivityResult and the permission result, writes music_path, music_title and should_auto_play,
 * and starts playback through CgUtils. The preference editor and view fields are assigned in
 * initializeControls, so they must exist before any handler or later setup step runs.
 */
package com.cg.android.ptracker.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.home.bottom.dataentry.medication.MedicationEntity;
import com.cg.android.ptracker.home.bottom.dataentry.moods.MoodsMasterEntity;
import com.cg.android.ptracker.settings.cycleAndDuration.FragmentCycleDuration;
import com.cg.android.ptracker.settings.font.FragmentFont;
import com.cg.android.ptracker.settings.meds.FragmentMeds;
import com.cg.android.ptracker.settings.reminder.FragmentReminder;
import com.cg.android.ptracker.settings.symptoms.FragmentSymptoms;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.IntentUtils;
import com.cg.android.ptracker.utils.PermissionUtils;
import com.cg.android.ptracker.utils.ThemeUtils;
import com.cg.android.ptracker.utils.uiutils.CgBottomSheetDialog;
import com.cg.android.ptracker.utils.uiutils.OnBottomSheetItemSelectedListener;

import java.util.List;

import static com.cg.android.ptracker.utils.imageutils.ImageUtils.getImageFetcherThumbs;

/**
 * Must be hosted by a SettingsActivity, because the click handlers and onResume cast getActivity()
 * to it and use its static toolbar.
 */
public class FragmentSettings extends Fragment {

    private static final String TAG = SettingsActivity.class.getSimpleName();
    /**
     * Root view inflated in onCreateView; onResume and initializeControls look up every row inside
     * it.
     */
    View view;
    Resources resources;
    LinearLayout layoutAppearanceHeader, layoutFont, layoutTheme, layoutPeriodSettingsHeader, layoutReminder,
            layoutCycleDuration, layoutFertilityPregnancy, layoutMoods, layoutSymptoms,
            layoutMeds, layoutUnits, layoutShareHeader, layoutLikeOnFb, layoutSendUsFeedback, layoutRateThisApp,
            layoutShareThisApp, layoutMusicHeader, layoutSelectMusic, layoutPlayOnStart;
    ImageView imageFont, iconTheme, imageReminder, imageCycleAndDuration, imageFertilityAndPregnancy,
            iconMoods, imageSymptoms, imageMeds, imageMedsSymbol, imageUnits, imageShareThisApp, imageLikeOnFb, imageSendUsFeedback,
            imageRateThisApp, imageMoods, imageTheme, imageSelectMusic, imagePlayOnStart;
    ToggleButton toggleMusicPlay;
    TextView textAppearance, txtFontSubtitle, textTheme, textThemeSubtitle, textPeriod, textReminder, textCycleDuration,
            textFertilityPregnancy, textMoods, textMoodsSubtitle, textSymptoms, textMedicines, textUnits, textShare, textLikeUsOnFb,
            textSendUsFeedback, textRateThisApp, textShareApp, textFont, textMusic, textSelectMusic, textPlayOnStart, textSongName;
    TextView txtVersionCode, txtPasscode, txtChangePasscode;
    /**
     * Default shared preferences and a single editor over them, both assigned in
     * initializeControls and reused by every handler that saves a setting.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    Switch switchPlayOnStart;
    RecyclerView recyclerViewUnits;
    /**
     * Rebuilt on every Units click, so each click shows a new dialog.
     */
    BottomSheetDialog bottomSheetUnitsDialog;
    /**
     * Request code for the feedback chooser; the share chooser reuses it, and both results go to
     * the default branch of onActivityResult.
     */
    private static final int SEND_US_FEEDBACK = 100;
    /**
     * Request code for the audio chooser; only this result is handled in onActivityResult.
     */
    private static final int SELECT_MUSIC = 3;
    /**
     * Request code for the storage read permission that must be granted before the audio chooser
     * opens.
     */
    private static final int PERMISSION_REQUEST_CODE_MUSIC = 999;

    /**
     * Takes no arguments; everything the screen shows is read from shared preferences during
     * onResume.
     */
    public static FragmentSettings newInstance() {

        FragmentSettings fragmentSettings = new FragmentSettings();
        return fragmentSettings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only inflates the layout; binding and filling happen in onResume, so the screen is
        // rebuilt each time it returns to the foreground.
        view = inflater.inflate(R.layout.fragment_settings, container, false);
        return view;
    }

    @Override
    public void onResume() {

        // Consumes any touch delivered to the root view itself until the delayed runnable below
        // removes this listener.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Delayed by the platform's medium animation time, so the theme check and the listener
        // removal happen once that interval has passed.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The fragment may already be detached when the runnable fires, so the host
                // activity is only used while getActivity() is non-null.
                if (getActivity() != null) {
                    ((SettingsActivity) getActivity()).applyThemeIfChanged();
                }
                // Removes the touch blocker installed above, whether or not the activity was still
                // attached.
                view.setOnTouchListener(null);
            }
        }, getResources().getInteger(android.R.integer.config_mediumAnimTime));

        // Order matters: controls must be bound before listeners are attached, and both before
        // values are filled and fonts applied, since each later step uses fields set by
        // initializeControls.
        initializeControls();
        initializeListeners();

        // Uses the host activity's static toolbar, so it assumes SettingsActivity has already
        // created it.
        SettingsActivity.mToolbar.setTitle(getActivity().getResources().getString(R.string.string_my_settings));

        initializeSettingsValues();
        txtVersionCode.setText(CgUtils.getVersionText(getActivity()));
        setFont();

        // When ThemeUtils asks for it, the theme row is clicked programmatically after its
        // listener is attached, which opens FragmentTheme straight away.
        if (ThemeUtils.shouldClickOnThemes) {
            layoutTheme.performClick();
        }
        super.onResume();
    }

    /**
     * One handler for all clickable rows; it dispatches on the clicked view's id, so a row works
     * only if initializeListeners registered it.
     */
    View.OnClickListener layoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Rows that open a sub-screen hand a new fragment instance to
            // SettingsActivity.switchFragment; the others act here in place.
            switch (v.getId()) {

                case R.id.layout_font:
                    CgUtils.showLog(TAG, "Font clicked");
                    ((SettingsActivity) getActivity()).switchFragment(FragmentFont.newInstance());
                    break;

                case R.id.layout_theme:
                    CgUtils.showLog(TAG, "Theme Clicked");
                    ((SettingsActivity) getActivity()).switchFragment(FragmentTheme.newInstance());
                    break;

                case R.id.widget_text_title:

                    // widget_text_title matches only the music title view here, because
                    // textSelectMusic is the one view with that id given this listener; without
                    // read permission a request is made and the chooser opens later from
                    // onRequestPermissionsResult.
                    if (!PermissionUtils.checkReadDataPermission(getActivity())) {
                        PermissionUtils.requestReadDataPermission(FragmentSettings.this, PERMISSION_REQUEST_CODE_MUSIC);
                    } else {

                        showMusicPickerDialog();
                    }
                    break;

                case R.id.layout_reminder:
                    CgUtils.showLog(TAG, "Reminder clicked.");
                    ((SettingsActivity) getActivity()).switchFragment(FragmentReminder.newInstance());
                    break;

                case R.id.layout_cycle_and_duration:
                    CgUtils.showLog(TAG, "Cycle and Duration Clicked");
                    ((SettingsActivity) getActivity()).switchFragment(FragmentCycleDuration.newInstance());
                    break;
                case R.id.layout_fertility_and_pregnancy:
                    CgUtils.showLog(TAG, "Pregnancy and Fertility clicked");

                    ((SettingsActivity) getActivity()).switchFragment(FragmentPregnancy.newInstance());
                    break;

                case R.id.layout_moods:
                    CgUtils.showLog(TAG, "Moods clicked");
                    // The callback ignores the selected position and reads selected_moodset back
                    // from preferences instead, so the row shows whatever value is stored at that
                    // moment.
                    MoodsMasterEntity.showMoodsBottomsheetDialog(getActivity(), new OnBottomSheetItemSelectedListener() {
                        @Override
                        public void onBottomSheetItemSelected(int position) {

                            // The stored index picks an entry of ItemUtils.MOOD_SETS, for example
                            // 1 picks values()[1]; an index outside that enum's range throws
                            // ArrayIndexOutOfBoundsException.
                            getImageFetcherThumbs(getActivity(), getFragmentManager()).loadImage(ItemUtils.getDefaultMoodsDrawableId(ItemUtils.MOOD_SETS.values()[sharedPreferences.getInt("selected_moodset", 0)], false), iconMoods);
                            // Same index as the icon; with value 1, getMoodTitle returns the
                            // furball string.
                            textMoodsSubtitle.setText(getMoodTitle(getActivity(), sharedPreferences.getInt("selected_moodset", 0)));

                        }
                    });

                    break;

                case R.id.layout_symptoms:
                    CgUtils.showLog(TAG, "Symptoms Clicked");
                    ((SettingsActivity) getActivity()).switchFragment(FragmentSymptoms.newInstance());
                    break;

                case R.id.layout_meds:
                    CgUtils.showLog(TAG, "Meds clicked");
                    ((SettingsActivity) getActivity()).switchFragment(FragmentMeds.newInstance());
                    break;

                case R.id.layout_units:
                    CgUtils.showLog(TAG, "Units Clicked");
                    showUnitsBottomsheetDialog();
                    break;

                case R.id.layout_facebook:
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Tries the app deep link first; queryIntentActivities below decides whether
                    // it can be used.
                    intent.setData(Uri.parse("fb://page/100000000000000"));
                    // Fall back to the web link when no app handles the fb:// scheme
                    List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    // With MATCH_DEFAULT_ONLY, an empty result means no activity accepts this
                    // intent, so the data is swapped for the web page link from resources before
                    // starting.
                    if (list.size() == 0) {
                        intent.setData(Uri.parse(getActivity().getResources().getString(R.string.string_ptracker_fb_page_link)));
                    }
                    startActivity(intent);

                    break;

                case R.id.layout_send_us_feedback:
                    Intent mailIntent = IntentUtils.getIntentForSendUsFeedback(getActivity());

                    // The chooser lets the user pick the mail app; the result code is not acted
                    // on, so the result falls through to super.onActivityResult.
                    startActivityForResult(Intent.createChooser(mailIntent, "Send email via :"), SEND_US_FEEDBACK);

                    break;

                case R.id.layout_rate_this_app:
                    Intent rateIntent = IntentUtils.getIntentForRateUsOnTheAppStore();
                    startActivity(rateIntent);

                    // Marked as rated when the store intent is launched, not when a rating is
                    // confirmed; commit writes synchronously before the click returns.
                    editor.putBoolean("has_rated", true);
                    editor.commit();

                    break;

                case R.id.layout_share_this_app:
                    Intent shareIntent = IntentUtils.getIntentShareThisApp();

                    // Shares the feedback request code, so this result is also passed straight to
                    // super.onActivityResult.
                    startActivityForResult(Intent.createChooser(shareIntent, "Share app via :"), SEND_US_FEEDBACK);

                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Binds preferences, resources and every row's child views; must run before
     * initializeListeners, initializeSettingsValues and setFont, which all read these fields.
     */
    public void initializeControls() {

        // The editor is created once here and reused by every handler; onActivityResult recreates
        // it only if this has not run yet.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = sharedPreferences.edit();
        // Despite the name, the title colour used for every row is the white colour resource.
        int accentColor = getActivity().getResources().getColor(R.color.white);
        resources = getResources();

        // Heading appearance
        layoutAppearanceHeader = (LinearLayout) view.findViewById(R.id.layout_appearance_heading);
        // Each row layout reuses the same child ids (list_item_icon_left, widget_text_title,
        // widget_text_subtitle), so lookups are scoped to the row's LinearLayout rather than the
        // root view.
        textAppearance = (TextView) layoutAppearanceHeader.findViewById(R.id.widget_text_title);

        // Section headers are bound and given text and fonts but stay hidden; the Music, Period
        // and Share headers below are hidden the same way.
        layoutAppearanceHeader.setVisibility(View.GONE);

        // Font
        layoutFont = (LinearLayout) view.findViewById(R.id.layout_font);
        imageFont = (ImageView) layoutFont.findViewById(R.id.list_item_icon_left);
        textFont = (TextView) layoutFont.findViewById(R.id.widget_text_title);
        textFont.setTextColor(accentColor);

        txtFontSubtitle = (TextView) layoutFont.findViewById(R.id.widget_text_subtitle);
        txtFontSubtitle.setVisibility(View.VISIBLE);
        // Stored font index picks the label from font_names; with no saved value, index 0 gives
        // the first name, and an index past the array's end throws.
        txtFontSubtitle.setText(resources.getStringArray(R.array.font_names)[sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0)]);

        // Theme
        layoutTheme = (LinearLayout) view.findViewById(R.id.layout_theme);
        imageTheme = (ImageView) layoutTheme.findViewById(R.id.list_item_icon_left);
        textTheme = (TextView) layoutTheme.findViewById(R.id.widget_text_title);
        textTheme.setTextColor(accentColor);

        textThemeSubtitle = (TextView) layoutTheme.findViewById(R.id.widget_text_subtitle);
        textThemeSubtitle.setVisibility(View.VISIBLE);
        iconTheme = (ImageView) layoutTheme.findViewById(R.id.list_item_icon_right);
        // The theme defaults to index 3, so with nothing saved the subtitle is the fourth entry of
        // the themes array; ThemeUtils.getThemeThumbs is given the same default later.
        textThemeSubtitle.setText(resources.getStringArray(R.array.themes)[sharedPreferences.getInt("selected_theme", 3)]);


        // Heading music
        layoutMusicHeader = (LinearLayout) view.findViewById(R.id.layout_music_heading);
        textMusic = (TextView) layoutMusicHeader.findViewById(R.id.widget_text_title);

        layoutMusicHeader.setVisibility(View.GONE);

        // Music
        layoutSelectMusic = (LinearLayout) view.findViewById(R.id.layout_select_music);
        imageSelectMusic = (ImageView) layoutSelectMusic.findViewById(R.id.list_item_icon_left);
        textSelectMusic = (TextView) layoutSelectMusic.findViewById(R.id.widget_text_title);
        textSongName = (TextView) layoutSelectMusic.findViewById(R.id.widget_text_subtitle);
        textSelectMusic.setTextColor(accentColor);

        // Play and stop toggle for the chosen track; its visibility and checked state are set in
        // initializeSettingsValues from music_path and the current playback state.
        toggleMusicPlay = (ToggleButton) layoutSelectMusic.findViewById(R.id.widget_toggle_button);

        // Play On StartUp
        layoutPlayOnStart = (LinearLayout) view.findViewById(R.id.layout_play_on_start);
        imagePlayOnStart = (ImageView) layoutPlayOnStart.findViewById(R.id.list_item_icon_left);
        textPlayOnStart = (TextView) layoutPlayOnStart.findViewById(R.id.widget_text_title);
        textPlayOnStart.setTextColor(accentColor);

        // Auto-play switch; onCheckedChangeListener saves should_auto_play only when a track path
        // exists.
        switchPlayOnStart = (Switch) layoutPlayOnStart.findViewById(R.id.list_item_switch);


        // Heading period settings
        layoutPeriodSettingsHeader = (LinearLayout) view.findViewById(R.id.layout_period_settings_heading);
        textPeriod = (TextView) layoutPeriodSettingsHeader.findViewById(R.id.widget_text_title);

        layoutPeriodSettingsHeader.setVisibility(View.GONE);

        // Reminder
        layoutReminder = (LinearLayout) view.findViewById(R.id.layout_reminder);
        imageReminder = (ImageView) layoutReminder.findViewById(R.id.list_item_icon_left);
        textReminder = (TextView) layoutReminder.findViewById(R.id.widget_text_title);
        textReminder.setTextColor(accentColor);

        // Cycle and Duration
        layoutCycleDuration = (LinearLayout) view.findViewById(R.id.layout_cycle_and_duration);
        imageCycleAndDuration = (ImageView) layoutCycleDuration.findViewById(R.id.list_item_icon_left);
        textCycleDuration = (TextView) layoutCycleDuration.findViewById(R.id.widget_text_title);
        textCycleDuration.setTextColor(accentColor);

        // Fertility and Pregnancy
        layoutFertilityPregnancy = (LinearLayout) view.findViewById(R.id.layout_fertility_and_pregnancy);
        imageFertilityAndPregnancy = (ImageView) layoutFertilityPregnancy.findViewById(R.id.list_item_icon_left);
        textFertilityPregnancy = (TextView) layoutFertilityPregnancy.findViewById(R.id.widget_text_title);
        textFertilityPregnancy.setTextColor(accentColor);

        // Moods
        layoutMoods = (LinearLayout) view.findViewById(R.id.layout_moods);
        imageMoods = (ImageView) layoutMoods.findViewById(R.id.list_item_icon_left);
        textMoods = (TextView) layoutMoods.findViewById(R.id.widget_text_title);
        textMoods.setTextColor(accentColor);

        textMoodsSubtitle = (TextView) layoutMoods.findViewById(R.id.widget_text_subtitle);
        textMoodsSubtitle.setVisibility(View.VISIBLE);
        iconMoods = (ImageView) layoutMoods.findViewById(R.id.list_item_icon_right);

        // Symptoms
        layoutSymptoms = (LinearLayout) view.findViewById(R.id.layout_symptoms);
        imageSymptoms = (ImageView) layoutSymptoms.findViewById(R.id.list_item_icon_left);
        textSymptoms = (TextView) layoutSymptoms.findViewById(R.id.widget_text_title);
        textSymptoms.setTextColor(accentColor);

        // Medications
        layoutMeds = (LinearLayout) view.findViewById(R.id.layout_meds);
        imageMeds = (ImageView) layoutMeds.findViewById(R.id.list_item_icon_left);
        textMedicines = (TextView) layoutMeds.findViewById(R.id.widget_text_title);
        textMedicines.setTextColor(accentColor);
        imageMedsSymbol = (ImageView) layoutMeds.findViewById(R.id.list_item_icon_right);

        // Units
        layoutUnits = (LinearLayout) view.findViewById(R.id.layout_units);
        imageUnits = (ImageView) layoutUnits.findViewById(R.id.list_item_icon_left);
        textUnits = (TextView) layoutUnits.findViewById(R.id.widget_text_title);
        textUnits.setTextColor(accentColor);

        // Heading Share
        layoutShareHeader = (LinearLayout) view.findViewById(R.id.layout_share_heading);
        textShare = (TextView) layoutShareHeader.findViewById(R.id.widget_text_title);

        layoutShareHeader.setVisibility(View.GONE);

        // Like us on facebook
        layoutLikeOnFb = (LinearLayout) view.findViewById(R.id.layout_facebook);
        imageLikeOnFb = (ImageView) layoutLikeOnFb.findViewById(R.id.list_item_icon_left);
        textLikeUsOnFb = (TextView) layoutLikeOnFb.findViewById(R.id.widget_text_title);
        textLikeUsOnFb.setTextColor(accentColor);

        // Send us feedback
        layoutSendUsFeedback = (LinearLayout) view.findViewById(R.id.layout_send_us_feedback);
        imageSendUsFeedback = (ImageView) layoutSendUsFeedback.findViewById(R.id.list_item_icon_left);
        textSendUsFeedback = (TextView) layoutSendUsFeedback.findViewById(R.id.widget_text_title);
        textSendUsFeedback.setTextColor(accentColor);

        // Rate this app
        layoutRateThisApp = (LinearLayout) view.findViewById(R.id.layout_rate_this_app);
        imageRateThisApp = (ImageView) layoutRateThisApp.findViewById(R.id.list_item_icon_left);
        textRateThisApp = (TextView) layoutRateThisApp.findViewById(R.id.widget_text_title);
        textRateThisApp.setTextColor(accentColor);

        // Share this app
        layoutShareThisApp = (LinearLayout) view.findViewById(R.id.layout_share_this_app);
        imageShareThisApp = (ImageView) layoutShareThisApp.findViewById(R.id.list_item_icon_left);
        textShareApp = (TextView) layoutShareThisApp.findViewById(R.id.widget_text_title);
        textShareApp.setTextColor(accentColor);

        // Version, passcode and change-passcode texts sit directly in the root layout rather than
        // in a row; only their typeface and the version text are set here.
        txtVersionCode = (TextView) view.findViewById(R.id.txtVersionNumber);
        txtPasscode = (TextView) view.findViewById(R.id.txt_passcode);
        txtChangePasscode = (TextView) view.findViewById(R.id.txt_change_passcode);

    }

    /**
     * Runs on every resume, replacing the previous listeners rather than adding more, since each
     * setter keeps just one listener.
     */
    public void initializeListeners() {
        layoutFertilityPregnancy.setOnClickListener(layoutClickListener);
        layoutFont.setOnClickListener(layoutClickListener);
        layoutTheme.setOnClickListener(layoutClickListener);
        textSelectMusic.setOnClickListener(layoutClickListener);
        // Both compound buttons share one listener, which tells them apart by reference.
        switchPlayOnStart.setOnCheckedChangeListener(onCheckedChangeListener);
        layoutReminder.setOnClickListener(layoutClickListener);
        layoutCycleDuration.setOnClickListener(layoutClickListener);
        layoutMoods.setOnClickListener(layoutClickListener);
        layoutSymptoms.setOnClickListener(layoutClickListener);
        layoutMeds.setOnClickListener(layoutClickListener);
        layoutUnits.setOnClickListener(layoutClickListener);
        layoutLikeOnFb.setOnClickListener(layoutClickListener);
        layoutSendUsFeedback.setOnClickListener(layoutClickListener);
        layoutRateThisApp.setOnClickListener(layoutClickListener);
        layoutShareThisApp.setOnClickListener(layoutClickListener);
        toggleMusicPlay.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Fills icons and titles through the thumbnail image fetcher and restores the saved music,
     * auto-play, mood and medication state; it runs after initializeListeners, so setChecked calls
     * here can fire the checked-change handler.
     */
    public void initializeSettingsValues() {

        textAppearance.setText(R.string.string_appearance);

        getImageFetcherThumbs(getActivity(), getFragmentManager()).loadImage(R.drawable.ic_font, imageFont);
        textFont.setText(R.string.string_font);

        getImageFetcherThumbs(getActivity(), getFragmentManager()).loadImage(R.drawable.ic_theme, imageTheme);
        // Decodes the current theme's thumbnail resource and wraps it so it can be drawn with
        // rounded corners on the right side of the theme row.
        RoundedBitmapDrawable drawableTheme = RoundedBitmapDrawableFactory.create(resources,
                BitmapFactory.decodeResource(resources, ThemeUtils.getThemeThumbs
                        (sharedPreferences.getInt("selected_theme", 3))));

        drawableTheme.setCornerRadius(resources.getDimension(R.dimen.dimen_4));

        iconTheme.setImageDrawable(drawableTheme);
        textTheme.setText(R.string.string_theme);

        textMusic.setText(R.string.string_music);

        getImageFetcherThumbs(getActivity(), getFragmentManager()).loadImage(R.drawable.ic_music_select, imageSelectMusic);
        textSelectMusic.setText(R.string.background_music);

        // The song name appears only when a non-empty title is stored; otherwise its visibility is
        // left as the layout defines it.
        if (!TextUtils.isEmpty(sharedPreferences.getString("music_title", null))) {
            textSongName.setText(sharedPreferences.getString("music_title", null));
            textSongName.setVisibility(View.VISIBLE);
        }

        // Clears every margin on the toggle's layout params and sets them back so the change is
        // applied.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) toggleMusicPlay.getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;

        toggleMusicPlay.setLayoutParams(layoutParams);
        // The toggle background is a layer drawable whose toggle_selector layer is replaced with
        // the play/stop selector, so the checked state switches the icon.
        LayerDrawable drawable = (LayerDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.layer_drawable_toggle_button);

        drawable.setDrawableByLayerId(R.id.toggle_selector, getActivity().getDrawable(R.drawable.selector_music_play_stop));
        toggleMusicPlay.setBackground(drawable);

        // Without a saved path the toggle is INVISIBLE, not GONE, so it still takes up its space
        // in the row.
        if (!TextUtils.isEmpty(sharedPreferences.getString("music_path", null))) {

            toggleMusicPlay.setVisibility(View.VISIBLE);
            // Mirrors the actual playback state; if this changes the checked state, the shared
            // listener runs and starts or stops music and saves should_stop.
            toggleMusicPlay.setChecked(CgUtils.isMusicPlaying());
        } else {
            toggleMusicPlay.setVisibility(View.INVISIBLE);
        }

        getImageFetcherThumbs(getActivity(), getFragmentManager()).loadImage(R.drawable.ic_play, imagePlayOnStart);
        textPlayOnStart.setText(R.string.string_play_on_start);

        // Only ever checks the switch; the listener then sees isChecked true and either re-saves
        // the track and shows its title or, with no path saved, shows the snackbar and unchecks
        // it.
        if (sharedPreferences.getBoolean("should_auto_play", false)) {
            switchPlayOnStart.setChecked(true);
        }

        textPeriod.setText(R.string.string_period_settings);

        getImageFetcherThumbs(getActivity(), getFragmentManager()).loadImage(R.drawable.ic_reminder, imageReminder);
        textReminder.setText(R.string.string_reminder);

        getImageFetcherThumbs(getActivity(), getFragmentManager()).loadImage(R.drawable.ic_cycle_duration, imageCycleAndDuration);
        textCycleDuration.setText(R.string.string_cycle_and_duration);

        getImageFetcherThumbs(getActivity(), getFragmentManager()).loadImage(R.drawable.ic_fertile_pregnancy, imageFertilityAndPregnancy);
        textFertilityPregnancy.setText(R.string.string_fertility_and_pregnancy);

        getImageFetcherThumbs(getActivity(), getFragmentManager()).loadImage(R.drawable.ic_moods, imageMoods);
        // Right-hand icon shows the default drawable of the selected mood set; the same lookup
        // runs again after a change in the Moods click handler.
        getImageFetcherThumbs(getActivity(), getFragmentManager()).loadImage(ItemUtils.getDefaultMoodsDrawableId(ItemUtils.MOOD_SETS.values()[sharedPreferences.getInt("selected_moodset", 0)], false), iconMoods);
        textMoods.setText(R.string.string_moods);
        textMoodsSubtitle.setText(getMoodTitle(getActivity(), sharedPreferences.getInt("selected_moodset", 0)));

        getImageFetcherThumbs(getActivity(), getFragmentManager()).loadImage(R.drawable.ic_symptoms, imageSymptoms);
        textSymptoms.setText(R.string.string_symptoms);

        getImageFetcherThumbs(getActivity(), getFragmentManager()).loadImage(R.drawable.ic_medication, imageMeds);
        textMedicines.setText(R.string.string_medications);

        // The coloured medication symbol appears only when at least one medication exists and is
        // hidden otherwise, so the row reflects an empty list too.
        if (MedicationEntity.getMedicationList(getActivity()).size() > 0) {
            getImageFetcherThumbs(getActivity(), getFragmentManager()).loadImage(R.drawable.medication_colored, imageMedsSymbol);
            imageMedsSymbol.setVisibility(View.VISIBLE);

        } else {

            imageMedsSymbol.setVisibility(View.GONE);
        }


        getImageFetcherThumbs(getActivity(), getFragmentManager()).loadImage(R.drawable.ic_units, imageUnits);
        textUnits.setText(R.string.string_units);

        textShare.setText(R.string.string_share);

        getImageFetcherThumbs(getActivity(), getFragmentManager()).loadImage(R.drawable.ic_like_us_on_fb, imageLikeOnFb);
        textLikeUsOnFb.setText(R.string.string_like_us_on_fb);

        getImageFetcherThumbs(getActivity(), getFragmentManager()).loadImage(R.drawable.ic_feedback, imageSendUsFeedback);
        textSendUsFeedback.setText(R.string.string_send_us_feedback);

        getImageFetcherThumbs(getActivity(), getFragmentManager()).loadImage(R.drawable.ic_rate_us, imageRateThisApp);
        textRateThisApp.setText(R.string.string_rate_this_app);

        getImageFetcherThumbs(getActivity(), getFragmentManager()).loadImage(R.drawable.ic_share, imageShareThisApp);
        textShareApp.setText(R.string.string_share_this_app);
    }

    /**
     * Applies one typeface to every text view on the screen, headers and hidden views included; a
     * newly added text view needs its own line here to follow the font setting.
     */
    private void setFont() {
        // Reads the same SELECTED_FONT index as the font subtitle, defaulting to 0; relies on
        // sharedPreferences having been assigned in initializeControls.
        Typeface typeface = FontUtils.getTypeface(sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0));

        textAppearance.setTypeface(typeface);
        textFont.setTypeface(typeface);
        txtFontSubtitle.setTypeface(typeface);
        textTheme.setTypeface(typeface);
        textThemeSubtitle.setTypeface(typeface);

        textMusic.setTypeface(typeface);
        textSelectMusic.setTypeface(typeface);
        textPlayOnStart.setTypeface(typeface);
        textSongName.setTypeface(typeface);

        textPeriod.setTypeface(typeface);
        textReminder.setTypeface(typeface);

        textCycleDuration.setTypeface(typeface);
        textFertilityPregnancy.setTypeface(typeface);
        textMoods.setTypeface(typeface);
        textMoodsSubtitle.setTypeface(typeface);
        textSymptoms.setTypeface(typeface);
        textMedicines.setTypeface(typeface);
        txtPasscode.setTypeface(typeface);
        txtChangePasscode.setTypeface(typeface);
        textUnits.setTypeface(typeface);

        textShare.setTypeface(typeface);
        textLikeUsOnFb.setTypeface(typeface);
        textSendUsFeedback.setTypeface(typeface);
        textRateThisApp.setTypeface(typeface);
        textShareApp.setTypeface(typeface);

        txtVersionCode.setTypeface(typeface);
    }

    /**
     * Shared by the auto-play switch and the music toggle; each branch writes preferences through
     * the shared editor and commits synchronously.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Turning the switch off always saves should_auto_play false; turning it on needs a
            // stored music_path.
            if (buttonView == switchPlayOnStart) {

                if (!isChecked) {
                    CgUtils.showLog(TAG, "===>player switch turned off");
                    editor.putBoolean("should_auto_play", false);
                    editor.commit();
                } else if (!TextUtils.isEmpty(sharedPreferences.getString("music_path", null))) {

                    // Writes the stored path and title back unchanged, then enables auto-play and
                    // shows the title in the row.
                    editor.putString("music_path", sharedPreferences.getString("music_path", ""));
                    editor.putString("music_title", sharedPreferences.getString("music_title", ""));
                    editor.putBoolean("should_auto_play", true);
                    editor.commit();

                    CgUtils.showLog(TAG, "===>Music started");
                    textSongName.setText(sharedPreferences.getString("music_title", null));
                    textSongName.setVisibility(View.VISIBLE);
                } else {

                    // No track chosen yet: a short snackbar asks for a music file before auto-play
                    // can be enabled.
                    Snackbar.make(buttonView, getActivity().getResources().getString(R.string.select_music_file), Snackbar.LENGTH_SHORT).show();
                    // Unchecking re-enters this listener with isChecked false, which saves
                    // should_auto_play as false.
                    switchPlayOnStart.setChecked(false);
                }
            }

            // The toggle controls playback right away; should_stop records the user's last choice.
            if (buttonView == toggleMusicPlay) {

                if (!isChecked) {

                    CgUtils.stopMusic();

                    // Stopping is saved as should_stop true; starting clears it in the branch
                    // below.
                    editor.putBoolean("should_stop", true);
                } else {
                    CgUtils.playMusic(getActivity());
                    editor.putBoolean("should_stop", false);

                }

                // One commit covers either branch of the toggle.
                editor.commit();
            }
        }
    };


    /**
     * Lets the user choose an audio file through any app that handles ACTION_GET_CONTENT; the
     * result comes back to onActivityResult under SELECT_MUSIC.
     */
    public void showMusicPickerDialog() {

        Intent soundIntent = new Intent();
        // Any audio MIME subtype is accepted.
        soundIntent.setType("audio/*");
        soundIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(soundIntent, "Select Music"), SELECT_MUSIC);
    }

    // Bottom sheet for units
    void showUnitsBottomsheetDialog() {
        // A new dialog is built on each call and stored in the field.
        bottomSheetUnitsDialog = new CgBottomSheetDialog(getActivity(), R.style.BottomSheetDialog);
        // Inflated without a parent, so this local view shadows the fragment's root view field
        // within the method.
        View view = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null);

        recyclerViewUnits = (RecyclerView) view.findViewById(R.id.recyclerView);

        recyclerViewUnits.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Item change animations are turned off on the next step, so updated rows redraw in place.
        recyclerViewUnits.setHasFixedSize(true);
        ((SimpleItemAnimator) recyclerViewUnits.getItemAnimator()).setSupportsChangeAnimations(false);
        UnitsSettingsAdapter adapterUnits = new UnitsSettingsAdapter(getActivity());
        recyclerViewUnits.setAdapter(adapterUnits);

        bottomSheetUnitsDialog.setContentView(view);

        // The peek height can only be taken once the dialog is shown and the list has been laid
        // out, so it is set in the show listener.
        bottomSheetUnitsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialog).findViewById(android.support.design.R.id.design_bottom_sheet);
                // Peek height equals the list's measured height, so the sheet opens showing every
                // unit row at once; design_bottom_sheet is the support design library's sheet
                // container.
                BottomSheetBehavior.from(bottomSheet).setPeekHeight(recyclerViewUnits.getHeight());
            }
        });

        // UnitsSettingsAdapter is created with only the activity, so any unit choice is handled
        // inside the adapter.
        bottomSheetUnitsDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {


            case SELECT_MUSIC:
                CgUtils.showLog(TAG, "ResultCode: " + resultCode);
                // Cancelled or failed picks do nothing; only RESULT_OK saves a track.
                if (Activity.RESULT_OK == resultCode) {
                    // Get the Uri of the selected file
                    Uri uri = data.getData();
                    // Both title and path are resolved from the returned content Uri by CgUtils;
                    // the path is what later marks a track as selected.
                    String musicTitle = CgUtils.getTitle(getActivity(), uri);
                    String musicPath = CgUtils.getPath(getActivity(), uri);
                    CgUtils.showLog(TAG, "music " + musicPath);
                    CgUtils.showLog(TAG, "title " + musicTitle);

                    // editor is assigned only in initializeControls, which runs from onResume;
                    // this covers a result delivered before that has run.
                    if (editor == null) {
                        editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    }

                    editor.putString("music_path", musicPath);
                    editor.putString("music_title", musicTitle);
                    editor.putBoolean("should_auto_play", true);
                    editor.commit();
                    // Checking false and then true makes the switch listener run with true even
                    // when the switch was already on, so it re-saves the track and shows the new
                    // title in the row.
                    if (switchPlayOnStart != null) {
                    // The unchecked call first runs the off branch, saving should_auto_play false,
                    // which the following true call sets back to true.
                    switchPlayOnStart.setChecked(false);
                    switchPlayOnStart.setChecked(true);
                    // If the toggle was checked, this runs the listener's off branch, stopping
                    // current music and saving should_stop true, before playback restarts below.
                    toggleMusicPlay.setChecked(false);
                    }
                    // Starts playback of the new selection; onResume, which follows, runs
                    // initializeSettingsValues again and sets the toggle's visibility and checked
                    // state from the saved path and CgUtils.isMusicPlaying().
                    CgUtils.playMusic(getActivity());

                }
                break;
            default:
                // Feedback and share chooser results, and any other request code, go to the
                // default handling.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        CgUtils.showLog(TAG, "Inside onRequestPermissionResult");
        switch (requestCode) {

            case PERMISSION_REQUEST_CODE_MUSIC:
                CgUtils.showLog(TAG, "Inside switch case");

                // Opens the chooser only when the first requested permission is granted; a denial
                // or an empty result array leaves the screen as it was.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    CgUtils.showLog(TAG, "Inside if condition");
                    showMusicPickerDialog();
                }
                break;
        }
    }

    /**
     * Maps a mood-set index to its display name: 0, 1 and 2 each have a string, and any other
     * value returns an empty string.
     */
    public static String getMoodTitle(Context context, int selectedMoodSet) {
        StringBuilder stringBuilder = new StringBuilder();

        // The builder stays empty when no case matches, which is what yields the empty title.
        switch (selectedMoodSet) {
            case 0:
                stringBuilder.append(context.getResources().getString(R.string.string_little_pebble));
                break;

            case 1:
                stringBuilder.append(context.getResources().getString(R.string.string_furball));
                break;

            case 2:
                stringBuilder.append(context.getResources().getString(R.string.string_sweet_cream));
                break;

        }


        // For example, getMoodTitle(context, 2) returns the sweet cream string, while
        // getMoodTitle(context, 5) returns an empty string.
        return stringBuilder.toString();
    }
}
