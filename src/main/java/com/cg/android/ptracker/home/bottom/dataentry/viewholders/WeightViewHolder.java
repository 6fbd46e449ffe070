/*
 * Holds the weight entry row. The factory inflates its own layout without attaching it to the
 * RecyclerView parent, and the constructor caches the editable value, the unit text and the label.
 */
package com.cg.android.ptracker.home.bottom.dataentry.viewholders;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.utils.uiutils.CgEditText;

public class WeightViewHolder extends AbstractDataEntryItemViewHolder {
    final static String TAG = WeightViewHolder.class.getSimpleName();
    public CgEditText weightValue;
    public TextView weightUnit;
    public TextView weightUnitLabel;

    public static WeightViewHolder getInstance(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.data_entry_item_weight, parent, false);
        return new WeightViewHolder(view);
    }

    /**
     * The value and unit ids differ from the weight ids in the combined temperature and weight
     * row, so the two layouts cannot share these lookups.
     */
    public WeightViewHolder(View itemView) {
        super(itemView);
        weightValue = (CgEditText) itemView.findViewById(R.id.weight_edit_value);
        weightUnit = (TextView) itemView.findViewById(R.id.weight_text_unit);
        weightUnitLabel = (TextView) itemView.findViewById(R.id.weight_label_txt);
    }

    @Override
    public void setFont(Typeface typeface) {
        weightValue.setTypeface(typeface);
        weightUnit.setTypeface(typeface);
        weightUnitLabel.setTypeface(typeface);
    }
}
