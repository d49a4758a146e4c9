/*
 * Exposes a "statusBar" object that lets the page color the system bars, switch fullscreen and
 * query bar state and height, all through the StatusBar held by the main activity. The queries
 * answer through callbacks rather than return values.
 */
package com.dorrinia.samepage.jsobject;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.dorrinia.samepage.jsengine.JSAuxObjectManager;
import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.ui.StatusBar;
import com.dorrinia.samepage.utils.Utils;

public class JSStatusBarObject extends JSAuxObject
{
    private final static String JS_OBJECT_NAME = "statusBar";

    private final StatusBar statusBar;

    public static String getJSObjectName()
    {
        return JS_OBJECT_NAME;
    }

    public JSStatusBarObject(JSAuxObjectManager jsAuxObjMan)
    {
        super(jsAuxObjMan);

        Dbg.debug("JSStatusBarObject.init");
        // Fetched once at construction, so the activity must already have its StatusBar when this
        // object is created.
        statusBar = jsAuxObjMan.getMainActivity().getStatusBar();
    }

    @JavascriptInterface
    public void setIsDark(boolean isDark)
    {
    }

    @JavascriptInterface
    public void setLoadingVisible(boolean isVisible)
    {
    }

    @JavascriptInterface
    public void setIsHidden(boolean isHidden)
    {
    }

    @JavascriptInterface
    public void setColors(String statusBarColor, String navigationBarColor)
    {
        // Each color is handled on its own. An empty string skips it, and it is also ignored
        // silently below API 24 for the status bar and below API 26 for the navigation bar. Color
        // strings pass through unparsed.
        if (!TextUtils.isEmpty(statusBarColor))
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                statusBar.setStatusBarColor(statusBarColor);
        }
        if (!TextUtils.isEmpty(navigationBarColor))
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                statusBar.setNavigationBarColor(navigationBarColor);
        }
    }

    @JavascriptInterface
    public void setFullscreen(boolean isFullscreen)
    {
        Dbg.debug("JSStatusBarObject.setFullscreen: fullscreen: " + isFullscreen);
        // Below API 24 the request is ignored, and the page is not told.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
        {
            statusBar.setFullscreen(isFullscreen);
        }
    }

    @JavascriptInterface
    public void isDark(String callbackId)
    {
        // Answers with a constant true; nothing here reads the bar.
        jsAuxObjMan.getMainWebView().invokeJSCallback(callbackId, true);
    }

    @JavascriptInterface
    public void isHidden(String callbackId)
    {
        jsAuxObjMan.getMainWebView().invokeJSCallback(callbackId, false);
    }

    @JavascriptInterface
    public void getHeight(String callbackId)
    {
        // A height is measured only on API 35 and later. It is converted from pixels to dp and
        // rounded, so 63 px at density 2.625 gives 24. Older versions always report 0.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM)
        {
            int statusBarHeightPx = jsAuxObjMan.getMainActivity().getMainLayoutController().getStatusBarHeightE2E();
            int statusBarHeight = Math.round(Utils.dpFromPx(jsAuxObjMan.getMainActivity(), statusBarHeightPx));
            jsAuxObjMan.getMainWebView().invokeJSCallback(callbackId, statusBarHeight);
        }
        else
        {
            jsAuxObjMan.getMainWebView().invokeJSCallback(callbackId, 0);
        }
    }
}
