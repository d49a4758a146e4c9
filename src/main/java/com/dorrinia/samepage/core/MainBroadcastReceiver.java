/*
 * Turns two broadcasts that only this app sends into JavaScript events in the main WebView. The
 * constructor registers the receiver with the activity once for each action. onReceive turns a
 * rejected call into a "webRtcCallRejected" custom event that carries the call id, and a refresh
 * into a plain "pushNotificationReceived" event. The other constants are not handled here.
 */
package com.dorrinia.samepage.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.dorrinia.samepage.jsengine.jsevent.JSCustomEvent;
import com.dorrinia.samepage.jsengine.jsevent.JSEvent;
import com.dorrinia.samepage.logging.Dbg;

public class MainBroadcastReceiver extends BroadcastReceiver {
    public static final String VOIP_CALL_START_EVENT = "VOIP_CALL_START_EVENT";
    public static final String VOIP_CALL_REJECTED_EVENT = "VOIP_CALL_REJECTED_EVENT";
    public static final String GCM_REFRESH_EVENT_ACTION = "GCM_REFRESH_EVENT_ACTION";
    public static final String OPEN_URL_EVENT_ACTION = "OPEN_URL_EVENT_ACTION";
    public static final String VOIP_CALL_ID = "VOIP_CALL_ID";
    public static final String VOIP_CALL_LAUNCH_OPTIONS = "VOIP_CALL_LAUNCH_OPTIONS";
    public static final String GCM_MESSAGE_DATA_MESSAGE = "message";
    public static final String GCM_MESSAGE_DATA_BADGE_COUNT = "badge";

    /**
     * Every event this receiver builds is sent through this WebView wrapper.
     */
    private final MainWebView mainWebView;

    /**
     * The receiver registers itself when it is constructed, so it starts receiving broadcasts as
     * soon as the activity creates it.
     */
    public MainBroadcastReceiver(MainActivity activity, MainWebView mainWebView) {
        Dbg.debug("MainBroadcastReceiver.init");
        this.mainWebView = mainWebView;
        // Both actions come only from the app's own services, which address them to this package.
        activity.registerReceiver(this, new IntentFilter(GCM_REFRESH_EVENT_ACTION), Context.RECEIVER_NOT_EXPORTED);
        activity.registerReceiver(this, new IntentFilter(VOIP_CALL_REJECTED_EVENT), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        Dbg.debug("MainBroadcastReceiver.onReceive: intentAction: " + intentAction);
        // A null or empty action is dropped here, because a Java switch on a null String throws a
        // NullPointerException.
        if (!TextUtils.isEmpty(intentAction)) {
            switch (intentAction) {
                case VOIP_CALL_REJECTED_EVENT:
                    // If the extra is missing, callId is null and is still passed into the event
                    // unchanged.
                    String callId = intent.getStringExtra(VOIP_CALL_ID);
                    mainWebView.sendJSEvent(new JSCustomEvent("webRtcCallRejected", "callId", callId));
                    break;
                case GCM_REFRESH_EVENT_ACTION:
                    mainWebView.sendJSEvent(new JSEvent("pushNotificationReceived"));
                    break;
            }
        }
    }
}
