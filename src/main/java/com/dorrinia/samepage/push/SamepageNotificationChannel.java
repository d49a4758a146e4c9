/*
 * Registers the notification channel whose ID PushNotificationPresenter passes to its builder, on
 * Android O and later; on older versions it returns at once.
 */
package com.dorrinia.samepage.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.dorrinia.samepage.logging.Dbg;

public class SamepageNotificationChannel {
    public static final String CHANNEL_ID = "SamepageChannelId";
    private static final String CHANNEL_NAME = "Samepage";

    public static void initChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Without the service, no channel is created and only a critical log is written.
        if (nm == null) {
            Dbg.critical("SamepageNotificationChannel.initChannel: Unable to get NOTIFICATION_SERVICE");
            return;
        }

        // On O and later the channel controls the alert behavior; IMPORTANCE_DEFAULT lets its
        // notifications make sound and vibrate.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

        // On O and later these channel settings, not the builder's vibration pattern, decide
        // lights and vibration.
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

        // Calling this again with the same ID does not add a second channel.
        nm.createNotificationChannel(channel);
    }
}
