// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (not served by the registries): only
// the members the app calls. It issues this install's device token itself, a random one made on
// first use, as a completed play-services Task.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        if (token == null)
            token = UUID.randomUUID().toString().replace("-", "");
        return Tasks.forResult(token);
    }
}
