/*
 * Renders the background of one day page. onCreateView takes the page index from the arguments and
 * inflates the day layout. initializeControls then loads two theme images into the plain and blur
 * image views and sets their alpha from the bottom panel state kept in CgUtils. The theme choice
 * is read from default shared preferences obtained in onCreate, so onCreate must run first.
 */
package com.cg.android.ptracker.home.center;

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
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.ThemeUtils;
import com.cg.android.ptracker.utils.imageutils.ImageUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

public class DayFragment extends Fragment {
    private static final String TAG = DayFragment.class.getSimpleName();
    /**
     * Page index from the POSITION argument; it stays 0 when the key is absent, and it selects
     * which theme images load.
     */
    int dayNumber;
    public DayViewHolder dayViewHolder;
    SharedPreferences sharedPreferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle; only the POSITION key is optional.
        if (getArguments().containsKey("POSITION")) {
            dayNumber = getArguments().getInt("POSITION");
        }
        // Detaches the root kept from an earlier onCreateView from its parent before a new one
        // replaces it, since a view can have only one parent.
        if (dayViewHolder != null && dayViewHolder.rootLayout != null) {
            ViewGroup parent = ((ViewGroup) dayViewHolder.rootLayout.getParent());
            if (parent != null) {
                parent.removeView(dayViewHolder.rootLayout);
            }
        }
        try {
            dayViewHolder = new DayViewHolder();
            dayViewHolder.rootLayout = inflater.inflate(R.layout.day_layout_center, container, false);
        } catch (InflateException e) {
            CgUtils.showLog(TAG, e.getMessage());
        }

        CgUtils.showLog(TAG, "Day # " + dayNumber);
        initializeControls(dayViewHolder.rootLayout);

        return dayViewHolder.rootLayout;
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    public void initializeControls(View view) {
        dayViewHolder.imgBackground = (ImageView) view.findViewById(R.id.imgBackground);
        dayViewHolder.imgBackgroundBlur = (ImageView) view.findViewById(R.id.imgBackgroundBlur);
        dayViewHolder.gradientBackground = view.findViewById(R.id.gradientBg);
        // The theme falls back to index 3 when none is saved. Index 0 of the result goes to
        // imgBackground and index 1 to imgBackgroundBlur, so the list must hold at least two
        // entries.
        List<Integer> themeImages = ThemeUtils.getThemeImages(getContext(), sharedPreferences.getInt("selected_theme", 3), false, dayNumber);
        ImageUtils.getImageFetcher(getContext(), getFragmentManager()).loadImage(themeImages.get(0), dayViewHolder.imgBackground);
        ImageUtils.getImageFetcher(getContext(), getFragmentManager()).loadImage(themeImages.get(1), dayViewHolder.imgBackgroundBlur);
        // When the panel is EXPANDED, the plain image and the gradient are hidden at alpha 0 and
        // the blur shows fully. In any other state, the plain image and the gradient are opaque
        // and the blur shows at 0.25.
        dayViewHolder.imgBackground.setAlpha(CgUtils.mBottomPanelState == SlidingUpPanelLayout.PanelState.EXPANDED ? 0f : 1f);
        dayViewHolder.imgBackgroundBlur.setAlpha(CgUtils.mBottomPanelState == SlidingUpPanelLayout.PanelState.EXPANDED ? 1f : 0.25f);
        dayViewHolder.gradientBackground.setAlpha(CgUtils.mBottomPanelState == SlidingUpPanelLayout.PanelState.EXPANDED ? 0f : 1f);

    }

    public int getPosition() {
        return dayNumber;
    }

    public static class DayViewHolder {
        public View rootLayout;
        public ImageView imgBackground;
        public ImageView imgBackgroundBlur;
        public View gradientBackground;
    }

    /**
     * Runs the theme image lookup off the main thread and then does the image loads and alpha
     * setup in onPostExecute. It reads dayNumber and dayViewHolder from the enclosing fragment at
     * the moment it runs.
     */
    class PopulateImageAsync extends AsyncTask<Void, Void, Void> {
        Context mContext;
        List<Integer> themeImages;

        PopulateImageAsync(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            themeImages = ThemeUtils.getThemeImages(mContext, sharedPreferences.getInt("selected_theme", 3), false, dayNumber);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ImageUtils.getImageFetcher(mContext, getFragmentManager()).loadImage(themeImages.get(0), dayViewHolder.imgBackground);
            ImageUtils.getImageFetcher(mContext, getFragmentManager()).loadImage(themeImages.get(1), dayViewHolder.imgBackgroundBlur);

            dayViewHolder.imgBackground.setAlpha(CgUtils.mBottomPanelState == SlidingUpPanelLayout.PanelState.EXPANDED ? 0f : 1f);
            dayViewHolder.imgBackgroundBlur.setAlpha(CgUtils.mBottomPanelState == SlidingUpPanelLayout.PanelState.EXPANDED ? 1f : 0.25f);
            dayViewHolder.gradientBackground.setAlpha(CgUtils.mBottomPanelState == SlidingUpPanelLayout.PanelState.EXPANDED ? 0f : 1f);
        }
    }
}
