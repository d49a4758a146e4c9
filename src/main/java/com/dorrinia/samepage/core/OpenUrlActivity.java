/*
 * Routes a link opened from outside the app. Register and unsubscribe links go to an external
 * viewer. Every other link, and any such link that no app can open, is forwarded to MainActivity
 * flagged with OPEN_URL_EVENT_ACTION, where MainWebViewClient.getUrlToOpenFromIntent picks it up.
 * The activity finishes straight after routing.
 */
package com.dorrinia.samepage.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorrinia.samepage.logging.Dbg;

public class OpenUrlActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Dbg.debug("OpenUrlActivity.onCreate");
        super.onCreate(savedInstanceState);

        if (isTaskRoot()){
            Dbg.debug("OpenUrlActivity.onCreate: launching MainActivity with requested URL: " + getIntent().getData());
        } else {
            Dbg.debug("OpenUrlActivity.onCreate: resuming MainActivity with requested URL: " + getIntent().getData());
        }

        // Short-circuit order matters: the viewer is tried only for register or unsubscribe URLs,
        // and MainActivity starts when that test fails or no viewer is found. For example, an
        // unsubscribe link on a device with no viewer still reaches MainActivity.
        if (!redirectUrlToWebBrowser(getIntent().getDataString()) || !openUrlInWebBrowser(getIntent().getData())){

            Intent intent = new Intent(this, MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("OPEN_URL_EVENT_ACTION", true);
            intent.setData(getIntent().getData());

            startActivity(intent);
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        Dbg.debug("OpenUrlActivity.onDestroy");
        super.onDestroy();
    }

    private boolean redirectUrlToWebBrowser(String url){
        // This is a plain substring match anywhere in the data string; empty or null data never
        // redirects.
        return !TextUtils.isEmpty(url) && (url.contains("/app/register") || url.contains("/api/settings/rest/unsubscribe")); // redirect only if it is a register user URL or user wants to unsubscribe
    }

    /**
     * Only ActivityNotFoundException is turned into false, and the intent is built from this
     * activity's own data.
     */
    private boolean openUrlInWebBrowser(Uri url){
        Dbg.debug("OpenUrlActivity.openUrlInWebBrowser: url: " + url);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, this.getIntent().getData()));
            Dbg.debug("OpenUrlActivity.openUrlInWebBrowser: url opened");
            return true;
        } catch (ActivityNotFoundException e) {
            Dbg.warning("OpenUrlActivity.openUrlInWebBrowser: failed to open url, error: " + e.getMessage());
            return false;
        }
    }
}
