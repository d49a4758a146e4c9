/*
 * Drives the system bars of either an activity window or a dialog window. The color setters skip
 * empty, unchanged or unparsable strings, remember the string, and on the UI thread set the bar
 * color and choose dark or light icons from the color's luminance. setFullscreen works only for a
 * MainActivity: it adds the immersive flags, a no-limits layout and, from Android P, the
 * short-edge cutout mode. It also registers this object as visibility and activity-state listener,
 * so fullscreen is reapplied on focus regain or two seconds after the system drops the flags.
 * Leaving fullscreen undoes these steps and recomputes icon lightness from the remembered colors.
 */
package com.dorrinia.samepage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.graphics.ColorUtils;

import com.dorrinia.samepage.core.ActivityStateAdapter;
import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.utils.Utils;

public class StatusBar extends ActivityStateAdapter implements View.OnSystemUiVisibilityChangeListener {
    /**
     * Added and cleared as one unit; because IMMERSIVE is the non-sticky mode, a swipe that
     * reveals the bars makes the system clear some of these bits.
     */
    private static final int FULLSCREEN_FLAGS =
        View.SYSTEM_UI_FLAG_LOW_PROFILE
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE;

    /**
     * The public constructors set one of these two and pass null for the other; getWindow and
     * runOnUiThread check activity first.
     */
    private final Activity activity;
    private final Dialog dialog;
    private final Handler handler;

    /**
     * Last accepted color strings, compared case-insensitively to skip repeats and reparsed when
     * fullscreen ends.
     */
    private String statusBarColor;
    private String navigationBarColor;
    /**
     * The wanted fullscreen state; it changes on the calling thread before the window work runs on
     * the UI thread.
     */
    private boolean fullscreen;
    /**
     * Non-null while a restore is pending on handler, so a burst of visibility changes schedules
     * only one.
     */
    private Runnable fullscreenDelayedRestore;

    private static void addViewVisibilityFlag(View view, int flagToAdd) {
        view.setSystemUiVisibility(view.getSystemUiVisibility() | flagToAdd);
    }

    private static void clearViewVisibilityFlag(View view, int flagToClear) {
        view.setSystemUiVisibility(view.getSystemUiVisibility() & ~flagToClear);
    }

    /**
     * A zero color leaves the flag unchanged. Above 0.5 luminance the background counts as light
     * and the flag asks for dark icons: #ffffff has luminance 1.0 and sets it, #000000 has 0 and
     * clears it.
     */
    private static void setStatusBarLightness(View view, int color) {
        if (color == 0)
            return;

        if (ColorUtils.calculateLuminance(color) > 0.5f)
            addViewVisibilityFlag(view, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        else
            clearViewVisibilityFlag(view, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Same rule as setStatusBarLightness, applied to the navigation bar icon flag.
     */
    private static void setNavigationBarLightness(View view, int color) {
        if (color == 0)
            return;

        if (ColorUtils.calculateLuminance(color) > 0.5f)
            addViewVisibilityFlag(view, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        else
            clearViewVisibilityFlag(view, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }

    private static void setDisplayCutoutMode(Window window, boolean enabled) {
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // The modes are single values, not bits: fullscreen moves a window in the default mode to
        // SHORT_EDGES and back, and a window set to another mode keeps it.
        if (enabled && layoutParams.layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT)
            ApiHelper.setLayoutInDisplayCutoutMode(
                layoutParams,
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            );
        else if (!enabled && layoutParams.layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
            ApiHelper.setLayoutInDisplayCutoutMode(
                layoutParams,
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
            );

        // Written back on every call, even when neither branch changed the mode.
        window.setAttributes(layoutParams);
    }

    public StatusBar(Activity activity) {
        this(
            activity,
            null
        );
    }

    public StatusBar(Dialog dialog) {
        this(
            null,
            dialog
        );
    }

    private StatusBar(Activity activity, Dialog dialog) {
        Dbg.debug("StatusBar.init");

        this.activity = activity;
        this.dialog = dialog;

        statusBarColor = "";
        navigationBarColor = "";
        fullscreen = false;

        // Main-looper handler, used only for the delayed fullscreen restore.
        handler = new Handler(Looper.getMainLooper());
    }

    private Window getWindow() {
        return activity != null ?
            activity.getWindow() :
            dialog.getWindow();
    }

    /**
     * When neither activity nor dialog is set, the runnable is silently dropped.
     */
    private void runOnUiThread(Runnable runnable) {
        if (activity != null)
            activity.runOnUiThread(runnable);
        else if (dialog != null)
            Utils.runOnUiThread(runnable);
    }

    public void setStatusBarColor(String color) {
        // Example: after #FFFFFF, a call with #ffffff returns here and changes nothing.
        if (TextUtils.isEmpty(color) || statusBarColor.equalsIgnoreCase(color))
            return;

        int colorInt = UiUtil.getColorIntFromString(color);

        // An unparsable string leaves statusBarColor as it was, so a later valid call is not
        // skipped.
        if (colorInt == 0)
            return;

        statusBarColor = color;

        runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    Dbg.debug("StatusBar.setStatusBarColor: statusBarColor: " + color);

                    Window window = getWindow();
                    View view = window.getDecorView();

                    // The window must draw bar backgrounds and the translucent flag must be off
                    // for setStatusBarColor to show the color.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                    setStatusBarLightness(view, colorInt);
                    window.setStatusBarColor(colorInt);
                }
            }
        );
    }

    public void setNavigationBarColor(String color) {
        if (TextUtils.isEmpty(color) || navigationBarColor.equalsIgnoreCase(color))
            return;

        int colorInt = UiUtil.getColorIntFromString(color);

        if (colorInt == 0)
            return;

        navigationBarColor = color;

        runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    Dbg.debug("StatusBar.setNavigationBarColor: navigationBarColor: " + color);

                    Window window = getWindow();
                    View view = window.getDecorView();

                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                    setNavigationBarLightness(view, colorInt);
                    window.setNavigationBarColor(colorInt);
                }
            }
        );
    }

