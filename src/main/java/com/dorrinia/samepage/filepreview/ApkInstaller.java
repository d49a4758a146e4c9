package com.dorrinia.samepage.filepreview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.ui.UiUtil;
import com.dorrinia.samepage.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;

/**
 * Hands an apk to the system installer through a private copy, so the source file itself is never
 * exposed.
 */
public class ApkInstaller {
    private static final String ANDROID_APK_MIME_TYPE = "application/vnd.android.package-archive";


    private final Context context;

    public ApkInstaller(Context context) {
        this.context = context;
    }

    public void openFile(File sourceFile) {
        // Removes leftover apk copies from the app files directory before the new copy is made.
        deleteWorkingDir();
        File file = copyFileToWorkingDir(sourceFile);
        // A failed copy has already been reported, so nothing goes to the installer.
        if (file == null) {
            return;
        }
        Dbg.debug("ApkInstaller.openFile: Using working file: " + file.getAbsolutePath());

        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            Uri u;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                file.setReadable(true, false);
                u = Uri.fromFile(file);
            } else {
                u = Utils.getUriFromFile(context, file);
            }

            i.setDataAndType(u, ANDROID_APK_MIME_TYPE);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.startActivity(i);
        } catch (Error | ActivityNotFoundException e) {
            UiUtil.showInfoMessageBox(context, "Unable to install the apk file: " + e.getMessage(), null);
        }
    }

    private void deleteWorkingDir() {
        File filesDir = context.getFilesDir();
        // The files directory may be unavailable, in which case there is nothing to clean.
        if (filesDir == null) {
            // no files directory to clean
            return;
        }

        // obtain files in the files dir, where the copies are made
        File[] files = filesDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File directory, String fileName) {
                return fileName.endsWith(".apk");
            }
        });

        // delete found apk files
        for (File apkFile : files) {
            Dbg.debug("ApkInstaller.deleteWorkingDir: deleting file: " + apkFile.getAbsolutePath());
            Utils.deleteFile(apkFile);
        }
    }

    private File copyFileToWorkingDir(File sourceFile) {
        try {
            // copy the apk file into the app's files directory before handing it to the package installer
            byte[] buffer = new byte[8192];
            int len;

            // The copy goes to the app files directory under the source name, replacing any
            // earlier file of that name.
            try (FileInputStream in = new FileInputStream(sourceFile); FileOutputStream out = context.openFileOutput(sourceFile.getName(), Context.MODE_PRIVATE)) {
                while ((len = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, len);
                }
            }
        } catch (Exception e) { // including IOException
            Dbg.critical("ApkInstaller.copyFileToWorkingDir: Unable to create public copy of the file: " + e);
            UiUtil.showInfoMessageBox(context, "Unable to install the apk file: " + e.getMessage(), null);
            return null;
        }

        return context.getFileStreamPath(sourceFile.getName());
    }
}
