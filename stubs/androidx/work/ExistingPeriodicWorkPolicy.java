// Stand-in for AndroidX WorkManager ExistingPeriodicWorkPolicy: only KEEP is used.
package androidx.work;

public enum ExistingPeriodicWorkPolicy {
    KEEP
}
