/*
 * Relays VOIP_CALL_STOP_EVENT broadcasts that carry a VOIP_CALL_ID extra to one RingActivity,
 * which closes if the id is its call. Constructing the receiver registers it on that activity, so
 * the activity must unregister it when destroyed.
 */
package com.dorrinia.samepage.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.dorrinia.samepage.logging.Dbg;

public class RingActivityBroadcastReceiver extends BroadcastReceiver {
    private final RingActivity ringActivity;

    public RingActivityBroadcastReceiver(RingActivity ringActivity) {
        Dbg.debug("RingActivityBroadcastReceiver.init");
        this.ringActivity = ringActivity;
        // The stop event comes from the app itself, so the receiver is not exported.
        ringActivity.registerReceiver(this, new IntentFilter("VOIP_CALL_STOP_EVENT"), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        Dbg.debug("RingActivityBroadcastReceiver.onReceive: intentAction: " + intentAction);

        // The filter already limits delivery to this action; the recheck and the empty-id check
        // drop malformed intents before the activity sees them.
        if (TextUtils.isEmpty(intentAction) || !intentAction.equalsIgnoreCase("VOIP_CALL_STOP_EVENT")) {
            return;
        }

        String callId = intent.getStringExtra("VOIP_CALL_ID");
        if (TextUtils.isEmpty(callId)) {
            Dbg.warning("RingActivityBroadcastReceiver.onReceive: invalid callId: " + callId);
            return;
        }

        ringActivity.stopRinging(callId);
    }
}
