// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase.messaging):
// a plain Android Service; no push server reaches this device, so messages and new tokens arrive
// only when someone calls onMessageReceived / onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
