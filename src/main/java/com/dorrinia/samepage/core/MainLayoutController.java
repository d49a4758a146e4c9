/*
 * Sets the height of the WebView container inside the main vertical LinearLayout. Every layout
 * change of that layout is forwarded to the activity through onMainLayoutChanged. setWebViewHeight
 * starts from the display height and subtracts the heights of the sibling views, the layout's
 * on-screen top offset and the keyboard height. On API 35 and later it also subtracts the
 * edge-to-edge insets stored by setInsetsE2E. resetWebViewHeight returns the container to
 * MATCH_PARENT.
 */
package com.dorrinia.samepage.core;

import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.ui.UiUtil;

public class MainLayoutController implements View.OnLayoutChangeListener {
    /**
     * The activity is used to read display metrics and the window, to reach the keyboard
     * controller and native input, and to receive layout-change calls.
     */
    private final MainActivity mainActivity;

    /**
     * This is the vertical parent whose children, apart from the WebView container, take height
     * away from the WebView.
     */
    private final LinearLayout mainLayout;
    private final RelativeLayout mainWebViewContainer;

    // insets of the edge-to-edge layout
    private int topCutoutHeightE2E;
    /**
     * These start at zero and change only through setInsetsE2E. statusBarHeightE2E is read only by
     * its getter, while the other three feed the height calculations on API 35 and later.
     */
    private int statusBarHeightE2E;
    private int bottomBarHeightE2E;
    private int keyboardHeightE2E;

    MainLayoutController(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        mainLayout = mainActivity.findViewById(R.id.main_layout);
        mainWebViewContainer = mainActivity.findViewById(R.id.mainWebViewContainer);
        topCutoutHeightE2E = 0;
        statusBarHeightE2E = 0;
        bottomBarHeightE2E = 0;
        keyboardHeightE2E = 0;
        mainLayout.addOnLayoutChangeListener(this); // MainActivity is notified every time mainLayout height / position changes
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Dbg.debug("MainLayoutController.onLayoutChange");
        mainActivity.onMainLayoutChanged();
    }

    /**
     * All four insets are overwritten together, so a caller must pass the current value of each,
     * even when it has not changed.
     */
    public void setInsetsE2E(int topCutoutHeight, int statusBarHeight, int bottomBarHeight, int keyboardHeight) {
        topCutoutHeightE2E = topCutoutHeight;
        statusBarHeightE2E = statusBarHeight;
        bottomBarHeightE2E = bottomBarHeight;
        keyboardHeightE2E = keyboardHeight;
    }

    public int getStatusBarHeightE2E() { return statusBarHeightE2E; }

