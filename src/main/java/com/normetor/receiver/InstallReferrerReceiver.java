/*
 * Turns the referrer broadcast into a one-time PostbackWorker job. The job carries the raw
 * referrer string and the time of receipt in milliseconds.
 */
package com.normetor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.normetor.workmanager.PostbackWorker;

/**
 * Receives the store's install referrer once after install and hands it to PostbackWorker.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The timestamp records when the broadcast arrived, not when the worker later runs.
        Data inputData = new Data.Builder()
                .putString("rawReferrer", intent.getStringExtra("referrer"))
                .putLong("timestamp", System.currentTimeMillis())
                .build();
        WorkManager.getInstance(context).enqueue(
                new OneTimeWorkRequest.Builder(PostbackWorker.class).setInputData(inputData).build());
    }
}
