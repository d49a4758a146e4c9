/*
 * Fetches the file through FileCache, the same way FilePreview does, and then offers it to other
 * apps. start() makes the request with this object as the callback. With a known MIME type it
 * opens an ACTION_SEND chooser for a content Uri with read access granted; under test it sends the
 * file bytes to the web view as a "testFileReady" event instead. With no type it falls back to
 * FileViewAction's "Open As" dialog. On failure it logs a warning and shows a toast.
 */
package com.dorrinia.samepage.filepreview;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.jsengine.jsevent.JSCustomEvent;
import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Handles file share.
 * Shows "Share" dialog window for installed share targets.
 */
public class FileShare implements GetFileCallback {

    private final FilePreviewData fileData; // structure containing preview data
    private final FileCache fileCache;
    private final MainActivity mainActivity;

    public FileShare(FilePreviewData fileData, MainActivity mainActivity) {
        Dbg.debug("FileShare.init");

        this.fileData = fileData;
        this.mainActivity = mainActivity;
        this.fileCache = new FileCache(mainActivity);
    }

    /**
     * Begins file share after getting files from cache
     */
    public void start() {
        Dbg.debug("FileShare.start: fileData: " + fileData);

        fileCache.getFile(fileData.fileUrl, fileData.name, fileData.hash, this);
    }

    @Override
    public void onFileReady(File file, String error) {
        Dbg.debug("FileShare.start: fileData: " + fileData);

        if (file != null && error == null) {
            String mimeType = Utils.getMimeTypeFromFileName(file.getName());
            Dbg.debug("FileShare.onFileReady: mimeType: " + mimeType);
            if (mimeType != null) {
                // The same Uri is used as the intent data and as EXTRA_STREAM, which is where
                // share targets look for the content.
                Uri filePath = Utils.getUriFromFile(mainActivity, file);
                Dbg.debug("FileShare.onFileReady: mimeType: " + mimeType + ", filePath: " + filePath + " -> opening share dialog");

                if (Utils.isRunningUnderTest()) {
                    // The whole file is read into memory and boxed byte by byte, which fits small
                    // test files only.
                    final ArrayList<Byte> arrayList = Utils.byteArrayToArrayList(Utils.readFile(file));
                    mainActivity.getMainWebView().sendJSEvent(new JSCustomEvent("testFileReady", "content", arrayList));
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // setFlags replaces all flags; this one lets the receiving app read the Uri
                    // without holding its own storage permission.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(filePath, mimeType);
                    intent.putExtra(Intent.EXTRA_STREAM, filePath);
                    // The chooser lists every installed share target and uses the file name as its
                    // title.
                    mainActivity.startActivity(Intent.createChooser(intent, file.getName()));
                }
            } else {
                // we do not have mimetype, fallback to "Open As" option
                Dbg.debug("FileShare.onFileReady: mimeType: N/A -> opening generic open \"anything\" dialog");

                new FileViewAction(mainActivity).openFile(file);
            }
        } else {
            Dbg.warning("FileShare.start: fileData: " + fileData + " -> error: " + error);

            Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.downloadError), Toast.LENGTH_SHORT).show();
        }
    }
}
