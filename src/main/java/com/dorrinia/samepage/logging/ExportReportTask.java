/*
 * Runs as an AsyncTask in three steps. onPreExecute shows a non-cancelable progress dialog on the
 * UI thread. doInBackground zips whatever log files Dbg lists into a fixed file in the cache
 * directory. onPostExecute dismisses the dialog and, if zipping succeeded and the activity is
 * still reachable, opens a share chooser for the zip. The activity is held only weakly, so once it
 * has been collected the task ends with a warning instead of using it.
 */
package com.dorrinia.samepage.logging;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Zips Dbg's log files in background into the cache folder and offers the zip through the app's
 * FileProvider in a share chooser.
 */
public class ExportReportTask extends AsyncTask<Void, Void, File> {
    private static final String REPORT_FILENAME = "samepage-report.zip";

    private final WeakReference<Activity> activityRef;
    private final File reportFile;
    private ProgressDialog progressDialog;

    public ExportReportTask(Activity activity) {
        activityRef = new WeakReference<>(activity);
        reportFile = new File(activity.getCacheDir(), REPORT_FILENAME);
    }

    @Override
    protected void onPreExecute() {
        final Activity activity = activityRef.get();
        // With no activity no dialog is built and progressDialog stays null, which onPostExecute
        // checks before dismissing.
        if (activity == null)
            return;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.generatingBugReport));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected File doInBackground(Void... params) {
        Dbg.debug("ExportReportTask.doInBackground: zipping log files into " + reportFile);
        // A failed zip returns null, which onPostExecute treats the same as a lost activity: it
        // logs a warning and shares nothing.
        return Utils.zipFiles(Dbg.getLogFiles(), reportFile.getAbsolutePath()) ? reportFile : null;
    }

    @Override
    protected void onPostExecute(File report) {
        if (progressDialog != null)
            progressDialog.dismiss();
        final Activity activity = activityRef.get();
        if ((activity == null) || (report == null)) {
            Dbg.warning("ExportReportTask.onPostExecute: no report to export");
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/zip");
        // The file is turned into a content URI so another app can open it.
        intent.putExtra(Intent.EXTRA_STREAM, Utils.getUriFromFile(activity, report));
        // This flag grants the receiving app read access to that URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.exportBugReport)));
    }
}
