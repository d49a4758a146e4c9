/*
 * Checks the statusBar, bottomBar, calloutBar, logger and loupe bridges against a MainActivity
 * running at xhdpi density. Status-bar colours toggle the light-bar flags, fullscreen returns
 * after a swipe reveals the bars, and height, darkness and visibility are reported through JS
 * callbacks. The loupe test shows a MagnifierView in the web view container, moves it with a
 * touch, and checks that it is removed on hide.
 */
package com.dorrinia.samepage.jsobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.host.Device;
import com.dorrinia.samepage.magnifier.MagnifierView;
import com.dorrinia.samepage.ui.UiUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class BarsLoggerAndLoupeTest {
    private final MainActivity activity = Device.launch().get();

    @Test
    public void statusBarSetsColorsFullscreenAndReportsHeightInDp() {
        final JSStatusBarObject statusBar = Device.bridge(activity, "statusBar");
        // Light colours such as #FFFFFF set both the light status-bar flag and the light
        // navigation-bar flag.
        statusBar.setColors("#FFFFFF", "#FAFAFA");
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) != 0);
        // A dark colour clears the light status-bar flag, and the empty second colour is accepted
        // without error.
        statusBar.setColors("#102030", "");
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        statusBar.setFullscreen(true);
        final View decor = activity.getWindow().getDecorView();
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        // A swipe reveals the bars; the layout and immersive flags stay, and fullscreen comes back.
        final int revealed = decor.getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        decor.setSystemUiVisibility(revealed);
        decor.dispatchSystemUiVisibilityChanged(revealed);
        // Re-hiding is delayed, so the looper runs two seconds of posted work before the check.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        statusBar.setFullscreen(false);
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Sets a top inset of 96 px, which the height callback reports in dp.
        activity.getMainLayoutController().setInsetsE2E(0, 96, 0, 0);
        statusBar.getHeight("height");
        statusBar.isDark("dark");
        statusBar.isHidden("hidden");
        final String sent = Device.sent(activity);
        // 96 px divided by the density of 2 gives 48 dp.
        assertTrue(sent.contains("height.apply({}, [48])"));
        // The last colour set was the dark #102030, and fullscreen was turned off, so the bar
        // reads as dark and not hidden.
        assertTrue(sent.contains("dark.apply({}, [true])"));
        assertTrue(sent.contains("hidden.apply({}, [false])"));
        // The splash and ring screens colour the bars from resources; a red below 0x10 keeps its digits.
        assertEquals("#0099cc", UiUtil.getColorStringFromResource(activity, android.R.color.holo_blue_dark));
    }

    @Test
    public void bottomBarHeightIsZeroCalloutBarIgnoresAndLoggerLogs() {
        // The bottom bar reports a height of 0 to its callback.
        Device.<JSBottomBarObject>bridge(activity, "bottomBar").getHeight("bottom");
        Device.<JSCalloutBarObject>bridge(activity, "calloutBar").setDisabled("true");
        Device.<JSLoggerObject>bridge(activity, "logger").error("page failed");
        assertTrue(Device.sent(activity).contains("bottom.apply({}, [0])"));
        // The logger's error call reaches logcat at ERROR level under the app's log tag, with the
        // message unchanged.
        assertTrue(ShadowLog.getLogsForTag("Samepage").stream().anyMatch(l -> l.type == Log.ERROR && l.msg.equals("page failed")));
    }

    @Test
    public void loupeShowsFollowsTouchesAndHides() {
        final JSLoupeObject loupe = Device.bridge(activity, "loupe");
        final ViewGroup container = activity.findViewById(R.id.mainWebViewContainer);
        loupe.show();
        // The magnifier is appended as the container's last child.
        final View magnifier = container.getChildAt(container.getChildCount() - 1);
        assertTrue(magnifier instanceof MagnifierView);
        final View webView = activity.getMainWebView().getWebView();
        // A move at x = 200 centres the loupe on the touch, so leftMargin is 200 minus half its
        // width.
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 300, 0));
        assertEquals(200 - magnifier.getLayoutParams().width / 2, ((ViewGroup.MarginLayoutParams) magnifier.getLayoutParams()).leftMargin);
        loupe.hide();
        // Removal is posted, so the looper must idle before the test checks that the view is gone.
        ShadowLooper.idleMainLooper();
        assertEquals(-1, container.indexOfChild(magnifier));
    }
}
