/*
 * Shows a fixed set of 32 icons to choose from for a new custom symptom. Each row gets a toggle
 * whose background is a layered drawable holding the icon for its position plus one. Clicks go to
 * FragmentAddCustomSymptom, which can read the two tags set on the row. shouldDisableAll(boolean)
 * sets the checked state of every toggle and rebinds all rows.
 */
package com.cg.android.ptracker.settings.symptoms;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;

public class NewCustomSymptomsAdapter extends RecyclerView.Adapter<NewCustomSymptomsAdapter.ViewHolder>
        implements View.OnClickListener {
    Context context;
    private static final String TAG = NewCustomSymptomsAdapter.class.getSimpleName();
    /**
     * Checked state given to every toggle at bind time; starts as true.
     */
    boolean shouldDisableAll = true;
    FragmentAddCustomSymptom fragmentAddCustomSymptom;

    public NewCustomSymptomsAdapter(Context context, FragmentAddCustomSymptom fragmentAddCustomSymptom) {
        this.context = context;
        this.fragmentAddCustomSymptom = fragmentAddCustomSymptom;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate
                (R.layout.settings_add_custom_symptom_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Clicks are handled by the fragment passed to the constructor, not by this adapter.
        holder.itemView.setOnClickListener(fragmentAddCustomSymptom);
        // Icons are numbered from 1, so position 0 asks ItemUtils for icon 1 and position 31 for
        // icon 32.
        int identifier = context.getResources().getIdentifier
                (ItemUtils.getCustomSymptomsBackground(position + 1),
                        "drawable", context.getPackageName());
        LayerDrawable layerDrawable = (LayerDrawable) ContextCompat.getDrawable(context,
                R.drawable.layer_drawable_toggle_button);
        layerDrawable.setDrawableByLayerId(R.id.toggle_selector, context.getDrawable(identifier));
        holder.customSymptomImagesBtn.setBackground(layerDrawable);
        holder.customSymptomImagesBtn.setChecked(shouldDisableAll);
        // Row tags: the resolved drawable id under toggle_symptom_image and the resource name
        // under intimate_state_item, for the click handler to read.
        holder.itemView.setTag(R.id.toggle_symptom_image, identifier);
        holder.itemView.setTag(R.id.intimate_state_item, ItemUtils.getCustomSymptomsBackground(position + 1));
    }

    @Override
    public int getItemCount() {
        // Fixed count, the same 32 that shouldDisableAll rebinds.
        return 32;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ToggleButton customSymptomImagesBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            customSymptomImagesBtn = (ToggleButton) itemView.findViewById(R.id.toggle_custom_symptom);
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void shouldDisableAll(boolean shouldDisableAll) {
        this.shouldDisableAll = shouldDisableAll;
        // Rebinds all 32 rows so each toggle picks up the new checked state.
        notifyItemRangeChanged(0, 32);
    }
}
