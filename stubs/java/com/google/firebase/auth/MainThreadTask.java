// Stand-in for Firebase Authentication (com.google.firebase.auth): MainThreadTask, the Task
// implementation of the stand-in. The operation itself runs later on the main thread (posted
// through android.os.Handler(Looper.getMainLooper())), then the task finishes and calls its
// listeners there. Under Robolectric nothing happens until the test idles the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

final class MainThreadTask<TResult> extends Task<TResult> {

    /**
     * The work of a task; throwing a FirebaseAuthException makes the task fail. Its return value
     * is not kept (the app reads no task result).
     */
    interface Operation<TResult> {
        TResult run() throws FirebaseAuthException;
    }

    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private Exception exception;

    private MainThreadTask() {
    }

    static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A task that runs {@code operation} on the main thread and then finishes. */
    static <TResult> MainThreadTask<TResult> start(final Operation<TResult> operation) {
        final MainThreadTask<TResult> task = new MainThreadTask<>();
        postToMain(new Runnable() {
            @Override
            public void run() {
                try {
                    operation.run();
                    task.finish(null);
                } catch (FirebaseAuthException e) {
                    task.finish(e);
                }
            }
        });
        return task;
    }

    private void finish(Exception error) {
        List<OnCompleteListener<TResult>> toCall;
        synchronized (this) {
            complete = true;
            exception = error;
            toCall = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<TResult> listener : toCall) {
            listener.onComplete(this);
        }
    }

    @Override
    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(MainThreadTask.this);
            }
        });
        return this;
    }

    @Override
    public synchronized boolean isComplete() {
        return complete;
    }

    @Override
    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    @Override
    public synchronized Exception getException() {
        return exception;
    }
}
