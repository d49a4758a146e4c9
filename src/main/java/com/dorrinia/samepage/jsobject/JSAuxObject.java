/*
 * Base class for objects exposed to page JavaScript. It keeps the JSAuxObjectManager passed at
 * construction and forwards every helper to that manager's main activity or main web view, so
 * subclasses need no direct reference to either. The invokeJSCallback overloads differ only in the
 * argument type passed on to the web view.
 */
package com.dorrinia.samepage.jsobject;

import android.content.Context;
import android.content.Intent;
import android.webkit.ValueCallback;

import com.dorrinia.samepage.core.ActivityStateAdapter;
import com.dorrinia.samepage.jsengine.JSAuxObjectManager;
import com.dorrinia.samepage.jsengine.jsevent.JSEvent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSAuxObject extends ActivityStateAdapter
{
    /**
     * Shared by all subclasses; the activity and web view are fetched through it on each call, not
     * cached.
     */
    protected final JSAuxObjectManager jsAuxObjMan;

    public JSAuxObject(JSAuxObjectManager jsAuxObjMan)
    {
        this.jsAuxObjMan = jsAuxObjMan;
    }

    /**
     * The main activity serves as the Context for intents, files and dialogs in subclasses.
     */
    protected Context getContext()
    {
        return jsAuxObjMan.getMainActivity();
    }

    protected void startActivity(Intent intent)
    {
        jsAuxObjMan.getMainActivity().startActivity(intent);
    }

    protected void sendJSEvent(JSEvent jsEvent)
    {
        jsAuxObjMan.getMainWebView().sendJSEvent(jsEvent);
    }

    protected void evaluateJavaScript(String script, ValueCallback<String> valueCb)
    {
        jsAuxObjMan.getMainWebView().evaluateJavaScript(script, valueCb);
    }

    protected void invokeJSCallback(String callback, JSONObject dctArg)
    {
        jsAuxObjMan.getMainWebView().invokeJSCallback(callback, dctArg);
    }

    protected void invokeJSCallback(String callback, String strArg)
    {
        jsAuxObjMan.getMainWebView().invokeJSCallback(callback, strArg);
    }

    protected void invokeJSCallback(String callback, List<String> lstArg)
    {
        jsAuxObjMan.getMainWebView().invokeJSCallback(callback, lstArg);
    }

    protected void invokeJSCallback(String callback, JSONArray lstArg)
    {
        jsAuxObjMan.getMainWebView().invokeJSCallback(callback, lstArg);
    }

    protected void invokeJSCallback(String callback, int intArg)
    {
        jsAuxObjMan.getMainWebView().invokeJSCallback(callback, intArg);
    }

    protected void invokeJSCallback(String callback, boolean boolArg)
    {
        jsAuxObjMan.getMainWebView().invokeJSCallback(callback, boolArg);
    }

    /**
     * With no argument, the callback is invoked with an empty JSONArray.
     */
    protected void invokeJSCallback(String callback)
    {
        jsAuxObjMan.getMainWebView().invokeJSCallback(callback, new JSONArray());
    }

}
