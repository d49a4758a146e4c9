/*
 * Gives the web page the native pieces of a voice or video call: switching the speakerphone,
 * turning the screen off when the proximity sensor is covered, and getting microphone and camera
 * permission. The dimmer flag and the lazily created wake lock persist between calls, so enabling
 * and disabling work as a pair on one lock. The permission flow checks both grants first and
 * answers at once if they are present. Otherwise it shows an explanation dialog and requests the
 * microphone, then the camera. The callback gets an empty string for success or a message starting
 * with "Error:".
 */
package com.dorrinia.samepage.jsobject;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.PowerManager;
import android.webkit.JavascriptInterface;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.jsengine.JSAuxObjectManager;
import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.ui.UiUtil;
import com.dorrinia.samepage.utils.PermissionChecker;

public class JSMobileWebRTCUtilsObject extends JSAuxObject
{

    //-------------------------------------------------------------------------
    // Data Members
    //-------------------------------------------------------------------------

    private static final String JS_OBJECT_NAME = "mobileWebRTCUtils";

    /**
     * Created once from the main activity and used both for the quick grant checks and for the
     * requests in checkPermissionsContinue.
     */
    private final PermissionChecker permissionChecker;

    /**
     * Holds the last state requested from JavaScript, so a repeated call with the same value does
     * nothing. It is set before the power service is looked up, so it records the request even
     * when that service is missing.
     */
    private boolean proximityDimmerEnabled;
    /**
     * Stays null until the first activation, then is kept so later toggles acquire and release the
     * same lock.
     */
    private PowerManager.WakeLock wakeLock;


    //-------------------------------------------------------------------------
    // JSAuxObject methods
    //-------------------------------------------------------------------------

    public static String getJSObjectName()
    {
        return JS_OBJECT_NAME;
    }


    //-------------------------------------------------------------------------
    // Ctor
    //-------------------------------------------------------------------------

    public JSMobileWebRTCUtilsObject(JSAuxObjectManager jsAuxObjMan)
    {
        super(jsAuxObjMan);

        Dbg.debug("JSMobileWebRTCUtilsObject.init");

        permissionChecker = new PermissionChecker(jsAuxObjMan.getMainActivity());

        // The wake lock is created lazily when the proximity dimmer is first enabled
        proximityDimmerEnabled = false;
        wakeLock = null;
    }


    //-------------------------------------------------------------------------
    // @JavascriptInterface
    //-------------------------------------------------------------------------

