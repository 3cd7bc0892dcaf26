/*
 * Turns each received alarm broadcast into a one-off background job, enqueuing LotteryDrawWorker
 * through WorkManager under a fixed unique work name.
 */
package com.elsatia.baggobox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";
    private static final String LOTTERY_DRAW_WORK_NAME = "LotteryDrawWork";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Alarm received! Scheduling LotteryDrawWorker.");

        // The draw requires a network connection
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // The job waits at least 5 seconds, and then until a network is connected, before it runs.
        // The tag lets other code look it up or cancel it.
        OneTimeWorkRequest lotteryDrawWorkRequest =
                new OneTimeWorkRequest.Builder(LotteryDrawWorker.class)
                        .setConstraints(constraints) // Apply constraints
                        .setInitialDelay(5, TimeUnit.SECONDS)
                        .addTag("lottery_draw_tag")
                        .build();

        // Enqueue the work request
        WorkManager.getInstance(context)
                .beginUniqueWork(LOTTERY_DRAW_WORK_NAME, ExistingWorkPolicy.REPLACE, lotteryDrawWorkRequest)
                .enqueue();

        Log.d(TAG, "LotteryDrawWorker scheduled via WorkManager.");
    }
}
