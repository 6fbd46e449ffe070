/*
 * Abstract dialog base whose onCreate prepares the shared pieces for number-picker dialogs. These
 * are a horizontal container, left and right layout params weighted 3 and 5, black as the color,
 * and an AlertDialog.Builder titled from title. DialogFragment runs onCreate before
 * onCreateDialog, so subclasses can use these pieces when they build their dialog.
 */
package com.cg.android.ptracker.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public abstract class BaseNumberPickerDialogFragment extends DialogFragment {
    private final String TAG = BaseNumberPickerDialogFragment.class.getSimpleName();

    protected LinearLayout numberPickerLayout;
    protected int color;
    protected LinearLayout.LayoutParams layoutParamsLeft;
    protected LinearLayout.LayoutParams layoutParamsRight;
    protected AlertDialog.Builder builder;
    protected String title;
    public boolean canExceedTwoHours =false;
    public boolean isLimitedToTwentyHours = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutParamsLeft = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                3
        );
        layoutParamsRight = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                5
        );
        numberPickerLayout = new LinearLayout(getContext());
        numberPickerLayout.setOrientation(LinearLayout.HORIZONTAL);
        numberPickerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        ));
        builder = new AlertDialog.Builder(getActivity());
        // title is read only here, so setTitle must be called before the fragment is created; a
        // later call does not change the builder.
        builder.setTitle(title);
        color = Color.BLACK;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Redeclared abstract so each subclass must build its own Dialog.
     */
    @Override
    public abstract Dialog onCreateDialog(Bundle savedInstanceState);
}
