/*
 * Stand-in for Firebase Cloud Messaging's service, which no registry here serves: the push
 * service's base class. Firebase itself, which receives the messages and calls
 * onMessageReceived, is not rebuilt.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
