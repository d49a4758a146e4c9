/*
 * Fetches the file described by a FilePreviewData through FileCache, then opens it in another app
 * chosen by the MIME type found from the file name. start() begins the request with this object as
 * the callback, so onFileReady reuses the same fileData and mainActivity. APK archives go to
 * ApkInstaller, known types to FileViewAction's typed open, and unknown types to the "Open As"
 * chooser; a failed fetch shows a toast and logs a warning.
 */
package com.dorrinia.samepage.filepreview;

import android.widget.Toast;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.utils.Utils;

import java.io.File;

/**
 * Handles file preview.
 * Contains all platform specific behaviour.
 */
public class FilePreview implements GetFileCallback {

    /**
     * Compared ignoring case, so an upper-case spelling of this type also goes to ApkInstaller.
     */
    private static final String APK_ARCHIVE_MIME_TYPE = "application/vnd.android.package-archive";
    private final FilePreviewData fileData; // structure containing preview data
    private final FileCache fileCache;
    private final MainActivity mainActivity;

    public FilePreview(FilePreviewData fileData, MainActivity mainActivity) {
        this.fileData = fileData;
        this.mainActivity = mainActivity;
        this.fileCache = new FileCache(mainActivity);
    }

    public void start() {
        fileCache.getFile(fileData.fileUrl, fileData.name, fileData.hash, this);
    }

    @Override
    public void onFileReady(File file, String error) {
        // Both conditions must hold; a non-null file that comes with an error string is still
        // treated as a failure.
        if (file != null && error == null) {
            String mimeType = Utils.getMimeTypeFromFileName(file.getName());
            if (mimeType == null) {
                // we do not have mimetype, fallback to "Open As" option
                new FileViewAction(mainActivity).openFile(file);
            } else if (mimeType.equalsIgnoreCase(APK_ARCHIVE_MIME_TYPE)) {
                // application is APK archive, try to install
                new ApkInstaller(mainActivity).openFile(file);
            } else {
                new FileViewAction(mainActivity).openFileWithMimeType(file, mimeType);
            }
        } else {
            Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.downloadError), Toast.LENGTH_SHORT).show();
            // error may be null here when only the file is missing, so the log can read "failed:
            // null".
            Dbg.warning("FilePreview.onFileReady: file: " + fileData.name + " failed: " + error);
        }
    }

}
