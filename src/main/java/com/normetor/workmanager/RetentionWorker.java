/*
 * WorkManager job that works out whole days since the app's first install. Only on days 1, 2, 3,
 * 4, 7, 10, 15 and 30 does it post the input affSub, the Android ID, the install and current
 * dates, the day count and the app name to the retention URL from RemoteConfigHelper. On any other
 * day it ends with success without sending, and any exception ends it with failure.
 */
package com.normetor.workmanager;

import app.battery.RemoteConfigHelper;
import util.Requester;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.text.format.DateFormat;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.normetor.R;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;

public class RetentionWorker extends Worker {

    private final Context appContext;

    public RetentionWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
        this.appContext = appContext;
    }

    @Override
    public ListenableWorker.Result doWork() {
        try {
            long installTime = getInstallTime();
            // An unreadable install time (-1) counts as day 0, which is not on the list, so
            // nothing is sent.
            int daysInstalled = daysSinceInstall(installTime);
            Data inputData = getInputData();
            // Report only on selected days after install
            if (daysInstalled != 1 && daysInstalled != 2 && daysInstalled != 3 && daysInstalled != 4 && daysInstalled != 7 && daysInstalled != 10 && daysInstalled != 15 && daysInstalled != 30) {
                return ListenableWorker.Result.success();
            }

            // A missing affSub makes URLEncoder.encode throw on null, and the job fails. The
            // device id is not encoded; the app name is.
            String data = "transaction_id=" + URLEncoder.encode(inputData.getString("affSub"), "UTF-8") +
                    "&device_id=" + getAndroidId(appContext) +
                    "&install_date=" + formatDate(installTime) +
                    "&active_date=" + formatDate(System.currentTimeMillis()) +
                    "&days_diff=" + daysInstalled +
                    "&app_name=" + URLEncoder.encode(appContext.getResources().getString(R.string.app_name), "UTF-8");

            String url = RemoteConfigHelper.getRetentionUrl();
            Requester.send(url, data);

            return ListenableWorker.Result.success();
        } catch (Exception e) {
            return ListenableWorker.Result.failure();
        }
    }

    private String formatDate(long value) {
        try {
            // Formats in the default time zone as yyyy-MM-dd. On any error it falls back to the
            // current epoch milliseconds as a string.
            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            cal.setTimeInMillis(value);
            return DateFormat.format("yyyy-MM-dd", cal).toString();
        } catch (Exception e) {
            return "" + System.currentTimeMillis();
        }
    }

    private int daysSinceInstall(long installTime) {
        if (installTime == -1) {
            return 0;
        }
        try {
            long now = System.currentTimeMillis();
            long millisecondsInstalled = now - installTime;
            // Integer division truncates to whole 86,400,000 ms days. Example: 47 hours is day 1
            // and 71 hours is day 2. A clock set before the install time gives a negative count,
            // which is never on the list.
            long daysInstalled = millisecondsInstalled / (24L * 60L * 60L * 1000L);
            return (int) daysInstalled;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * No catch here: an exception goes up to doWork's handler, which returns failure.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    private long getInstallTime() {
        try {
            PackageInfo packageInfo = appContext
                    .getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0);

            // Epoch milliseconds of the first install. It does not change when the app is updated.
            return packageInfo.firstInstallTime;

        } catch (Exception e) {
            return -1;
        }
    }
}
