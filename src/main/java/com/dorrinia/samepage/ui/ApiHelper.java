/*
 * Static pass-through wrappers for Android framework calls: building a notification and its
 * channel, checking and requesting runtime permissions on the main activity, registering a
 * broadcast receiver with flags, starting a keystore key-spec builder, and setting a window's
 * display-cutout mode. Each method returns what the wrapped call returns and adds no checks of its
 * own.
 */
package com.dorrinia.samepage.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.security.keystore.KeyGenParameterSpec;
import android.view.WindowManager;

import com.dorrinia.samepage.core.MainActivity;

public final class ApiHelper {

    /**
     * Empty body; a call does nothing beyond making the JVM load and initialize this class.
     */
    public static void touch() {}

    public static Notification.Builder createNotificationBuilder(Context context, String channelId) {
        return new Notification.Builder(
            context,
            channelId
        );
    }

    public static NotificationChannel createNotificationChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(
            channelId,
            name,
            importance
        );
    }

    public static int checkPermission(MainActivity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static void requestPermissions(MainActivity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static Intent registerReceiver(MainActivity activity, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return activity.registerReceiver(receiver, filter, flags);
    }

    public static KeyGenParameterSpec.Builder createKeyGenParameterSpecBuilder(String keystoreAlias, int purposes) {
        return new KeyGenParameterSpec.Builder(keystoreAlias, purposes);
    }

    /**
     * Only writes the field on the given params; StatusBar.setDisplayCutoutMode passes them to
     * Window.setAttributes afterwards, and without that step the window would not change.
     */
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int layoutInDisplayCutoutMode) {
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }
}
