/*
 * A job that refreshes the battery service through BatteryServiceController each time it starts.
 */
package com.normetor.jobscheduler;

import app.battery.BatteryServiceController;

import android.app.job.JobParameters;
import android.app.job.JobService;

import androidx.work.Configuration;

public class PowerConnectionJobService extends JobService {

    public PowerConnectionJobService() {
        new Configuration.Builder().setJobSchedulerJobIdRange(0, 10000);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        BatteryServiceController.updateService(this);
        // Returning false tells JobScheduler the work finished inside onStartJob; onStopJob
        // returning true asks for a reschedule if the job is stopped early.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
