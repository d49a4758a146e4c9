/*
 * Runs the spellcheck and WebRTC bridge objects of a freshly launched MainActivity under
 * Robolectric, with the spell-checker service and session classes replaced by shadows. Each test
 * calls bridge methods and idles the main looper so that posted work runs. It then reads the
 * script text that was sent to the page, or the shadow state of audio, power, permissions and
 * started activities. The permission tests rely on a fixed order: the explanation dialog comes
 * first, then the microphone request, then the camera request. Each answer is delivered with the
 * request code that matches that request.
 */
package com.dorrinia.samepage.jsobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.PowerManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.host.Device;
import com.dorrinia.samepage.host.DeviceSpellChecker;
import com.dorrinia.samepage.host.PageShadowWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DeviceSpellChecker.Service.class, DeviceSpellChecker.Session.class })
public class SpellcheckAndWebRtcTest {
    // JUnit builds a new instance for each test method, so every test gets its own launched
    // activity and no activity state carries over between tests.
    private final MainActivity activity = Device.launch().get();

    @Test
    public void spellcheckGivesTypoRangesSuggestionsAndEmptyForBlankText() {
        final JSSpellCheckerObject spellcheck = Device.bridge(activity, "spellcheck");
        // The count is recorded before the requests, so the final assertion only proves that these
        // three requests leave no extra session open, whatever was open before.
        final int openSessions = DeviceSpellChecker.Session.openSessions();
        spellcheck.checkAsync("Hello wrold, this is teh page!", "en", "check");
        spellcheck.suggestAsync("wrold", "en", "suggest");
        spellcheck.checkAsync("  !! ", "", "blank");
        // The spellcheck answers arrive asynchronously, and idling the main looper delivers all
        // three callbacks before the sent scripts are read.
        ShadowLooper.idleMainLooper();
        final String sent = Device.sent(activity);
        // Ranges are character offsets with the end excluded: in "Hello wrold, this is teh page!"
        // the word "wrold" starts at index 6 and its comma sits at 11, and "teh" covers 21 up to
        // the space at 24.
        assertTrue(sent.contains("check.apply({}, [[{\"from\":6,\"to\":11},{\"from\":21,\"to\":24}]])"));
        assertTrue(sent.contains("suggest.apply({}, [[\"word\",\"world\"]])"));
        // Text made only of spaces and punctuation, with an empty language, still gets an answer,
        // and that answer is an empty list.
        assertTrue(sent.contains("blank.apply({}, [[]])"));
        // Each request's session is closed once it has answered.
        assertEquals(openSessions, DeviceSpellChecker.Session.openSessions());
    }

    @Test
    public void cameraAndMicrophoneGoToTheAppsPageAndNoOtherOrigin() {
        // The chrome client is taken from the shadow web view so that the test can call
        // onPermissionRequest directly, with no page involved.
        final WebChromeClient chrome = Shadow.<PageShadowWebView>extract(activity.getMainWebView().getWebView()).getWebChromeClient();
        final List<String> answers = new ArrayList<>();
        // Both requests ask for video and audio capture and differ only in their origin.
        for (String origin : new String[] { "file:///", "https://video.example/" }) {
            chrome.onPermissionRequest(new PermissionRequest() {
                @Override public Uri getOrigin() { return Uri.parse(origin); }
                @Override public String[] getResources() { return new String[] { RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE }; }
                @Override public void grant(String[] resources) { answers.add(origin + " granted " + resources.length); }
                @Override public void deny() { answers.add(origin + " denied"); }
            });
        }
        // The file origin gets both of its resources granted, while the remote origin is denied
        // outright and gets no partial grant.
        assertEquals(Arrays.asList("file:/// granted 2", "https://video.example/ denied"), answers);
    }

