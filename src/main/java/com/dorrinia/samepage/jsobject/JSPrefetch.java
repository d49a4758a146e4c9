/*
 * Gives the page the refresh and bootstrap data held by the activity's prefetcher. Each bridge
 * method moves to the UI thread with runOnUiThread before touching the prefetcher. The two getters
 * answer later through the named JavaScript callback instead of a return value.
 */
package com.dorrinia.samepage.jsobject;

import android.webkit.JavascriptInterface;

import com.dorrinia.samepage.jsengine.JSAuxObjectManager;
import com.dorrinia.samepage.prefetch.PrefetchController;

import org.json.JSONObject;

public class JSPrefetch extends JSAuxObject
{

    //-------------------------------------------------------------------------
    // Data members
    //-------------------------------------------------------------------------

    private static final String JS_OBJECT_NAME = "prefetch";


    //-------------------------------------------------------------------------
    // JSAuxObject methods
    //-------------------------------------------------------------------------

    public static String getJSObjectName()
    {
        return JS_OBJECT_NAME;
    }


    //-------------------------------------------------------------------------
    // Ctor
    //-------------------------------------------------------------------------

    public JSPrefetch(JSAuxObjectManager jsAuxObjMan)
    {
        super(jsAuxObjMan);
    }


    //-------------------------------------------------------------------------
    // @JavascriptInterface
    //-------------------------------------------------------------------------


    /**
     * Fetches the refresh data
     */
    @JavascriptInterface
    public void getRefreshData(final String callback) 
    {
        // JavascriptInterface methods run on a WebView background thread, so the prefetcher is
        // only reached from the UI thread.
        jsAuxObjMan.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                jsAuxObjMan.getMainActivity().getPrefetcher().getRefreshData(new PrefetchController.RefreshDataCallback() {
                    @Override
                    public void refreshData(boolean valid, JSONObject data) {
                        // Invalid results and null data both lead to the no-argument callback, so
                        // the page cannot tell them apart; valid data is passed as the JSON
                        // object.
                        if (valid && data != null)
                            jsAuxObjMan.getMainWebView().invokeJSCallback(callback, data);
                        else 
                            jsAuxObjMan.getMainWebView().invokeJSCallback(callback);
                    }
                });
            }
        });
    }

    /**
     * Fetches the bootstrap data
     */
    @JavascriptInterface
    public void getBootstrapData(final String callback) 
    {
        jsAuxObjMan.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                jsAuxObjMan.getMainActivity().getPrefetcher().getBootstrapData(new PrefetchController.BootstrapDataCallback() {
                    @Override
                    public void bootstrapData(boolean valid, JSONObject data) {
                        // Same rule as getRefreshData: only valid, non-null data is passed on.
                        if (valid && data != null)
                            jsAuxObjMan.getMainWebView().invokeJSCallback(callback, data);
                        else
                            jsAuxObjMan.getMainWebView().invokeJSCallback(callback);
                    }
                });
            }
        });
    }

    /**
     * Discards all data.
     */
    @JavascriptInterface
    public void clearData()
    {
        jsAuxObjMan.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No callback follows, so JavaScript is not told when the data has been discarded.
                jsAuxObjMan.getMainActivity().getPrefetcher().clearData();
            }
        });
    }

}
