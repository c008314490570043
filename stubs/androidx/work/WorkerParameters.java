// Stand-in for AndroidX WorkManager WorkerParameters: carries the input Data to a worker.
package androidx.work;

public final class WorkerParameters {
    final Data inputData;

    WorkerParameters(Data inputData) {
        this.inputData = inputData;
    }
}
