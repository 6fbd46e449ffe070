/*
 * Binds a two-row settings list in which each row lets the user choose between a US unit and a
 * metric unit: temperature in row 0 and weight in row 1. The choice is kept in the default
 * SharedPreferences. On bind, the adapter reads the stored unit, clears both toggles of the row
 * and checks the one that matches, so each row shows one checked toggle. A click on the unchecked
 * toggle writes that toggle's unit, commits it and asks the RecyclerView to rebind the row, and
 * that rebind is what unchecks the other toggle. The holder also restyles both toggles from the
 * stored theme on every bind and applies the label font that the adapter loads once.
 */
package com.cg.android.ptracker.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cg.android.ptracker.R;
import com.cg.android.ptracker.utils.CgUtils;
import com.cg.android.ptracker.utils.FontUtils;

public class UnitsSettingsAdapter extends RecyclerView.Adapter<UnitsSettingsAdapter.ViewHolder> {
    private static final String TAG=UnitsSettingsAdapter.class.getSimpleName();
    /**
     * Adapter positions of the two rows; getItemCount returns 2, so only these two are ever bound.
     */
    static final int TEMPERATURE = 0;
    static final int WEIGHT = 1;
    /**
     * Values stored under the unit preference keys: 0 always means the left (US) toggle and 1 the
     * right (metric) toggle. 0 is also the default read when nothing is stored.
     */
    public static final int DEGREE_FARAD = 0;
    public static final int DEGREE_CELSIUS = 1;
    public static final int LB = 0;
    public static final int KG = 1;

    Context context;
    SharedPreferences sharedPreferences;
    /**
     * One editor is created up front and reused by every click; each write is followed by commit,
     * which saves synchronously before the row is rebound.
     */
    SharedPreferences.Editor editor;
    Typeface typeface;

