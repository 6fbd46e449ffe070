/*
 * Binds a list of DataSummaryEntity rows to RecyclerView items in either a grid or a compact
 * layout. Each entity's int type indexes one of two ItemUtils enums, picked by the
 * "show_fertility" preference. getItemViewType maps that enum value to a text, thought or toggle
 * layout, and onBindViewHolder sends the same value to a bind method that fills that layout. In
 * the compact layout, toggle icons are built by AsyncLoadLayerDrawable, which is tagged on the
 * button so a task from an earlier bind cannot overwrite a recycled button. Clicks on a row or its
 * button check the button and then go to the listener set through setOnClickListener.
 */
package com.cg.android.ptracker.home.bottom.dataSummary;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.home.bottom.dataentry.ItemUtils;
import com.cg.android.ptracker.utils.imageutils.AsyncTask;
import com.cg.android.ptracker.utils.imageutils.ImageUtils;

import java.util.List;

public class DataSummaryAdapter extends RecyclerView.Adapter<DataSummaryItemViewHolder> {
    static final String TAG = DataSummaryAdapter.class.getSimpleName();
    View.OnClickListener mListener;
    Activity mActivity;
    List<DataSummaryEntity> dataSummaryEntityList;
    boolean isShowGrid;
    /**
     * The preference is read once in the constructor, so changing it affects only adapters created
     * afterwards.
     */
    boolean isShowFertile;

    /**
     * These view type values come from getItemViewType and go to
     * DataSummaryItemViewHolder.getInstance to choose the layout to inflate.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_THOUGHT = 1;
    public static final int TYPE_TOGGLE = 2;

    public DataSummaryAdapter(Activity activity, List<DataSummaryEntity> dataSummaryList, boolean isGrid) {
        this.mActivity = activity;
        this.dataSummaryEntityList = dataSummaryList;
        this.isShowGrid = isGrid;
        isShowFertile = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(
                "show_fertility", false);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public DataSummaryItemViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return DataSummaryItemViewHolder.getInstance(parent, isShowGrid, viewType);
    }

    @Override
    public void onBindViewHolder(final DataSummaryItemViewHolder holder, int position) {
        DataSummaryEntity entity = dataSummaryEntityList.get(position);
        // Holders are recycled, so they are reset before binding and no views from an earlier row
        // stay visible.
        holder.setDefault();
        if (holder.summaryButton != null) {
            // Clearing the tag means an AsyncLoadLayerDrawable still running from a previous bind
            // no longer matches in onPostExecute, so it does not replace this row's background.
            holder.summaryButton.setTag(R.id.toggle_selector, null);
        }

        if (isShowFertile) {
            // entity.type is used as an ordinal of the enum. A value outside the enum's range
            // throws ArrayIndexOutOfBoundsException.
            ItemUtils.DataEntryFertileItemTypes itemType = ItemUtils.DataEntryFertileItemTypes.values()[entity.type];
            switch (itemType) {
                case LOCATION:
                    bindLocation(holder, entity);
                    break;
                case INTIMATE:
                case CERVICAL_FLUID:
                case MOODS:
                case SYMPTOMS:
                    bindToggleButton(holder, entity);
                    break;
                case MEDICATION:
                    bindMedication(holder, entity);
                    break;
                case BODY_TEMPERATURE:
                case WEIGHT:
                    bindTemperatureWeight(holder, entity);
                    break;
                case THOUGHTS:
                    bindThought(holder, entity);
                    break;
            }
        } else {
            // Without the fertility preference, temperature and weight arrive as one
            // TEMP_WEIGHT_COMBINED item rather than two.
            ItemUtils.DataEntryItemTypes itemType = ItemUtils.DataEntryItemTypes.values()[entity.type];
            switch (itemType) {
                case LOCATION:
                    bindLocation(holder, entity);
                    break;
                case INTIMATE:
                case MOODS:
                case SYMPTOMS:
                    bindToggleButton(holder, entity);
                    break;
                case MEDICATION:
                    bindMedication(holder, entity);
                    break;
                case TEMP_WEIGHT_COMBINED:
                    bindTemperatureWeight(holder, entity);
                    break;
                case THOUGHTS:
                    bindThought(holder, entity);
                    break;
            }
        }

        // The listener is read at bind time, so a listener set later takes effect only for rows
        // bound after that.
        if (mListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.summaryButton != null) {
                        holder.summaryButton.setChecked(true);
                    }
                    mListener.onClick(v);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any type not listed in the switches below keeps the toggle layout.
        int itemViewType = TYPE_TOGGLE;
        DataSummaryEntity entity = dataSummaryEntityList.get(position);
        if (isShowFertile) {
            ItemUtils.DataEntryFertileItemTypes itemType = ItemUtils.DataEntryFertileItemTypes.values()[entity.type];
            switch (itemType) {
                case LOCATION:
                case INTIMATE:
                case MOODS:
                case SYMPTOMS:
                case CERVICAL_FLUID:
                case MEDICATION:
                    itemViewType = TYPE_TOGGLE;
                    break;
                case THOUGHTS:
                    itemViewType = TYPE_THOUGHT;
                    break;
                case WEIGHT:
                case BODY_TEMPERATURE:
                    itemViewType = TYPE_TEXT;
                    break;
            }
        } else {
            ItemUtils.DataEntryItemTypes itemType = ItemUtils.DataEntryItemTypes.values()[entity.type];
            switch (itemType) {
                case LOCATION:
                case INTIMATE:
                case MOODS:
                case SYMPTOMS:
                case MEDICATION:
                    itemViewType = TYPE_TOGGLE;
                    break;
                case TEMP_WEIGHT_COMBINED:
                    itemViewType = TYPE_TEXT;
                    break;
                case THOUGHTS:
                    itemViewType = TYPE_THOUGHT;
                    break;
            }
        }
        return itemViewType;
    }

    /**
     * Grid mode shows the icon as the button's top compound drawable together with the entity
     * text. Compact mode builds a layered background off the main thread and clears the text. If
     * entity.drawable is null, no icon is set in either mode.
     */
    private void bindToggleButton(final DataSummaryItemViewHolder holder, DataSummaryEntity entity) {
        holder.summaryButton.setVisibility(View.VISIBLE);
        if (entity.drawable != null) {
            if (isShowGrid) {
                int drawableResId = mActivity.getResources().getIdentifier(entity.drawable, "drawable",
                        mActivity.getPackageName());
                holder.summaryButton.setCompoundDrawablesWithIntrinsicBounds(0, drawableResId, 0, 0);
            } else {
                AsyncLoadLayerDrawable task = new AsyncLoadLayerDrawable(mActivity, holder.summaryButton,
                        entity.drawable);
                // The tag is set before execute so that onPostExecute can check that this task is
                // still the latest one for the button.
                holder.summaryButton.setTag(R.id.toggle_selector, task);
                task.execute();
                holder.summaryButton.setText(null);
            }
        }
        if (isShowGrid) {
            holder.summaryButton.setText(entity.text);
        }
        // The button consumes its own clicks, so it needs its own handler to check itself and
        // forward the click the same way the row handler does.
        holder.summaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.summaryButton.setChecked(true);
                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
    }

