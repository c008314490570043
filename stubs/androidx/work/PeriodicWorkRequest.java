// Stand-in for AndroidX WorkManager PeriodicWorkRequest: a request run now and then every interval.
package androidx.work;

import java.util.concurrent.TimeUnit;

public final class PeriodicWorkRequest extends WorkRequest {
    final long intervalMillis;

    private PeriodicWorkRequest(Class<? extends ListenableWorker> workerClass, Data inputData,
            long intervalMillis) {
        super(workerClass, inputData);
        this.intervalMillis = intervalMillis;
    }

    public static final class Builder {
        private final Class<? extends ListenableWorker> workerClass;
        private final long intervalMillis;
        private Data inputData = Data.empty();

        public Builder(Class<? extends ListenableWorker> workerClass, long repeatInterval,
                TimeUnit repeatIntervalTimeUnit) {
            this.workerClass = workerClass;
            // No minimum here, where AndroidX raises intervals under 15 minutes to 15 minutes.
            this.intervalMillis = repeatIntervalTimeUnit.toMillis(repeatInterval);
        }

        public Builder setInputData(Data inputData) {
            this.inputData = inputData;
            return this;
        }

        public PeriodicWorkRequest build() {
            return new PeriodicWorkRequest(workerClass, inputData, intervalMillis);
        }
    }
}