    @Test
    public void speakerAndProximityWakeLockFollowThePage() {
        final JSMobileWebRTCUtilsObject webRtc = Device.bridge(activity, "mobileWebRTCUtils");
        webRtc.enableSpeaker(true);
        assertTrue(activity.getSystemService(AudioManager.class).isSpeakerphoneOn());
        webRtc.enableSpeaker(false);
        assertFalse(activity.getSystemService(AudioManager.class).isSpeakerphoneOn());
        webRtc.enableProximityDimmer(true);
        // The test takes the wake lock most recently created through PowerManager as the one that
        // enableProximityDimmer(true) acquired. Because the same object is checked again, turning
        // the dimmer off must release that lock rather than create a different one.
        final PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        webRtc.enableProximityDimmer(false);
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void checkPermissionsExplainsThenAsksMicrophoneAndCameraInTurn() {
        final JSMobileWebRTCUtilsObject webRtc = Device.bridge(activity, "mobileWebRTCUtils");
        // This query runs before anything has been granted, so the page is told "denied".
        webRtc.getMicrophonePermissionState("state");
        webRtc.checkPermissions("perms");
        // checkPermissions first shows an explanation, and nothing is requested until its positive
        // button is pressed.
        final AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The microphone request is answered as granted under code 46, and only after that is the
        // camera requested, so the two prompts come one after the other.
        Device.answerPermission(activity, 46, Manifest.permission.RECORD_AUDIO, true);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The camera is refused under code 47, so the perms callback gets an error that names the
        // camera, while the microphone state read afterwards is "granted".
        Device.answerPermission(activity, 47, Manifest.permission.CAMERA, false);
        webRtc.getMicrophonePermissionState("stateAfter");
        final String sent = Device.sent(activity);
        assertTrue(sent.contains("state.apply({}, [\"denied\"])"));
        assertTrue(sent.contains("perms.apply({}, [\"Error: Camera permission NOT granted\"])"));
        assertTrue(sent.contains("stateAfter.apply({}, [\"granted\"])"));
    }

    /** Whether the app opened the file chooser since the last look. */
    private boolean chooserOpened() {
        // The loop drains every started-for-result activity, so the next call only sees activities
        // started after this one, and any chooser among them counts.
        boolean opened = false;
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; )
            opened |= Intent.ACTION_CHOOSER.equals(started.intent.getAction());
        return opened;
    }

    @Test
    public void aPermissionAnswerReachesOnlyThePendingRequestOnce() {
        // The file picker asks for the camera and the user denies it.
        Device.<JSFileSelectDialogObject>bridge(activity, "nativeFileSelectDialog").showWithCallback("picked");
        // Idling lets the picker's camera permission request go out before it is answered.
        ShadowLooper.idleMainLooper();
        // The picker's pending request is answered with a denial under the camera code, which the
        // WebRTC call below uses too.
        Device.answerPermission(activity, 47, Manifest.permission.CAMERA, false);
        // Later a call asks for the microphone and the camera, and the user grants both.
        final JSMobileWebRTCUtilsObject webRtc = Device.bridge(activity, "mobileWebRTCUtils");
        webRtc.checkPermissions("perms");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Device.answerPermission(activity, 46, Manifest.permission.RECORD_AUDIO, true);
        Device.answerPermission(activity, 47, Manifest.permission.CAMERA, true);
        // An empty string is the success answer, and endsWith proves it is the latest script sent.
        assertTrue(Device.sent(activity).endsWith("perms.apply({}, [\"\"])"));
        // The picker's denied request is over, so no file chooser opens.
        assertFalse(chooserOpened());

        // The picker asks again: its grant opens the chooser and leaves the call's answer alone.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // The earlier camera grant was revoked above, so the picker has to request the camera
        // again rather than open the chooser straight away.
        Device.<JSFileSelectDialogObject>bridge(activity, "nativeFileSelectDialog").showWithCallback("picked");
        ShadowLooper.idleMainLooper();
        Device.answerPermission(activity, 47, Manifest.permission.CAMERA, true);
        assertTrue(chooserOpened());
        // Splitting on the callback name and subtracting one counts its occurrences: two pieces
        // means one answer, so the picker's grant did not answer the call a second time.
        assertEquals(1, Device.sent(activity).split("perms\\.apply").length - 1);
    }
}
