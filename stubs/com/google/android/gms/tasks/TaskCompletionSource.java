// Stand-in for Google Play services Tasks: the producer side of a Task (used by the Remote Config stand-in).
package com.google.android.gms.tasks;

public class TaskCompletionSource<T> {

    private final Task<T> task = new Task<>();

    public Task<T> getTask() {
        return task;
    }

    public void setResult(T result) {
        task.complete();
    }
}
