// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase.messaging):
// a plain Android Service; no push server reaches this device. Android hands it a push as the
// com.google.firebase.MESSAGING_EVENT intent (the manifest's filter), whose string extras are the
// message's data; like Firebase, it calls onMessageReceived off the main thread. New tokens
// arrive only when someone calls onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Map<String, String> data = new HashMap<>();
        if (intent != null && intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                data.put(key, intent.getStringExtra(key));
            }
        }
        // A new thread per intent, so pushes may be handled at once and out of order; Firebase
        // hands them over one at a time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                onMessageReceived(new RemoteMessage(data));
            }
        }).start();
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
