/*
 * Registered as calloutBar, gives the page a setDisabled method that accepts any string and
 * ignores it, so page calls to it succeed without effect.
 */
package com.dorrinia.samepage.jsobject;

import android.webkit.JavascriptInterface;

import com.dorrinia.samepage.jsengine.JSAuxObjectManager;

public class JSCalloutBarObject extends JSAuxObject
{
    private static final String JS_OBJECT_NAME = "calloutBar";

    public static String getJSObjectName()
    {
        return JS_OBJECT_NAME;
    }

    public JSCalloutBarObject(JSAuxObjectManager jsAuxObjMan)
    {
        super(jsAuxObjMan);
    }

    @JavascriptInterface
    public void setDisabled(String value)
    {
        // not implemented
    }
}
