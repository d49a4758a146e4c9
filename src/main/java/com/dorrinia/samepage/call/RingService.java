/*
 * Runs the ringing for one incoming call at a time, driven by intents whose action picks the step
 * and whose VOIP_CALL_DATA extra names the call. An incoming event shows the ring notification in
 * the foreground or opens RingActivity directly, then starts sound, vibration and a wake lock and
 * schedules a timed stop. Accept opens MainActivity with the call's launch options; decline or
 * cancel reports a rejection and stops ringing; silence only stops ringing. The ringing call id
 * lives in a static RingServiceState, so RingActivity can ask whether its call still rings without
 * binding to the service.
 */
package com.dorrinia.samepage.call;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.data.PersistentStorage;
import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.utils.Utils;

public class RingService extends Service {
    /**
     * Static, so it outlives a service instance and can be read through isRunning without a
     * binding. An empty id means nothing rings.
     */
    private final static RingServiceState ringServiceState = new RingServiceState();
    private RingSound ringSoundPlayer;
    private RingVibrator ringVibrator;
    private RingWakeLock ringWakeLock;

    public static boolean isRunning() {
        return ringServiceState.isRunning();
    }

    public static boolean isRunning(String callId) {
        return ringServiceState.isRunning(callId);
    }

    public RingService() {
        Dbg.debug("RingService.init");
    }

    @Override
    public void onCreate() {
        Dbg.debug("RingService.onCreate");
        super.onCreate();
        // A fresh instance has no ring sound or notification of its own, so any id left by an
        // earlier instance in the process is cleared.
        ringServiceState.setIsNotRunning();

        if (ringSoundPlayer == null) {
            ringSoundPlayer = new RingSound(this);
        }

        if (ringVibrator == null) {
            ringVibrator = new RingVibrator(this);
        }

        if (ringWakeLock == null) {
            ringWakeLock = new RingWakeLock(this);
        }
    }

