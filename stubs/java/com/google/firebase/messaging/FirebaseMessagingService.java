package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/*
 * A small stand-in for Firebase messaging (com.google.firebase.messaging), whose served builds
 * need androidx. No push server is reachable: a message is delivered by starting the service
 * with an intent (action com.google.firebase.MESSAGING_EVENT) whose extras hold it; each start
 * hands one RemoteMessage to onMessageReceived on the main thread.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
