package com.dorrinia.samepage.jsobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.PowerManager;

import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.host.Device;
import com.dorrinia.samepage.host.DeviceSpellChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DeviceSpellChecker.Service.class, DeviceSpellChecker.Session.class })
public class SpellcheckAndWebRtcTest {
    private final MainActivity activity = Device.launch().get();

    @Test
    public void spellcheckGivesTypoRangesSuggestionsAndEmptyForBlankText() {
        final JSSpellCheckerObject spellcheck = Device.bridge(activity, "spellcheck");
        spellcheck.checkAsync("Hello wrold, this is teh page!", "en", "check");
        spellcheck.suggestAsync("wrold", "en", "suggest");
        spellcheck.checkAsync("  !! ", "", "blank");
        ShadowLooper.idleMainLooper();
        final String sent = Device.sent(activity);
        assertTrue(sent.contains("check.apply({}, [[{\"from\":6,\"to\":11},{\"from\":21,\"to\":24}]])"));
        assertTrue(sent.contains("suggest.apply({}, [[\"word\",\"world\"]])"));
        assertTrue(sent.contains("blank.apply({}, [[]])"));
    }

    @Test
    public void speakerAndProximityWakeLockFollowThePage() {
        final JSMobileWebRTCUtilsObject webRtc = Device.bridge(activity, "mobileWebRTCUtils");
        webRtc.enableSpeaker(true);
        assertTrue(activity.getSystemService(AudioManager.class).isSpeakerphoneOn());
        webRtc.enableSpeaker(false);
        assertFalse(activity.getSystemService(AudioManager.class).isSpeakerphoneOn());
        webRtc.enableProximityDimmer(true);
        final PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        webRtc.enableProximityDimmer(false);
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void checkPermissionsExplainsThenAsksMicrophoneAndCameraInTurn() {
        final JSMobileWebRTCUtilsObject webRtc = Device.bridge(activity, "mobileWebRTCUtils");
        webRtc.getMicrophonePermissionState("state");
        webRtc.checkPermissions("perms");
        final AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(46, new String[] { Manifest.permission.RECORD_AUDIO }, new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(47, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_DENIED });
        webRtc.getMicrophonePermissionState("stateAfter");
        final String sent = Device.sent(activity);
        assertTrue(sent.contains("state.apply({}, [\"denied\"])"));
        assertTrue(sent.contains("perms.apply({}, [\"Error: Camera permission NOT granted\"])"));
        assertTrue(sent.contains("stateAfter.apply({}, [\"granted\"])"));
    }
}
