/*
 * Drives push handling end to end in Robolectric. It registers through the pushNotifications
 * bridge, delivers FCM messages straight to FcmMessageListener, and inspects the shadowed
 * NotificationManager, the stored badge and the scripts sent to the page. It also taps through
 * NotificationActivity and calls the bridge's launch-options, badge and settings methods.
 * Play-services availability is switched through ShadowGoogleApiAvailabilityLight, and the @After
 * method resets it.
 */
package com.dorrinia.samepage.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.core.NotificationActivity;
import com.dorrinia.samepage.data.PersistentStorage;
import com.dorrinia.samepage.host.Device;
import com.dorrinia.samepage.host.ShadowGoogleApiAvailabilityLight;
import com.dorrinia.samepage.jsobject.JSPushNotificationsObject;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @After
    public void playServicesBack() {
        // Puts back the result code a test may have changed, so the next test starts with play
        // services available.
        ShadowGoogleApiAvailabilityLight.reset();
    }

    private static void deliver(String text) {
        final Bundle message = new Bundle();
        message.putString("from", "sender-1");
        message.putString("text", text);
        // The service is built and given the message directly. The main looper is then run so that
        // work the listener posted there is done before the asserts.
        Robolectric.buildService(FcmMessageListener.class).create().get().onMessageReceived(new RemoteMessage(message));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void registerGivesTokenWithPlayServicesAndNoResultWithout() {
        MainActivity activity = Device.launch().get();
        Device.<JSPushNotificationsObject>bridge(activity, "pushNotifications").registerForRemoteNotifications("registered");
        assertTrue(Device.sent(activity).matches("(?s).*registered\\.apply\\(\\{\\}, \\[\\{\"token\":\"[0-9a-f]{32}\",\"payloadLength\":4096,\"devicePlatform\":\"AndroidFcm\"\\}\\]\\).*"));

        ShadowGoogleApiAvailabilityLight.setResultCode(ConnectionResult.SERVICE_MISSING);
        activity = Device.launch().get();
        Device.<JSPushNotificationsObject>bridge(activity, "pushNotifications").registerForRemoteNotifications("none");
        // With services missing, the callback is applied with an empty argument list.
        assertTrue(Device.sent(activity).endsWith("none.apply({}, [])"));
    }

    @Test
    public void messageShowsNotificationStoresBadgeAndReachesThePage() {
        final MainActivity activity = Device.launch().get();
        Device.<JSPushNotificationsObject>bridge(activity, "pushNotifications").registerForRemoteNotifications("registered");
        // The loc-key "%@ mentioned you" with loc-args ["Ann"] gives the text "Ann mentioned you".
        // The sioData becomes the tap intent's LAUNCH_OPTIONS, and badge 3 is stored.
        deliver("{\"aps\":{\"badge\":3,\"sound\":\"mention.wav\",\"alert\":{\"title\":\"Team\",\"loc-key\":\"%@ mentioned you\",\"loc-args\":[\"Ann\"]}},"
                + "\"sioData\":{\"id\":9,\"type\":\"CHAT\"}}");
        final NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        final Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(SamepageNotificationChannel.CHANNEL_ID, shown.getChannelId());
        assertEquals("Ann mentioned you", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Team", shown.extras.getString(Notification.EXTRA_TITLE));
        // The content intent is a PendingIntent; its saved intent shows it opens
        // NotificationActivity.
        final Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("{\"id\":9,\"type\":\"CHAT\"}", tap.getStringExtra("LAUNCH_OPTIONS"));
        assertEquals("3", new PersistentStorage(activity).get("badgeNumber"));
        assertTrue(Device.sent(activity).endsWith("new Event('pushNotificationReceived');window.dispatchEvent(event);}, 0);"));
        // The channel lets notifications alert, and a newer notification leaves the older one its own item.
        assertTrue(notifications.getNotificationChannel(SamepageNotificationChannel.CHANNEL_ID).getImportance() >= NotificationManager.IMPORTANCE_DEFAULT);
        deliver("{\"aps\":{\"badge\":4,\"alert\":{\"loc-key\":\"%@ mentioned you\",\"loc-args\":[\"Bob\"]}},\"sioData\":{\"id\":10,\"type\":\"MENTION\"}}");
        // After the id 10 message, the first notification's intent still carries id 9.
        assertEquals("{\"id\":9,\"type\":\"CHAT\"}", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("LAUNCH_OPTIONS"));

        deliver("{\"aps\":{\"badge\":5}}");
        // A message with only a badge adds no notification, so the two shown stay, but the badge
        // is stored as 5.
        assertEquals(2, shadowOf(notifications).size());
        assertEquals("5", new PersistentStorage(activity).get("badgeNumber"));
        deliver("{\"aps\":{\"badge\":0}}");
        // Badge 0 removes every notification shown.
        assertEquals(0, shadowOf(notifications).size());

        // The next two messages must send nothing to the page. One has no badge, which
        // SamepageNotification refuses, and one has badge -1.
        final int sentBefore = Device.scripts(activity).size();
        deliver("{\"aps\":{\"alert\":\"no badge\"}}");
        deliver("{\"aps\":{\"badge\":-1,\"alert\":\"negative\"}}");
        assertEquals(sentBefore, Device.scripts(activity).size());
        // Neither of them changes the stored badge, which stays at the 0 from the last accepted
        // message.
        assertEquals("0", new PersistentStorage(activity).get("badgeNumber"));
    }

    @Test
    public void tappingStoresLaunchOptionsAndBringsTheAppForward() {
        final MainActivity activity = Device.launch().get();
        final JSPushNotificationsObject push = Device.bridge(activity, "pushNotifications");
        final Intent tap = new Intent(activity, NotificationActivity.class).putExtra("LAUNCH_OPTIONS", "{\"id\":9}");
        // setup takes the activity through create, start and resume, so it has handled the tap
        // intent before the asserts run.
        final NotificationActivity notificationActivity = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        final Intent forward = shadowOf(notificationActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), forward.getComponent().getClassName());
        assertTrue(notificationActivity.isFinishing());
        // The bridge of the MainActivity launched earlier sees the options that
        // NotificationActivity stored.
        assertEquals("{\"id\":9}", push.getLaunchOptions());
        push.resetLaunchOptions();
        // After a reset the options read as the empty string, not null.
        assertEquals("", push.getLaunchOptions());

        push.setAppIconBadgeNumber(7);
        assertEquals("7", new PersistentStorage(activity).get("badgeNumber"));
        push.openSystemNotificationsSettings();
        final Intent settings = shadowOf(activity).getNextStartedActivity();
        // The settings intent targets this app's notification channel by package and channel id.
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(SamepageNotificationChannel.CHANNEL_ID, settings.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        assertFalse(settings.getStringExtra(Settings.EXTRA_APP_PACKAGE).isEmpty());
    }
}
