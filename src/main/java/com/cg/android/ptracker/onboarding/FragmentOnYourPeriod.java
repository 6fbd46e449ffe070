/*
 * Asks a yes/no question during onboarding and stores the answer in the default SharedPreferences.
 * The stored values change which page the walkthrough shows next and how the home screen is set
 * up. The click listener branches on the shared CgUtils.fragmentNo. For the first question it
 * records whether the user is on her period and moves the shared WalkthroughActivity pager to page
 * 1. For the last question it writes the default settings, saves a PeriodEntity built from the
 * stored dates and opens HomeActivity. A one-time fade-in, gated by CgUtils.shouldAnimate, shows
 * the question text first and then the buttons.
 */
package com.cg.android.ptracker.onboarding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.calendar.CalendarUtils;
import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.home.top.PeriodEntity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;

public class FragmentOnYourPeriod extends Fragment {

    private static final String TAG = FragmentOnYourPeriod.class.getSimpleName();
    Button btnYes, btnNo, btnRestoreYes;
    int position;
    TextView txtLetsGetGoing, txtAreYouOnYourPeriod, txtRestore;
    /**
     * Created once in initializeControls and used by every click; each branch commits its own puts
     * before it moves the pager or saves data.
     */
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    LinearLayout layoutButtons, layoutRestore;
    Animation fadeInAnimation, fadeInAnimation2;
    View view;

    /**
     * Stores the pager position in the arguments so onCreate can read it back when the fragment is
     * recreated; 0 shows the period question and 2 the pregnancy question.
     */
    public static FragmentOnYourPeriod newInstance(int position) {
        FragmentOnYourPeriod fragmentFirst = new FragmentOnYourPeriod();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CgUtils.showLog(TAG, "inside onCreate");
        // Without arguments, position keeps its default of 0, so the fragment behaves as the first
        // page.
        Bundle extras = getArguments();

        if (extras != null) {
            position = extras.getInt("position");
            CgUtils.showLog(TAG, "Position Recieved from Bundle: " + position);
        }

    }

