/*
 * Builds the intents that move an incoming call between RingActivity and RingService. Each carries
 * the call's original message as VOIP_CALL_DATA, so the receiver re-parses it with
 * VoipNotification.fromMessage. The get methods return intents for RingNotification to wrap in
 * pending intents, while the call methods start them right away. If a service start throws
 * IllegalStateException, as Android does when a background app starts a service, the error is
 * logged and the action is dropped.
 */
package com.dorrinia.samepage.call;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.dorrinia.samepage.logging.Dbg;

public class RingIntents {
    @NonNull
    public static Intent getRingActivityIntent(@NonNull Context context, @NonNull VoipNotification voipNotification) {
        Dbg.debug("RingIntents.getRingActivityIntent: callId: " + voipNotification.callId);
        Intent callIntent = new Intent(context, RingActivity.class);
        callIntent.setAction("VOIP_CALL_RING_EVENT");
        callIntent.putExtra("VOIP_CALL_DATA", voipNotification.getOriginalMessage());
        // NO_HISTORY keeps the ring screen out of the back stack once the user leaves it.
        // SINGLE_TOP with CLEAR_TOP reuses an instance already on top instead of stacking a second
        // one.
        callIntent.setFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
        );
        return callIntent;
    }

    public static void callRingActivityIntent(@NonNull Context context, @NonNull VoipNotification voipNotification) {
        Dbg.debug("RingIntents.callRingActivityIntent: callId: " + voipNotification.callId);
        Intent activityIntent = RingIntents.getRingActivityIntent(context, voipNotification);
        // This path can start the activity from a non-activity context such as the service, and
        // Android requires a new task for that.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(activityIntent);
    }

    @NonNull
    public static Intent getAcceptedActionIntent(@NonNull Context context, @NonNull VoipNotification voipNotification) {
        Dbg.debug("RingIntents.getAcceptedActionIntent: callId: " + voipNotification.callId);
        Intent intent = new Intent(context, RingService.class);
        // The action alone tells RingService what to do. Accept and decline intents differ only in
        // their action, which also keeps their pending intents apart.
        intent.setAction("VOIP_CALL_ACCEPTED_ACTION");
        intent.putExtra("VOIP_CALL_DATA", voipNotification.getOriginalMessage());
        return intent;
    }

    public static void callAcceptedActionIntent(@NonNull Context context, @NonNull VoipNotification voipNotification) {
        Dbg.debug("RingIntents.callAcceptedActionIntent: callId: " + voipNotification.callId);
        try {
            context.startService(getAcceptedActionIntent(context, voipNotification));
        } catch (IllegalStateException e) {
            Dbg.critical("RingIntents.callAcceptedActionIntent: startService error: " + e);
        }
    }

    @NonNull
    public static Intent getDeclinedActionIntent(@NonNull Context context, @NonNull VoipNotification voipNotification) {
        Dbg.debug("RingIntents.getDeclinedActionIntent: callId: " + voipNotification.callId);
        Intent intent = new Intent(context, RingService.class);
        intent.setAction("VOIP_CALL_DECLINED_ACTION");
        intent.putExtra("VOIP_CALL_DATA", voipNotification.getOriginalMessage());
        return intent;
    }

    public static void callDeclinedActionIntent(@NonNull Context context, @NonNull VoipNotification voipNotification) {
        Dbg.debug("RingIntents.callDeclinedActionIntent: callId: " + voipNotification.callId);
        try {
            context.startService(getDeclinedActionIntent(context, voipNotification));
        } catch (IllegalStateException e) {
            Dbg.critical("RingIntents.callDeclinedActionIntent: startService error: " + e);
        }
    }

    public static void callSilencedActionIntent(@NonNull Context context, @NonNull VoipNotification voipNotification) {
        Dbg.debug("RingIntents.callSilencedActionIntent: callId: " + voipNotification.callId);
        // Silencing stops the service's sound, vibration and wake lock but, unlike declining,
        // sends no rejection broadcast.
        Intent intent = new Intent(context, RingService.class);
        intent.setAction("VOIP_CALL_SILENCED_ACTION");
        intent.putExtra("VOIP_CALL_DATA", voipNotification.getOriginalMessage());
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            Dbg.critical("RingIntents.callSilencedActionIntent: startService error: " + e);
        }
    }
}
