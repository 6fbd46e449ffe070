/*
 * Binds general symptoms to rows that show a name, themed or grey text and an icon toggle, and
 * opens FragmentEditSymptom for a tapped row. The list is a static field shared by every instance:
 * setSymptomMasterList replaces it for all instances but refreshes only the one it is called on.
 * Font and theme are read from the default preferences once, in the constructor, so a changed
 * setting shows only in a new instance.
 */
package com.cg.android.ptracker.settings.symptoms;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.bottom.dataentry.DataEntrySettings;
import com.cg.android.ptracker.home.bottom.dataentry.symptoms.SymptomMasterEntity;
import com.cg.android.ptracker.settings.SettingsActivity;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class GeneralSymptomsAdapter extends RecyclerView.Adapter<SymptomSettingsViewHolder>
        implements View.OnClickListener {
    Activity activity;
    /**
     * Static and shared by all instances; it starts empty, so getItemCount returns 0 until a list
     * is set.
     */
    public static List<SymptomMasterEntity> generalSymptomsList = new ArrayList<>();
    Typeface typeface;
    SharedPreferences sharedPreferences;
    private static final String TAG = GeneralSymptomsAdapter.class.getSimpleName();
    /**
     * Theme 3 is the default when none is saved, the same default FragmentEditSymptom uses.
     */
    int selectedTheme = 0;

    public GeneralSymptomsAdapter(Activity activity) {
        this.activity = activity;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        typeface = FontUtils.getTypeface(sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0));
        selectedTheme = sharedPreferences.getInt("selected_theme", 3);
    }

    @Override
    public SymptomSettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return SymptomSettingsViewHolder.newInstance(parent);
    }

    @Override
    public void onBindViewHolder(SymptomSettingsViewHolder holder, int position) {
        // The adapter handles the click itself; the symptom id stored under the
        // toggle_symptom_image key is how onClick learns which row was tapped.
        holder.itemView.setOnClickListener(this);
        holder.itemView.setTag(R.id.toggle_symptom_image, generalSymptomsList.get(position).id);
        holder.textTitle.setText(generalSymptomsList.get(position).custom_name);
        holder.setFont(typeface);
        // Same enabled-or-grey rule as FragmentEditSymptom, so a row and its edit screen look
        // alike.
        if (generalSymptomsList.get(position).isEnabled) {
            holder.toggleButton.setChecked(true);
            holder.textTitle.setTextColor(ThemeUtils.getLabelFontColorByTheme(activity, selectedTheme));
        } else {
            holder.toggleButton.setChecked(false);
            holder.textTitle.setTextColor(activity.getResources().getColor(R.color.caldroid_gray));
        }
        // Each bind builds a fresh layer drawable and swaps its toggle_selector layer for the
        // drawable named by the entity's background, the same construction FragmentEditSymptom
        // uses.
        LayerDrawable layerDrawable = (LayerDrawable) ContextCompat.getDrawable(activity,
                R.drawable.layer_drawable_toggle_button);
        layerDrawable.setDrawableByLayerId(R.id.toggle_selector,
                activity.getDrawable(activity.getResources().getIdentifier
                        (generalSymptomsList.get(position).background,
                                "drawable", activity.getPackageName())));
        holder.toggleButton.setBackground(layerDrawable);
    }

    @Override
    public int getItemCount() {
        return generalSymptomsList.size();
    }

    @Override
    public void onClick(View v) {
        FragmentEditSymptom fragmentEditSymptom = new FragmentEditSymptom();
        Bundle bundle = new Bundle();
        // Reads back the id tagged in onBindViewHolder and passes it under the key
        // FragmentEditSymptom reads.
        bundle.putInt("clicked_symptom_id", (int) v.getTag(R.id.toggle_symptom_image));
        fragmentEditSymptom.setArguments(bundle);
        // On any other host activity the click does nothing.
        if (activity instanceof SettingsActivity) {
            ((SettingsActivity) activity).switchFragment(fragmentEditSymptom);
        } else if (activity instanceof DataEntrySettings) {
            ((DataEntrySettings) activity).switchFragment(fragmentEditSymptom, true);
        }
    }

    public void setSymptomMasterList(List<SymptomMasterEntity> symptomMasterList) {
        CgUtils.showLog(TAG, "inside setSymptomMasterList");
        // Replaces the shared static list, not a per-instance one.
        this.generalSymptomsList = symptomMasterList;
        CgUtils.showLog(TAG, "Size of general Symptom list: " + generalSymptomsList.size());
        notifyDataSetChanged();
    }
}
