/*
 * Covers the system bridge object: the info it reports, restart, cookie clearing, debug-log export
 * and the crash hooks. Tests call bridge methods directly, then check page callbacks, the shadow
 * web view, the activity's started intents and the cache directory.
 */
package com.dorrinia.samepage.jsobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;

import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.host.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class SystemObjectTest {
    private final MainActivity activity = Device.launch().get();
    /**
     * Java runs field initialisers in the order they are written, so activity must be declared
     * above this field, which uses it.
     */
    private final JSSystemObject system = Device.bridge(activity, "system");

    @Test
    public void getInfoAsyncReportsTheAppAndHandsOverTheStartUrlOnce() throws Exception {
        // The URL stored for restart is the value that must come back as startUrl.
        activity.setUrlToOpenOnRestart("samepage://open/1");
        system.getInfoAsync("info");
        final JSONObject info = Device.callback(activity, "info").getJSONObject(0);
        assertEquals("2.20250623", info.getString("appVersion"));
        assertEquals("15911", info.getString("appBuild"));
        assertEquals("Android", info.getString("platform"));
        assertEquals("en", info.getString("language"));
        assertEquals("samepage://open/1", info.getString("startUrl"));
        // Reporting the start URL in the info consumes it, so a later read gets an empty string.
        assertEquals("", system.getStartUrl());
    }

    @Test
    public void restartShowsSplashResetsInputAndReloads() {
        // The splash is hidden first, so that isShown afterwards proves restart showed it again.
        Device.<JSSplashscreenObject>bridge(activity, "splashscreen").hide();
        system.restart();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSamepageSplashScreen().isShown());
        assertTrue(Device.sent(activity).contains("window.nativeInput.deactivate();"));
        assertEquals(1, shadowOf(activity.getMainWebView().getWebView()).getReloadInvocations());
    }

    @Test
    public void clearAllCookiesRemovesThem() {
        CookieManager.getInstance().setCookie("https://samepage.io", "sid=1");
        system.clearAllCookies();
        // getCookie gives null once no cookie is left for the URL.
        assertEquals(null, CookieManager.getInstance().getCookie("https://samepage.io"));
    }

    @Test
    public void exportDebugLogOffersTheZippedLogToShare() throws Exception {
        // Async tasks run inline on the calling thread, so the zip is written before the looper is
        // idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        system.exportDebugLog();
        ShadowLooper.idleMainLooper();
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/zip", share.getType());
        final Uri zip = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content URI from the app's file provider, not a raw file path.
        assertEquals("com.dorrinia.samepage.fileprovider", zip.getAuthority());
        // The URI's last path segment is the zip's file name in the cache directory.
        try (ZipFile file = new ZipFile(new File(activity.getCacheDir(), zip.getLastPathSegment()))) {
            assertTrue(file.getEntry("samepage.log") != null);
        }
    }

    @Test
    public void crashTestsThrow() {
        // Each hook must throw a RuntimeException, or a subclass of it, straight out of the bridge
        // call.
        assertThrows(RuntimeException.class, system::crashTest);
        assertThrows(RuntimeException.class, system::nativeCrashTest);
    }
}
