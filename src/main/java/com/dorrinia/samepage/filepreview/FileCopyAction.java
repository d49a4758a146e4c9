package com.dorrinia.samepage.filepreview;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.widget.Toast;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.core.ActivityStateAdapter;
import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves a copy of a file to a location the user picks, receiving the result through the activity's
 * state listener.
 */
public class FileCopyAction extends ActivityStateAdapter {
    private final MainActivity mainActivity;
    private final File sourceFile;

    public FileCopyAction(MainActivity mainActivity, File file) {
        Dbg.debug("FileCopyAction.init");
        this.mainActivity = mainActivity;
        this.sourceFile = file;
        // Registers itself so onActivityResult calls from the activity reach this object.
        mainActivity.addActivityStateListener(this);
    }

    public void start() {
        // This initiates save file dialog
        Dbg.debug("FileCopyAction.start");
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");    // any type
        intent.putExtra(Intent.EXTRA_TITLE, sourceFile.getName());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // API26
            // The initial location is a plain filesystem path parsed as a Uri, not a document Uri.
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()));
        }

        // The request code must match the check in onActivityResult; other listeners on the
        // activity see the same results.
        mainActivity.startActivityForResult(intent, MainActivity.FILE_COPY_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent resultData) {
        // Results for other requests also arrive here and are ignored.
        if (requestCode != MainActivity.FILE_COPY_REQUEST_CODE) {
            return;
        }

        // Its own result has come, so it stops listening once the activity has called its
        // listeners; a later save is left to its own copy.
        Utils.runDelayedOnUiThread(0, new Runnable() {
            @Override
            public void run() {
                mainActivity.removeActivityStateListener(FileCopyAction.this);
            }
        });

        Dbg.debug("FileCopyAction.onActivityResult: resultCode: " + resultCode);
        // Cancelling the dialog leaves nothing to copy.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // file saving dialog was initiated before and now user has selected target file
        final ContentResolver contentResolver = mainActivity.getContentResolver();
        final Uri uri = resultData.getData();

        // The copy runs off the UI thread; only the toast and the downloads screen go back to it.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Dbg.debug("FileCopyAction.onActivityResult: copying file: " + sourceFile.getName());
                try (InputStream is = new FileInputStream(sourceFile);
                     OutputStream os = contentResolver.openOutputStream(uri)) {
                    Utils.copyStream(is, os);
                    Dbg.debug("FileCopyAction.onActivityResult: copying done");
                    
                    // on the UI thread, show message that file copying is done and open downloads
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Dbg.debug("FileCopyAction.onActivityResult: showing toast and opening File app");
                            String message = String.format(mainActivity.getResources().getString(R.string.fileSavedToDownloadFolder), sourceFile.getName());
                            Toast.makeText(mainActivity, message, Toast.LENGTH_LONG).show();

                            Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                            mainActivity.startActivity(intent);
                            Dbg.debug("FileCopyAction.onActivityResult: toast done");
                        }
                    });
                } catch (Exception e) {
                    Dbg.critical("FileCopyAction.onActivityResult: error: " + e);
                    // The user is told that the copy was not saved.
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.downloadError), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

}
