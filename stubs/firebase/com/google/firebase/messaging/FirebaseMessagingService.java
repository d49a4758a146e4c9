// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served by the
// registries): only the members the app overrides. On a device the messaging library starts the
// service and hands it each message; here whoever delivers a message starts the service and calls
// onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {}

    public void onNewToken(String token) {}
}
