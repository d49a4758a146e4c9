/*
 * Robolectric tests of the incoming-call path. A push message is fed to FcmMessageListener, the
 * RingService it starts is driven by hand through onStartCommand, and the tests check ringing, the
 * notification or RingActivity, and what reaches the page or storage. The helpers form a chain:
 * deliver injects a message, runService starts the service from the intent the app queued, and
 * ringing inspects vibrator, wake lock and player. Intents the app starts are never run
 * automatically. Each test pops them from the shadows and passes them on itself, in the order the
 * app would.
 */
package com.dorrinia.samepage.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.core.MainBroadcastReceiver;
import com.dorrinia.samepage.data.PersistentStorage;
import com.dorrinia.samepage.host.Device;
import com.dorrinia.samepage.jsobject.JSPushNotificationsObject;
import com.dorrinia.samepage.push.FcmMessageListener;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CallTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a fresh listener service for every message and hands it a RemoteMessage whose data
     * holds the JSON under the key text.
     */
    private static void deliver(String text) {
        final Bundle message = new Bundle();
        message.putString("text", text);
        Robolectric.buildService(FcmMessageListener.class).create().get().onMessageReceived(new RemoteMessage(message));
    }

    /**
     * Same shape as startRinging's message, plus reason REMOTE_ENDED. VoipNotificationTest shows
     * that a stop message without a reason is invalid.
     */
    private static String stopRinging(String callId) {
        return "{\"type\":\"stopringing\",\"aps\":{\"content-available\":1},\"data\":{\"callId\":\"" + callId + "\",\"reason\":\"REMOTE_ENDED\"}}";
    }

    /** The device starts the service that the app asked for. */
    private RingService runService(Intent intent) {
        // startCommand(0, 1) means no flags and start id 1. Later commands on the same service
        // pass ids 2 and 3.
        final ServiceController<RingService> service = Robolectric.buildService(RingService.class, intent).create().startCommand(0, 1);
        return service.get();
    }

    private static MediaPlayer player(RingService service) {
        // Reads the private mediaPlayer inside the private ringSoundPlayer field, so renaming
        // either field breaks every ringing check.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(service, "ringSoundPlayer"), "mediaPlayer");
    }

    /** Whether the service vibrates and holds its wake lock, and plays its sound unless the phone is on vibrate. */
    private boolean ringing(RingService service) {
        final MediaPlayer player = player(service);
        final boolean vibrating = shadowOf(app.getSystemService(Vibrator.class)).isVibrating();
        final PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // On vibrate no sound is expected, so the player is compared only when the ringer mode is
        // normal.
        if (app.getSystemService(AudioManager.class).getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
            assertEquals(vibrating, player.isPlaying());
        // vibrating is returned only after sound and wake lock have agreed with it, so true means
        // fully ringing and false means fully silent.
        assertEquals(vibrating, wakeLock != null && wakeLock.isHeld());
        return vibrating;
    }

    @Test
    public void inBackgroundRingsWithNotificationIgnoresOthersAndDeclineReachesThePage() {
        final ActivityController<MainActivity> main = Device.launch();
        // Pausing and stopping puts the app in the background, the case that needs a foreground
        // notification.
        main.pause().stop();
        deliver(VoipNotificationTest.startRinging("c1", System.currentTimeMillis()));
        final Intent incoming = shadowOf(app).getNextStartedService();
        assertEquals(VoipCall.VOIP_CALL_INCOMING_EVENT, incoming.getAction());
        final RingService service = runService(incoming);
        assertTrue(ringing(service));
        final Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(RingNotification.RING_CHANNEL_ID, notification.getChannelId());
        // Ann is the caller name inside startRinging's message.
        assertEquals("Ann is calling you", notification.extras.getString(Notification.EXTRA_TEXT));
        // A target of 31+ must say whether each PendingIntent is mutable, or the notification can't be built.
        for (PendingIntent intent : new PendingIntent[] { notification.fullScreenIntent, notification.actions[0].actionIntent, notification.actions[1].actionIntent })
            assertNotEquals(0, shadowOf(intent).getFlags() & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE));

        // c2 arrives while c1 rings, and c3 is 60 s old, older than the 31 s VoipNotificationTest
        // already finds stale. Neither may start the service.
        deliver(VoipNotificationTest.startRinging("c2", System.currentTimeMillis()));
        deliver(VoipNotificationTest.startRinging("c3", System.currentTimeMillis() - 60000));
        assertNull(shadowOf(app).getNextStartedService());

        // actions[1] is the decline action. Its saved intent is fed to the service as the system
        // would on a tap.
        service.onStartCommand(shadowOf(notification.actions[1].actionIntent).getSavedIntent(), 0, 2);
        // Idling runs the posted work that stops the ring and sends the page its event.
        ShadowLooper.idleMainLooper();
        assertFalse(ringing(service));
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(Device.sent(main.get()).contains("new CustomEvent('webRtcCallRejected', {detail: {\"callId\":\"c1\"}})"));
        // That event and the push refresh come from the app's own services only: no other app reaches the receiver.
        assertEquals(2, shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.broadcastReceiver instanceof MainBroadcastReceiver
                && (r.flags & Context.RECEIVER_NOT_EXPORTED) != 0).count());
    }

    @Test
    public void inForegroundShowsRingScreenAndAcceptStartsTheCall() {
        final ActivityController<MainActivity> main = Device.launch();
        deliver(VoipNotificationTest.startRinging("c4", System.currentTimeMillis()));
        final Intent incoming = shadowOf(app).getNextStartedService();
        // The extra defaults to true here, so a missing extra fails: a foreground app must not get
        // a foreground start.
        assertFalse(incoming.getBooleanExtra(VoipCall.VOIP_CALL_START_FOREGROUND, true));
        final RingService service = runService(incoming);
        assertTrue(ringing(service));
        // Android 14 refuses a receiver registered for the app's own broadcasts without an export flag.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        final RingActivity ring;
        // The property is cleared in finally so that a failing launch does not leave export-flag
        // validation on for later tests.
        try {
            ring = Robolectric.buildActivity(RingActivity.class, shadowOf(service).getNextStartedActivity()).setup().get();
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        assertEquals("Ann", ((TextView) ring.findViewById(R.id.textViewName)).getText().toString());

        // One tap: press, move and release send one accept.
        final View accept = ring.findViewById(R.id.buttonAcceptCall);
        // Event times 0, 10 and 20 ms form one gesture. The null check that follows proves the
        // move did not send a second accept.
        accept.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        accept.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 2, 2, 0));
        accept.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 2, 2, 0));
        // The accept intent is the one RingActivity started. Handing it to the service stops the
        // ring and starts MainActivity.
        service.onStartCommand(shadowOf(ring).getNextStartedService(), 0, 2);
        assertNull(shadowOf(ring).getNextStartedService());
        assertFalse(ringing(service));
        final Intent start = shadowOf(service).getNextStartedActivity();
        assertEquals("VOIP_CALL_START_EVENT", start.getAction());
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        // The stored launch options carry type call_accepted and callId c4, built from the
        // message.
        assertTrue(new PersistentStorage(app).get("LAUNCH_OPTIONS").contains("\"type\":\"call_accepted\",\"callId\":\"c4\""));
        // Delivering the start intent to the running activity must make it turn the screen on.
        main.newIntent(start);
        assertTrue(shadowOf(main.get()).getTurnScreenOn());
    }

    @Test
    public void stopMessageCallEndedAndTimeoutEndRingingAndCloseTheRingScreen() {
        final MainActivity main = Device.launch().get();
        // The service lives on between calls, so each call rings on the same one.
        RingService service = null;
        // Round 0 ends with a stop push, round 1 with the page reporting the call ended, and round
        // 2 with the ring timeout alone.
        for (int round = 0; round < 3; round++) {
            final String callId = "s" + round;
            if (round == 2) // On vibrate the ring has no sound; the timeout alone ends it.
                app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            deliver(VoipNotificationTest.startRinging(callId, System.currentTimeMillis()));
            if (service == null) {
                // Built without an intent in the first round. EMULATE makes the shadow player
                // react to calls made in an invalid state as a real player would, so restarting it
                // in later rounds is checked.
                service = Robolectric.buildService(RingService.class).create().get();
                shadowOf(player(service)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            }
            // Start ids count up per round on the one service.
            service.onStartCommand(shadowOf(app).getNextStartedService(), 0, round + 1);
            final RingActivity ring = Robolectric.buildActivity(RingActivity.class, shadowOf(service).getNextStartedActivity()).setup().get();
            assertTrue(ringing(service));
            if (round == 0)
                deliver(stopRinging(callId));
            else if (round == 1)
                Device.<JSPushNotificationsObject>bridge(main, "pushNotifications").reportWebRtcCallEnded(callId);
            if (round < 2)
                service.onStartCommand(shadowOf(app).getNextStartedService(), 0, round + 1);
            else
                ShadowLooper.idleMainLooper(45, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper();
            assertFalse(ringing(service));
            assertTrue(ring.isFinishing());
            // The static isRunning check must also turn false on every end path, not only the
            // player's silence.
            assertFalse(RingService.isRunning());
        }
    }

    @Test
    public void anEarlierCallsTimeoutLeavesALaterCallRinging() {
        Device.launch();
        // Robolectric's looping player doubles its events each loop, so these long waits ring on vibrate.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        final String first = VoipNotificationTest.startRinging("a1", System.currentTimeMillis());
        deliver(first);
        final RingService service = runService(shadowOf(app).getNextStartedService());
        // Timeline: a1 starts at 0 s and is declined at 5 s, b1 starts at 20 s, and the checks
        // come at 45 s and 65 s.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The decline intent is rebuilt from the same message, as the notification action would
        // carry it.
        service.onStartCommand(RingIntents.getDeclinedActionIntent(app, VoipNotification.fromMessage(first)), 0, 2);
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        deliver(VoipNotificationTest.startRinging("b1", System.currentTimeMillis()));
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        // At 45 s the first call's timer runs out while the second still rings.
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        assertTrue(ringing(service));
        // The running ring must be b1's, not a1's left over.
        assertTrue(RingService.isRunning("b1"));
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        // At 65 s b1 has rung for 45 s, and its own timeout silences it.
        assertFalse(ringing(service));
    }

    @Test
    public void leavingTheRingScreenOnlySilences() {
        Device.launch();
        deliver(VoipNotificationTest.startRinging("l1", System.currentTimeMillis()));
        final RingService service = runService(shadowOf(app).getNextStartedService());
        final ActivityController<RingActivity> ring = Robolectric.buildActivity(RingActivity.class, shadowOf(service).getNextStartedActivity()).setup();
        // Closing the screen without a choice sends a silence action, not a decline.
        ring.pause().stop().destroy();
        final Intent silenced = shadowOf(ring.get()).getNextStartedService();
        assertEquals(VoipCall.VOIP_CALL_SILENCED_ACTION, silenced.getAction());
        service.onStartCommand(silenced, 0, 2);
        assertFalse(ringing(service));
        // Nothing is started, so silencing does not act as an accept.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
