/*
 * Collects unrelated static helpers used across the app: string formatting, lock-screen window
 * flags, posting work to the main thread, deleting, reading and zipping files, dp and px
 * conversion, content URIs, MIME lookup and a check for a test environment. No state is kept
 * between calls, and each method works only on its arguments and Android system services.
 */
package com.dorrinia.samepage.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.dorrinia.samepage.logging.Dbg;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Utils {
    public static String LEFT_ARROW_UNICODE_CHARACTER = "\u21B5";

    public static String capitalizeString(String s) {
        if (TextUtils.isEmpty(s))
            return "";

        // Strings of up to three characters become fully upper case, while longer ones only get
        // their first letter raised: "tv" gives "TV" and "hello" gives "Hello". Null or empty
        // input gives "".
        if (s.length() <= 3)
            return s.toUpperCase();
        else {
            char first = Character.toUpperCase(s.charAt(0));
            return first + s.substring(1);
        }
    }

    /**
     * Sets or clears the same three window flags together, so a call with false undoes a call with
     * true.
     */
    public static void allowActivityToShowOverLockScreen(@NonNull Activity activity, boolean allow) {
        Dbg.debug("Utils.allowActivityToShowOverLockScreen: allow: " + allow);


        if (allow) {
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // From Android 8.1 on, the activity methods are set as well as the window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(allow);
            activity.setTurnScreenOn(allow);
        }
    }

    // Runs a runnable on the UI thread.
    // If the thread is UI thread, the runnable is executed directly. Otherwise, it's posted to the main thread message queue.
    public static void runOnUiThread(Runnable r) {
        // Comparing loopers tells whether the caller is on the main thread. There the runnable
        // runs before this method returns; from any other thread it runs later.
        if (Looper.getMainLooper() == Looper.myLooper())
            r.run();
        else
            new Handler(Looper.getMainLooper()).post(r);
    }

    // Runs a runnable on the UI thread after a specified delay.
    public static void runDelayedOnUiThread(long delayMillis, Runnable r) {
        Dbg.debug("Utils.runDelayedOnUiThread: id: " + r.hashCode() + ", delayMillis: " + delayMillis);
        // This always posts, even from the main thread, so the runnable never runs before this
        // method returns, and a delay of 0 still defers it.
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
    }

    // deletes file/directory in the system
    public static void deleteFile(File file) {
        if (null == file) {
            Dbg.warning("Utils.deleteFile: file is null");
            return;
        }
        // Children are deleted first because File.delete fails on a directory that is not empty.
        // When listFiles returns null, the delete of the directory itself is still tried.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (null != children) {
                for (File child : children)
                    deleteFile(child);
            }
        }
        // A failure is only logged, so callers cannot tell whether the file is gone.
        if (!file.delete())
            Dbg.warning("Utils.deleteFile: Failed to delete file: " + file);
    }

    // Copies input stream to the output stream
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        final byte[] buffer = new byte[1024];
        int len;
        // Copies in 1024-byte chunks until read returns -1 at the end of the stream. Neither
        // stream is closed here.
        while((len = is.read(buffer)) > 0)
            os.write(buffer, 0, len);
    }

    public static byte[] readFile(File f) {
        // The buffer is sized from the file length and readFully must fill it. A missing file, or
        // one that shrinks while being read, ends in the catch and returns null.
        byte[] bytes = new byte[(int) f.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            in.readFully(bytes);
        } catch (Exception e) {
            Dbg.warning("Utils.readFile: failed to read file: error: " + e); // failed to read file
            return null;
        }
        return bytes;
    }

    /**
     * Boxes each byte into a list, the form JSONUtils.newObject takes for a Collection of Byte.
     * Null input gives an empty list.
     */
    public static ArrayList<Byte> byteArrayToArrayList(byte[] bytes) {
        ArrayList<Byte> list = new ArrayList<>();
        if (null == bytes)
            return list;
        for (byte b : bytes)
            list.add(b);
        return list;
    }

    // zip a list of files into the zip file at zipFilePath path
    public static boolean zipFiles(ArrayList<String> files, String zipFilePath) {
        final int BUFFER = 1024;
        try {
            int count;
            // output stream for the zip file
            try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFilePath)))) {
                byte[] data = new byte[BUFFER];
                // write each file to an entry in the zip file
                for (String filePath : files) {
                    try (BufferedInputStream origin = new BufferedInputStream(new FileInputStream(filePath), BUFFER)) {
                        // Only the part after the last slash becomes the entry name, so
                        // "/a/b/notes.txt" is stored as "notes.txt" with no folders. Two files
                        // with the same name raise an exception for the duplicate entry, which the
                        // outer catch turns into false.
                        out.putNextEntry(new ZipEntry(filePath.substring(filePath.lastIndexOf("/") + 1)));
                        while ((count = origin.read(data, 0, BUFFER)) != -1) {
                            out.write(data, 0, count);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Dbg.warning("Utils.zipFiles: Failed to zip files: " + e);
            return false;
        }
        return true;
    }

    public static float pxFromDp(final Context context, final float dp) {
        // Density is the display scale factor, so at density 2.0, 16 dp gives 32 px; dpFromPx
        // divides by the same factor to reverse it.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float dpFromPx(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static String stringByRepeatingString(String s, int length) {
        // length is the number of copies, not characters: ("ab", 3) gives "ababab", and 0 gives
        // "".
        return TextUtils.join("", Collections.nCopies(length, s));
    }

    public static Uri getUriFromFile(Context ctx, File file) {
        // FileProvider throws if this authority does not match a provider declared for the app, or
        // if the file lies outside that provider's configured paths.
        return FileProvider.getUriForFile(ctx, "com.dorrinia.samepage.fileprovider", file);
    }

    public static String getMimeTypeFromFileName(String fileName) {
        // Takes the text after the last dot in lower case, so "Photo.JPG" looks up "jpg". A name
        // with no dot uses the whole name as the extension. The lookup returns null for unknown
        // extensions.
        String extension = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static String webColorStringFromColor(int color) {
        // The mask drops the alpha byte and %06X pads to six hex digits, so 0xFF00A0FF gives
        // "#00A0FF".
        return String.format("#%06X", (0xFFFFFF & color));
    }

    public static Bitmap getBitmapFromImageView(@NonNull ImageView imageView) {
        // Returns null when the view has no drawable; otherwise the drawable is cast to
        // BitmapDrawable.
        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        if (null == drawable)
            return null;
        return drawable.getBitmap();
    }

    public static boolean isRunningUnderTest() {
        try {
            // Finding the AndroidX test rule class on the classpath is taken as running under
            // test.
            Class.forName("androidx.test.rule.ActivityTestRule");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

}
