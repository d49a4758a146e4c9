/*
 * Registered as logger, routes page log calls into Dbg: log goes to debug, warning to warning and
 * error to critical. Messages pass through unchanged, on the JavaScript bridge thread.
 */
package com.dorrinia.samepage.jsobject;

import android.webkit.JavascriptInterface;

import com.dorrinia.samepage.jsengine.JSAuxObjectManager;
import com.dorrinia.samepage.logging.Dbg;

public class JSLoggerObject extends JSAuxObject
{
    private static final String JS_OBJECT_NAME = "logger";

    public static String getJSObjectName()
    {
        return JS_OBJECT_NAME;
    }

    public JSLoggerObject(JSAuxObjectManager jsAuxObjMan)
    {
        super(jsAuxObjMan);
    }

    @JavascriptInterface
    public void log(final String message)
    {
        Dbg.debug(message);
    }

    @JavascriptInterface
    public void warning(final String message)
    {
        Dbg.warning(message);
    }

    @JavascriptInterface
    public void error(final String message)
    {
        Dbg.critical(message);
    }
}
