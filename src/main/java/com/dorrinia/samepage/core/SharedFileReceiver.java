package com.dorrinia.samepage.core;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.dorrinia.samepage.filesystem.FileSystemManager;
import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SharedFileReceiver {

    private final MainActivity mainActivity;

    private final String SHARED_FILES_CACHE_FOLDER = "SharedTempFiles";

    public SharedFileReceiver(MainActivity mainActivity) {
        this.mainActivity = mainActivity;

        initSharedFilesTempDir();
    }

    private void initSharedFilesTempDir(){
        File sharedFilesTempDir = getSharedFilesTempDir();
        // If the folder neither exists nor can be made, clearing is skipped. Later copies into it
        // then fail and show up as per-file errors.
        if (!sharedFilesTempDir.exists() && !sharedFilesTempDir.mkdir()) {
            Dbg.warning("SharedFileReceiver.initSharedFilesTempDir: unable to create directory: " + sharedFilesTempDir.toString());
            return;
        }

        for (File file : sharedFilesTempDir.listFiles()) {
            Dbg.debug("SharedFileReceiver.initSharedFilesTempDir: deleting file: " + file.toString());
            file.delete();
        }
    }

    private File getSharedFilesTempDir(){
        return new File(mainActivity.getCacheDir(), SHARED_FILES_CACHE_FOLDER);
    }

    private File createTempSharedFile(){
        // Random UUID names stop copies of files with the same display name from overwriting each
        // other.
        return new File(getSharedFilesTempDir(), UUID.randomUUID().toString()); // just a random filename
    }

    private String getSharedFilesTempUrl(List<SharedFileItem> sharedFiles){

        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme("samepage")
            .authority("sharedExtHandler")
            .appendPath("uploadFile");

        for (SharedFileItem item : sharedFiles){
            uriBuilder.appendQueryParameter("sharedFile", String.format("%s@%s@%s", item.filename, item.path, item.error));
        }

        return uriBuilder.build().toString();
    }

    /**
     * Returns null only when the intent has no ClipData; a ClipData with zero items gives a URL
     * with no sharedFile parameters.
     */
    public String processSharedFileIntent(Intent intent) {
        List<SharedFileItem> sharedFiles = new ArrayList<>();

        ClipData clipData = intent.getClipData();
        if (clipData == null){
            Dbg.warning("SharedFileReceiver.processSharedFileIntent: no data in intent!?");
            return null;
        } else {
            int fileCount = clipData.getItemCount();
            for (int i = 0; i < fileCount; i++){
                Uri uri = clipData.getItemAt(i).getUri();

                InputStream inputStream = null;
                OutputStream outputStream = null;

                try {
                    FileSystemManager fsManager = mainActivity.getFSManager();

                    File targetFile = createTempSharedFile();
                    // The source is opened before the FileOutputStream, so a source that cannot be
                    // opened leaves no empty copy in the folder.
                    inputStream = fsManager.openInputStream(uri.toString());
                    outputStream = new FileOutputStream(targetFile);

                    Dbg.debug("SharedFileReceiver.processSharedFileIntent: copying file: '" + uri.toString() + "' to file: '" + targetFile + "'");
                    Utils.copyStream(inputStream, outputStream);

                    String fileName = fsManager.getFileName(uri.toString());

                    // The display name comes from the source URI, while the path points at the
                    // private copy.
                    sharedFiles.add(new SharedFileItem(fileName,"file://" + targetFile.toString(), ""));
                }  catch (Exception e) {
                    Dbg.warning("SharedFileReceiver.processSharedFileIntent: error for file: " + uri);
                    sharedFiles.add(new SharedFileItem("", "", e.getMessage() + " for file: " + uri));
                } finally {
                    // Both streams are closed for every item whether the copy worked or not; a
                    // close failure is only logged and leaves that item's entry as it was.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        Dbg.warning("SharedFileReceiver.processSharedFileIntent: unable to close streams!?");
                    }
                }
            }
        }

        return getSharedFilesTempUrl(sharedFiles);
    }

    /**
     * Holder for one entry of the result URL.
     */
    private final static class SharedFileItem {
        final String filename, path, error;

        public SharedFileItem(String filename, String path, String error) {
            this.filename = filename;
            this.path = path;
            this.error = error;
        }
    }
}
