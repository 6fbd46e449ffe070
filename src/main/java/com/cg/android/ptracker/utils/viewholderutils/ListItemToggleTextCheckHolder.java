/*
 * View holder for a row with a toggle button, a title, a subtitle and a checkbox. Inflation is
 * kept apart from construction: inflateLayout returns the unattached list_item_toggle_text_check
 * view, and the caller passes it to the constructor, which looks up the four views.
 */
package com.cg.android.ptracker.utils.viewholderutils;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cg.android.ptracker.R;

public class ListItemToggleTextCheckHolder extends RecyclerView.ViewHolder {

    public ToggleButton toggleButton ;
    public TextView textTitle ;
    public TextView textSubTitle ;
    public CheckBox checkBox ;

    public ListItemToggleTextCheckHolder(View itemView) {
        super(itemView);

        toggleButton = (ToggleButton) itemView.findViewById(R.id.widget_toggle_button) ;
        textTitle = (TextView) itemView.findViewById(R.id.widget_text_title) ;
        // The title is held to a single line and cut with a trailing ellipsis, so a long title
        // keeps the row at a fixed height.
        textTitle.setLines(1);
        textTitle.setEllipsize(TextUtils.TruncateAt.END);

        textSubTitle = (TextView) itemView.findViewById(R.id.widget_text_subtitle) ;
        checkBox = (CheckBox) itemView.findViewById(R.id.widget_checkbox) ;
    }

    public static View inflateLayout(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext()) ;
        return layoutInflater.inflate(R.layout.list_item_toggle_text_check, parent, false);
    }
}
