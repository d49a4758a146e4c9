/*
 * Routes VoIP push messages to RingService. handleVoipNotification parses and validates a message,
 * then sends start ringing to handleIncomingCall and stop ringing to handleCanceledCall.
 * reportVoipCallEnded reuses the cancel path for calls ended inside the app. The raw JSON string,
 * not parsed fields, travels in the intent under VOIP_CALL_DATA, so the service parses it again.
 */
package com.dorrinia.samepage.call;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.dorrinia.samepage.core.AppStateWatcher;
import com.dorrinia.samepage.logging.Dbg;

public class VoipCall {
    /**
     * Intent actions and extra keys shared with RingService; only the incoming and canceled events
     * are sent from this class.
     */
    public static final String VOIP_CALL_INCOMING_EVENT = "VOIP_CALL_INCOMING_EVENT";
    public static final String VOIP_CALL_CANCELED_EVENT = "VOIP_CALL_CANCELED_EVENT";
    public static final String VOIP_CALL_ACCEPTED_ACTION = "VOIP_CALL_ACCEPTED_ACTION";
    public static final String VOIP_CALL_SILENCED_ACTION = "VOIP_CALL_SILENCED_ACTION";
    public static final String VOIP_CALL_DECLINED_ACTION = "VOIP_CALL_DECLINED_ACTION";
    public static final String VOIP_CALL_STOP_EVENT = "VOIP_CALL_STOP_EVENT";
    public static final String VOIP_CALL_RING_EVENT = "VOIP_CALL_RING_EVENT";
    public static final String VOIP_CALL_START_FOREGROUND = "VOIP_CALL_START_FOREGROUND";
    public static final String VOIP_CALL_ID = "VOIP_CALL_ID";
    public static final String VOIP_CALL_DATA = "VOIP_CALL_DATA";

    public static final int VOIP_CALL_MAX_RING_TIME = 45000;

    public static boolean isNativeRingingAvailable() {
        return true;
    }

    public static void handleVoipNotification(Context context, String message) {
        final VoipNotification voipNotification = VoipNotification.fromMessage(message);
        // isValid rejects empty type or callId and any type other than start or stop ringing, so
        // the dispatch below sees only those two.
        if (!voipNotification.isValid()) {
            Dbg.warning("VoipCall.handleVoipNotification: invalid voipNotification: " + message);
            return;
        }

        Dbg.debug("VoipCall.handleVoipNotification: voipType: " + voipNotification.voipType);
        Dbg.debug("VoipCall.handleVoipNotification: voipNotification: " + voipNotification);

        // Compared case-insensitively, matching isValid.
        if (voipNotification.voipType.equalsIgnoreCase(VoipNotification.VOIP_TYPE_START_RINGING)) {
                handleIncomingCall(context, voipNotification);

        } else if (voipNotification.voipType.equalsIgnoreCase(VoipNotification.VOIP_TYPE_STOP_RINGING)) {
            handleCanceledCall(context, voipNotification.callId);
        }
    }

    /**
     * Builds the same synthetic stop message with reason REMOTE_ENDED as any cancel, and does
     * nothing unless this callId is ringing.
     */
    public static void reportVoipCallEnded(Context context, String callId) {
        Dbg.debug("VoipCall.reportVoipCallEnded: callId: " + callId);
        handleCanceledCall(context, callId);
    }

    private static void handleIncomingCall(Context context, VoipNotification voipNotification) {
        Dbg.debug("VoipCall.handleIncomingCall: callId: " + voipNotification.callId);

        // isTsValid accepts only timestamps within 30 s of the device clock, so a delayed push
        // does not ring for a stale call.
        if (!voipNotification.isTsValid()) {
            Dbg.warning("VoipCall.handleIncomingCall: callId: " + voipNotification.callId + " -> TS is too old -> ignoring");
            return;
        }

        // Only one ringing at a time: a second incoming call during ringing is dropped, not
        // queued.
        if (RingService.isRunning()) {
            Dbg.debug("VoipCall.handleIncomingCall: callId: " + voipNotification.callId + " -> different ringing is alredy in progress -> ignoring");
            return;
        }

        final Intent intent = new Intent(context, RingService.class);
        intent.setAction(VOIP_CALL_INCOMING_EVENT);
        intent.putExtra(VOIP_CALL_DATA, voipNotification.getOriginalMessage());

        // While the app is visible a plain startService is allowed; if it still throws
        // IllegalStateException, the error is logged and the call does not ring.
        if (AppStateWatcher.getInstance().isVisible()) {
            Dbg.debug("VoipCall.handleIncomingCall: callId: " + voipNotification.callId + " -> app is visible -> starting service without notification");
            intent.putExtra(VOIP_CALL_START_FOREGROUND, false);
            try {
                context.startService(intent);
            } catch (IllegalStateException e) {
                Dbg.critical("VoipCall.handleIncomingCall: startService error: " + e);
            }

        } else {
            Dbg.debug("VoipCall.handleIncomingCall: callId: " + voipNotification.callId + " -> app is NOT visible -> starting service with notification");
            // True only on Android 8.0 and later, where a service started with
            // startForegroundService must call startForeground soon; on older versions
            // ContextCompat falls back to startService.
            intent.putExtra(VOIP_CALL_START_FOREGROUND, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
            ContextCompat.startForegroundService(context, intent);
        }
    }

    private static void handleCanceledCall(Context context, String callId) {
        Dbg.debug("VoipCall.handleCanceledCall: callId: " + callId);

        // isRunning(callId) is true only if the service rings for this exact call, so a stop for
        // some other call leaves the current ringing alone.
        if (!RingService.isRunning(callId)) {
            Dbg.debug("VoipCall.handleCanceledCall: callId: " + callId + " -> this ringing is NOT in progress -> ignoring");
            return;
        }

        final Intent intent = new Intent(context, RingService.class);
        intent.setAction(VOIP_CALL_CANCELED_EVENT);
        // A new stop message is built from callId, so the service gets the same payload whether
        // the stop came from a push or from reportVoipCallEnded.
        intent.putExtra(VOIP_CALL_DATA, VoipNotification.getStopRinging(callId).getOriginalMessage());
        try {
            // This can run with the app in the background; a refusal is only logged.
            context.startService(intent);
        } catch (IllegalStateException e) {
            Dbg.critical("VoipCall.handleCanceledCall: startService error: " + e);
        }
    }
}
