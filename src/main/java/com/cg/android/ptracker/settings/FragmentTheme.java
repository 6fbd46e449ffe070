/*
 * Shows a list of themes with rounded thumbnails and checks the row whose index equals the
 * "selected_theme" preference, which defaults to 3. Tapping another row first resets the rated
 * flag if the app's version code has grown. It then shows a rate-us dialog when the
 * "show_rate_us_dialog" remote-config flag is on and the user has not rated, saves the new index
 * and redraws the list. When no dialog is shown it goes back at once. On resume it may post a
 * one-time thank-you dialog, controlled by the static ThemeUtils.shouldShowThankYouDialog.
 */
package com.cg.android.ptracker.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.IntentUtils;
import com.cg.android.ptracker.utils.ThemeUtils;
import com.cg.android.ptracker.utils.uiutils.DataEntryLayoutManager;
import com.cg.android.ptracker.utils.viewholderutils.AbstractListItemAvatarTextCheckHolder;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;

public class FragmentTheme extends Fragment {

    View view;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Loaded in initializeControls and applied to every row title in the view-holder constructor,
     * so it must be set before the adapter creates holders.
     */
    Typeface typeface;
    int themeColor;
    ThemeAdapter themeAdapter;

    FirebaseRemoteConfig firebaseRemoteConfig;

    RecyclerView themeRecyclerView;

    private static final String TAG = FragmentTheme.class.getSimpleName();


    public static FragmentTheme newInstance() {
        FragmentTheme fragmentTheme = new FragmentTheme();
        return fragmentTheme;
    }

