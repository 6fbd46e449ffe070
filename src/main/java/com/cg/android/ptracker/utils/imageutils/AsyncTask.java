package com.cg.android.ptracker.utils.imageutils;

/**
 * The AsyncTask the image, splash and location tasks extend: the platform's.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
