/*
 * Sets up the high-importance notification channel for ringing and builds the notification that
 * RingService shows in the foreground while a call rings. From Android O on, the notification
 * opens RingActivity full screen and carries accept and decline actions that start RingService
 * directly. Below O, the legacy form only opens RingActivity when tapped. Both use a silent sound
 * resource, so the audible ring comes from the service's own player.
 */
package com.dorrinia.samepage.call;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.logging.Dbg;

public class RingNotification {
    public final static String RING_CHANNEL_ID = "samepage-ring";
    private final static String RING_CHANNEL_NAME = "Call ringing";

    public static void initRingChannel(@NonNull Context context) {
        // Channels exist only from Android O; older versions take sound, lights and priority from
        // the notification itself, as the legacy builder sets them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        Dbg.debug("RingNotification.initRingChannel");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null) {
            Dbg.critical("RingNotification.initRingChannel: unable to get NOTIFICATION_SERVICE");
            return;
        }

        // This runs before every ring notification. Re-creating an existing channel id does not
        // change its importance, sound or other behaviour settings, so the values below take
        // effect only when the channel is first created.
        NotificationChannel channel = new NotificationChannel(
                  RING_CHANNEL_ID,
                  RING_CHANNEL_NAME,
                  NotificationManager.IMPORTANCE_HIGH);

        channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setBypassDnd(true);
        channel.setShowBadge(true);

        // Bubble settings exist only from Android Q.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && channel.getImportance() == NotificationManager.IMPORTANCE_HIGH) {
            channel.setAllowBubbles(true);
        }

        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        // Vibration and audible sound stay off on the channel; while ringing, RingService drives
        // RingVibrator and RingSound itself.
        channel.enableVibration(false);
        channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.silence), null);

        notificationManager.createNotificationChannel(channel);
    }

    @NonNull
    public static Notification createRingNotification(@NonNull Context context, @NonNull VoipNotification voipNotification) {
        Dbg.debug("RingNotification.createRingNotification: callId: " + voipNotification.callId);

        // The call id's hash is the request code, so this pending intent is keyed per call.
        // FLAG_UPDATE_CURRENT replaces the extras of one that already matches.
        PendingIntent ringActivityPendingIntent = PendingIntent.getActivity(context,
                voipNotification.callId.hashCode(), // Unique ID for this call
                RingIntents.getRingActivityIntent(context, voipNotification),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Accept and decline both use request code 0 and are told apart by their actions. With
        // FLAG_UPDATE_CURRENT, each new call overwrites the extras of the previous call's pending
        // intent, so the buttons act on the call built most recently.
        PendingIntent acceptPendingIntent = PendingIntent.getService(context,
                0,
                RingIntents.getAcceptedActionIntent(context, voipNotification),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        PendingIntent declinePendingIntent = PendingIntent.getService(context,
                0,
                RingIntents.getDeclinedActionIntent(context, voipNotification),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // A full-screen intent with high priority lets Android launch RingActivity directly when
        // the device is locked or idle, and show a heads-up notification otherwise. Auto-cancel
        // removes the notification when it is tapped.
        Notification.Builder builder = new Notification.Builder(context, RING_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(String.format(context.getString(R.string.userIsCallingYou), voipNotification.callerName))
                .setPriority(Notification.PRIORITY_MAX)
                .setCategory(Notification.CATEGORY_CALL)
                .setAutoCancel(true)
                .addAction(android.R.drawable.ic_menu_call, context.getString(R.string.ringAccept), acceptPendingIntent)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, context.getString(R.string.ringDecline), declinePendingIntent)
                .setFullScreenIntent(ringActivityPendingIntent, true);

        return builder.build();
    }

    @NonNull
    @SuppressWarnings("deprecation")
    public static Notification createLegacyRingNotification(@NonNull Context context, @NonNull VoipNotification voipNotification) {
        Dbg.debug("RingNotification.createLegacyRingNotification: callId: " + voipNotification.callId);

        // RingService uses this builder only below Android O. The pending intent has no mutability
        // flag, which Android requires only from Android 12.
        PendingIntent ringActivityPendingIntent = PendingIntent.getActivity(context,
                voipNotification.callId.hashCode(), // Unique ID for this call
                RingIntents.getRingActivityIntent(context, voipNotification),
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, RING_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(String.format(context.getString(R.string.userIsCallingYou), voipNotification.callerName))
                .setPriority(Notification.PRIORITY_MAX)
                .setCategory(Notification.CATEGORY_CALL)
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setLights(Color.RED, 1000, 1000)
                .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.silence))
                .setContentIntent(ringActivityPendingIntent);

        return builder.build();
    }
}