    public void setFullscreen(boolean fullscreen) {
        // Only an instance built for a MainActivity can go fullscreen, since it needs that
        // activity's state listeners; dialog instances log a warning and return.
        if (activity == null || !(activity instanceof MainActivity)) {
            Dbg.warning("StatusBar.setFullscreen: MainActivity not set");
            return;
        }

        final MainActivity mainActivity = (MainActivity)activity;

        // Same-value calls return here, which is why both restore paths first set the field to
        // false.
        if (this.fullscreen == fullscreen)
            return;

        this.fullscreen = fullscreen;

        runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    Dbg.debug("StatusBar.setFullscreen: fullscreen: " + fullscreen);

                    Window window = getWindow();
                    View view = window.getDecorView();

                    if (fullscreen) {
                        addViewVisibilityFlag(view, FULLSCREEN_FLAGS);
                        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                            setDisplayCutoutMode(window, true);

                        // Light icon flags are dropped while fullscreen and restored from the
                        // stored colors when it ends.
                        clearViewVisibilityFlag(view, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            clearViewVisibilityFlag(view, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

                        // Both registrations are undone in the else branch, so the listeners are
                        // live only while fullscreen is on.
                        view.setOnSystemUiVisibilityChangeListener(StatusBar.this);
                        mainActivity.addActivityStateListener(StatusBar.this);
                    }
                    else {
                        clearViewVisibilityFlag(view, FULLSCREEN_FLAGS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                            setDisplayCutoutMode(window, false);

                        int colorInt = UiUtil.getColorIntFromString(statusBarColor);

                        setStatusBarLightness(view, colorInt);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            colorInt = UiUtil.getColorIntFromString(navigationBarColor);

                            setNavigationBarLightness(view, colorInt);
                        }

                        view.setOnSystemUiVisibilityChangeListener(null);
                        mainActivity.removeActivityStateListener(StatusBar.this);
                    }
                }
            }
        );
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Regaining focus while fullscreen is wanted reapplies the flags; setting the field to
        // false first gets past setFullscreen's same-value check.
        if (fullscreen && hasFocus) {
            Dbg.debug("StatusBar.onWindowFocusChanged: restoring fullscreen");
            fullscreen = false;
            setFullscreen(true);
        }
    }

    @Override
    public void onSystemUiVisibilityChange(final int visibility) {
        // Reacts when any fullscreen flag has been dropped while fullscreen is wanted.
        if (!fullscreen || (visibility & FULLSCREEN_FLAGS) == FULLSCREEN_FLAGS)
            return;

        Dbg.debug("StatusBar.onSystemUiVisibilityChange: visibility: " + visibility);

        // The restore runs 2000 ms after the first drop and checks the visibility captured here,
        // which already lacked a fullscreen bit, so in effect it only checks whether fullscreen is
        // still wanted. Clearing the field lets the next drop schedule again.
        if (fullscreenDelayedRestore == null) {
            Dbg.debug("StatusBar.onSystemUiVisibilityChange: scheduling fullscreen restore");

            fullscreenDelayedRestore = new Runnable() {
                @Override
                public void run() {
                    if (fullscreen && (visibility & FULLSCREEN_FLAGS) != FULLSCREEN_FLAGS) {
                        Dbg.debug("StatusBar.onSystemUiVisibilityChange: restoring fullscreen");
                        fullscreen = false;
                        setFullscreen(true);
                    }

                    fullscreenDelayedRestore = null;
                }
            };

            handler.postDelayed(fullscreenDelayedRestore, 2000);
        }
    }
}
