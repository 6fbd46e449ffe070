/*
 * Row view holder for the symptom settings list; it reuses the shared toggle-and-check row layout
 * but makes the row display-only, with a title font that can be changed.
 */
package com.cg.android.ptracker.settings.symptoms;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.cg.android.ptracker.utils.viewholderutils.ListItemToggleTextCheckHolder;

public class SymptomSettingsViewHolder extends ListItemToggleTextCheckHolder {

    public static SymptomSettingsViewHolder newInstance(ViewGroup parent) {
        SymptomSettingsViewHolder holder = new SymptomSettingsViewHolder(ListItemToggleTextCheckHolder.
                inflateLayout(parent));
        return holder;
    }

    public SymptomSettingsViewHolder(View itemView) {
        super(itemView);
        // INVISIBLE rather than GONE keeps the checkbox's space, so the row layout does not shift.
        checkBox.setVisibility(View.INVISIBLE);
        toggleButton.setEnabled(false);
    }

    public void setFont(Typeface typeface) {
        textTitle.setTypeface(typeface);
    }
}