    /**
     * Branches on the shared CgUtils.fragmentNo rather than this fragment's own position, so the
     * value the host sets decides which answers are stored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_no:
                    // First question: stores the answer and resets the start and end dates to 0,
                    // then moves the pager to page 1, whose content is chosen from
                    // currentlyOnPeriod.
                    if (CgUtils.fragmentNo == 0) {
                        editor.putBoolean("currentlyOnPeriod", false);
                        editor.putLong("period_start_date", 0);
                        editor.putLong("period_end_date", 0);
                        editor.commit();
                        WalkthroughActivity.mViewPager.setCurrentItem(1);
                    }
                    // Last question: writes all defaults in one commit, with the answer going to
                    // show_fertility and isfirstlaunch set to false so the splash screen goes
                    // straight home next time; then it saves the period and opens HomeActivity.
                    if (CgUtils.fragmentNo == 2) {
                        editor.putBoolean("show_fertility", false);
                        editor.putBoolean("isfirstlaunch", false);
                        editor.putBoolean("show_default_cycle_duration", false);
                        editor.putBoolean("random_phrases_in_reminder", true);
                        editor.putInt(FontUtils.SELECTED_FONT, FontUtils.DEFAULT_FONT_POSITION);
                        editor.putBoolean("HAS_USER_RATED_APP", false);
                        editor.putInt("version_code", 0);
                        // Stored as the epoch millis of the calendar date that CalendarUtils gives
                        // for CgUtils.MAX_DAYS.
                        editor.putLong("first_launch_time", CalendarUtils.getDateForSelectedDay(CgUtils.MAX_DAYS, false).getTimeInMillis());
                        editor.commit();
                        savePeriodEntity(getActivity());
                    }
                    break;
                // Mirrors the No branch; only currentlyOnPeriod and show_fertility receive the
                // opposite value.
                case R.id.btn_yes:
                    if (CgUtils.fragmentNo == 0) {
                        editor.putBoolean("currentlyOnPeriod", true);
                        editor.putLong("period_start_date", 0);
                        editor.putLong("period_end_date", 0);
                        editor.commit();
                        WalkthroughActivity.mViewPager.setCurrentItem(1);
                    }
                    if (CgUtils.fragmentNo == 2) {
                        editor.putBoolean("show_fertility", true);
                        editor.putBoolean("isfirstlaunch", false);
                        editor.putBoolean("show_default_cycle_duration", false);
                        editor.putBoolean("random_phrases_in_reminder", true);
                        editor.putInt(FontUtils.SELECTED_FONT, FontUtils.DEFAULT_FONT_POSITION);
                        editor.putBoolean("HAS_USER_RATED_APP", false);
                        editor.putInt("version_code", 0);
                        editor.putLong("first_launch_time", CalendarUtils.getDateForSelectedDay(CgUtils.MAX_DAYS, false).getTimeInMillis());
                        editor.commit();
                        savePeriodEntity(getActivity());
                    }
                    break;
            }
        }
    };


    /**
     * Attached to fadeInAnimation, so it runs once the question text has faded in after its
     * one-second offset.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The restore button fades in only when the app has had more than one session.
            if (CgUtils.getSessionCount(getActivity()) > 1) {
                btnRestoreYes.setAnimation(fadeInAnimation2);
                btnRestoreYes.startAnimation(fadeInAnimation2);
                btnRestoreYes.setAlpha(1);
            }
            layoutButtons.setAnimation(fadeInAnimation2);
            layoutButtons.startAnimation(fadeInAnimation2);
            layoutButtons.setAlpha(1);
            // Detaches itself and clears the shared shouldAnimate flag so the entrance plays only
            // once; later views of the page keep the buttons' layout alpha and skip the wait.
            fadeInAnimation.setAnimationListener(null);
            CgUtils.shouldAnimate = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CgUtils.showLog(TAG, "inside onCreateView");

        view = inflater.inflate(R.layout.fragment_on_your_period, container, false);
        initializeControls();

        if (CgUtils.getSessionCount(getActivity()) > 1) {
            layoutRestore.setVisibility(View.GONE);
        } else {
            layoutRestore.setVisibility(View.GONE);
        }

        btnYes.setOnClickListener(clickListener);
        btnNo.setOnClickListener(clickListener);
        btnRestoreYes.setOnClickListener(clickListener);
        // Registered before any startAnimation call, so onAnimationEnd is in place when the fade
        // finishes.
        fadeInAnimation.setAnimationListener(animationListener);

        // The buttons start transparent here, and only animationListener makes them visible again.
        if (position == 0 && position == 0 && CgUtils.shouldAnimate) {
            if (CgUtils.getSessionCount(getActivity()) > 1) {
                txtRestore.setAnimation(fadeInAnimation);
                txtRestore.startAnimation(fadeInAnimation);
            }
            txtAreYouOnYourPeriod.setAnimation(fadeInAnimation);
            txtAreYouOnYourPeriod.startAnimation(fadeInAnimation);

            layoutButtons.setAlpha(0);
            btnRestoreYes.setAlpha(0);
        }

        // Reuses the same layout for the pregnancy question: hides the greeting, swaps in the
        // question text, pins it to the top with bottom padding and keeps the buttons visible.
        if (position == 2) {
            txtLetsGetGoing.setVisibility(View.INVISIBLE);
            txtAreYouOnYourPeriod.setText(getActivity().getResources().getString(R.string.string_trying_to_get_pregnant));
            txtAreYouOnYourPeriod.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            txtAreYouOnYourPeriod.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.dimen_16));
            txtAreYouOnYourPeriod.setVisibility(View.VISIBLE);
            layoutButtons.setVisibility(View.VISIBLE);
            layoutRestore.setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * Must run right after inflation in onCreateView: it reads from view and supplies the
     * preferences, editor and animations that the listeners and savePeriodEntity depend on.
     */
    public void initializeControls() {
        btnNo = (Button) view.findViewById(R.id.btn_no);
        btnYes = (Button) view.findViewById(R.id.btn_yes);
        btnRestoreYes = (Button) view.findViewById(R.id.btn_restore_yes);
        txtLetsGetGoing = (TextView) view.findViewById(R.id.txt_lets_get_going_on);
        txtAreYouOnYourPeriod = (TextView) view.findViewById(R.id.txt_are_you_on_period);
        txtRestore = (TextView) view.findViewById(R.id.txt_are_you_trying_to_restore);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = sharedPreferences.edit();
        layoutButtons = (LinearLayout) view.findViewById(R.id.layout_buttons);
        layoutRestore = (LinearLayout) view.findViewById(R.id.layout_restore);
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        // Only the first animation is delayed, by the oneSecond integer resource; fadeInAnimation2
        // starts at once when it is triggered from onAnimationEnd.
        fadeInAnimation.setStartOffset(getActivity().getResources().getInteger(R.integer.oneSecond));
        fadeInAnimation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
    }


    /**
     * Builds the period from the stored start and end dates, which are 0 when absent or reset by
     * the first question. It marks the period as not manually started, saves it and then opens
     * HomeActivity.
     */
    public void savePeriodEntity(Context context) {
        PeriodEntity periodEntity = new PeriodEntity();
        periodEntity.endDate = sharedPreferences.getLong("period_end_date", 0);
        periodEntity.startDate = sharedPreferences.getLong("period_start_date", 0);
        periodEntity.manualStart = false;
        PeriodEntity.savePeriodEntity(context, periodEntity);
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        startActivity(intent);
    }

}
