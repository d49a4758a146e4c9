package com.dorrinia.samepage.jsobject;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.dorrinia.samepage.filepreview.FilePreview;
import com.dorrinia.samepage.filepreview.FilePreviewData;
import com.dorrinia.samepage.filepreview.FileShare;
import com.dorrinia.samepage.htmlpreview.HtmlPreviewActivity;
import com.dorrinia.samepage.jsengine.JSAuxObjectManager;
import com.dorrinia.samepage.logging.Dbg;

/**
 * Bridge object exposed as "nativeDocumentView"; opens HTML, web pages and files in other
 * activities.
 */
public class JSNativeDocumentViewObject extends JSAuxObject
{

    //-------------------------------------------------------------------------
    // Data members
    //-------------------------------------------------------------------------

    private static final String JS_OBJECT_NAME = "nativeDocumentView";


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

    public JSNativeDocumentViewObject(JSAuxObjectManager jsAuxObjMan)
    {
        super(jsAuxObjMan);
    }


    //-------------------------------------------------------------------------
    // @JavascriptInterface
    //-------------------------------------------------------------------------

    /**
     * Opens an HTML document in a new Activity
     *
     * @param html The HTML document text
     */
    @JavascriptInterface
    public void openHtml(final String html)
    {
        Dbg.debug("JSNativeDocumentViewObject.openHtml");
        // Bridge methods run off the UI thread, so the activity start is posted to the WebView's
        // thread.
        jsAuxObjMan.getMainWebView().getWebView().post(new Runnable() {
            public void run() {
                Intent intent = new Intent(jsAuxObjMan.getMainWebView().getWebView().getContext(), HtmlPreviewActivity.class);
                intent.putExtra(HtmlPreviewActivity.EXTRA_NWB_HTML, html);
                jsAuxObjMan.getMainWebView().getWebView().getContext().startActivity(intent);
            }
        });
    }

    /**
     * Opens a URL in an external browser
     *
     * @param url The URL
     */
    @JavascriptInterface
    public void openWebPage(final String url)
    {
        Dbg.debug("JSNativeDocumentViewObject.openWebPage: Url: " + url);
        jsAuxObjMan.getMainWebView().getWebView().post(new Runnable() {
            public void run() {
                // Uri.parse does not validate the URL; a link that no app handles is only logged.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    jsAuxObjMan.getMainWebView().getWebView().getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Dbg.warning("JSNativeDocumentViewObject.openWebPage: error: " + e + ", url: " + url);
                }
            }
        });
    }

    /**
     * Opens a file in an external viewer
     *
     * @param url  File url
     * @param name File name
     * @param cid  File Content-Id
     */
    @JavascriptInterface
    public void openFile(String url, String name, String cid)
    {
        Dbg.debug("JSNativeDocumentView.openFile: " +
            "url: " + url +
            ", name: " + name +
            ", hash: " + cid);

        // Validation happens on the bridge thread, so invalid input is dropped before anything is
        // posted.
        final FilePreviewData callData = new FilePreviewData(url, name, cid);
        if (!callData.isValid()) {
            Dbg.warning("JSNativeDocumentView.openFile: invalid call data: " + callData);
            // No callback to report invalid data to JS
            return;
        }
        jsAuxObjMan.getMainWebView().getWebView().post(new Runnable() {
            public void run() {
                new FilePreview(callData, jsAuxObjMan.getMainActivity()).start();
            }
        });
    }

    /**
     * Shares a file
     *
     * @param url  File url
     * @param name File name
     * @param cid  File Content-Id
     */
    @JavascriptInterface
    public void shareFile(String url, String name, String cid)
    {
        Dbg.debug("JSNativeDocumentView.shareFile: " +
            "url: " + url +
            ", name: " + name +
            ", hash: " + cid);

        final FilePreviewData callData = new FilePreviewData(url, name, cid);
        if (!callData.isValid()) {
            Dbg.warning("JSNativeDocumentView.shareFile: invalid call data: " + callData);
            // No callback to report invalid data to JS
            return;
        }
        // Same validation and posting as openFile, but hands the data to FileShare instead of
        // FilePreview.
        jsAuxObjMan.getMainWebView().getWebView().post(new Runnable() {
            public void run() {
                new FileShare(callData, jsAuxObjMan.getMainActivity()).start();
            }
        });
    }
}