    /**
     * Decodes and scales the bitmap on the calling thread each time the row is bound.
     * entity.drawable must name a drawable resource that decodes to a bitmap.
     */
    private void bindLocation(final DataSummaryItemViewHolder holder, DataSummaryEntity entity) {
        holder.summaryButton.setVisibility(View.VISIBLE);
        Resources resources = mActivity.getResources();
        int drawableResId = resources.getIdentifier(entity.drawable, "drawable",
                mActivity.getPackageName());
        Bitmap bitmap = BitmapFactory.decodeResource(resources, drawableResId);
        // The icon is forced to 100 by 100 pixels whatever its aspect ratio.
        bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        Drawable drawable = new BitmapDrawable(resources, bitmap);
        holder.summaryButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        holder.summaryButton.setText(entity.text);
        holder.summaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.summaryButton.setChecked(true);
                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
    }

    private void bindMedication(final DataSummaryItemViewHolder holder, DataSummaryEntity entity) {
        holder.summaryButton.setVisibility(View.VISIBLE);
        if (isShowGrid) {
            holder.summaryButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    mActivity.getResources().getIdentifier(entity.drawable, "drawable",
                            mActivity.getPackageName()), 0, 0);
            holder.summaryButton.setText(entity.text);
        } else {
            // In compact mode, medication shows text only. The text goes into textOn and the
            // button is set checked, so the ToggleButton displays that text. It is stretched 1.5
            // times horizontally through text scale and 1.5 times vertically through view scale.
            holder.summaryButton.setBackgroundColor(Color.TRANSPARENT);
            holder.summaryButton.setTextScaleX(1.5f);
            holder.summaryButton.setScaleY(1.5f);
            holder.summaryButton.setTextOn(entity.text);
            holder.summaryButton.setChecked(true);
        }
        holder.summaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.summaryButton.setChecked(true);
                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
    }

    /**
     * Grid mode needs entity.text to be non-null, because contains is called on it.
     */
    private void bindTemperatureWeight(final DataSummaryItemViewHolder holder, DataSummaryEntity entity) {
        holder.summaryTextLayout.setVisibility(View.VISIBLE);
        if (isShowGrid) {
            Resources resources = mActivity.getResources();
            // Text containing either weight unit string gets the weight subtitle. Any other text,
            // for example a value with no unit, is labelled as temperature.
            if (entity.text.contains(resources.getString(R.string.weight_kg))
                    || entity.text.contains(resources.getString(R.string.weight_lb))) {
                holder.summaryTextSubTitle.setVisibility(View.VISIBLE);
                holder.summaryText.setText(entity.text);
                holder.summaryTextSubTitle.setText(resources.getString(
                        R.string.string_weight));
            } else {
                holder.summaryTextSubTitle.setVisibility(View.VISIBLE);
                holder.summaryText.setText(entity.text);
                holder.summaryTextSubTitle.setText(resources.getString(
                        R.string.string_temperature));
            }
        } else {
            // Compact mode shows the value alone, with no subtitle.
            holder.summaryText.setText(entity.text);
        }
    }

    /**
     * Grid mode shows text and image independently: text alone gives only the "Note" block, and an
     * image path alone gives only the image. The image loader is obtained through
     * getSupportFragmentManager, so mActivity must be an AppCompatActivity or the cast throws.
     */
    private void bindThought(final DataSummaryItemViewHolder holder, DataSummaryEntity entity) {
        if (isShowGrid) {
            if (!TextUtils.isEmpty(entity.text)) {
                holder.summaryTextLayout.setVisibility(View.VISIBLE);
                holder.summaryText.setText(entity.text);
                holder.summaryTextSubTitle.setText("Note");
                holder.summaryTextSubTitle.setVisibility(View.VISIBLE);
                holder.summaryText.setGravity(Gravity.LEFT);
            }
            if (!TextUtils.isEmpty(entity.drawable)) {
                holder.summaryImageLayout.setVisibility(View.VISIBLE);
                holder.summaryImage.setVisibility(View.VISIBLE);
                ImageUtils.getImageFetcher(mActivity,
                        ((AppCompatActivity) mActivity).getSupportFragmentManager()).
                        loadImage(entity.drawable, holder.summaryImage);
            }
        } else {
            // Compact mode shows the thought container only when there is an image path or text.
            // It then reveals just the parts that are present.
            if (!TextUtils.isEmpty(entity.drawable) || !TextUtils.isEmpty(entity.text)) {
                holder.thoughtLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(entity.drawable)) {
                    holder.summaryImage.setVisibility(View.VISIBLE);
                    ImageUtils.getImageFetcher(mActivity,
                            ((AppCompatActivity) mActivity).getSupportFragmentManager()).
                            loadImage(entity.drawable, holder.summaryImage);
                }
                if (!TextUtils.isEmpty(entity.text)) {
                    holder.textThoughts.setVisibility(View.VISIBLE);
                    holder.textThoughts.setText(entity.text);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataSummaryEntityList.size();
    }

    /**
     * Builds a toggle background from the layer_drawable_toggle_button_summary layer list, with
     * its toggle_selector layer replaced by the drawable named in background.
     */
    public class AsyncLoadLayerDrawable extends AsyncTask<Void, Void, Drawable> {
        Context context;
        ToggleButton toggleButton;
        String background;

        public AsyncLoadLayerDrawable(Context context, ToggleButton toggleButton, String background) {
            this.context = context;
            this.toggleButton = toggleButton;
            this.background = background;
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            LayerDrawable layerDrawable = (LayerDrawable) ContextCompat.getDrawable(
                    mActivity, R.drawable.layer_drawable_toggle_button_summary);
            // The layer with id toggle_selector is replaced by the drawable resolved from the
            // background name through getIdentifier.
            layerDrawable.setDrawableByLayerId(R.id.toggle_selector,
                    mActivity.getDrawable(
                            mActivity.getResources().getIdentifier(background, "drawable",
                                    mActivity.getPackageName())));
            return layerDrawable;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            super.onPostExecute(drawable);
            // The button may have been rebound to another row while the task ran. The result is
            // applied only if the button's tag is still this task, because binding replaces or
            // clears that tag.
            if (toggleButton.getTag(R.id.toggle_selector) == this) {
                toggleButton.setBackgroundDrawable(drawable);
            }
        }
    }
}
