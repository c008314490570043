// Stand-in for Google Play services Tasks: a result that completes once; listeners run on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {

    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private boolean complete;

    Task() {
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        post(listener);
        return this;
    }

    /**
     * Keeps no result or success state, unlike the Play services Task, which offers getResult and
     * isSuccessful.
     */
    void complete() {
        List<OnCompleteListener<T>> waiting;
        synchronized (this) {
            if (complete) {
                return;
            }
            complete = true;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<T> listener : waiting) {
            post(listener);
        }
    }

    private void post(OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
    }
}
