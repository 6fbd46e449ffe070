package com.cg.android.ptracker.utils.uiutils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical list layout for the data entry, theme and font lists.
 */
public class DataEntryLayoutManager extends LinearLayoutManager {

    public DataEntryLayoutManager(Context context) {
        super(context);
    }
}
