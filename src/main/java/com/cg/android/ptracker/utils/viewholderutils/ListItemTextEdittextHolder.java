/*
 * View holder for a row that pairs a text label with an editable CgEditText. getInstance inflates
 * the list_item_text_edittext layout with the parent's context but does not attach it, since
 * RecyclerView attaches holder views itself. The constructor then keeps both child views by id for
 * binding.
 */
package com.cg.android.ptracker.utils.viewholderutils;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.utils.uiutils.CgEditText;

public class ListItemTextEdittextHolder extends RecyclerView.ViewHolder {

    public TextView textView;
    public CgEditText editText ;

    public static ListItemTextEdittextHolder getInstance(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.list_item_text_edittext, parent, false);
        return new ListItemTextEdittextHolder(view) ;
    }

    public ListItemTextEdittextHolder(View itemView) {
        super(itemView);
        textView = (TextView) itemView.findViewById(R.id.list_item_text_left);
        editText = (CgEditText) itemView.findViewById(R.id.list_item_edittext_right);
    }
}
