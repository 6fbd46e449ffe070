/*
 * Callback that reports a finished task with an untyped result object.
 */
package com.cg.android.ptracker.utils;

public interface OnTaskCompletedListener {

    void onTaskCompleted(Object obj);

}
