/*
 * Shows the incoming-call screen for one call, built from the VOIP_CALL_DATA extra of a
 * VOIP_CALL_RING_EVENT intent, and closes at once on any other action or an invalid call. Accept
 * and decline taps go through RingIntents to RingService, but only after checking that the service
 * still rings this call id. A RingActivityBroadcastReceiver, registered on creation, calls
 * stopRinging when the service broadcasts a stop for this call. The ringingResolved flag ties
 * these paths together: anything that closes the screen without resolving the ring makes onDestroy
 * send a silence request.
 */
package com.dorrinia.samepage.call;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.ui.StatusBar;
import com.dorrinia.samepage.ui.UiUtil;
import com.dorrinia.samepage.utils.Utils;

public class RingActivity extends Activity implements View.OnTouchListener {
    /**
     * Set to true once the ring has been handled (accepted, declined, stopped, or rejected as
     * invalid input). onDestroy reads it to decide whether the service must still be told to
     * silence the ring.
     */
    private boolean ringingResolved;
    private RingActivityBroadcastReceiver ringActivityBroadcastReceiver;
    private VoipNotification voipNotification;

    public RingActivity() {
        Dbg.debug("RingActivity.init");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Dbg.debug("RingActivity.onCreate");
        super.onCreate(savedInstanceState);
        ringingResolved = false;

        Utils.allowActivityToShowOverLockScreen(this, true);

        String intentAction = getIntent().getAction();
        String message = getIntent().getStringExtra("VOIP_CALL_DATA");
        voipNotification = VoipNotification.fromMessage(message);

        // Any launch other than the ring action is closed at once. The ring is marked resolved
        // first so that onDestroy sends no silence request for a call this screen never showed.
        if (TextUtils.isEmpty(intentAction) || !intentAction.equalsIgnoreCase("VOIP_CALL_RING_EVENT")) {
            Dbg.warning("RingActivity.onCreate: invalid intentAction: " + intentAction);
            ringingResolved = true;
            finish();
            return;
        }

        if (!voipNotification.isValid()) {
            Dbg.warning("RingActivity.onCreate: invalid voipNotification: " + message);
            ringingResolved = true;
            finish();
            return;
        }

        Dbg.debug("RingActivity.onCreate: intentAction: " + intentAction + ", callId: " + voipNotification.callId);

        setContentView(R.layout.activity_ring);

        ((TextView)findViewById(R.id.textViewName)).setText(voipNotification.callerName);

        findViewById(R.id.buttonAcceptCall).setOnTouchListener(this);
        findViewById(R.id.buttonDeclineCall).setOnTouchListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String topColorStr = UiUtil.getColorStringFromResource(this, R.color.ring_background_top_color);
            String bottomColorStr = UiUtil.getColorStringFromResource(this, R.color.ring_background_bottom_color);
            StatusBar statusBar = new StatusBar(this);
            statusBar.setStatusBarColor(topColorStr);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                statusBar.setNavigationBarColor(bottomColorStr);
            }
        }

        // Created last, only after both checks pass. A screen that closed early therefore has a
        // null receiver, and onDestroy skips unregistering it.
        ringActivityBroadcastReceiver = new RingActivityBroadcastReceiver(this);
    }

    @Override
    protected void onDestroy() {
        Dbg.debug("RingActivity.onDestroy");

        if (ringActivityBroadcastReceiver != null) {
            unregisterReceiver(ringActivityBroadcastReceiver);
        }

        // Covers every exit where nothing else resolved the ring, such as the user leaving the
        // screen. The silence action stops the service's sound, vibration and wake lock but sends
        // no rejection.
        if (!ringingResolved && voipNotification != null && voipNotification.isValid()) {
            Dbg.debug("RingActivity.onDestroy: ring activity was put to background -> stop ringing, but do not decline the call");
            ringingResolved = true;
            RingIntents.callSilencedActionIntent(this, voipNotification);
        }

        super.onDestroy();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A tap is handled once, on its release; the press and moves before it are only consumed.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }

        // If the service no longer rings this call, because it timed out, was cancelled or was
        // replaced by another call, a tap only closes the screen and sends nothing to the service.
        if (!RingService.isRunning(voipNotification.callId)) {
            Dbg.debug("RingActivity.onButtonPressed: callId: " + voipNotification.callId + " -> this ringing is NOT in progress -> stop ringing");
            ringingResolved = true;
            finish();
            view.performClick();
            return true;
        }

        // Accept and decline mark the ring resolved before sending, so a later onDestroy adds no
        // silence request on top of them.
        if (view.getId() == R.id.buttonAcceptCall) {
            Dbg.debug("RingActivity.onAcceptButtonPressed");
            ringingResolved = true;
            RingIntents.callAcceptedActionIntent(this, voipNotification);
        } else if (view.getId() == R.id.buttonDeclineCall) {
            Dbg.debug("RingActivity.onDeclineButtonPressed");
            ringingResolved = true;
            RingIntents.callDeclinedActionIntent(this, voipNotification);
        } else {
            Dbg.warning("RingActivity.onButtonPressed: unknown button presses");
        }

        // performClick keeps the view's click and accessibility handling in step with this
        // listener, which consumes every event.
        view.performClick();
        return true;
    }

    /**
     * Called by RingActivityBroadcastReceiver. A stop for a different call id, compared ignoring
     * case, leaves this screen open.
     */
    public void stopRinging(String callId) {
        Dbg.debug("RingActivity.stopRinging: callId: " + callId);
        if (!voipNotification.callId.equalsIgnoreCase(callId)) {
            return;
        }

        Dbg.debug("RingActivity.stopRinging: callId: " + callId + " -> ringing stopped");
        ringingResolved = true;
        finish();
    }
}
