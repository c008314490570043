// Stand-in for AndroidX WorkManager Configuration: the builder takes the job id range; the stand-in
// WorkManager schedules no jobs, so nothing reads it.
package androidx.work;

public final class Configuration {
    private Configuration() {
    }

    public static final class Builder {
        public Builder() {
        }

        public Builder setJobSchedulerJobIdRange(int minJobSchedulerId, int maxJobSchedulerId) {
            return this;
        }
    }
}
