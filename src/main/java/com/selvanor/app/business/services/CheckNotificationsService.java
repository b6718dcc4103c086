/*
 * Fetches the current user's notification count through UserManager, posts it on the default
 * EventBus as a NotificationsCountEvent, and sets an RTC_WAKEUP alarm that starts this same
 * service again. The alarm is set after a success, after a failure, and again when the service is
 * destroyed.
 */
package com.selvanor.app.business.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.selvanor.app.business.managers.UserManager;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.model.eventbus.NotificationsCountEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Polls the notification count and re-arms itself through an alarm, so each run schedules the next
 * one about CHECK_PERIOD_IN_SECONDS seconds later.
 */
public class CheckNotificationsService extends Service {
    private static final String TAG = CheckNotificationsService.class.getSimpleName();

    private static final int CHECK_PERIOD_IN_SECONDS = 20;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UserManager userManager = new UserManager();
        // Both callbacks schedule the next alarm before doing anything else, so a failed request
        // still keeps the polling going.
        userManager.getUserNotificationsCount(new OnResponseCallback<Integer>() {
            @Override
            public void onSuccess(Integer response) {
                scheduleNextUpdate();
                EventBus.getDefault().post(new NotificationsCountEvent(response));
            }

            @Override
            public void onFailure(Exception exception) {
                scheduleNextUpdate();
                exception.printStackTrace();
            }
        });

        // START_NOT_STICKY stops the system from recreating the service after its process is
        // killed; the pending alarm is what starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        scheduleNextUpdate();
    }

    /**
     * The PendingIntent uses request code 0 and the same explicit intent every time, so it matches
     * the earlier one and AlarmManager.set replaces any pending alarm instead of adding another.
     */
    private void scheduleNextUpdate() {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Example: CHECK_PERIOD_IN_SECONDS 20 gives now + 20000 ms.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (CHECK_PERIOD_IN_SECONDS * 1000), PendingIntent.getService(this, 0, new Intent(this, CheckNotificationsService.class), 0));
    }
}
