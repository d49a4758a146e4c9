/*
 * Steers the main WebView's page loading. It reports the first finished page to the owning
 * MainWebView. It substitutes a DelayedWebResourceResponse for GET preview requests on the two
 * base hosts. Each link the page follows gets one of three outcomes. App and login URLs, plus
 * anything under the server address saved in PersistentStorage, become a navigationDetected event
 * for page script; local assets, data URLs, plugin hosts and the registration callbacks load
 * normally; everything else goes to an external viewer. A static helper also picks out which URL a
 * launching Intent asked the app to open.
 */
package com.dorrinia.samepage.core;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrinia.samepage.data.PersistentStorage;
import com.dorrinia.samepage.jsengine.jsevent.JSCustomEvent;
import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.utils.JSONUtils;

import org.json.JSONObject;

public class MainWebViewClient extends WebViewClient {
    /**
     * Custom scheme that getUrlToOpenFromIntent accepts alongside the app URLs of both hosts.
     */
    private static final String SAMEPAGE_PROTOCOL_PREFIX = "samepage://";
    private static final String SAMEPAGE_IO_URL = "https://samepage.io/";
    private static final String SAMEPAGE_IO_LOGIN_URL = "https://samepage.io/login";
    private static final String SAMEPAGE_IO_APP_URL = "https://samepage.io/app";
    private static final String REGISTER_USER_CALLBACK_IO = "https://www.samepage.io/sites/all/themes/samepage/scripts/userRegistered.php";
    private static final String PLUGINS_IO = "https://plugins.samepage.io/";

    private static final String SAMEPAGE_QA_URL = "https://samepage.qa/";
    private static final String SAMEPAGE_QA_LOGIN_URL = "https://samepage.qa/login";
    private static final String SAMEPAGE_QA_APP_URL = "https://samepage.qa/app";
    private static final String REGISTER_USER_CALLBACK_QA = "https://www.samepage.qa/sites/all/themes/samepage/scripts/userRegistered.php";
    private static final String PLUGINS_QA = "https://plugins.samepage.qa/";

    /**
     * Preview fragments are matched anywhere in the URL by shouldInterceptRequest, not only at the
     * start of the path.
     */
    private static final String PDF_PREVIEW_PATH = "/pdfpreview/";
    private static final String IMAGE_PREVIEW_PATH = "/imagepreview/";

    /**
     * Together with the plugin and registration-callback prefixes, these make up the pass-through
     * list that shouldOverrideUrlLoading lets the WebView load itself.
     */
    private static final String LOCAL_FILE_URL = "file:///android_asset";
    private static final String DATA_URL       = "data:";

    private final MainWebView mainWebView;

    /**
     * True once onPageFinished has run since construction or the last resetWebLoaded; this keeps
     * onMainPageLoadingFinished to a single call per cycle even though every frame and redirect
     * also finishes a page.
     */
    private Boolean webLoaded;

    /**
     * Rearms the one-time notification, so the next finished page is reported to MainWebView
     * again.
     */
    void resetWebLoaded(){
        webLoaded = false;
    }

    MainWebViewClient(MainWebView mainWebView){
        this.webLoaded = false;
        this.mainWebView = mainWebView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Dbg.debug("MainWebViewClient.onPageFinished: url: " + url);
        super.onPageFinished(view, url);
        if (!webLoaded){
            webLoaded = true;
            mainWebView.onMainPageLoadingFinished();
        }
    }

    /**
     * Matching ignores case because both the URL and the saved server value are lowercased. The
     * saved server prefix only counts when it is non-empty.
     */
    private boolean isInAppNavigationUrl(WebView view, String url){
        PersistentStorage pstorage = new PersistentStorage(view.getContext());
        String serverUrl = pstorage.get("server").toLowerCase();
        url = url.toLowerCase();
        return
            url.startsWith(SAMEPAGE_IO_APP_URL) ||
            url.startsWith(SAMEPAGE_IO_LOGIN_URL) ||
            url.startsWith(SAMEPAGE_QA_APP_URL) ||
            url.startsWith(SAMEPAGE_QA_LOGIN_URL) ||
            (!serverUrl.isEmpty() && url.startsWith(serverUrl));
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if ((url.contains(IMAGE_PREVIEW_PATH) || url.contains(PDF_PREVIEW_PATH)) &&
            (url.startsWith(SAMEPAGE_IO_URL) || url.startsWith(SAMEPAGE_QA_URL)) && request.getMethod().equals("GET")){ // intercepting image and pdf preview
            Dbg.debug("MainWebViewClient.shouldInterceptRequest: overriding GET request for url: " + url);
            return new DelayedWebResourceResponse(request.getUrl());
        } else {
            return null;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (isInAppNavigationUrl(view, url)){
            Dbg.debug("MainWebViewClient.shouldOverrideUrlLoading: Navigating to: " + url);
            JSONObject data = new JSONObject();
            JSONUtils.put(data, "url", url);
            JSCustomEvent evt = new JSCustomEvent("navigationDetected", data);
            // Page script decides how to navigate; the target travels as the url field of the
            // event data.
            mainWebView.sendJSEvent(evt);
            return true;
        } else if (
            url.startsWith(LOCAL_FILE_URL) ||
            url.startsWith(DATA_URL) ||
            url.startsWith(PLUGINS_IO) ||
            url.startsWith(PLUGINS_QA) ||
            url.startsWith(REGISTER_USER_CALLBACK_IO) ||
            url.startsWith(REGISTER_USER_CALLBACK_QA)
        ){
            Dbg.debug("MainWebViewClient.shouldOverrideUrlLoading: No override for url: " + url);
            return false;
        } else {
            Dbg.debug("MainWebViewClient.shouldOverrideUrlLoading: Opening external browser for url: " + url);
            // A failure to start the viewer, such as no app handling the URL, is only logged. True
            // is still returned, so the WebView does not load the URL either.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mainWebView.getWebView().getContext().startActivity(intent);
            } catch (Exception e) {
                Dbg.warning("MainWebViewClient.shouldOverrideUrlLoading: error: " + e + ", url: " + url);
            }
            return true;
        }
    }

    @Override
    public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    /**
     * Returns the intent's data string only when the OPEN_URL_EVENT_ACTION extra is true and the
     * data starts with the custom scheme or either host's app URL. Otherwise it returns null,
     * which includes an intent with no data. OpenUrlActivity sets that extra when it forwards a
     * link to MainActivity.
     */
    static String getUrlToOpenFromIntent(Intent intent){
        boolean openUrl = intent.getBooleanExtra("OPEN_URL_EVENT_ACTION", false);
        if (openUrl) {
            String url = intent.getDataString();
            if (url != null && (url.startsWith(SAMEPAGE_PROTOCOL_PREFIX) || url.startsWith(SAMEPAGE_IO_APP_URL) || url.startsWith(SAMEPAGE_QA_APP_URL))) {
                Dbg.debug("MainWebViewClient.getUrlToOpenFromIntent: urlToOpen: " + url);
                return url;
            }
        }
        return null;
    }

    public Boolean getWebLoaded() {
        return webLoaded;
    }
}
