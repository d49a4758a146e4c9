/*
 * Builds the native objects that the main WebView's JavaScript can call and registers each on that
 * WebView under the name its class reports. Every object receives this manager, through which it
 * reaches the MainActivity, the MainWebView and the three objects kept in fields. Registration
 * happens once, from the constructor, so the objects are reachable from pages loaded after
 * construction; the other registered objects are referenced only by the WebView.
 */
package com.dorrinia.samepage.jsengine;

import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.core.MainWebView;
import com.dorrinia.samepage.jsobject.JSAppsObject;
import com.dorrinia.samepage.jsobject.JSBottomBarObject;
import com.dorrinia.samepage.jsobject.JSCalloutBarObject;
import com.dorrinia.samepage.jsobject.JSClipboardObject;
import com.dorrinia.samepage.jsobject.JSEventsObject;
import com.dorrinia.samepage.jsobject.JSFileSelectDialogObject;
import com.dorrinia.samepage.jsobject.JSLoggerObject;
import com.dorrinia.samepage.jsobject.JSLoupeObject;
import com.dorrinia.samepage.jsobject.JSMobileWebRTCUtilsObject;
import com.dorrinia.samepage.jsobject.JSNativeCacheObject;
import com.dorrinia.samepage.jsobject.JSNativeDocumentViewObject;
import com.dorrinia.samepage.jsobject.JSNativeFileSystem;
import com.dorrinia.samepage.jsobject.JSNativeInput;
import com.dorrinia.samepage.jsobject.JSPrefetch;
import com.dorrinia.samepage.jsobject.JSPushNotificationsObject;
import com.dorrinia.samepage.jsobject.JSSpellCheckerObject;
import com.dorrinia.samepage.jsobject.JSSplashscreenObject;
import com.dorrinia.samepage.jsobject.JSStatusBarObject;
import com.dorrinia.samepage.jsobject.JSStorageObject;
import com.dorrinia.samepage.jsobject.JSSystemObject;
import com.dorrinia.samepage.jsobject.JSXMLHttpRequestObject;

public class JSAuxObjectManager {
    /**
     * Shared context handed to every bridge object through the getters below.
     */
    private final MainActivity mainActivity;
    private final MainWebView mainWebView;

    /**
     * Only these three are kept so other code can reach them via getters; each stays null until
     * init assigns it.
     */
    private JSSystemObject systemObj;
    private JSNativeInput nativeInput;
    private JSLoupeObject loupeObject;

    /**
     * The WebView inside mainWebView must already exist, since init registers on it before the
     * constructor returns.
     */
    public JSAuxObjectManager(MainActivity mainActivity, MainWebView mainWebView) {
        this.mainActivity = mainActivity;
        this.mainWebView = mainWebView;

        init();
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public MainWebView getMainWebView() {
        return mainWebView;
    }

    public JSSystemObject getSystemObj() {
        return systemObj;
    }

    public JSNativeInput getNativeInput() {
        return nativeInput;
    }

    public JSLoupeObject getLoupeObject() {
        return loupeObject;
    }

    /**
     * Order matters: an object built here that calls getSystemObj, getNativeInput or
     * getLoupeObject during its own construction sees null for any of the three not yet assigned,
     * so JSSystemObject, created first, sees all three as null.
     */
    private void init() {
        systemObj = new JSSystemObject(this);
        // Names come from each class's static getJSObjectName, so the JavaScript side must use
        // exactly those names to reach the objects.
        mainWebView.getWebView().addJavascriptInterface(systemObj, JSSystemObject.getJSObjectName());
        nativeInput = new JSNativeInput(this);
        mainWebView.getWebView().addJavascriptInterface(nativeInput, JSNativeInput.getJSObjectName());
        loupeObject = new JSLoupeObject(this);
        mainWebView.getWebView().addJavascriptInterface(loupeObject, JSLoupeObject.getJSObjectName());
        // From here on, objects are created inline and are held only through the WebView's
        // registration, not by this manager.
        mainWebView.getWebView().addJavascriptInterface(new JSSplashscreenObject(this), JSSplashscreenObject.getJSObjectName());
        mainWebView.getWebView().addJavascriptInterface(new JSLoggerObject(this), JSLoggerObject.getJSObjectName());
        mainWebView.getWebView().addJavascriptInterface(new JSStorageObject(this), JSStorageObject.getJSObjectName());
        mainWebView.getWebView().addJavascriptInterface(new JSNativeCacheObject(this), JSNativeCacheObject.getJSObjectName());
        mainWebView.getWebView().addJavascriptInterface(new JSStatusBarObject(this), JSStatusBarObject.getJSObjectName());
        mainWebView.getWebView().addJavascriptInterface(new JSBottomBarObject(this), JSBottomBarObject.getJSObjectName());
        mainWebView.getWebView().addJavascriptInterface(new JSCalloutBarObject(this), JSCalloutBarObject.getJSObjectName());
        mainWebView.getWebView().addJavascriptInterface(new JSAppsObject(this), JSAppsObject.getJSObjectName());
        mainWebView.getWebView().addJavascriptInterface(new JSEventsObject(this), JSEventsObject.getJSObjectName());
        mainWebView.getWebView().addJavascriptInterface(new JSPushNotificationsObject(this), JSPushNotificationsObject.getJSObjectName());
        mainWebView.getWebView().addJavascriptInterface(new JSNativeDocumentViewObject(this), JSNativeDocumentViewObject.getJSObjectName());
        mainWebView.getWebView().addJavascriptInterface(new JSFileSelectDialogObject(this), JSFileSelectDialogObject.getJSObjectName());
        mainWebView.getWebView().addJavascriptInterface(new JSNativeFileSystem(this), JSNativeFileSystem.getJSObjectName());
        mainWebView.getWebView().addJavascriptInterface(new JSXMLHttpRequestObject(this), JSXMLHttpRequestObject.getJSObjectName());
        mainWebView.getWebView().addJavascriptInterface(new JSSpellCheckerObject(this), JSSpellCheckerObject.getJSObjectName());
        mainWebView.getWebView().addJavascriptInterface(new JSClipboardObject(this), JSClipboardObject.getJSObjectName());
        mainWebView.getWebView().addJavascriptInterface(new JSMobileWebRTCUtilsObject(this), JSMobileWebRTCUtilsObject.getJSObjectName());
        mainWebView.getWebView().addJavascriptInterface(new JSPrefetch(this), JSPrefetch.getJSObjectName());
    }
}
