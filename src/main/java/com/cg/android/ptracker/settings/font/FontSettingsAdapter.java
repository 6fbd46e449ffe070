/*
 * Lists font names in a settings screen, marking the one whose index is stored in the default
 * shared preferences and drawing each name in its own font. Tapping a row saves that row's index,
 * updates the shared typeface in FontUtils and rebinds every row so the check mark moves to the
 * new choice.
 */
package com.cg.android.ptracker.settings.font;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;
import com.cg.android.ptracker.utils.viewholderutils.AbstractListItemAvatarTextCheckHolder;

public class FontSettingsAdapter extends RecyclerView.Adapter<FontSettingsAdapter.ViewHolder> implements View.OnClickListener {

    private static final String TAG = FontSettingsAdapter.class.getSimpleName();
    String[] fontNames;
    Context context;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    Resources resources;

    public FontSettingsAdapter(Context context, String[] fontNames) {
        this.context = context;
        this.fontNames = fontNames;
        CgUtils.showLog(TAG, "this fontnames size: " + this.fontNames.length);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        resources = context.getResources();
        // Stable ids come from getItemId, which hashes the font name, so a row's id follows its
        // name rather than its position.
        setHasStableIds(true);
    }

    public class ViewHolder extends AbstractListItemAvatarTextCheckHolder {

        public ViewHolder(View itemView) {
            super(itemView);
            avatar.setVisibility(View.GONE);
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
            // Every row shares this adapter as its click listener; onClick finds the row from the
            // position tag set in onBindViewHolder.
            itemView.setOnClickListener(FontSettingsAdapter.this);
        }

        /**
         * Resets a recycled row that may still carry the selected style and check mark from an
         * earlier binding.
         */
        public void setDefaultState() {
            textTitle.setTextColor(resources.getColor(R.color.white));
            checkBox.setChecked(false);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_avatar_text_check, parent, false));
    }


    @Override
    public void onBindViewHolder(FontSettingsAdapter.ViewHolder holder, int position) {
        holder.itemView.setTag(position);
        holder.textTitle.setText(fontNames[position]);
        // With no stored choice the default 0 marks the first font as selected.
        if (sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0) == position) {
            TextViewCompat.setTextAppearance(holder.textTitle, R.style.PeriodTextSelected);
            holder.checkBox.setChecked(true);

        } else {
            holder.setDefaultState();
        }
        // Applied after the text appearance so the row keeps its own font whatever the selected
        // style sets.
        holder.textTitle.setTypeface(FontUtils.getTypeface(position));
    }

    @Override
    public int getItemCount() {
        return fontNames.length;
    }

    @Override
    public void onClick(View v) {

        CgUtils.showLog(TAG, "Font clicked.. position: " + ((int) v.getTag()));
        // The tag holds the position boxed during binding; commit writes synchronously, so the
        // choice is stored before the typeface and list are refreshed.
        editor.putInt(FontUtils.SELECTED_FONT, ((int) v.getTag()));
        editor.commit();
        FontUtils.selectedTypeFace = FontUtils.getTypeface(((int) v.getTag()));
        // Rebinds all rows so the old selection falls back to the default state and the new one
        // gets the check mark.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return fontNames[position].hashCode();
    }
}
