/*
 * Base view holder for rows that show an avatar image, a title, a subtitle and a checkbox. The
 * constructor looks each view up once by id, so binding code can use the public fields directly.
 * It is abstract, so only a concrete subclass can be created.
 */
package com.cg.android.ptracker.utils.viewholderutils;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cg.android.ptracker.R;

abstract public class AbstractListItemAvatarTextCheckHolder extends RecyclerView.ViewHolder {

    public ImageView avatar ;
    public TextView textTitle ;
    public TextView textSubTitle ;
    public CheckBox checkBox ;

    public AbstractListItemAvatarTextCheckHolder(View itemView) {
        super(itemView);

        avatar = (ImageView) itemView.findViewById(R.id.widget_avatar) ;
        textTitle = (TextView) itemView.findViewById(R.id.widget_text_title) ;
        textSubTitle = (TextView) itemView.findViewById(R.id.widget_text_subtitle) ;
        checkBox = (CheckBox) itemView.findViewById(R.id.widget_checkbox) ;
    }
}
