// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid): there is no Firebase server,
// so the push token is made on this device, once per process, from a random UUID.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final String token = "local-" + UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null)
            instance = new FirebaseInstanceId();
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return new Task<InstanceIdResult>(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
