/* Stand-in for the Play services Task API: a task that is already complete. play-services-tasks is served, but
   its addOnCompleteListener(Activity, ...) loads androidx.fragment's FragmentActivity, which would bring the
   fragment, activity, lifecycle and savedstate chain for one callback. */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
