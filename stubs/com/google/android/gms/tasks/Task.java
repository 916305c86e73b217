/* Stand-in for the Play services Task API: a task that is already complete. play-services-tasks is served, but
   its addOnCompleteListener(Activity, ...) loads androidx.fragment's FragmentActivity, which would bring the
   fragment, activity, lifecycle and savedstate chain for one callback. */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    /** Calls the listener on the main thread, as a completed task does. */
    public Task<T> addOnCompleteListener(Activity activity, final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
