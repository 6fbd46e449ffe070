/*
 * Shows one full-screen theme image for a single day, taken from the "POSITION" argument.
 * onCreateView inflates the layout into a fresh view holder and then starts a background task that
 * looks up the theme images for the stored theme and that day. When the task finishes, the second
 * image of that list is loaded into the ImageView on the view's queue. The preferences, day number
 * and holder are fields shared with the inner task, so the task may only start after onCreate and
 * after the holder is filled. When the top sliding panel is not expanded, the image is shifted
 * down below it.
 */
package com.cg.android.ptracker.home.top;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.HomeActivity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.ThemeUtils;
import com.cg.android.ptracker.utils.imageutils.ImageUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

public class BlurImageFragment extends Fragment {

    /**
     * Kept across view recreation so that an old root can be detached from its former parent
     * before a new one is built.
     */
    public BlurImageViewHolder mBlurImageViewHolder;
    private static final String TAG = BlurImageFragment.class.getSimpleName();

    SharedPreferences sharedPreferences;

    /**
     * Stays 0 unless the arguments carry "POSITION"; it is passed to ThemeUtils.getThemeImages as
     * the day.
     */
    int dayNumber;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Precondition: the fragment must be given an arguments Bundle, because getArguments() is
        // dereferenced directly.
        if (getArguments().containsKey("POSITION")) {
            dayNumber = getArguments().getInt("POSITION");
        }

        if (mBlurImageViewHolder != null) {
            if (mBlurImageViewHolder.rootLayout != null) {
                ViewGroup parentLayout = (ViewGroup) mBlurImageViewHolder.rootLayout.getParent();
                if (parentLayout != null) {
                    parentLayout.removeView(mBlurImageViewHolder.rootLayout);
                }
            }
        }

        // The holder is replaced before inflation, so if inflation throws, the error is only
        // logged, rootLayout stays null and null is returned as the view.
        try {
            mBlurImageViewHolder = new BlurImageViewHolder();
            mBlurImageViewHolder.rootLayout = inflater.inflate(R.layout.blur_image_fragmet, container, false);
            initializeControls(mBlurImageViewHolder.rootLayout);
            // The task starts only after initializeControls, so mBlurImage is set by the time
            // onPostExecute uses it.
            new PopulateImageAsync(getContext()).execute();
        } catch (InflateException e) {
            CgUtils.showLog(TAG, e.getMessage());
        }

        CgUtils.showLog(TAG, "Day # " + dayNumber);

        return mBlurImageViewHolder.rootLayout;
    }

    public void initializeControls(View rootLayout){
        mBlurImageViewHolder.mBlurImage = (ImageView) rootLayout.findViewById(R.id.image_blur);
    }

    class PopulateImageAsync extends AsyncTask<Void,Void,Void>{

        Context mContext;
        List<Integer> themeImages;

        PopulateImageAsync(Context context){
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if(mContext != null) {
                // Runs off the main thread; the theme id falls back to 3 when "selected_theme" is
                // not stored.
                themeImages = ThemeUtils.getThemeImages(mContext, sharedPreferences.getInt("selected_theme", 3), false, dayNumber);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Loading is deferred to the ImageView's queue, and the fragment may have been
            // detached by then, hence the checks inside run().
            mBlurImageViewHolder.mBlurImage.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || getFragmentManager() == null) {
                        return;
                    }
                    // Takes index 1 of the theme list, so the list needs at least two entries.
                    ImageUtils.getImageFetcher(getActivity(), getFragmentManager()).loadImage(themeImages.get(1), mBlurImageViewHolder.mBlurImage);

                    if (getActivity() != null) {
                        // Casts the host to HomeActivity, so this fragment must be hosted there.
                        if (((HomeActivity) getActivity()).mTopSlidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                            // Example: with a screen height of 1920, a panel height of 300 and a
                            // status bar of 60, the image moves down by 1560.
                            mBlurImageViewHolder.mBlurImage.setTranslationY(CgUtils.getScreenHeight(mContext) - CgUtils.getPanelHeight(getContext()) - CgUtils.getStatusBarHeight(mContext));
                        }
                    }
                }
            });
        }
    }

    /**
     * Holds the inflated root and the image view so that the async task and a later onCreateView
     * can both reach them.
     */
    public static class BlurImageViewHolder {
        public View rootLayout;
        public ImageView mBlurImage;
    }
}
