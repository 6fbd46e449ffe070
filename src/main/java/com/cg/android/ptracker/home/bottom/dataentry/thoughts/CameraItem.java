package com.cg.android.ptracker.home.bottom.dataentry.thoughts;

/**
 * One option of the photo sheet: an icon and its title.
 */
public class CameraItem {

    private final int drawableResource;
    private final String title;

    public CameraItem(int drawableResource, String title) {
        this.drawableResource = drawableResource;
        this.title = title;
    }

    public int getDrawableResource() {
        return drawableResource;
    }

    public String getTitle() {
        return title;
    }
}
