/*
 * Shows the three mood sets as rows, each with an avatar, a title and a check box. Tapping a row
 * saves its position under "selected_moodset" in the default SharedPreferences and rebinds every
 * row so that only the matching row is checked and recoloured. If the bottom sheet dialog is
 * showing, it is dismissed after a delay, and the position is passed to the listener. The row
 * position serves three roles: it indexes ItemUtils.MOOD_SETS.values(), it is the stored
 * preference value, and it is the view tag that onClick reads back.
 */
package com.cg.android.ptracker.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.ThemeUtils;
import com.cg.android.ptracker.utils.uiutils.CgBottomSheetDialog;
import com.cg.android.ptracker.utils.uiutils.OnBottomSheetItemSelectedListener;
import com.cg.android.ptracker.utils.viewholderutils.AbstractListItemAvatarTextCheckHolder;

/**
 * The adapter itself is the click listener for every row; each ViewHolder registers it on its
 * itemView.
 */
public class MoodsSettingsAdapter extends RecyclerView.Adapter<MoodsSettingsAdapter.ViewHolder> implements View.OnClickListener {

    private static final String TAG = MoodsSettingsAdapter.class.getSimpleName();

    Context context;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    Typeface typeface;

    CgBottomSheetDialog cgBottomSheetDialog;
    OnBottomSheetItemSelectedListener mListener;

    public MoodsSettingsAdapter(Context context, CgBottomSheetDialog cgBottomSheetDialog, OnBottomSheetItemSelectedListener listener) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        editor = sharedPreferences.edit();
        // The typeface is read from preferences only once, here, so a font change takes effect
        // only in a newly built adapter.
        typeface = FontUtils.getTypeface(sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0));
        this.cgBottomSheetDialog = cgBottomSheetDialog;
        this.mListener = listener;
        // Stable ids rely on getItemId returning a fixed id per position.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_avatar_text_check, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The base style is applied before setAdapterItem, so the theme colour set there for the
        // selected row overrides the style's colour.
        TextViewCompat.setTextAppearance(holder.textTitle, R.style.PeriodTextSelected);
        holder.textTitle.setTypeface(typeface);
        setAdapterItem(holder, position);
        // onClick casts this tag back to int to learn which row was tapped.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        // Fixed at three rows; this must not exceed MOOD_SETS.values().length, because
        // setAdapterItem indexes that array by position.
        return 3;
    }

    @Override
    public long getItemId(int position) {
        // Hash of the position's decimal string, for example position 1 gives "1".hashCode() = 49;
        // positions 0 to 2 give the distinct ids 48, 49 and 50.
        return String.valueOf(position).hashCode();
    }

    @Override
    public void onClick(View v) {
        CgUtils.showLog(TAG, "MOODSET clicked");

        // commit() writes synchronously before notifyDataSetChanged, so the rebind reads the new
        // selection.
        editor.putInt("selected_moodset", (int) v.getTag()).commit();
        notifyDataSetChanged();

        if (cgBottomSheetDialog != null && cgBottomSheetDialog.isShowing()) {
            // The dismissal waits config_mediumAnimTime milliseconds after the click; the listener
            // below is called before that delay ends.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cgBottomSheetDialog.dismiss();
                }
            }, context.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        }

        if (mListener != null)
            mListener.onBottomSheetItemSelected((int) v.getTag());
    }

    /**
     * Fills the avatar and title from the mood set at this position, then checks the row if its
     * position equals the stored selection.
     */
    void setAdapterItem(ViewHolder holder, int position) {
        ItemUtils.MOOD_SETS mood_set = ItemUtils.MOOD_SETS.values()[position];
        switch (mood_set) {
            case PEBBLE:
                holder.avatar.setImageResource(ItemUtils.getDefaultMoodsDrawableId(ItemUtils.MOOD_SETS.PEBBLE, false));
                holder.textTitle.setText(this.context.getResources().getString(R.string.string_little_pebble));
                holder.textTitle.setTag(position);
                break;
            case FURBALL:
                holder.avatar.setImageResource(ItemUtils.getDefaultMoodsDrawableId(ItemUtils.MOOD_SETS.FURBALL, false));
                holder.textTitle.setText(this.context.getResources().getString(R.string.string_furball));
                holder.textTitle.setTag(position);
                break;
            case CREAM:
                holder.avatar.setImageResource(ItemUtils.getDefaultMoodsDrawableId(ItemUtils.MOOD_SETS.CREAM, false));
                holder.textTitle.setText(this.context.getResources().getString(R.string.string_sweet_cream));
                holder.textTitle.setTag(position);
                break;
        }
        //highlight selected mood set
        int selected_moodset_theme = sharedPreferences.getInt("selected_moodset", 0);
        // With no stored selection the default 0 is used, so the row at position 0 is highlighted.
        if (selected_moodset_theme == position) {
            // A missing "selected_theme" falls back to 3 when choosing the label colour.
            holder.textTitle.setTextColor(ThemeUtils.getLabelFontColorByTheme(this.context, sharedPreferences.getInt("selected_theme", 3)));
            holder.checkBox.setChecked(true);
        } else {
            // Clears the check box so that a recycled holder does not keep the check from a
            // previously bound row.
            holder.setDefaultState();
        }

    }

    public class ViewHolder extends AbstractListItemAvatarTextCheckHolder {

        public ViewHolder(View itemView) {
            super(itemView);
            textTitle.setTypeface(typeface);
            // The check box neither takes clicks nor takes focus, so taps reach the itemView
            // listener and the check state comes only from binding.
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
            itemView.setOnClickListener(MoodsSettingsAdapter.this);
        }

        public void setDefaultState() {
            checkBox.setChecked(false);
        }
    }
}
