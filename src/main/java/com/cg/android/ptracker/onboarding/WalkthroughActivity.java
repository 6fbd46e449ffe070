/*
 * Runs a three-page onboarding pager with back and next buttons and a row of three dot indicators.
 * Pages 0 and 2 come from FragmentOnYourPeriod and page 1 from FragmentSecondPage. The period
 * dates the user picks are read from static fields of FragmentLastPeriod or FragmentNotOnPeriod,
 * chosen by the "currentlyOnPeriod" preference. They are written to the default SharedPreferences
 * either when the next button is pressed or when a drag starts while pages 1 and 2 are both on
 * screen. The pager, both buttons and selectedDate are public static fields, so they are held per
 * class rather than per activity instance. initializeControls must run before updateIndicators and
 * before any listener, because it fills the views, the preferences and the fade-in animation.
 */
package com.cg.android.ptracker.onboarding;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.uiutils.NonSwipeableViewpager;
import com.google.android.gms.common.api.GoogleApiClient;

public class WalkthroughActivity extends AppCompatActivity {

    public static final String TAG = WalkthroughActivity.class.getSimpleName();

    private GoogleApiClient client;

    public static Button mNextBtn, mBackBtn;
    /**
     * Filled by index from imgIds in initializeControls, so both arrays must stay the same length,
     * which matches the three pages returned by getCount.
     */
    ImageView[] indicators = new ImageView[3];
    int[] imgIds = {R.id.intro_indicator_0, R.id.intro_indicator_1, R.id.intro_indicator_2};
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    Animation fadeInAnimation;
    /**
     * Starts at 2 and is set to 0 or 1 only by the next-button handler when the not-on-period
     * branch runs.
     */
    public static int selectedDate = 2;

    public static NonSwipeableViewpager mViewPager;

