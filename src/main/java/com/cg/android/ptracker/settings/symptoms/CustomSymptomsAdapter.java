/*
 * Lists custom symptoms in a RecyclerView and opens the edit screen for a tapped row. Each row
 * shows the symptom name, a toggle checked when the symptom is enabled, and its icon layered into
 * the toggle background. The adapter itself handles clicks: it reads the symptom id stored as a
 * row tag and passes it to FragmentAddCustomSymptom as "clicked_custom_symptom_id". The list is a
 * static field replaced by setSymptomMasterList, so all adapter instances show the same data.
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

public class CustomSymptomsAdapter extends RecyclerView.Adapter<SymptomSettingsViewHolder>
        implements View.OnClickListener {

    private static final String TAG = CustomSymptomsAdapter.class.getSimpleName();

    /**
     * Static and shared by every instance; setSymptomMasterList swaps in the caller's list
     * reference.
     */
    public static List<SymptomMasterEntity> customSymptomsList = new ArrayList<>();

    Activity activity;
    SharedPreferences sharedPreferences;
    Typeface typeface;

    public CustomSymptomsAdapter(Activity activity) {
        this.activity = activity;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The typeface is chosen once from the saved font index (0 when unset) and applied to
        // every bound row.
        typeface = FontUtils.getTypeface(sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0));
    }

    @Override
    public SymptomSettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return SymptomSettingsViewHolder.newInstance(parent);
    }

    @Override
    public void onBindViewHolder(SymptomSettingsViewHolder holder, final int position) {
        holder.setFont(typeface);

        // One listener, the adapter, serves all rows; the symptom id travels in a tag keyed by
        // R.id.toggle_symptom_image, which onClick reads back.
        holder.itemView.setOnClickListener(this);
        holder.itemView.setTag(R.id.toggle_symptom_image, customSymptomsList.get(position).id);
        holder.textTitle.setText(customSymptomsList.get(position).custom_name);

        // Enabled symptoms use the theme's label color (theme index defaults to 3), and disabled
        // ones are drawn gray.
        if(customSymptomsList.get(position).isEnabled) {
            holder.toggleButton.setChecked(true);
            holder.textTitle.setTextColor(ThemeUtils.getLabelFontColorByTheme(activity, sharedPreferences.getInt("selected_theme", 3)));
        } else {
            holder.toggleButton.setChecked(false);
            holder.textTitle.setTextColor(activity.getResources().getColor(R.color.caldroid_gray));
        }

        // background holds a drawable resource name, which getIdentifier resolves to an id that
        // fills the toggle_selector layer of the layered toggle drawable.
        LayerDrawable layerDrawable = (LayerDrawable) ContextCompat.getDrawable(activity,
                R.drawable.layer_drawable_toggle_button);
        layerDrawable.setDrawableByLayerId(R.id.toggle_selector,
                activity.getDrawable(activity.getResources().getIdentifier(customSymptomsList.get(position).background, "drawable", activity.getPackageName())));
        holder.toggleButton.setBackground(layerDrawable);
    }

    @Override
    public int getItemCount() {
        return customSymptomsList.size();
    }

    @Override
    public void onClick(View v) {
        FragmentAddCustomSymptom fragmentAddCustomSymptom = new FragmentAddCustomSymptom();
        Bundle args = new Bundle();
        args.putInt("clicked_custom_symptom_id", ((int) v.getTag(R.id.toggle_symptom_image)));
        fragmentAddCustomSymptom.setArguments(args);

        // The edit fragment is shown through the host activity's own switchFragment, and a host of
        // any other type ignores the click.
        if (activity instanceof SettingsActivity) {
            ((SettingsActivity) activity).switchFragment(fragmentAddCustomSymptom);
        } else if (activity instanceof DataEntrySettings) {
            ((DataEntrySettings) activity).switchFragment(fragmentAddCustomSymptom, true);
        }
    }

    public void setSymptomMasterList(List<SymptomMasterEntity> symptomMasterList) {
        CgUtils.showLog(TAG, "inside setSymptomMasterList");
        // Replaces the shared list and redraws every row.
        customSymptomsList = symptomMasterList;
        CgUtils.showLog(TAG, "Size of custom Symptom list: " + customSymptomsList.size());
        notifyDataSetChanged();
    }

}
