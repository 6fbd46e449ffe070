/*
 * Shows one row per repeat option and reports the clicked option to an ItemListener. The row count
 * equals the number of REMINDER_REPEAT_TYPE values, and positions 0 to 3 get localized labels.
 * Each holder records its label text and position when bound, and its click passes both to the
 * listener.
 */
package com.cg.android.ptracker.settings.meds;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.ReminderUtils;

public class ReminderTypeAdapter extends RecyclerView.Adapter<ReminderTypeAdapter.ViewHolder>
{
    Context context;
    SharedPreferences sharedPreferences;
    Typeface typeface;
    ItemListener itemListener;

    public ReminderTypeAdapter(Context context, ItemListener itemListener)
    {
        this.context=context;
        this.itemListener = itemListener;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        typeface=   FontUtils.getTypeface(sharedPreferences.getInt(FontUtils.SELECTED_FONT,0));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.intimate_state_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // positions: no repeat, daily, weekly, monthly
        switch (position)
        {
            case 0:
                holder.txtReminderType.setTag(position);
                holder.txtReminderType.setText(context.getResources().getString(R.string.string_no_repeat));
                break;
            case 1:
                holder.txtReminderType.setTag(position);
                holder.txtReminderType.setText(context.getResources().getString(R.string.string_daily));
                break;
            case 2:
                holder.txtReminderType.setTag(position);
                holder.txtReminderType.setText(context.getResources().getString(R.string.string_weekly));
                break;
            case 3:
                holder.txtReminderType.setTag(position);
                holder.txtReminderType.setText(context.getResources().getString(R.string.string_monthly));
                break;
            // Positions above 3 show the literal "No Repeat" and get no position tag.
            default:
                holder.txtReminderType.setText("No Repeat");
        }
        // The listener receives the displayed text. For example, position 2 is bound to the
        // string_weekly text, and clicking it sends that text with pos 2.
        holder.selectedRepeatType = holder.txtReminderType.getText().toString();
        holder.position = position;
        holder.setFont(typeface);
    }

    @Override
    public int getItemCount()
    {
        // Follows the enum size, while onBindViewHolder has labels only for positions 0 to 3.
        return ReminderUtils.REMINDER_REPEAT_TYPE.values().length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView txtReminderType;
        String selectedRepeatType;
        int position;
        public void setFont(Typeface typeface)
        {
            txtReminderType.setTypeface(typeface);
        }
        public ViewHolder(View itemView)
        {
            super(itemView);
            itemView.setOnClickListener(this);
            txtReminderType = (TextView) itemView.findViewById(R.id.txt_intimate_state_name);
        }

        @Override
        public void onClick(View v)
        {
            // With a null listener, clicks are ignored.
            if (itemListener != null)
            {
                itemListener.onItemClick(selectedRepeatType,position);
            }
        }
    }

    public interface ItemListener {
        /**
         * repeatType is the row's label text and pos its adapter position at bind time.
         */
        void onItemClick(String repeatType,int pos);
    }
}
