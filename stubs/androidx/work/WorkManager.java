// Stand-in for AndroidX WorkManager: runs enqueued workers in this process on a background executor.
package androidx.work;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WorkManager {
    private static final String TAG = "WorkManager";
    private static WorkManager instance;

    private final Context appContext;
    private final Set<String> uniqueNames = new HashSet<>();
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, r -> {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });

    private WorkManager(Context appContext) {
        this.appContext = appContext;
    }

    // One per application (a test host makes a new application for each test).
    public static synchronized WorkManager getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new WorkManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Work lives only in this process's executor, is never persisted and has no constraints, where
     * AndroidX stores requests and runs them after restarts.
     */
    public void enqueue(WorkRequest request) {
        if (request instanceof PeriodicWorkRequest) {
            long interval = ((PeriodicWorkRequest) request).intervalMillis;
            executor.scheduleAtFixedRate(() -> run(request), 0, interval, TimeUnit.MILLISECONDS);
        } else {
            executor.execute(() -> run(request));
        }
    }

    public synchronized void enqueueUniquePeriodicWork(String uniqueName,
            ExistingPeriodicWorkPolicy policy, PeriodicWorkRequest request) {
        if (uniqueNames.add(uniqueName)) {
            enqueue(request);
        }
    }

    private void run(WorkRequest request) {
        try {
            ListenableWorker worker = request.workerClass
                    .getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(appContext, new WorkerParameters(request.inputData));
            // The returned Result is ignored, so failure or retry changes nothing here.
            if (worker instanceof Worker) {
                ((Worker) worker).doWork();
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.e(TAG, "Worker " + request.workerClass.getName() + " failed", e);
        }
    }
}
