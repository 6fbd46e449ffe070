/*
 * Resolves a drawable from its resource name off the main thread, then sets it as the top compound
 * drawable of a toggle button.
 */
package com.cg.android.ptracker.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ToggleButton;

public class AsyncLoadDrawableTop extends AsyncTask<Void,Void,Drawable> {

    Context context;
    ToggleButton toggleButton;
    String background;

    public AsyncLoadDrawableTop(Context context, ToggleButton toggleButton, String background) {
        this.context = context;
        this.toggleButton = toggleButton;
        this.background = background;
    }

    @Override
    protected Drawable doInBackground(Void... params) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when no drawable has that name, and getDrawable then throws
        // Resources.NotFoundException on the background thread.
        return res.getDrawable(res.getIdentifier(background,"drawable",context.getPackageName()));
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        super.onPostExecute(drawable);
        // Runs on the main thread, so the view can be changed here; the left, right and bottom
        // drawables are cleared.
        toggleButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }
}
