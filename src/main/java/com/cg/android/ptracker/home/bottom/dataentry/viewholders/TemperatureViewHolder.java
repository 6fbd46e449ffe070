/*
 * Holds the temperature entry row. The factory inflates its layout without attaching it to the
 * RecyclerView parent, and the constructor caches the editable value field, the unit text and the
 * label text.
 */
package com.cg.android.ptracker.home.bottom.dataentry.viewholders;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.utils.uiutils.CgEditText;

public class TemperatureViewHolder extends AbstractDataEntryItemViewHolder {
    final static String TAG = TemperatureViewHolder.class.getSimpleName();
    public CgEditText tempValue;
    public TextView tempUnit;
    public TextView tempUnitLabel;

    public static TemperatureViewHolder getInstance(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.data_entry_item_temperature, parent, false);
        return new TemperatureViewHolder(view);
    }

    public TemperatureViewHolder(View itemView) {
        super(itemView);
        tempValue = (CgEditText) itemView.findViewById(R.id.temperature_edit_text);
        tempUnit = (TextView) itemView.findViewById(R.id.temperature_unit);
        tempUnitLabel = (TextView) itemView.findViewById(R.id.temp_label_txt);
    }


    /**
     * Gives all three cached views the same typeface so the typed value, its unit and the label
     * render alike; the fields must already be set, which the constructor does.
     */
    @Override
    public void setFont(Typeface typeface) {
        tempUnit.setTypeface(typeface);
        tempValue.setTypeface(typeface);
        tempUnitLabel.setTypeface(typeface);
    }
}
