/*
 * Holds one row that combines weight and temperature entry. The factory inflates the combined
 * layout without attaching it to the parent. The constructor caches an editable value, a unit text
 * and a label for each measure. The three temperature ids match those of the separate temperature
 * row, so the same lookups serve both layouts.
 */
package com.cg.android.ptracker.home.bottom.dataentry.viewholders;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.utils.uiutils.CgEditText;

public class TemperatureWeightCombineViewHolder extends AbstractDataEntryItemViewHolder {
    final static String TAG = TemperatureWeightCombineViewHolder.class.getSimpleName();
    public CgEditText weightValue;
    public TextView weightUnit;
    public CgEditText tempValue;
    public TextView tempUnit;
    public TextView tempUnitLabel;
    public TextView weightUnitLabel;

    public static TemperatureWeightCombineViewHolder getInstance(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.data_entry_item_temp_weight_combine, parent, false);
        return new TemperatureWeightCombineViewHolder(view);
    }

    /**
     * Ids are resolved within this row's own view, so several rows keep their own widgets; an id
     * missing from the combined layout leaves that field null.
     */
    public TemperatureWeightCombineViewHolder(View itemView) {
        super(itemView);
        weightValue = (CgEditText) itemView.findViewById(R.id.weight_edit_text);
        weightUnit = (TextView) itemView.findViewById(R.id.weight_unit);

        tempValue = (CgEditText) itemView.findViewById(R.id.temperature_edit_text);
        tempUnit = (TextView) itemView.findViewById(R.id.temperature_unit);
        tempUnitLabel = (TextView) itemView.findViewById(R.id.temp_label_txt);
        weightUnitLabel = (TextView) itemView.findViewById(R.id.weight_label_txt);
    }

    /**
     * Sets one typeface on all six cached views; each call touches a separate view, so their order
     * does not matter.
     */
    @Override
    public void setFont(Typeface typeface) {
        weightUnitLabel.setTypeface(typeface);
        weightUnit.setTypeface(typeface);
        weightValue.setTypeface(typeface);
        tempUnit.setTypeface(typeface);
        tempUnitLabel.setTypeface(typeface);
        tempValue.setTypeface(typeface);
    }
}
