/*
 * Registered as bottomBar, answers page queries for the height of a native bottom bar, which is
 * always 0.
 */
package com.dorrinia.samepage.jsobject;

import android.webkit.JavascriptInterface;

import com.dorrinia.samepage.jsengine.JSAuxObjectManager;
import com.dorrinia.samepage.logging.Dbg;

public class JSBottomBarObject extends JSAuxObject
{
    private static final String JS_OBJECT_NAME = "bottomBar";

    public static String getJSObjectName()
    {
        return JS_OBJECT_NAME;
    }

    public JSBottomBarObject(JSAuxObjectManager jsAuxObjMan)
    {
        super(jsAuxObjMan);
        Dbg.debug("JSBottomBarObject.init");
    }

    @JavascriptInterface
    public void getHeight(final String callback)
    {
        // The callback is invoked from the UI thread through runOnUiThread, not from the bridge
        // thread that called getHeight.
        jsAuxObjMan.getMainActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // we don't use bottom bar
                jsAuxObjMan.getMainWebView().invokeJSCallback(callback, 0);
            }
        });
    }
}