    /**
     * On API 35 and later the stored edge-to-edge keyboard inset is returned as it is. On older
     * versions the keyboard height is taken to be the part of the display that is covered neither
     * by mainLayout nor by the area above it.
     */
    public int getKeyboardHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            Dbg.debug("MainLayoutController.getKeyboardHeight: keyboardHeightE2E: " + keyboardHeightE2E);
            return keyboardHeightE2E;
        }
        else {
            int displayHeight = getDisplayHeightInPixels();
            int topStatusBarHeight = getTopStatusBarHeightInPixels();
            int mainLayoutHeight = mainLayout.getHeight();
            // For example, a display of 2400, a layout height of 1500 and a top offset of 100 give
            // 2400 - (1500 + 100) = 800.
            int keyboardHeight = displayHeight - (mainLayoutHeight + topStatusBarHeight);
            // A negative result means the layout extends past the computed display height, so it
            // is clamped to 0 rather than enlarging the WebView.
            if (keyboardHeight < 0) {
                Dbg.warning("MainLayoutController.getKeyboardHeight: keyboardHeight is " + keyboardHeight + " -> resetting to 0");
                keyboardHeight = 0;
            }
            Dbg.debug("MainLayoutController.getKeyboardHeight: displayHeight: " + displayHeight + ", topStatusBarHeight: " + topStatusBarHeight + ", mainLayoutHeight: " + mainLayoutHeight + ", keyboardHeight: " + keyboardHeight);
            return keyboardHeight;
        }
    }

    /**
     * Sets height of main WebView container according to current mainLayout height, value of keyboard height and other view's heights.
     * This must be called in case of changing soft keyboard status (opened, closed) and views heights change.
     */
    void setWebViewHeight() {
        int displayHeight = getDisplayHeightInPixels();
        int topStatusBarHeight = getTopStatusBarHeightInPixels(); // = statusBarHeight
        int keyboardHeight = getKeyboardHeight();
        StringBuilder sb = new StringBuilder("MainLayoutController.setWebViewHeight: ");
        // The display height is fetched a second time as the starting value, and everything that
        // is not WebView is subtracted from it.
        int webViewHeight = getDisplayHeightInPixels();
        sb.append("displayHeight: " + displayHeight + ", ");
        int viewsCount = mainLayout.getChildCount();
        // Example: a display of 2400, one 150 px toolbar sibling, a 100 px top offset and an 800
        // px keyboard give 2400 - 150 - 100 - 800 = 1350.
        for (int i = 0; i < viewsCount; i++) {
            View view = mainLayout.getChildAt(i);
            if (view.getId() != R.id.mainWebViewContainer) {
                webViewHeight -= view.getHeight();
                sb.append(view.getClass().getName() + ": " + view.getHeight() + ", ");
            }
        }
        sb.append("topStatusBarHeight: " + topStatusBarHeight + ", ");
        webViewHeight -= topStatusBarHeight;
        sb.append("keyboardHeight: " + keyboardHeight);
        webViewHeight -= keyboardHeight;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) { // for Edge-to-Edge apps
            boolean isInputtingToNativeInput = mainActivity.getMainWebView().getJsoManager().getNativeInput().getNativeInputController().isActive();
            boolean keyboardOpen = mainActivity.getKeyboardController().isKeyboardOpen();
            Dbg.debug("MainLayoutController.setWebViewHeight: keyboardOpen: " + mainActivity.getKeyboardController().isKeyboardOpen() + ", keyboardHeight: " + keyboardHeight);
            // The cutout inset is subtracted on every API 35+ path, whether or not the keyboard is
            // open.
            webViewHeight -= topCutoutHeightE2E;
            sb.append(", topCutoutHeightE2E: " + topCutoutHeightE2E);
            // More than two children means an extra view was added to the layout. In that case, or
            // when the keyboard has height or is reported open, the navigation bar space is taken
            // out as well.
            if (viewsCount > 2 || keyboardHeight > 0 || keyboardOpen) { // either keyboard is open, or keyboard will open soon
                webViewHeight -= bottomBarHeightE2E; // reduce WebView height for navigation bar height
                sb.append(", bottomBarHeightE2E (keyboard open): " + bottomBarHeightE2E);
            }
            else if (viewsCount <= 2 && keyboardHeight == 0 && isInputtingToNativeInput) { // keyboard is closed and there is no other view
                webViewHeight -= bottomBarHeightE2E; // reduce WebView height for navigation bar height
                sb.append(", bottomBarHeightE2E (keyboard closed but active): " + bottomBarHeightE2E);
            }
        }
        sb.append(" -> webViewHeight: " + webViewHeight);
        Dbg.debug(sb.toString());
        // New params replace the container's old ones, so any weight or margins they held are
        // dropped. The height may be negative if the subtractions exceed the display height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, webViewHeight);
        mainWebViewContainer.setLayoutParams(params);
        // The logged height is from the last layout pass, because setLayoutParams only requests a
        // new layout.
        Dbg.debug("MainLayoutController.setWebViewHeight: mainLayoutHeight: " + mainLayout.getHeight());
    }

    /**
     * Resets height of main WebView container to match its parent
     */
    void resetWebViewHeight() {
        Dbg.debug("MainLayoutController.resetWebViewHeight: before: webViewHeight: " + mainActivity.getMainWebView().getHeight() + ", mainLayoutHeight: " + mainLayout.getHeight());
        // MATCH_PARENT lets the container fill whatever mainLayout leaves for it, so the keyboard
        // and inset values no longer matter.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainWebViewContainer.setLayoutParams(params);
        // second attempt after a delay, in case the first one does not take effect
        mainLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                Dbg.debug("MainLayoutController.resetWebViewHeight: running second attempt: before: webViewHeight: " + mainActivity.getMainWebView().getHeight() + ", mainLayoutHeight: " + mainLayout.getHeight());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                mainWebViewContainer.setLayoutParams(params);
                Dbg.debug("MainLayoutController.resetWebViewHeight: running second attempt: after: webViewHeight: " + mainActivity.getMainWebView().getHeight() + ", mainLayoutHeight: " + mainLayout.getHeight());
            }
        }, 800);
        // Like the "before" log, these sizes are from before the new params are laid out.
        Dbg.debug("MainLayoutController.resetWebViewHeight: after: webViewHeight: " + mainActivity.getMainWebView().getHeight() + ", mainLayoutHeight: " + mainLayout.getHeight());
    }

    public void addView(View view) {
        mainLayout.addView(view);
    }

    public void addView(View view, int index) {
        mainLayout.addView(view, index);
    }

    public void removeView(View view) {
        mainLayout.removeView(view);
    }

    public LinearLayout getLayout() {
        return mainLayout;
    }

    /**
     * Adds the top safe inset from UiUtil for the window to the display-metrics height. Both
     * setWebViewHeight and the pre-API-35 keyboard calculation start from this sum.
     */
    public int getDisplayHeightInPixels() {
        return mainActivity.getResources().getDisplayMetrics().heightPixels + UiUtil.getSafeInsetTop(mainActivity.getWindow());
    }

    /**
     * The Y coordinate of mainLayout on screen is used as the status bar height, so it counts
     * whatever lies above the layout.
     */
    private int getTopStatusBarHeightInPixels() {
        int[] location = new int[2];
        mainLayout.getLocationOnScreen(location);
        return location[1];
    }
}
