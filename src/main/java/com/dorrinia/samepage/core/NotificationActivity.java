/*
 * Handles notification taps as a pass-through: it stores the notification's LAUNCH_OPTIONS payload
 * in PersistentStorage, brings MainActivity forward and finishes straight away.
 */
package com.dorrinia.samepage.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorrinia.samepage.data.PersistentStorage;
import com.dorrinia.samepage.logging.Dbg;

/**
 * Entry point for Google cloud messaging notifications
  */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Dbg.debug("NotificationActivity.onCreate");
        super.onCreate(savedInstanceState);

        PersistentStorage pstorage = new PersistentStorage(this);
        // Options left from an earlier notification are cleared first, so a tap with no payload
        // does not replay stale options.
        pstorage.remove("LAUNCH_OPTIONS");

        String launchOptions = getIntent().getStringExtra("LAUNCH_OPTIONS");
        if (! TextUtils.isEmpty(launchOptions)){
            Dbg.debug("NotificationActivity.onCreate: launchOptions: " + launchOptions);
            pstorage.set("LAUNCH_OPTIONS", launchOptions);
        } else {
            Dbg.warning("NotificationActivity.onCreate: missing launchOptions");
        }

        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity instead of stacking a second one
        // on the task.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // When this activity is not the task root the app is already running, and the
        // GCM_REFRESH_EVENT_ACTION extra marks the intent as a resume-and-refresh rather than a
        // cold launch.
        if (isTaskRoot()){
            Dbg.debug("NotificationActivity.onCreate: launching MainActivity");
        } else {
            Dbg.debug("NotificationActivity.onCreate: restoring MainActivity to foreground and refreshing");
            intent.putExtra("GCM_REFRESH_EVENT_ACTION", true);
        }

        startActivity(intent);

        // Finishing at once keeps this activity off the back stack.
        finish();
    }

    @Override
    protected void onDestroy() {
        Dbg.debug("NotificationActivity.onDestroy");
        super.onDestroy();
    }
}
