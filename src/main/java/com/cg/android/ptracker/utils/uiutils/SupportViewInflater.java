package com.cg.android.ptracker.utils.uiutils;

import android.content.Context;
import android.support.v7.app.AppCompatViewInflater;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Constructor;

/**
 * View inflater of the older screens (the themes' viewInflaterClass). The build merges only
 * androidx's resources, so the support library's own layouts (the activity frame, alert dialogs,
 * bottom sheets, menus, snackbars) name the androidx classes; this inflates the support library's
 * class of the same name in their place.
 */
public class SupportViewInflater extends AppCompatViewInflater {

    private static final String[][] PACKAGES = {
            {"androidx.appcompat.widget.", "android.support.v7.widget."},
            {"androidx.appcompat.view.menu.", "android.support.v7.view.menu."},
            {"androidx.core.widget.", "android.support.v4.widget."},
            {"androidx.viewpager.widget.", "android.support.v4.view."},
            {"androidx.recyclerview.widget.", "android.support.v7.widget."},
            {"androidx.cardview.widget.", "android.support.v7.widget."},
            {"com.google.android.material.internal.", "android.support.design.internal."},
            {"com.google.android.material.snackbar.", "android.support.design.widget."},
    };

    @Override
    protected View createView(Context context, String name, AttributeSet attrs) {
        String supportName = null;
        if ("androidx.coordinatorlayout.widget.CoordinatorLayout".equals(name)) {
            supportName = SupportCoordinatorLayout.class.getName();
        } else {
            for (String[] mapping : PACKAGES) {
                if (name.startsWith(mapping[0])) {
                    supportName = mapping[1] + name.substring(mapping[0].length());
                    break;
                }
            }
        }
        if (supportName == null) {
            return null;
        }
        try {
            Constructor<? extends View> constructor = Class.forName(supportName, false, context.getClassLoader())
                    .asSubclass(View.class).getConstructor(Context.class, AttributeSet.class);
            return constructor.newInstance(context, attrs);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
