/*
 * Binds each CameraItem of the photo sheet to an inflated row showing its icon and title, using
 * the given typeface when one is supplied, and on a tap hands that row's item to the listener.
 */
package com.cg.android.ptracker.home.bottom.dataentry.thoughts;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cg.android.ptracker.R;

import java.util.List;

/**
 * Rows of the photo sheet (take a photo / choose from the library); a tap hands the row's item to
 * the listener.
 */
public class CameraItemAdapter extends RecyclerView.Adapter<CameraItemAdapter.ViewHolder> {

    public interface ItemListener {
        void onItemClick(CameraItem item);
    }

    /**
     * The caller's list is kept as passed, so the row count and contents follow it.
     */
    private final List<CameraItem> items;
    private final Typeface typeface;
    private final ItemListener listener;

    public CameraItemAdapter(List<CameraItem> items, Typeface typeface, ItemListener listener) {
        this.items = items;
        this.typeface = typeface;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_sheet_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CameraItem item = items.get(position);
        holder.imageView.setImageResource(item.getDrawableResource());
        holder.textView.setText(item.getTitle());
        // With a null typeface the row keeps the font from its layout.
        if (typeface != null) {
            holder.textView.setTypeface(typeface);
        }
        // The click listener is set again on every bind, so a recycled row reports the item it now
        // shows, not the one it first held.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps do nothing.
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per holder, so binding does not search the row's views
            // again.
            imageView = (ImageView) itemView.findViewById(R.id.bottom_sheet_item_image);
            textView = (TextView) itemView.findViewById(R.id.bottom_sheet_item_text);
        }
    }
}
