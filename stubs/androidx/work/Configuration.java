// Stand-in for AndroidX WorkManager Configuration: the builder only keeps the job id range.
package androidx.work;

public final class Configuration {
    private Configuration() {
    }

    public static final class Builder {
        private int minJobId;
        private int maxJobId = Integer.MAX_VALUE;

        public Builder() {
        }

        public Builder setJobSchedulerJobIdRange(int minJobSchedulerId, int maxJobSchedulerId) {
            minJobId = minJobSchedulerId;
            maxJobId = maxJobSchedulerId;
            return this;
        }
    }
}
