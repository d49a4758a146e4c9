/*
 * Shows and hides a full-screen, non-cancelable splash dialog on the UI thread, tinting both the
 * activity's and the dialog's system bars with the splash background color on newer Android
 * versions through StatusBar. The dialog field doubles as the shown flag, so repeated show or hide
 * calls are no-ops.
 */
package com.dorrinia.samepage.ui;

import android.app.Dialog;
import android.os.Build;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.logging.Dbg;

public class SplashScreen {
    private final MainActivity mainActivity;
    private Dialog splashScreenDialog;

    public SplashScreen(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void show() {
        // From the UI thread runOnUiThread runs the block at once; from other threads it posts it,
        // so isShown can still return false right after show.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (splashScreenDialog != null) {
                    Dbg.debug("SplashScreen.show: already opened");
                    return;
                }

                Dbg.debug("SplashScreen.show");

                splashScreenDialog = new Dialog(
                    mainActivity,
                    android.R.style.Theme_Holo_Light_NoActionBar
                );

                splashScreenDialog.setContentView(R.layout.splash_screen);
                splashScreenDialog.setCancelable(false);

                // The activity's bars keep this color after hide, which does not restore them;
                // navigation bar colors are only set from Android O.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String backgroundColor = UiUtil.getColorStringFromResource(
                        mainActivity,
                        R.color.splashscreen_background_color
                    );

                    StatusBar statusBar = mainActivity.getStatusBar();
                    StatusBar splashScreenStatusBar = new StatusBar(splashScreenDialog);

                    statusBar.setStatusBarColor(backgroundColor);
                    splashScreenStatusBar.setStatusBarColor(backgroundColor);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        statusBar.setNavigationBarColor(backgroundColor);
                        splashScreenStatusBar.setNavigationBarColor(backgroundColor);
                    }
                }

                splashScreenDialog.show();
            }
        });
    }

    public void hide() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (splashScreenDialog == null) {
                    Dbg.debug("SplashScreen.hide: already closed");
                    return;
                }

                Dbg.debug("SplashScreen.hide");

                splashScreenDialog.dismiss();
                // Cleared after dismiss so a later show builds a new dialog.
                splashScreenDialog = null;
            }
        });
    }

    public boolean isShown() {
        return splashScreenDialog != null;
    }
}
