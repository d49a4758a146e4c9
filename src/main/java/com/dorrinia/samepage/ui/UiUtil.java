/*
 * Static UI helpers: an info alert with one OK button, color parsing from strings and resources,
 * and the top safe inset of a display cutout.
 */
package com.dorrinia.samepage.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

import androidx.core.content.ContextCompat;

import com.dorrinia.samepage.logging.Dbg;

public class UiUtil {
    public static void showInfoMessageBox(Context context, String text, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(
            context,
            android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth
        )
            .setMessage(text)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setPositiveButton("OK", listener)
            .create();

        dialog.show();
    }

    /**
     * Returns 0 when Color.parseColor rejects the string. The StatusBar setters treat 0 as no
     * color, so a valid fully transparent black such as #00000000 is refused as well.
     */
    public static int getColorIntFromString(String color) {
        try {
            return Color.parseColor(color);
        }
        catch (IllegalArgumentException e) {
            Dbg.warning("UiUtil.getColorIntFromString: failed to parse colorString: " + color);

            return 0;
        }
    }

    /**
     * Keeps alpha, unlike getColorStringFromResource.
     */
    public static int getColorIntFromResource(Context context, int resource) {
        return ContextCompat.getColor(context, resource);
    }

    public static String getColorStringFromResource(Context context, int resource) {
        // Alpha is dropped and the six digits keep their leading zeros, for example 0xFF0000FF
        // gives "#0000ff".
        return String.format("#%06x", ContextCompat.getColor(context, resource) & 0x00FFFFFF);
    }

    /**
     * Yields 0 below Android P, for a null window, while the decor view has no root insets (for
     * instance before it is attached), or when the display has no cutout.
     */
    public static int getSafeInsetTop(Window window) {
        int inset = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
            window != null) {
            WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();

            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();

                if (displayCutout != null)
                    inset = displayCutout.getSafeInsetTop();
            }
        }

        return inset;
    }
}
