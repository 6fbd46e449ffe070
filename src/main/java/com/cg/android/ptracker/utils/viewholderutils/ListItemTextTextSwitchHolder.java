/*
 * View holder for a row made of a label, a middle value and a switch. getInstance inflates
 * list_item_text_text_switch with the parent's context without attaching it, and the constructor
 * keeps the three views by id.
 */
package com.cg.android.ptracker.utils.viewholderutils;

import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.cg.android.ptracker.R;

public class ListItemTextTextSwitchHolder extends RecyclerView.ViewHolder {

    public TextView leftTextView;
    public TextView middleTextView ;
    public Switch rightSwitch ;

    public static ListItemTextTextSwitchHolder getInstance(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.list_item_text_text_switch, parent, false);
        return new ListItemTextTextSwitchHolder(view) ;
    }

    public ListItemTextTextSwitchHolder(View itemView) {
        super(itemView);
        leftTextView = (TextView) itemView.findViewById(R.id.list_item_text_left);
        middleTextView = (TextView) itemView.findViewById(R.id.list_item_text_middle) ;
        rightSwitch = (Switch) itemView.findViewById(R.id.list_item_switch) ;
        // The middle text is given the PeriodTextSelected style in code, so this replaces any text
        // appearance the layout sets, each time a holder is built.
        TextViewCompat.setTextAppearance(middleTextView, R.style.PeriodTextSelected);
    }
}