    @Override
    public void onDestroy() {
        Dbg.debug("RingService.onDestroy");
        super.onDestroy();
        // Clearing the state on teardown means later RingActivity taps find no running call and
        // just close the screen.
        ringServiceState.setIsNotRunning();

        if (ringSoundPlayer != null) {
            ringSoundPlayer.stop();
            ringSoundPlayer.release();
        }

        if (ringVibrator != null) {
            ringVibrator.stop();
        }

        if (ringWakeLock != null) {
            ringWakeLock.disable();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Dbg.debug("RingService.onStartCommand");
        handleIntent(intent);
        // The service is not restarted after its process is killed, so a ring interrupted that way
        // is not resumed.
        return Service.START_NOT_STICKY;
    }

    private void handleIntent(@NonNull Intent intent) {
        String intentAction = intent.getAction();
        String message = intent.getStringExtra("VOIP_CALL_DATA");
        // Defaults to true, so an intent without this extra takes the foreground-notification
        // path.
        boolean callStartForeground = intent.getBooleanExtra("VOIP_CALL_START_FOREGROUND", true);
        VoipNotification voipNotification = VoipNotification.fromMessage(message);

        if (TextUtils.isEmpty(intentAction)) {
            Dbg.warning("RingService.handleIntent: invalid intentAction: " + intentAction);
            return;
        }

        if (!voipNotification.isValid()) {
            Dbg.warning("RingService.handleIntent: invalid voipNotification: " + message);
            return;
        }

        Dbg.debug("RingService.handleIntent: intentAction: " + intentAction + ", callId: " + voipNotification.callId + ", callStartForeground: " + callStartForeground);

        // Unlike RingActivity's check, actions here are matched case-sensitively.
        switch (intentAction) {
            case "VOIP_CALL_INCOMING_EVENT":
                startRinging(voipNotification, callStartForeground);
                break;
            case "VOIP_CALL_ACCEPTED_ACTION":
                startCall(voipNotification);
                break;
            case "VOIP_CALL_DECLINED_ACTION":
            case "VOIP_CALL_CANCELED_EVENT":
                // stopCall must run first: it sends the rejection only while the call still rings,
                // and stopRinging clears that state.
                stopCall(voipNotification);
                stopRinging(voipNotification);
                break;
            case "VOIP_CALL_SILENCED_ACTION":
                stopRinging(voipNotification);
                break;
            default:
                Dbg.warning("RingService.handleIntent: unhandled intentAction: " + intentAction);
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startRinging(@NonNull final VoipNotification voipNotification, boolean callStartForeground) {
        final String callId = voipNotification.callId;
        Dbg.debug("RingService.startRinging: callId: " + callId + ", callStartForeground: " + callStartForeground);

        if (callStartForeground) {
            Dbg.debug("RingService.startRinging: app is not on foreground -> firing ring notification");
            RingNotification.initRingChannel(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The call id's hash is the notification id; stopForeground(true) later removes
                // this notification.
                startForeground(callId.hashCode(), RingNotification.createRingNotification(this, voipNotification));
            } else {
                startForeground(callId.hashCode(), RingNotification.createLegacyRingNotification(this, voipNotification));
            }
        } else {
            Dbg.debug("RingService.startRinging: app is on foreground -> firing ring activity directly");
            RingIntents.callRingActivityIntent(this, voipNotification);
        }

        // From here isRunning(callId) is true, and both RingActivity's taps and stopCall check it.
        ringServiceState.setIsRunning(callId);
        ringSoundPlayer.play();
        ringVibrator.vibrate();
        ringWakeLock.enable();

        // stop ringing after 45 seconds anyway
        Utils.runDelayedOnUiThread(VoipCall.VOIP_CALL_MAX_RING_TIME, new Runnable() {
            @Override
            public void run() {
                Dbg.debug("RingService.onStopRingingTimer");
                // If the call was already accepted or declined, the state is empty, so this only
                // repeats the sound, vibration and wake-lock stops. RingSound.stop returns at once
                // when nothing plays.
                stopRinging(voipNotification);
            }
        });
    }

    private void stopCall(VoipNotification voipNotification) {
        String callId = voipNotification.callId;
        Dbg.debug("RingService.stopCall: callId: " + callId);

        // A decline or cancel for a call that no longer rings, for example after a timeout or
        // acceptance, sends no rejection.
        if (!ringServiceState.isRunning(callId)) {
            return;
        }

        Dbg.debug("RingService.stopCall: callId: " + callId + " -> sending rejected call event to web client");

        Intent intent = new Intent();

        intent.setAction("VOIP_CALL_REJECTED_EVENT");
        intent.putExtra("VOIP_CALL_ID", callId);
        // setPackage keeps this broadcast inside this app; the stop broadcast below does the same.
        intent.setPackage(getApplicationContext().getPackageName());
        sendBroadcast(intent);
    }

    private void stopRinging(VoipNotification voipNotification) {
        String callId = voipNotification.callId;
        Dbg.debug("RingService.stopRinging: callId: " + callId);

        // A stop for a call that no longer rings (an earlier call's timer) leaves the ringing call
        // alone.
        if (ringServiceState.isRunning() && !ringServiceState.isRunning(callId)) {
            return;
        }

        // Broadcasting, clearing state and leaving the foreground happen only for the current
        // call; sound and vibration stop also when nothing rings.
        if (ringServiceState.isRunning(callId)) {
            Dbg.debug("RingService.stopRinging: callId: " + callId + " -> stopping ring activity");

            Intent intent = new Intent();
            intent.setAction("VOIP_CALL_STOP_EVENT");
            intent.putExtra("VOIP_CALL_ID", callId);
            intent.setPackage(getApplicationContext().getPackageName());
            // RingActivity's receiver takes this broadcast and closes its screen when the id
            // matches.
            sendBroadcast(intent);

            ringServiceState.setIsNotRunning();
            // Passing true also removes the ring notification posted by startForeground.
            stopForeground(true);
        }

        Dbg.debug("RingService.stopRinging: callId: " + callId + " -> stopping ring sound and vibration");

        ringSoundPlayer.stop();
        ringVibrator.stop();
        ringWakeLock.disable();
    }

    private void startCall(VoipNotification voipNotification) {
        Dbg.debug("RingService.startCall: callId: " + voipNotification.callId);

        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("VOIP_CALL_START_EVENT");
        intent.putExtra("VOIP_CALL_LAUNCH_OPTIONS", voipNotification.getLaunchOptions());
        intent.setFlags(
                // reuse a running MainActivity instead of creating a new one
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                // needed to start activity from background
                Intent.FLAG_ACTIVITY_NEW_TASK
        );

        // store launch options to be taken into account if the activity has to be started instead of resumed
        new PersistentStorage(this).set("LAUNCH_OPTIONS", voipNotification.getLaunchOptions());

        // start the application with initial page, or resume it with the correct page to accept the call
        startActivity(intent);

        // With the state cleared here, the pending timeout's stopRinging later finds no running
        // call and only repeats the stops.
        ringServiceState.setIsNotRunning();
        ringSoundPlayer.stop();
        ringVibrator.stop();
        ringWakeLock.disable();
        stopForeground(true);
    }
}
