/*
 * Downloads one URL to a given file on a background thread, shows a cancellable progress dialog,
 * and reports the outcome to a GetFileCallback on the UI thread. Before reading, a flag file is
 * created beside the output, and it is deleted only after the whole body has been written.
 * FileCache therefore treats a directory that still holds the flag as incomplete. When the user
 * cancels, onCancelled forwards the result to onPostExecute, which dismisses the dialog and passes
 * either the file or an error message to the callback.
 */
package com.dorrinia.samepage.filepreview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.dorrinia.samepage.R;
import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * AsyncTask subclass for downloading files in background.
 * It shows progress dialog with progress bar (if content-length is provided).
 * Also Cancel button can be used to stop downloading.
 */
public class FileDownloadAsyncTask extends AsyncTask<String, Integer, String> implements DialogInterface.OnCancelListener {

    /**
     * The context is held weakly so that a pending download does not keep an activity alive, and
     * getContext decides whether the UI may still be touched.
     */
    private final WeakReference<Context> contextRef;
    private ProgressDialog progressDialog;
    private final GetFileCallback callback;

    private final File outputFile;
    private final File flagFile;

    public FileDownloadAsyncTask(File outputFile, File flagFile, GetFileCallback callback, Context context) {
        contextRef = new WeakReference<Context>(context);
        this.outputFile = outputFile;
        this.flagFile = flagFile;
        this.callback = callback;
    }

    /**
     * Passing true also interrupts the worker thread, and the read loop checks isCancelled after
     * each chunk and aborts.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        cancel(true);
    }

    @Override
    protected void onPreExecute() {
        Context context = getContext();
        if (context != null) {
            // Without a live context no dialog is created, so progressDialog stays null and later
            // steps check for that.
            progressDialog = createProgressDialog(context);
            progressDialog.show();
        }
    }

    private ProgressDialog createProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(outputFile.getName());
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true); // closes on back tap
        progressDialog.setProgressNumberFormat(null); // hide the progress number text

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });

        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel(true);
            }
        });

        return progressDialog;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (getContext() == null) {
            return;
        }

        if (progressDialog != null) {
            progressDialog.setProgress(values[0]);

            // values[0] is the number of bytes read so far and values[1] is the content length; a
            // length of zero or less switches the bar back to indeterminate.
            if (values[1] > 0) {
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(values[1]);
            } else {
                progressDialog.setIndeterminate(true);
                progressDialog.setMax(1);
            }
        }
    }

    /**
     * This runs instead of onPostExecute once cancel has been requested, and receives whatever
     * doInBackground returned. A null result, such as from a body that finished just before
     * cancelling, is still reported as an error.
     */
    @Override
    protected void onCancelled(String error) {
        // A cancelled download also reaches the callback, as an error.
        onPostExecute(error != null ? error : "Download cancelled");
    }

    @Override
    protected void onPostExecute(String error) {
        // When the context is gone or its activity is destroyed, the method returns before the
        // callback, so the caller hears nothing.
        if (getContext() == null) {
            return;
        }
        
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (error != null) {
            // update to callback
            callback.onFileReady(null, "Download error: " + error);
        } else {
            callback.onFileReady(outputFile, null);
        }
    }

    @Override
    protected String doInBackground(String... args) {
        URL url;
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        String errorStr = null;

        try {
            // flag file helps to distinguish correct files from incomplete ones that are being downloaded
            if (flagFile != null && !flagFile.createNewFile() && !flagFile.exists()) {
                Dbg.warning("FileDownloadAsyncTask: Failed to create flag file");
            }

            url = new URL(args[0]);

            // create https request
            Dbg.debug("FileDownloadAsyncTask: Creating download request for " + args[0]);
            // The cast requires an HTTPS connection; any other scheme throws ClassCastException,
            // which the catch turns into the error string.
            connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // Connecting is limited to 2000 ms, and a read that gets no data for 10 s fails, so a
            // stalled server ends the download with an error.
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(10000);

            // pass the WebView cookies with the request
            connection.addRequestProperty("Cookie", CookieManager.getInstance().getCookie(url.toString()));
            connection.connect();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // This early return still runs the finally block, and the flag file stays in place
                // because the download did not complete.
                return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
            }

            Dbg.debug("FileDownloadAsyncTask: Server returned HTTP OK");

            // get file size if provided
            int fileLength = connection.getContentLength();
            // getContentLength returns -1 when the server sends no length, and in that case no
            // progress is published.
            if (fileLength >= 0) {
                Dbg.debug("FileDownloadAsyncTask: File size is " + fileLength);
            }

            in = connection.getInputStream();
            out = new FileOutputStream(outputFile);

            byte data[] = new byte[4096];
            long total = 0;
            int count;

            while ((count = in.read(data)) != -1) {
                // Cancel could have been called by GUI interaction; code reaction here
                if (isCancelled()) {
                    in.close();
                    // errorStr will indicate that download was not successful
                    throw new IOException("Download interrupted");
                }

                total += count;

                // publish download progress
                if (fileLength > 0) {
                    // For example, after three full 4096-byte chunks of a 20000-byte file, total
                    // is 12288 and the bar shows 12288 of 20000.
                    publishProgress((int) total, fileLength);
                }

                out.write(data, 0, count);
            }

            // remove flag file
            if (flagFile != null) {
                Utils.deleteFile(flagFile);
            }

            Dbg.debug("FileDownloadAsyncTask: File download successful, saved as " + outputFile.getAbsolutePath());
        } catch (Exception e) {
            // Every failure, including the interruption thrown on cancel, is reported as the
            // exception's toString, and the flag file is not removed on this path.
            errorStr = e.toString();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {}

            if (connection != null) {
                connection.disconnect();
            }
        }

        return errorStr;
    }

    private Context getContext() {
        Context context = contextRef.get();

        if (context == null) {
            return null;
        } else if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return null;
        } else {
            return context;
        }
    }
}
