/*
 * View holder for a row with left and right text views. The item view itself is kept as container,
 * so the root of the row layout must be a LinearLayout or the cast throws.
 */
package com.cg.android.ptracker.utils.viewholderutils;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cg.android.ptracker.R;

public class ListItemTextTextHolder extends RecyclerView.ViewHolder {

    public LinearLayout container ;
    public TextView leftTextView;
    public TextView rightTextView;

    public ListItemTextTextHolder(View itemView) {
        super(itemView);
        this.container = (LinearLayout) itemView ;
        leftTextView = (TextView) itemView.findViewById(R.id.list_item_text_left);
        rightTextView = (TextView) itemView.findViewById(R.id.list_item_text_right);
    }
}
