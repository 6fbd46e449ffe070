// Stand-in for Google Play services Tasks (com.google.android.gms.tasks): Task, the result of
// an asynchronous operation. The stand-in tasks (see com.google.firebase.auth) finish and call
// their listeners on the main thread, so under Robolectric a test must idle the main looper.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    /**
     * Adds a listener that runs on the main thread when the task finishes; a listener added
     * after that is still called (posted to the main thread).
     */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract boolean isComplete();

    /** True once the task has finished without an exception. */
    public abstract boolean isSuccessful();

    /** Why the task failed; null while running or after success. */
    public abstract Exception getException();
}