    UnitsSettingsAdapter(Context context) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        // The font index is read only once here, so a font changed while this adapter lives is not
        // picked up until a new adapter is made; with no stored index it falls back to 0.
        typeface = FontUtils.getTypeface(sharedPreferences.getInt(FontUtils.SELECTED_FONT, 0));
    }

    @Override
    public UnitsSettingsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.unit_bottomsheet_layout, parent, false);
        // Every row uses the same layout; viewType is not consulted.
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UnitsSettingsAdapter.ViewHolder holder, int position) {
        // Theme colors are read from preferences on each bind, so the rebind after a click also
        // reapplies them.
        holder.setFont(typeface);
        holder.setToggleTextColor();
        // Both toggles are cleared first so a reused holder keeps no checked state from before;
        // the switch below then checks exactly one. These setChecked calls do not fire the
        // OnClickListeners, so binding never writes preferences.
        holder.toggleUSUnit.setChecked(false);
        holder.toggleMetricUnit.setChecked(false);

        holder.toggleUSUnit.setTag(position);
        holder.toggleMetricUnit.setTag(position);
        switch (position) {
            case TEMPERATURE:
                holder.txtUnitName.setText(context.getResources().getString(R.string.string_temperature));
                holder.toggleUSUnit.setText(context.getResources().getString(R.string.temperature_farad));
                holder.toggleMetricUnit.setText(context.getResources().getString(R.string.temperature_celcius));

                // Any stored value other than DEGREE_FARAD, not just DEGREE_CELSIUS, shows the
                // metric toggle as checked.
                int tempUnit=sharedPreferences.getInt("selected_temperature_unit",DEGREE_FARAD);
                if(tempUnit==DEGREE_FARAD){
                    holder.toggleUSUnit.setChecked(true);
                }
                else{
                    holder.toggleMetricUnit.setChecked(true);
                }
                break;
            case WEIGHT:
                holder.txtUnitName.setText(context.getResources().getString(R.string.string_weight));
                holder.toggleUSUnit.setText(context.getResources().getString(R.string.weight_lb));
                holder.toggleMetricUnit.setText(context.getResources().getString(R.string.weight_kg));

                int weightUnit=sharedPreferences.getInt("selected_weight_unit",LB);
                if(weightUnit==LB){
                    holder.toggleUSUnit.setChecked(true);
                }
                else{
                    holder.toggleMetricUnit.setChecked(true);
                }
                break;
        }

        // ToggleButton flips its own checked state before onClick runs, so isChecked here reports
        // the state after the click.
        holder.toggleUSUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected unit cannot be deselected by clicking it again
                if (!holder.toggleUSUnit.isChecked()) {
                    // Unchecked after the flip means the toggle was already selected; re-checking
                    // it and returning keeps one unit selected and writes nothing.
                    holder.toggleUSUnit.setChecked(true);
                    return;
                }
                switch (position) {
                    case TEMPERATURE:
                        CgUtils.showLog(TAG,"Faren clicked "+holder.toggleUSUnit);
                        // Past the guard the toggle is checked, so this writes DEGREE_FARAD. For
                        // example, with Celsius stored, a click on the left toggle stores 0, and
                        // the rebind below checks the left toggle and clears the right.
                        editor.putInt("selected_temperature_unit",(!holder.toggleUSUnit.isChecked() ? DEGREE_CELSIUS : DEGREE_FARAD));
                        editor.commit();
                        break;
                    case WEIGHT:
                        CgUtils.showLog(TAG,"LB clicked");
                        editor.putInt("selected_weight_unit",(!holder.toggleUSUnit.isChecked() ? KG : LB));
                        editor.commit();
                        break;
                }
                // Rebinding the row runs onBindViewHolder again, which resets both toggles from
                // the value just committed; without it the previously selected toggle would stay
                // checked too.
                notifyItemChanged(position);
            }
        });

        // Mirrors the US listener for the right toggle, with the same guard against deselecting.
        holder.toggleMetricUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected unit cannot be deselected by clicking it again
                if (!holder.toggleMetricUnit.isChecked()) {
                    holder.toggleMetricUnit.setChecked(true);
                    return;
                }
                switch (position) {
                    case TEMPERATURE:
                        CgUtils.showLog(TAG,"Celcius clicked");
                        // For example, with Fahrenheit stored, a click on the right toggle flips
                        // it to checked, the ternary yields DEGREE_CELSIUS (1), and
                        // notifyItemChanged(0) then leaves only the right toggle checked.
                        editor.putInt("selected_temperature_unit",(!holder.toggleMetricUnit.isChecked() ? DEGREE_FARAD : DEGREE_CELSIUS));
                        editor.commit();
                        break;
                    case WEIGHT:
                        CgUtils.showLog(TAG,"Kg clicked");
                        editor.putInt("selected_weight_unit",(!holder.toggleMetricUnit.isChecked() ? LB : KG));
                        editor.commit();

                        break;
                }
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    /**
     * Holds the row label and the two toggles from unit_bottomsheet_layout; the left toggle is the
     * US unit and the right the metric unit.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtUnitName;
        ToggleButton toggleUSUnit, toggleMetricUnit;

        public ViewHolder(View itemView) {
            super(itemView);
            txtUnitName = (TextView) itemView.findViewById(R.id.txt_unit_name);
            toggleUSUnit = (ToggleButton) itemView.findViewById(R.id.toggle_btn_left);
            toggleMetricUnit = (ToggleButton) itemView.findViewById(R.id.toggle_btn_right);
        }

        public void setFont(Typeface typeface) {
            // Only the label gets the chosen font; the toggle texts keep the typeface from the
            // layout.
            txtUnitName.setTypeface(typeface);
        }

        public void setToggleTextColor(){
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(itemView.getContext());
            // The theme index defaults to 3 when none is stored; values outside 0 to 5 match no
            // case and leave the toggles' current colors in place.
            int selectedTheme = sharedPreferences.getInt("selected_theme", 3);
            // Each theme case sets the same color state list on both toggles' text and a matching
            // one as their background tint, so the checked and unchecked looks come from those
            // color resources.
            switch (selectedTheme) {
                case 0:
                    toggleUSUnit.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.font_unit_toggle_color_calm));
                    toggleMetricUnit.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.font_unit_toggle_color_calm));
                    toggleUSUnit.setBackgroundTintList(ContextCompat.getColorStateList(itemView.getContext(), R.color.font_unit_toggle_background_color_calm));
                    toggleMetricUnit.setBackgroundTintList(ContextCompat.getColorStateList(itemView.getContext(), R.color.font_unit_toggle_background_color_calm));
                    break;
                case 1:
                    toggleUSUnit.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.font_unit_toggle_color_glamorous));
                    toggleMetricUnit.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.font_unit_toggle_color_glamorous));
                    toggleUSUnit.setBackgroundTintList(ContextCompat.getColorStateList(itemView.getContext(), R.color.font_unit_toggle_background_color_glamorous));
                    toggleMetricUnit.setBackgroundTintList(ContextCompat.getColorStateList(itemView.getContext(), R.color.font_unit_toggle_background_color_glamorous));
                    break;
                case 2:
                    toggleUSUnit.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.font_unit_toggle_color_world));
                    toggleMetricUnit.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.font_unit_toggle_color_world));
                    toggleUSUnit.setBackgroundTintList(ContextCompat.getColorStateList(itemView.getContext(), R.color.font_unit_toggle_background_color_world));
                    toggleMetricUnit.setBackgroundTintList(ContextCompat.getColorStateList(itemView.getContext(), R.color.font_unit_toggle_background_color_world));
                    break;
                case 3:
                    toggleUSUnit.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.font_unit_toggle_color_story));
                    toggleMetricUnit.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.font_unit_toggle_color_story));
                    toggleUSUnit.setBackgroundTintList(ContextCompat.getColorStateList(itemView.getContext(), R.color.font_unit_toggle_background_color_story));
                    toggleMetricUnit.setBackgroundTintList(ContextCompat.getColorStateList(itemView.getContext(), R.color.font_unit_toggle_background_color_story));
                    break;
                case 4:
                    toggleUSUnit.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.font_unit_toggle_color_sweet));
                    toggleMetricUnit.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.font_unit_toggle_color_sweet));
                    toggleUSUnit.setBackgroundTintList(ContextCompat.getColorStateList(itemView.getContext(), R.color.font_unit_toggle_background_color_sweet));
                    toggleMetricUnit.setBackgroundTintList(ContextCompat.getColorStateList(itemView.getContext(), R.color.font_unit_toggle_background_color_sweet));
                    break;
                case 5:
                    toggleUSUnit.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.font_unit_toggle_color_artist));
                    toggleMetricUnit.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.font_unit_toggle_color_artist));
                    toggleUSUnit.setBackgroundTintList(ContextCompat.getColorStateList(itemView.getContext(), R.color.font_unit_toggle_background_color_artist));
                    toggleMetricUnit.setBackgroundTintList(ContextCompat.getColorStateList(itemView.getContext(), R.color.font_unit_toggle_background_color_artist));
                    break;
            }
        }
    }
}