    /**
     * Activates or deactivates the speaker
     * @param enable - True to activate the speaker, false to deactivate it.
     */
    @JavascriptInterface
    public void enableSpeaker(boolean enable)
    {
        Dbg.debug("JSMobileWebRTCUtilsObject.enableSpeaker: " + enable);
        // A missing audio service is only logged; JavaScript gets no sign that the speaker state
        // did not change.
        AudioManager audioManager = (AudioManager) jsAuxObjMan.getMainActivity().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            Dbg.warning("JSMobileWebRTCUtilsObject.enableSpeaker: AUDIO_SERVICE not available");
            return;
        }
        audioManager.setSpeakerphoneOn(enable);
    }

    /**
     * Activates or deactivates the proximity dimmer.
     * @param activate - True to activate the proximity dimmer, false to deactivate it
     */
    @SuppressWarnings("deprecation")
    @JavascriptInterface
    public void enableProximityDimmer(boolean activate)
    {
        // The flag starts false, so a first call with false returns here without touching the
        // power service.
        if (proximityDimmerEnabled == activate)
            return;

        proximityDimmerEnabled = activate;
        Dbg.debug("JSMobileWebRTCUtilsObject.enableProximityDimmer: " + proximityDimmerEnabled);
        PowerManager powerManager = (PowerManager) jsAuxObjMan.getMainActivity().getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            Dbg.warning("JSMobileWebRTCUtilsObject.enableProximityDimmer: POWER_SERVICE not available");
            return;
        }

        if (activate) {
            if (wakeLock == null) {
                // Wake lock that turns the screen off when the proximity sensor is covered
                wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "samepage:call");
            }
            // The isHeld check stops a second acquire from stacking on a lock that is already
            // held.
            if (wakeLock != null  &&  !wakeLock.isHeld()) {
                // 1000 ms × 3600 = 3,600,000 ms, so the lock has a one-hour timeout and the system
                // drops it on its own if deactivation never comes.
                long maxCallTime = 1000L * 3600L;
                wakeLock.acquire(maxCallTime);
            }
        } else {
            // Only a held lock is released, because WakeLock.release throws on a lock that is not
            // held, for example after the one-hour timeout has run out.
            if (wakeLock != null  &&  wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /**
     * Checks if permissions for microphone and camera have been granted
     * @param callback - Permissions check callback to the JavaScript caller.
     */
    @JavascriptInterface
    public void checkPermissions(final String callback)
    {
        try {
            Dbg.debug("JSMobileWebRTCUtilsObject.checkPermissions");
            // The prompt is skipped only when both permissions are already granted.
            if (permissionChecker.isPermissionGranted(PermissionChecker.Permission.Microphone)  &&
                permissionChecker.isPermissionGranted(PermissionChecker.Permission.Camera)
            ) {
                Dbg.debug("JSMobileWebRTCUtilsObject.checkPermissions: permissions already granted");
                invokeJSCallback(callback, "");
                return;
            }

            Dbg.debug("JSMobileWebRTCUtilsObject.checkPermissions: permissions not yet granted, asking user...");
            // The dialog only explains; the permission requests start from its click listener.
            UiUtil.showInfoMessageBox(
                jsAuxObjMan.getMainActivity(),
                getContext().getString(R.string.permissionMicCam),
                new DialogInterface.OnClickListener() {
                    public void onClick(
                        DialogInterface dlgInterface,
                        int which)
                    {
                        checkPermissionsContinue(callback);
                    }
                }
            );
        } catch (Exception e) {
            // Only exceptions thrown before the dialog appears end up here; the listener runs
            // later, outside this try block.
            Dbg.debug("JSMobileWebRTCUtilsObject.checkPermissions: error: " + e);
            Dbg.sendException(e);
            invokeJSCallback(callback, "Error: " + e);
        }
    }

    /**
     * The camera is checked only inside the microphone's result callback, so the two requests run
     * one after the other. A refused microphone reports its error without the camera ever being
     * checked, and each path ends in a single JavaScript callback.
     */
    private void checkPermissionsContinue(final String callback)
    {
        Dbg.debug("JSMobileWebRTCUtilsObject.checkPermissionsContinue");
        permissionChecker.checkPermission(
            PermissionChecker.Permission.Microphone,
            new PermissionChecker.Callback() {
                public void onPermissionCheckResult(boolean res) {
                    Dbg.debug("JSMobileWebRTCUtilsObject.checkPermissionsContinue: Microphone granted: " + res);
                    if (!res) {
                        invokeJSCallback(callback, "Error: Microphone permission NOT granted");
                        return;
                    }
                    permissionChecker.checkPermission(
                        PermissionChecker.Permission.Camera,
                        new PermissionChecker.Callback() {
                            public void onPermissionCheckResult(boolean res) {
                                Dbg.debug("JSMobileWebRTCUtilsObject.checkPermissionsContinue: Camera granted: " + res);
                                invokeJSCallback(callback, res ? "" : "Error: Camera permission NOT granted");
                            }
                        }
                    );
                }
            }
        );
    }

    /**
     * Gets the permission state for microphone.
     * @param callback Function that takes permission state as a parameter.
     */
    @JavascriptInterface
    public void getMicrophonePermissionState(final String callback)
    {
        Dbg.debug("JSMobileWebRTCUtilsObject.getMicrophonePermissionState");
        // Unlike checkPermissions, this shows no dialog; the string from getPermissionState goes
        // to the callback unchanged.
        String result = permissionChecker.getPermissionState(PermissionChecker.Permission.Microphone);
        Dbg.debug("JSMobileWebRTCUtilsObject.getMicrophonePermissionState: result: " + result);
        jsAuxObjMan.getMainWebView().invokeJSCallback(callback, result);
    }
}