    /**
     * Limits the preference save in onPageScrolled to once per drag; it is reset to 0 when the
     * pager goes idle.
     */
    int scrollCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);
        CgUtils.hideNavBar(this);

        // Must come before updateIndicators(0), because the indicators array holds nulls until
        // initializeControls looks the views up.
        initializeControls();
        updateIndicators(0);

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setOffscreenPageLimit(0);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // During a drag, position is the left-hand page of the pair being shown, so
                // position 1 with a positive offset means pages 1 and 2 are both partly visible.
                // The counter check makes the save run only on the first such callback of a
                // gesture.
                if (position == 1 && positionOffset >0 && scrollCounter == 0) {

                    CgUtils.showLog(TAG, "positionOffset:" + positionOffset);

                    // If the flag has never been stored, the default of true picks the
                    // FragmentLastPeriod branch, which saves only a start date.
                    if (sharedPreferences.getBoolean("currentlyOnPeriod", true)) {

                        editor.putLong("period_start_date", FragmentLastPeriod.periodStartDate);
                        editor.commit();

                    } else {
                        editor.putLong("period_start_date", FragmentNotOnPeriod.periodStartDate);
                        editor.putLong("period_end_date", FragmentNotOnPeriod.periodEndDate);
                        editor.commit();
                    }
                    scrollCounter++;
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicators(position);

                // The buttons compute their target page from this shared value, so it must be
                // updated on every selection.
                CgUtils.fragmentNo = position;
                CgUtils.showLog(TAG, "Currently on : " + CgUtils.fragmentNo);

                switch (position) {
                    case 0:
                        // On the first page both buttons are hidden and swiping is turned off, so
                        // the user can leave this page only through whatever that fragment offers.
                        mViewPager.setAllowedSwipeDirection(CgUtils.SwipeDirection.none);
                        mBackBtn.setVisibility(View.INVISIBLE);
                        mNextBtn.setVisibility(View.INVISIBLE);
                        break;

                    case 1:
                        // Only fades the back button in when arriving from page 0, where it was
                        // hidden; coming back from page 2 it is already visible.
                        if(mBackBtn.getVisibility() == View.INVISIBLE)
                            mBackBtn.startAnimation(fadeInAnimation);

                        mNextBtn.startAnimation(fadeInAnimation);

                        // A stored start date of 0, which is also the default when none exists,
                        // dims the next button and makes it unclickable.
                        if(sharedPreferences.getLong("period_start_date", 0L) == 0) {
                            mNextBtn.setAlpha(0.5f);
                            mNextBtn.setClickable(false);
                        }
                        mBackBtn.setVisibility(View.VISIBLE);
                        mNextBtn.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        mBackBtn.setVisibility(View.VISIBLE);
                        // The last page hides the next button, so back is the only button left.
                        mNextBtn.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    scrollCounter = 0;
                    CgUtils.showLog(TAG, "ScrollCounter initiated to 0");
                }
            }
        });
        mNextBtn.setOnClickListener(btnClicklistener);
        mBackBtn.setOnClickListener(btnClicklistener);
    }

    /**
     * Back moves one page down from CgUtils.fragmentNo. Next moves one page up and then saves the
     * chosen dates the same way onPageScrolled does.
     */
    View.OnClickListener btnClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.intro_btn_back:
                    mViewPager.setCurrentItem(CgUtils.fragmentNo - 1);
                    // setAnimation only attaches the shared fade-in to the next button, unlike
                    // startAnimation, which is used on page selection.
                    mNextBtn.setAnimation(fadeInAnimation);
                    CgUtils.showLog(TAG, "Back button pressed. periodStartDate: " + sharedPreferences.getLong("period_start_date", 0L));
                    CgUtils.showLog(TAG, "Back button pressed. periodEndDate: " + sharedPreferences.getLong("period_end_date", 0L));

                    break;

                case R.id.intro_btn_next:
                    // The page change is requested before the dates are committed below.
                    mViewPager.setCurrentItem(CgUtils.fragmentNo + 1);
                    if (sharedPreferences.getBoolean("currentlyOnPeriod", true)) {

                        editor.putLong("period_start_date", FragmentLastPeriod.periodStartDate);

                    } else {
                        editor.putLong("period_start_date", FragmentNotOnPeriod.periodStartDate);
                        editor.putLong("period_end_date", FragmentNotOnPeriod.periodEndDate);

                        // setStartDate is tested first, so when both flags are true selectedDate
                        // becomes 0. It becomes 1 only when just setEndDate is true. When neither
                        // is true, selectedDate keeps its previous value.
                        if (FragmentNotOnPeriod.setStartDate) {
                            selectedDate = 0;
                        } else if (FragmentNotOnPeriod.setEndDate) {
                            selectedDate = 1;
                        }
                    }

                    // commit writes synchronously, so the log lines below read back the values
                    // just stored.
                    editor.commit();

                    CgUtils.showLog(TAG, "Period start date: " + sharedPreferences.getLong("period_start_date", 0L));
                    CgUtils.showLog(TAG, "Period end date: " + sharedPreferences.getLong("period_end_date", 0L));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_walkthrough, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Supplies the three pages. FragmentPagerAdapter keeps created fragments in the
     * FragmentManager, so getItem is normally called once per position.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.

            CgUtils.showLog(TAG, "Position : "+position);

            // Pages 0 and 2 share one fragment class and are told apart by the position passed in.
            // Every other position, which here means only 1, gets FragmentSecondPage.
            switch (position) {
                case 0:
                case 2:
                    return FragmentOnYourPeriod.newInstance(position);

                default:
                    return FragmentSecondPage.newInstance();
            }
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
                case 2:
                    return "SECTION 3";
            }
            // Positions outside 0 to 2 have no title and return null.
            return null;
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Fragments need a public no-argument constructor so the framework can recreate them; data
         * is passed through arguments instead.
         */
        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            // Stored in the arguments bundle so the section number survives the fragment being
            // recreated, and it is read back in onCreateView.
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_walkthrough, container, false);
            TextView textView = (TextView) rootView.findViewById(R.id.section_label);
            textView.setText(getString(R.string.section_format, getArguments().getInt(ARG_SECTION_NUMBER)));
            return rootView;
        }
    }


    public void initializeControls() {
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (NonSwipeableViewpager) findViewById(R.id.container);

        mBackBtn = (Button) findViewById(R.id.intro_btn_back);
        mNextBtn = (Button) findViewById(R.id.intro_btn_next);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // One editor is kept and reused by every save in this activity; each save ends with
        // commit.
        editor = sharedPreferences.edit();

        for (int i = 0; i < indicators.length; i++) {
            indicators[i] = (ImageView) findViewById(imgIds[i]);
        }

        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
        // Integer division gives a delay of a quarter and a length of a fifth of
        // R.integer.oneSecond; a value of 1000, for example, gives 250 and 200.
        fadeInAnimation.setStartOffset(getResources().getInteger(R.integer.oneSecond) / 4);
        fadeInAnimation.setDuration(getResources().getInteger(R.integer.oneSecond) / 5);
        // The listener turns swiping on when the fade ends, so the pager stays locked until a
        // button has faded in.
        fadeInAnimation.setAnimationListener(animationListener);
    }

    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Both buttons share this one animation object, so its end fires here whichever button
            // ran it.
            if (animation == fadeInAnimation) {
                mViewPager.setAllowedSwipeDirection(CgUtils.SwipeDirection.left);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Marks only the dot whose index equals position as selected; a position outside 0 to 2 leaves
     * all three unselected.
     */
    void updateIndicators(int position) {
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundResource(
                    i == position ? R.drawable.indicator_selected : R.drawable.indicator_unselected
            );
        }
    }
}
