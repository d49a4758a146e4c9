package com.dorrinia.samepage.logging;

import android.content.Context;
import android.util.Log;

import com.dorrinia.samepage.firebase.FirebaseClient;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Debug log. Every line goes to Logcat and to the Crashlytics breadcrumbs; once init has a context
 * it is also appended to a log file in app storage, which ExportReportTask collects. Lines logged
 * before init reach Logcat only.
 */
public class Dbg {
    private static final String TAG = "Samepage";
    /**
     * The limit is 1 MiB. The file grows one line past it before the check moves it, so the two
     * files hold about 2 MiB.
     */
    private static final long MAX_LOG_FILE_SIZE = 1024 * 1024;

    private static File logFile;
    private static File oldLogFile;

    public static synchronized void init(Context context) {
        final File logDir = new File(context.getFilesDir(), "logs");
        logDir.mkdirs();
        logFile = new File(logDir, "samepage.log");
        oldLogFile = new File(logDir, "samepage.old.log");
    }

    public static void debug(String message) {
        log(Log.DEBUG, "D", message);
    }

    public static void warning(String message) {
        log(Log.WARN, "W", message);
    }

    public static void critical(String message) {
        log(Log.ERROR, "E", message);
    }

    /**
     * The trace is also written as an error line, so it reaches the log file and the exported
     * report, not only Crashlytics.
     */
    public static void sendException(Throwable throwable) {
        critical(Log.getStackTraceString(throwable));
        FirebaseClient.crashlyticsRecordException(throwable);
    }

    /**
     * The log files that exist, the older one first.
     */
    public static synchronized ArrayList<String> getLogFiles() {
        final ArrayList<String> files = new ArrayList<>();
        // Both files are null before init, which gives an empty list. Taking the older file first
        // keeps the lines in time order when the files are read in turn.
        for (File file : new File[] { oldLogFile, logFile }) {
            if ((file != null) && file.exists())
                files.add(file.getAbsolutePath());
        }
        return files;
    }

    private static void log(int priority, String level, String message) {
        // String.valueOf lets a null message log as "null".
        Log.println(priority, TAG, String.valueOf(message));
        FirebaseClient.crashlyticsLog(level + ": " + message);
        writeToFile(level, message);
    }

    /**
     * This shares the class lock with init and getLogFiles, so a rotation never runs while the
     * files are listed or re-pointed.
     */
    private static synchronized void writeToFile(String level, String message) {
        if (logFile == null)
            return;
        // The current file is kept below MAX_LOG_FILE_SIZE by moving it over the old one.
        if (logFile.length() > MAX_LOG_FILE_SIZE)
            logFile.renameTo(oldLogFile);
        // A new formatter is made on each call because SimpleDateFormat isn't thread-safe.
        final String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // The file is opened in append mode for each line and closed again, so no writer stays
        // open across a rotation.
        try (Writer writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + level + " [" + Thread.currentThread().getId() + "] " + message + "\n");
        } catch (IOException e) {
            // This goes straight to Logcat, not through log(), which would call back into this
            // method.
            Log.w(TAG, "Dbg: unable to write log file: " + e);
        }
    }
}
