/*
 * Wraps the app's WebView. It configures the WebView, creates the JS engine and the auxiliary
 * object manager, and sends all Java-to-JavaScript traffic (events, scripts and callbacks) through
 * JSEngine. It handles touches for the native input and the loupe, and follows the activity
 * lifecycle: on resume it checks connectivity every 3 s until it finds a connection, and on
 * destroy it stops that check and unregisters the network receiver. When the main page finishes
 * loading, it makes sure the JS bridge is exported and either sends "nativeReady" or ends the
 * process.
 */
package com.dorrinia.samepage.core;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.data.PersistentStorage;
import com.dorrinia.samepage.jsengine.JSAuxObjectManager;
import com.dorrinia.samepage.jsengine.JSEngine;
import com.dorrinia.samepage.jsengine.jsevent.JSEvent;
import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.net.NetworkInfoManager;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainWebView extends ActivityStateAdapter implements NetworkInfoManager.OnConnectivityChangeListener, View.OnTouchListener {
    private MainActivity mainActivity;
    private WebView webView;
    private JSEngine jsEngine;
    private JSAuxObjectManager jsoManager;
    private NetworkInfoManager netInfoMan;
    /**
     * This holds the Chrome version from the WebView's default user agent. It is read in the
     * constructor before init() replaces the user agent, after which the version could no longer
     * be parsed.
     */
    private final String version;
    private MainWebViewClient mainWebViewClient;
    /**
     * Holds the pending connectivity check so that a later resume, or destroy, can remove it from
     * the WebView's queue.
     */
    private Runnable networkCheck;

    public MainWebView(MainActivity mainActivity, WebView webView) {
        this.mainActivity = mainActivity;
        this.webView = webView;
        this.version = getVersionFromUserAgent();
        Dbg.debug("MainWebView: WebView version: " + this.version);
        init();
    }

    private String getVersionFromUserAgent() {
        WebSettings ws = webView.getSettings();
        String userAgentString = ws.getUserAgentString();
        // The pattern takes the shortest run of digits and dots between "Chrome/" and the next
        // whitespace, so "Chrome/1.2 Mobile" gives "1.2". If no whitespace follows, nothing
        // matches.
        Pattern p = Pattern.compile("(?<=Chrome/)([\\d.]*?)(?=\\s)");
        Matcher m = p.matcher(userAgentString);
        if (m.find()) {
            return m.group();
        } else {
            Dbg.debug("MainWebView.getVersionFromUserAgent: Invalid userAgent string: " + userAgentString);
            return "";
        }
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public WebView getWebView() {
        return webView;
    }

    public JSAuxObjectManager getJsoManager() {
        return jsoManager;
    }

    /**
     * Changes the existing layout params in place, so the WebView must already have params, that
     * is, it must have been added to a parent.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        params.height = height;
        webView.setLayoutParams(params);
    }

    public int getHeight() {
        return webView.getHeight();
    }

    /**
     * This returns the requested height, which may be MATCH_PARENT (-1), and not the measured
     * pixel height.
     */
    public int getLayoutHeight() {
        return webView.getLayoutParams().height;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The script yields true for a content-editable element, or for an INPUT or TEXTAREA that is
     * enabled and not read-only. The result comes back as JSON text, so only the string "true"
     * opens the keyboard; "false", "null" or anything else does nothing.
     */
    private void showKeyboardIfHtmlInputFocused() {
        // check if HTML input is focused
        mainActivity.getMainWebView().getWebView().evaluateJavascript(
                "(document.activeElement ? " +
                    "(document.activeElement.isContentEditable || " +
                    "({'INPUT': 1, 'TEXTAREA': 1}[document.activeElement.nodeName] && !document.activeElement.readOnly && !document.activeElement.disabled)" +  // readonly text areas should not open keyboard
                    ") : false)",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        if (Boolean.parseBoolean(s))
                            mainActivity.getKeyboardController().showKeyboard(webView);
                    }
                });
    }

    public void setFocus() {
        if (webView == null) {
            Dbg.critical("MainWebView.setFocus: webContentView == null!");
            return;
        }
        webView.requestFocus();
        // The keyboard check runs after focus is requested, so the WebView's own focused element
        // decides whether the keyboard opens.
        showKeyboardIfHtmlInputFocused();
    }

    public void clearFocus() {
        if (webView == null) {
            Dbg.critical("MainWebView.clearFocus: webContentView == null!");
            return;
        }
        webView.clearFocus();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a finger lift while the WebView itself is unfocused and the native input is active
        // counts as a tap outside the native input, which then loses focus.
        if (!v.isFocused())
            if (jsoManager.getNativeInput().getNativeInputController().isActive() && event.getAction() == MotionEvent.ACTION_UP) // touch outside native input -> hide native input
                jsoManager.getNativeInput().getNativeInputController().onFocusLost();
        // The loupe receives every touch event, whatever the focus state.
        jsoManager.getLoupeObject().onTouch(v, event);
        // Returning false lets the WebView go on handling the touch normally.
        return false;
    }

    public void setFocusable(boolean focusable) {
        if (webView == null) {
            Dbg.critical("MainWebView.setFocusable: webContentView == null!");
            return;
        }
        webView.setFocusable(focusable);
        webView.setFocusableInTouchMode(focusable);
    }

    private void setNetworkAvailable() {
        // One check at a time: a resume replaces a pending one, and destroy ends it.
        webView.removeCallbacks(networkCheck);
        // The first check runs 3 s after the call. A disconnected result schedules another check 3
        // s later, and the checks stop after the first connected result.
        webView.postDelayed(networkCheck = new Runnable() {
            @Override
            public void run() {
                final boolean isConnected = netInfoMan.isConnected();
                Dbg.debug("MainWebView.setNetworkAvailable: " + isConnected);

                // The result goes to the WebView, which reflects it to the page as its online
                // state.
                onConnectivityChanged(isConnected);

                if (isConnected == false) {
                    Dbg.debug("MainWebView.setNetworkAvailable: disconnected -> rescheduling...");
                    setNetworkAvailable();
                }
            }
        }, 3000);
    }

    @Override
    public void onResume() {
        Dbg.debug("MainWebView.onResume");
        setNetworkAvailable();
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        webView.setNetworkAvailable(connected);
    }

    public void sendJSEvent(JSEvent jse) {
        jsEngine.sendJSEvent(jse);
    }

    public void evaluateJavaScript(final String js, final ValueCallback<String> responseCallback) {
        jsEngine.evaluateJavaScript(js, responseCallback);
    }

    /**
     * The JSONObject, String, List, int and boolean overloads pass each value as a separate
     * callback argument; the List overload passes one argument per element, in order.
     */
    public void invokeJSCallback(final String callbackName, final JSONObject arg) {
        JSONArray callbackArgs = new JSONArray();
        callbackArgs.put(arg);
        jsEngine.invokeJSCallback(callbackName, callbackArgs);
    }

    public void invokeJSCallback(final String callbackName, final String arg) {
        JSONArray callbackArgs = new JSONArray();
        callbackArgs.put(arg);
        jsEngine.invokeJSCallback(callbackName, callbackArgs);
    }

    public void invokeJSCallback(final String callbackName, final List<String> args) {
        JSONArray callbackArgs = new JSONArray();
        for (String arg : args)
            callbackArgs.put(arg);
        jsEngine.invokeJSCallback(callbackName, callbackArgs);
    }

    /**
     * Unlike the List overload, this nests the array, so the callback gets a single argument that
     * is the whole array.
     */
    public void invokeJSCallback(final String callbackName, final JSONArray args) {
        JSONArray callbackArgs = new JSONArray();
        callbackArgs.put(args);
        jsEngine.invokeJSCallback(callbackName, callbackArgs);
    }

    public void invokeJSCallback(final String callbackName, final int arg) {
        JSONArray callbackArgs = new JSONArray();
        callbackArgs.put(arg);
        jsEngine.invokeJSCallback(callbackName, callbackArgs);
    }

    public void invokeJSCallback(final String callbackName, final boolean arg) {
        JSONArray callbackArgs = new JSONArray();
        callbackArgs.put(arg);
        jsEngine.invokeJSCallback(callbackName, callbackArgs);
    }

    /**
     * An empty array invokes the callback with no arguments.
     */
    public void invokeJSCallback(final String callbackName) {
        jsEngine.invokeJSCallback(callbackName, new JSONArray());
    }

    @Override
    public void onDestroy() {
        // Removing the pending check first keeps it from running against a network manager that
        // has already been unregistered.
        webView.removeCallbacks(networkCheck);
        netInfoMan.unregisterReceiver(webView.getContext());
    }

    MainWebViewClient getMainWebViewClient() { return mainWebViewClient; }

    private void checkAppiumTestFlag() {
        Intent intent = mainActivity.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // Only a debuggable build takes the flag, so no other app can repoint a release build.
            if (bundle != null && bundle.containsKey("appiumTestFlag") && (0 != (mainActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                // Writes the test start URL, server and flag to persistent storage, then shows a
                // toast.
                PersistentStorage persistentStorage = new PersistentStorage(mainActivity);
                persistentStorage.set("startUrl", "https://test-host.example");
                persistentStorage.set("server", "test-host.example");
                persistentStorage.set("appiumTestFlag", "true");
                Toast.makeText(mainActivity, "Running Appium Test", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void init() {
        // Remote debugging of web contents is turned on here only for debuggable builds on Android
        // Q or later. A second check further down can also turn it on.
        if ((0 != (mainActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            WebView.setWebContentsDebuggingEnabled(true);

        mainWebViewClient = new MainWebViewClient(this);
        webView.setWebViewClient(mainWebViewClient);
        webView.setOnTouchListener(this);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // Only the app's own page, whose calls ask the user for the device permissions
                // first, gets camera and microphone; any other origin is refused.
                if ("file".equalsIgnoreCase(request.getOrigin().getScheme()))
                    request.grant(request.getResources());
                else
                    request.deny();
            }
        });

        // The engine is created before the auxiliary object manager, and both exist before any
        // page traffic is expected.
        this.jsEngine = new JSEngine(this);
        this.jsoManager = new JSAuxObjectManager(mainActivity, this);

        // This runs before the PersistentStorage check below, so values it writes are already
        // stored when that check reads storage.
        checkAppiumTestFlag();

        // A URL carried by the launch intent is handed to the activity to open on restart, but
        // only if it is non-empty.
        String urlToOpenFromIntent = MainWebViewClient.getUrlToOpenFromIntent(getMainActivity().getIntent());
        if (!TextUtils.isEmpty(urlToOpenFromIntent)) {
            mainActivity.setUrlToOpenOnRestart(urlToOpenFromIntent);
        }

        netInfoMan = new NetworkInfoManager(mainActivity);
        netInfoMan.setOnConnectivityChangeListener(this);

        // An initial scale of 0 leaves the zoom to the WebView's default behaviour.
        webView.setInitialScale(0);
        webView.setVerticalScrollBarEnabled(false);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setSaveFormData(false);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setTextZoom(100); // enforcing text size regardless of the system configuration

        PersistentStorage persistentStorage = new PersistentStorage(mainActivity);
        if (persistentStorage.isPrototype() || persistentStorage.isAppiumTest())
            WebView.setWebContentsDebuggingEnabled(true);

        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        // Replaces the whole user agent, so the Chrome version had to be read in the constructor
        // first.
        String userAgentString = formatUserAgentString();
        settings.setUserAgentString(userAgentString);
        // The static file-scheme cookie switch is set before getInstance() is used on the next
        // line.
        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }

    /**
     * Builds "Android/<build date>.<versionCode>". For example, a build-date string "X" and
     * version code 42 give "Android/X.42". If the package lookup fails, the code part stays
     * "????".
     */
    private String formatUserAgentString() {
        String sBuildYmdHms = mainActivity.getResources().getString(R.string.app_build_date);
        PackageManager manager = mainActivity.getPackageManager();
        String sAppVersionCode = "????";
        try {
            PackageInfo info = manager.getPackageInfo(mainActivity.getPackageName(), 0);
            sAppVersionCode = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return String.format("Android/%s.%s", sBuildYmdHms, sAppVersionCode);
    }

    private void checkJavascriptBridgeIsReady() {
        // The script is true only when window.s_events exists and has nativeReady defined.
        // Evaluating it any earlier than page-load completion would report the bridge as missing.
        evaluateJavaScript("window.s_events !== undefined && window.s_events.nativeReady !== undefined;", // checks whether the JS bridge API has been exported
                new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                if (Boolean.parseBoolean(s))
                    sendJSEvent(new JSEvent("nativeReady"));
                else {
                    Dbg.critical("error: JS bridge not ready, export api failed?!");
                    // force-close the app
                    mainActivity.finishAndRemoveTask();
                    System.exit(2);
                }
            }
        });
    }

    /**
     * The activity is told the page has loaded before the bridge check, so its handling runs even
     * if the check later ends the process.
     */
    void onMainPageLoadingFinished() {
        mainActivity.onIndexHtmlLoaded();
        checkJavascriptBridgeIsReady();
    }
}