    public FragmentTheme() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_theme, container, false);
        // Must run first, because it creates themeRecyclerView and themeAdapter, which are used
        // below.
        initializeControls();

        themeRecyclerView.setLayoutManager(new DataEntryLayoutManager(getActivity()));


        themeRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        themeRecyclerView.setAdapter(themeAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        SettingsActivity.mToolbar.setTitle(getActivity().getResources().getString(R.string.string_theme));
        CgUtils.setToolBarThemeColorFont(getActivity(), SettingsActivity.mToolbar);

        // Only clears the flag; this fragment takes no other action on it.
        if (ThemeUtils.shouldClickOnThemes) {
            ThemeUtils.shouldClickOnThemes = false;
        }

        if (ThemeUtils.shouldShowThankYouDialog) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
                    ThemeUtils.getCurrentDialogTheme(getActivity())));
            builder.setTitle("Thanks!");
            builder.setMessage("Thanks for rating us! Please enjoy the different themes!");
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            // Waits for the long animation time before showing the dialog. The flag is cleared
            // inside the runnable, so each time it is set, the dialog is shown once.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ThemeUtils.shouldShowThankYouDialog = false;
                    builder.show();

                }
            }, getResources().getInteger(android.R.integer.config_longAnimTime));
        }
    }

    public void initializeControls() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = sharedPreferences.edit();
        // Font index 0 is used when no font has been chosen.
        typeface = FontUtils.getTypeface(sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0));
        themeRecyclerView = (RecyclerView) view.findViewById(R.id.rv_themes);
        themeAdapter = new ThemeAdapter(getActivity(), ThemeUtils.getThemeList(getActivity()));
        themeColor = ThemeUtils.getLabelFontColorByTheme(getActivity(),
                sharedPreferences.getInt("selected_theme", 3));
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    }

    public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.RecyclerViewHolder> implements View.OnClickListener {

        List<String> themeList;
        Context context;
        Resources resources;

        public ThemeAdapter(Context context, List<String> themeList) {
            this.context = context;
            this.themeList = themeList;
            resources = context.getResources();
            // Stable ids come from getItemId, which hashes the theme name.
            setHasStableIds(true);
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_avatar_text_check, parent, false);
            RecyclerViewHolder recyclerViewHolder = new RecyclerViewHolder(view);
            return recyclerViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            // The click listener in the holder reads this tag back as the row position, so it must
            // be refreshed on every bind.
            holder.itemView.setTag(position);
            holder.textTitle.setText(themeList.get(position));

            // create a new instance of RoundedBitmapDrawable
            RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(resources,
                    BitmapFactory.decodeResource(resources, ThemeUtils.getThemeThumbs(position)));
            // set corner radius
            roundDrawable.setCornerRadius(resources.getDimension(R.dimen.dimen_4));
            // finally add to the holder
            holder.avatar.setImageDrawable(roundDrawable);

            int selectedThemeIndex = sharedPreferences.getInt("selected_theme", 3);
            // The else branch resets recycled holders that may still show the check and colour
            // from a previously selected row.
            if (position == selectedThemeIndex) {
                CgUtils.setTextValueColor(context, holder.textTitle);
                holder.checkBox.setChecked(true);
            } else {
                holder.setDefaultState();
            }
        }

        @Override
        public int getItemCount() {
            return themeList.size();
        }

        /**
         * Does nothing; row clicks are handled by the listener each RecyclerViewHolder sets on its
         * item view.
         */
        @Override
        public void onClick(View v) {

        }

        @Override
        public long getItemId(int position) {
            // Two themes with the same name would get the same id.
            return themeList.get(position).hashCode();
        }

        public class RecyclerViewHolder extends AbstractListItemAvatarTextCheckHolder {
            public RecyclerViewHolder(View itemView) {
                super(itemView);

                textTitle.setTypeface(typeface);
                // Making the checkbox neither clickable nor focusable lets taps fall through to
                // the row's own listener.
                checkBox.setClickable(false);
                checkBox.setFocusable(false);
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The tag is an Integer set in onBindViewHolder, so it unboxes to the
                        // bound position.
                        int position = (int) v.getTag();

                        // Tapping the theme that is already selected does nothing.
                        if (sharedPreferences.getInt("selected_theme", 3) != position) {

                            // A stored value of 0, the default on first use, is lower than any
                            // positive version code. The first tap after install or after an
                            // update therefore stores the new code and clears HAS_USER_RATED_APP,
                            // so the prompt can appear again.
                            if (CgUtils.getVersionCode(context) > sharedPreferences.getInt("version_code", 0)) {
                                CgUtils.showLog(TAG, "Version code changed");
                                editor.putInt("version_code", CgUtils.getVersionCode(context));
                                editor.putBoolean("HAS_USER_RATED_APP", false);
                                editor.commit();
                            }

                            if (firebaseRemoteConfig.getBoolean("show_rate_us_dialog") &&
                                    !sharedPreferences.getBoolean("HAS_USER_RATED_APP", false)) {

                                final AlertDialog.Builder builder = new AlertDialog.Builder(
                                        new ContextThemeWrapper(context,
                                                ThemeUtils.getCurrentDialogTheme(context)));
                                builder.setTitle(R.string.string_unlock_themes);
                                builder.setMessage(R.string.string_rate_us_message);
                                builder.setCancelable(false);

                                // The rated flag is committed before the store intent is launched
                                // with request code 101; the result goes to the host activity.
                                builder.setPositiveButton("Rate on Play Store!", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        CgUtils.showLog(TAG, "Rate us Clicked");
                                        editor.putBoolean("HAS_USER_RATED_APP", true);
                                        editor.commit();
                                        Intent intent = IntentUtils.getIntentForRateUsOnTheAppStore();
                                        getActivity().startActivityForResult(intent, 101);
                                        dialogInterface.dismiss();
                                    }
                                });

                                // show() does not block, so the new theme is already saved below
                                // even if the user cancels here.
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        getActivity().onBackPressed();
                                    }
                                });

                                builder.show();
                            }

                            // Saved and redrawn straight away, whether or not the dialog above was
                            // shown.
                            editor.putInt("selected_theme", position);
                            editor.commit();
                            ThemeAdapter.this.notifyDataSetChanged();

                            // This condition is the exact opposite of the one that shows the
                            // dialog. Each tap on a new theme therefore either opens the dialog or
                            // goes back, never both.
                            if (sharedPreferences.getBoolean("HAS_USER_RATED_APP", false) ||
                                    !firebaseRemoteConfig.getBoolean("show_rate_us_dialog")) {
                                getActivity().onBackPressed();
                            }
                        }
                    }
                };
                itemView.setOnClickListener(onClickListener);
            }

            /**
             * White text and an unchecked box mark a row that is not selected.
             */
            public void setDefaultState() {
                textTitle.setTextColor(resources.getColor(R.color.white));
                checkBox.setChecked(false);
            }
        }
    }
}
