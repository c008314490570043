// Stand-in for AndroidX WorkManager ListenableWorker: base of workers, holds the input.
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {
    private final WorkerParameters params;

    /**
     * Drops appContext and, unlike WorkManager, does not reject null arguments.
     */
    public ListenableWorker(Context appContext, WorkerParameters params) {
        this.params = params;
    }

    public final Data getInputData() {
        return params.inputData;
    }

    public abstract static class Result {
        private static final Result SUCCESS = new Result() { };
        private static final Result FAILURE = new Result() { };

        private Result() {
        }

        public static Result success() {
            return SUCCESS;
        }

        public static Result failure() {
            return FAILURE;
        }
    }
}
