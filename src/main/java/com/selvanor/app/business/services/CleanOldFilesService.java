/*
 * Runs AppMediaStorage.clearOldFamousFiles once per start and then stops itself. On destruction it
 * sets an RTC_WAKEUP alarm that restarts the service CHECK_PERIOD_IN_SECONDS later (5 × 1000 =
 * 5000 ms), so the cleanup keeps repeating as long as each run ends in onDestroy.
 */
package com.selvanor.app.business.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.selvanor.app.business.media.AppMediaStorage;

public class CleanOldFilesService extends Service {
    private static final String TAG = CleanOldFilesService.class.getSimpleName();

    private static final int CHECK_PERIOD_IN_SECONDS = 5;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        AppMediaStorage.clearOldFamousFiles();
        // stopSelf(startId) stops the service only if no newer start has arrived, and only then
        // does onDestroy arm the next run.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        scheduleNextUpdate();
    }

    private void scheduleNextUpdate() {
        Log.d(TAG, "scheduleNextUpdate");
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The request code and intent are the same on every call, so a new alarm replaces a
        // pending one instead of stacking with it.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (CHECK_PERIOD_IN_SECONDS * 1000), PendingIntent.getService(this, 0, new Intent(this, CleanOldFilesService.class), 0));
    }
}
