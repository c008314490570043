// Stand-in for Google Play services Tasks: callback of a completed task.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
