/*
 * Shows an HTML string passed in the launching Intent in a WebView with JavaScript and pinch zoom
 * on. Before loading, it records the cookies held for the two Samepage hosts and the local asset
 * URL and overwrites each with a placeholder value, so the preview page runs without the user's
 * session cookies; onDestroy writes the saved values back. The saved set lives in
 * cookieTempStorage between those two calls, and the toolbar handlers just drive the WebView's
 * history.
 */
package com.dorrinia.samepage.htmlpreview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.logging.Dbg;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class HtmlPreviewActivity extends Activity {
    /**
     * Key of the string extra holding the raw HTML; loadContent Base64-encodes it itself.
     */
    public static final String EXTRA_NWB_HTML = "com.dorrinia.samepage.NWB_HTML";

    private static final String SAMEPAGE_LOCAL_FILES_URL = "file:///android_asset/www";
    private static final String SAMEPAGE_IO_HTTPS_URL = "https://samepage.io";
    private static final String SAMEPAGE_QA_HTTPS_URL = "https://samepage.qa";

    private WebView webView;
    /**
     * Maps each of the three URLs to the cookie strings it held at load time; empty when nothing
     * was loaded, which makes restoring a no-op.
     */
    private HashMap<String, HashSet<String>> cookieTempStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_web_browser);

        webView = findViewById(R.id.nativeWebBrowserWebView);
        cookieTempStorage = new HashMap<>();

        loadContent();
    }

    private HashSet<String> getCookies(String domain) {
        String cookieStr = CookieManager.getInstance().getCookie(domain);
        Dbg.debug("HtmlPreviewActivity.getCookies: url: " + domain + " cookies: " + cookieStr);

        HashSet<String> cookies = new HashSet<>();
        if (cookieStr != null) {
            // CookieManager returns all cookies for a URL as one 'name=value; name=value' string,
            // so splitting on ';' gives one entry per cookie.
            String[] cookieList = cookieStr.split(";");
            for (String cookie : cookieList) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    private void saveAndInvalidateSamepageCookies() {
        String cookieName;
        String invalidCookieStr;

        CookieManager cookieManager = CookieManager.getInstance();
        // Clearing first means a second call replaces, rather than merges, the saved cookies.
        cookieTempStorage.clear();

        cookieTempStorage.put(SAMEPAGE_IO_HTTPS_URL, getCookies(SAMEPAGE_IO_HTTPS_URL));
        cookieTempStorage.put(SAMEPAGE_QA_HTTPS_URL, getCookies(SAMEPAGE_QA_HTTPS_URL));
        cookieTempStorage.put(SAMEPAGE_LOCAL_FILES_URL, getCookies(SAMEPAGE_LOCAL_FILES_URL));

        Set<String> keyset = cookieTempStorage.keySet();
        for (String key : keyset) {
            HashSet<String> cookies = cookieTempStorage.get(key);
            for (String cookie : cookies) {
                // The name is the text before the first '='; for 'sid=abc' this sets
                // 'sid=invalidcookie' for that URL, replacing the value while keeping a cookie of
                // that name present.
                cookieName = cookie.split("=")[0];
                Dbg.debug("HtmlPreviewActivity.saveAndInvalidateSamepageCookies: url: " + key + ", invalidating: " + cookieName);
                invalidCookieStr = cookieName + "=invalidcookie";
                cookieManager.setCookie(key, invalidCookieStr);
            }
        }
    }

    private void restoreSamepageCookies() {
        String cookieName;

        CookieManager cookieManager = CookieManager.getInstance();

        Set<String> keyset = cookieTempStorage.keySet();
        for (String key : keyset) {
            HashSet<String> cookies = cookieTempStorage.get(key);
            for (String cookie : cookies) {
                cookieName = cookie.split("=")[0];
                Dbg.debug("HtmlPreviewActivity.restoreSamepageCookies: url: " + key + ", restoring: " + cookieName);
                // Each saved entry is set back exactly as it was read, name and value, overwriting
                // the placeholder written by saveAndInvalidateSamepageCookies.
                cookieManager.setCookie(key, cookie);
            }
        }
    }

    private void loadContent() {
        Intent intent = getIntent();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // Base64 with an explicit UTF-8 charset keeps loadData from misreading '#', '%' or
        // non-ASCII characters in the HTML.
        String data = intent.getStringExtra(EXTRA_NWB_HTML);
        if (data != null) {
            try {
                data = Base64.encodeToString(data.getBytes("utf-8"), Base64.DEFAULT);

            } catch (UnsupportedEncodingException e) {
                Dbg.warning("HtmlPreviewActivity.loadContent: unsupported encoding");
                // Returning here skips the cookie swap, so nothing is left to restore later.
                return;
            }

            // Cookies are swapped out just before loading so the preview page never sees the saved
            // values.
            saveAndInvalidateSamepageCookies();

            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.loadData(data, "text/html; charset=utf-8", "base64");

        } else {
            Dbg.warning("HtmlPreviewActivity.loadContent: no content?!");
        }
    }

    @Override
    protected void onDestroy() {
        Dbg.debug("HtmlPreviewActivity.onDestroy");

        // Restore runs before the WebView is torn down; if loadContent bailed out, the map is
        // empty and this does nothing.
        restoreSamepageCookies();

        // WebView.destroy expects the view to be detached from the hierarchy first.
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The system back key walks the page history first and only closes the activity when there
        // is nothing to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public void onCloseButton(View view) {
        this.finish();
    }

    public void onReloadButton(View view) {
        webView.reload();
    }

    public void onBackButton(View view) {
        // Unlike onBackPressed, the toolbar button never closes the activity; with no history,
        // goBack does nothing.
        webView.goBack();
    }

    public void onForwardButton(View view) {
        webView.goForward();
    }
}
