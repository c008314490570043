package com.normetor;

import app.battery.AlarmScheduler;
import app.battery.BatteryServiceController;
import app.battery.ConfigStore;
import app.ui.AlarmFragment;
import app.ui.MainFragment;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.normetor.common.billing.BillingClientLifecycle;
import com.normetor.jobscheduler.PowerConnectionJobService;
import com.normetor.workmanager.RetentionWorker;

import java.util.concurrent.TimeUnit;

/**
 * Launcher screen. It shows MainFragment, shows AlarmFragment over it for a battery alert, and
 * starts the battery monitoring.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Outside WorkManager's job id range 0..10000 (see PowerConnectionJobService).
     */
    private static final int POWER_CONNECTION_JOB_ID = 10001;

    private BillingClientLifecycle billingClientLifecycle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, MainFragment.newInstance()).commit();
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
        startMonitoring();
        // The apps card follows the remove-ads purchase, so billing is connected while this screen lives.
        billingClientLifecycle = ((MyApplication) getApplication()).getBillingClientLifecycle();
        getLifecycle().addObserver(billingClientLifecycle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingClientLifecycle.endConnection();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * An alert intent puts the alarm screen over the main screen, on the back stack. The alarm
     * screen asks with callPermission for the phone state it needs to see calls.
     */
    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra("callPermission", false)
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
        if (intent.hasExtra("isFullBatteryAlert")) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frameLayout, AlarmFragment.newInstance(
                            intent.getBooleanExtra("isFromNotification", false),
                            intent.getBooleanExtra("isFullBatteryAlert", false)))
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Starts what keeps the battery watched: the 15-minute alarm when none is pending, the
     * monitoring service, the job that runs on power connection, and the daily retention ping.
     */
    private void startMonitoring() {
        if (AlarmScheduler.isNotScheduled(this)) {
            AlarmScheduler.scheduleAlarm(this);
        }
        BatteryServiceController.updateService(this);

        JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(new JobInfo.Builder(POWER_CONNECTION_JOB_ID,
                new ComponentName(this, PowerConnectionJobService.class))
                .setRequiresCharging(true)
                .build());

        Data inputData = new Data.Builder()
                .putString("affSub", new ConfigStore(this).getString("aff_sub"))
                .build();
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("retention",
                ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(RetentionWorker.class, 1, TimeUnit.DAYS)
                        .setInputData(inputData).build());
    }

    /**
     * The alarm screen stopped the monitoring service while it rang; this starts it again when it
     * is still needed.
     */
    public void onAlarmStopped() {
        BatteryServiceController.updateService(this);
    }

    /**
     * Rebuilds the main menu once the alarm screen is gone.
     */
    public void refreshScreen() {
        invalidateOptionsMenu();
    }
}
