/*
 * Robolectric tests of MainActivity's input and connectivity hooks. A short back press becomes a
 * page event, while one held over three seconds exports the debug report instead. IME insets turn
 * into keyboard visibility events, and connectivity broadcasts update the web view's network
 * state. Each test gets its own launched activity and reads what the page received from Device's
 * script records.
 */
package com.dorrinia.samepage.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.host.Device;
import com.dorrinia.samepage.host.PageShadowWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KeysKeyboardAndNetworkTest {
    /**
     * Field initializer, so JUnit's fresh instance per test launches a fresh activity each time.
     */
    private final MainActivity activity = Device.launch().get();

    @Test
    public void backKeyGoesToThePageAndHeldOverThreeSecondsExportsTheReport() throws InterruptedException {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A short press is consumed (true) and sends the page nativeBackButtonPressed.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(Device.lastScript(activity).contains("new Event('nativeBackButtonPressed')"));

        // Running AsyncTasks inline lets ExportReportTask finish within the key dispatch, so its
        // chooser can be checked right after.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Scripts recorded after this count belong to the long press.
        final int scriptCount = Device.scripts(activity).size();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The app times the press with the wall clock.
        Thread.sleep(3100);
        // While the key is held, the system repeats its press.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        ShadowLooper.idleMainLooper();
        // This chooser is ExportReportTask's share of the zipped logs.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // The long press must not also send the back event.
        assertFalse(String.join("\n", Device.scripts(activity).subList(scriptCount, Device.scripts(activity).size())).contains("nativeBackButtonPressed"));
    }

    @Test
    public void keyboardOpeningAndClosingReachThePage() {
        final View mainLayout = activity.findViewById(R.id.main_layout);
        // A bottom IME inset of 300 px reports the keyboard as visible.
        ViewCompat.dispatchApplyWindowInsets(mainLayout, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 300)).build());
        ShadowLooper.idleMainLooper();
        assertTrue(Device.lastScript(activity).contains("new CustomEvent('keyboardHeightDidChange', {detail: {\"visible\":true}})"));

        // Empty insets mean no keyboard; the relayout and idle deliver the closing event.
        ViewCompat.dispatchApplyWindowInsets(mainLayout, new WindowInsetsCompat.Builder().build());
        mainLayout.requestLayout();
        ShadowLooper.idleMainLooper();
        assertTrue(Device.sent(activity).contains("new CustomEvent('keyboardHeightDidChange', {detail: {\"visible\":false}})"));
    }

    @Test
    public void networkChangesReachTheWebView() {
        final PageShadowWebView page = Shadow.extract(activity.getMainWebView().getWebView());
        final ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Disconnected Wi-Fi plus a connectivity broadcast marks the network as unavailable.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertFalse(page.isNetworkAvailable());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // No second broadcast is sent: 4 s of looper time alone must bring the page back online.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(page.isNetworkAvailable());
    }
}
