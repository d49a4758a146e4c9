// Host stand-in: what a device does around the app under Robolectric. It puts the device's parts
// in place (the Android Keystore, the media info of the app's sounds) on a fresh device (a new app
// process forgets FileProvider's roots, which Robolectric moves each run), starts MainActivity from an
// intent as the launcher would, and plays the WebView's part of loading the page by calling the
// registered WebViewClient when the load finishes; it answers the app's permission requests as the
// device's dialog does. Bridge objects are the ones the app registered
// on its WebView, and the scripts are those the app sent to the page.
package com.dorrinia.samepage.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.core.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class Device {
    public static final String INDEX_URL = "file:///android_asset/www/index.html";
    private static final int[] SOUNDS = { R.raw.ring, R.raw.chat, R.raw.silence, R.raw.mention, R.raw.reminder };

    /** Puts the device's Keystore and the media info of the app's sounds in place. */
    public static void prepare() {
        AndroidKeyStoreProvider.install();
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        final Context context = RuntimeEnvironment.getApplication();
        for (int sound : SOUNDS) {
            try (InputStream in = context.getResources().openRawResource(sound)) {
                // The sounds are 8 kHz 16-bit mono WAV files behind a 44-byte header.
                final int durationMs = (in.readAllBytes().length - 44) / 16;
                // A device reads each sound's duration from the file itself. Here it follows the
                // size at 16 bytes per ms, so a 16,044-byte file gives (16,044 - 44) / 16 = 1,000
                // ms.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + sound),
                        new ShadowMediaPlayer.MediaInfo(durationMs, 0));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The device trusts the app server stand-in's certificate. */
    public static void trust(AppServer server) throws Exception {
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().getSocketFactory());
    }

    /** Launches MainActivity from the launcher and finishes its page load. */
    public static ActivityController<MainActivity> launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Starts MainActivity from the intent, resumes it and finishes its page load. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        prepare();
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        finishPageLoad(controller.get());
        return controller;
    }

    /** The WebView's part: the page has loaded, so the app's client hears of it. */
    public static void finishPageLoad(MainActivity activity) {
        final WebView webView = activity.getMainWebView().getWebView();
        // A real WebView reports the URL that just finished loading. This one always passes
        // INDEX_URL, whatever the app loaded.
        Shadow.<PageShadowWebView>extract(webView).getWebViewClient().onPageFinished(webView, INDEX_URL);
        ShadowLooper.idleMainLooper();
    }

    /** The device's permission dialog answers the app's pending request, and the platform delivers the answer. */
    public static void answerPermission(MainActivity activity, int requestCode, String permission, boolean grant) {
        if (grant)
            Shadows.shadowOf(activity.getApplication()).grantPermissions(permission);
        else
            Shadows.shadowOf(activity.getApplication()).denyPermissions(permission);
        final Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] { permission })
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, requestCode), ReflectionHelpers.ClassParameter.from(Intent.class, data));
    }

    /** The bridge object that the app registered on its WebView under this name. */
    @SuppressWarnings("unchecked")
    public static <T> T bridge(MainActivity activity, String name) {
        return (T) Shadow.<PageShadowWebView>extract(activity.getMainWebView().getWebView()).getJavascriptInterface(name);
    }

    /** All that the app sent to the page, one script a line. */
    public static String sent(MainActivity activity) {
        return String.join("\n", scripts(activity));
    }

    /** The latest script that the app sent to the page. */
    public static String lastScript(MainActivity activity) {
        final List<String> scripts = scripts(activity);
        return scripts.get(scripts.size() - 1);
    }

    /** The arguments of the latest call the app made to this page callback. */
    public static JSONArray callback(MainActivity activity, String callback) throws JSONException {
        final List<String> scripts = scripts(activity);
        final String call = callback + ".apply({}, ";
        for (int i = scripts.size() - 1; i >= 0; i--) {
            if (scripts.get(i).startsWith(call))
                return new JSONArray(scripts.get(i).substring(call.length(), scripts.get(i).length() - 1));
        }
        throw new AssertionError("the app did not call " + callback);
    }

    /** Every script that the app sent to the page, the oldest first. */
    public static List<String> scripts(MainActivity activity) {
        ShadowLooper.idleMainLooper();
        return Shadow.<PageShadowWebView>extract(activity.getMainWebView().getWebView()).getScripts();
    }
}
