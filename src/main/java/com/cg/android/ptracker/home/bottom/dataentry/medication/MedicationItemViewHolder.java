/*
 * Holds one medication row for a RecyclerView. getInstance inflates the row layout without
 * attaching it to the parent. The constructor finds the avatar, title and checkbox inside the row
 * layout and fixes their look, and callers apply the font afterwards through setFont.
 */
package com.cg.android.ptracker.home.bottom.dataentry.medication;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cg.android.ptracker.R;

public class MedicationItemViewHolder extends RecyclerView.ViewHolder {

    LinearLayout layoutMedicationRow;
    ImageView avatar;
    TextView txtMedicineName;
    CheckBox checkBoxTick;

    public static MedicationItemViewHolder getInstance(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.data_entry_item_medication_inner_item, parent, false);

        return new MedicationItemViewHolder(view);
    }

    public MedicationItemViewHolder(View itemView) {
        super(itemView);

        // The child views are looked up inside this row layout, so their ids must exist under it.
        layoutMedicationRow = (LinearLayout) itemView.findViewById(R.id.layout_medication_row);

        avatar = (ImageView) layoutMedicationRow.findViewById(R.id.widget_avatar);
        // The avatar is hidden for every row.
        avatar.setVisibility(View.GONE);

        txtMedicineName = (TextView) layoutMedicationRow.findViewById(R.id.widget_text_title);
        txtMedicineName.setSingleLine(true);
        // Long medication names stay on one line and are cut with an ellipsis at the end.
        txtMedicineName.setEllipsize(TextUtils.TruncateAt.END);

        checkBoxTick = (CheckBox) layoutMedicationRow.findViewById(R.id.widget_checkbox);
        // The checkbox does not handle taps itself, so its checked state has to be set from code.
        checkBoxTick.setClickable(false);
    }

    public void setFont(Typeface typeface) {
        txtMedicineName.setTypeface(typeface);
    }
}
