/*
 * Drives MainActivity under Robolectric to check start-up and lifecycle events. The first test
 * checks that the splash screen is shown before any nativeReady event is sent, that the event
 * appears once the page load finishes, and that the splashscreen bridge's hide removes the splash
 * after the main looper runs. Another test swaps in a WebView shadow whose constructor throws and
 * expects an alert with the unknown-version message. The remaining tests check that the test-flag
 * intent extra leaves stored settings untouched, and that pause and resume emit appInactive and
 * appActive events.
 */
package com.dorrinia.samepage.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.dorrinia.samepage.R;

import com.dorrinia.samepage.data.PersistentStorage;
import com.dorrinia.samepage.host.Device;
import com.dorrinia.samepage.jsobject.JSSplashscreenObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The tests match this text by containment, so whatever script surrounds the event does not
     * matter.
     */
    private static final String NATIVE_READY = "new Event('nativeReady')";

    @Test
    public void startShowsSplashSendsNativeReadyAfterPageLoadAndPageClosesSplash() {
        Device.prepare();
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        // Posted work, such as showing the splash, runs only when the main looper idles, so the
        // asserts come after this call.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSamepageSplashScreen().isShown());
        // Until the page has finished loading, no nativeReady event may have been sent.
        assertFalse(Device.sent(activity).contains(NATIVE_READY));

        Device.finishPageLoad(activity);
        assertTrue(Device.lastScript(activity).contains(NATIVE_READY));

        // Hiding goes through the same bridge the page uses, and the splash disappears only once
        // the looper runs the posted work.
        Device.<JSSplashscreenObject>bridge(activity, "splashscreen").hide();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.getSamepageSplashScreen().isShown());
    }

    /** A device whose system WebView can't be loaded. */
    @Implements(WebView.class)
    public static class UnavailableWebView {
        @Implementation
        protected void __constructor__(Context context, AttributeSet attrs) {
            // Throwing here makes every WebView construction fail, which sends start-up down its
            // error path instead of loading the page.
            throw new IllegalStateException("no WebView package");
        }
    }

    @Test
    @Config(shadows = UnavailableWebView.class)
    public void withoutASystemWebViewTheStartEndsAtItsMessage() {
        Device.prepare();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The alert text must equal the resource string exactly, with "55" filled into its
        // placeholder.
        assertEquals(String.format(activity.getString(R.string.webViewTooOldUnknownVersion), "55"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theTestFlagExtraLeavesAReleaseBuildsSettingsAlone() {
        // Launching with the flag set must change nothing stored: the server setting stays empty
        // and storage still reports the flag as false.
        final MainActivity activity = Device.launch(new Intent().putExtra(MainActivity.APPIUM_TEST_FLAG, true)).get();
        final PersistentStorage storage = new PersistentStorage(activity);
        assertEquals("", storage.get("server"));
        assertFalse(storage.isAppiumTest());
    }

    @Test
    public void pauseSendsAppInactiveAndLaterResumeSendsAppActiveWithUrlAndBadge() {
        final ActivityController<MainActivity> controller = Device.launch();
        final MainActivity activity = controller.get();
        // The badge and the pending URL are stored before pausing, so the next resume has both to
        // report.
        new PersistentStorage(activity).set("badgeNumber", "4");
        activity.setUrlToOpenOnRestart("samepage://open/x");

        controller.pause();
        assertTrue(Device.lastScript(activity).contains("new Event('appInactive')"));
        controller.resume();
        // In the detail JSON, slashes in the URL are escaped, and badgeNumber is written as the
        // number 4 although it was stored as the string "4".
        assertTrue(Device.lastScript(activity).contains("new CustomEvent('appActive', {detail: {\"url\":\"samepage:\\/\\/open\\/x\",\"badgeNumber\":4}})"));
        // Reporting the URL consumes it, so it is reset to empty after the first resume.
        assertEquals("", activity.getUrlToOpenOnRestart());

        // On a second pause and resume the URL has been cleared, so the detail holds only the
        // badge.
        controller.pause().resume();
        assertTrue(Device.lastScript(activity).contains("{detail: {\"badgeNumber\":4}}"));
    }
}
