/*
 * Supplies the two rows of the intimate-state bottom sheet, protected and unprotected, drawn in
 * the font index stored in the default shared preferences. Each row's container is tagged with
 * position+1. The values 1 and 2 therefore match the ordinals of INTIMATE_STATE.PROTECTED and
 * UNPROTECTED, and 0 is left for NONE. Tapping a row closes the owning dialog if it is showing,
 * then passes that tag to the listener.
 */
package com.cg.android.ptracker.home.bottom.dataentry.intimate;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.uiutils.CgBottomSheetDialog;
import com.cg.android.ptracker.utils.uiutils.OnBottomSheetItemSelectedListener;

public class IntimateStateAdapter extends RecyclerView.Adapter<IntimateStateAdapter.ViewHolder> implements View.OnClickListener{
    Context context;
    SharedPreferences sharedPreferences;
    Typeface typeface;
    CgBottomSheetDialog cgBottomSheetDialog;
    OnBottomSheetItemSelectedListener mListener;


    public IntimateStateAdapter(Context context,CgBottomSheetDialog bottomSheetDialog,OnBottomSheetItemSelectedListener listener){
        this.context=context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The font is read once here, so a later preference change does not affect this adapter.
        // When nothing is stored, font index 0 is used.
        typeface = FontUtils.getTypeface(sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0));
        this.mListener = listener;
        this.cgBottomSheetDialog = bottomSheetDialog;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(
                R.layout.intimate_state_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Position 0 is protected and position 1 is unprotected. getItemCount fixes the list at
        // these two.
        if(position==0)
            holder.txtIntimateState.setText(context.getResources().getString(R.string.string_protected));
        else
            holder.txtIntimateState.setText(context.getResources().getString(R.string.string_unprotected));

        // The click handler reads the container's tag, because only that container is registered
        // for clicks.
        holder.layoutIntimateState.setTag(position+1);
        holder.txtIntimateState.setTag(position+1);

        holder.setFont(typeface);
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    /**
     * Dismissing happens before the callback. Each step is skipped on its own when the dialog or
     * the listener is null.
     */
    @Override
    public void onClick(View v) {
        if (cgBottomSheetDialog != null && cgBottomSheetDialog.isShowing()) {
            cgBottomSheetDialog.dismiss();
        }
        if (mListener != null) {
            mListener.onBottomSheetItemSelected((Integer) v.getTag());
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtIntimateState;
        LinearLayout layoutIntimateState;

        public ViewHolder(View itemView) {
            super(itemView);
            txtIntimateState=(TextView)itemView.findViewById(R.id.txt_intimate_state_name);
            layoutIntimateState = (LinearLayout)itemView.findViewById(R.id.intimate_state_item);
            layoutIntimateState.setOnClickListener(IntimateStateAdapter.this);
        }
        public void setFont(Typeface font) {
            txtIntimateState.setTypeface(typeface);
        }
    }
}
