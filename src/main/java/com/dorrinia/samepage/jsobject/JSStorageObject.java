/*
 * Gives the page a "storage" object with synchronous key-value calls backed by PersistentStorage,
 * plus getAllAsync, which sends the whole store as a JSON object through a callback. Each call
 * builds a new PersistentStorage on the main activity, so this object keeps no state of its own.
 */
package com.dorrinia.samepage.jsobject;

import android.webkit.JavascriptInterface;

import com.dorrinia.samepage.data.PersistentStorage;
import com.dorrinia.samepage.jsengine.JSAuxObjectManager;


import org.json.JSONObject;

public class JSStorageObject extends JSAuxObject
{
    private final static String JS_OBJECT_NAME = "storage";

    public static String getJSObjectName()
    {
        return JS_OBJECT_NAME;
    }

    public JSStorageObject(JSAuxObjectManager jsAuxObjMan)
    {
        super(jsAuxObjMan);
    }

    private PersistentStorage getPersistentStorage()
    {
        return new PersistentStorage(jsAuxObjMan.getMainActivity());
    }

    @JavascriptInterface
    public boolean contains(final String key)
    {
        return getPersistentStorage().contains(key);
    }

    @JavascriptInterface
    public String get(final String key)
    {
        return getPersistentStorage().get(key);
    }

    @JavascriptInterface
    public boolean set(final String key, final String value)
    {
        // The third argument is true only for the key "auth". The match ignores case, so "AUTH"
        // gets it too.
        return getPersistentStorage().set(key, value, key.equalsIgnoreCase("auth"));
    }

    @JavascriptInterface
    public boolean remove(final String key)
    {
        return getPersistentStorage().remove(key);
    }

    @JavascriptInterface
    public boolean clear()
    {
        return getPersistentStorage().clear();
    }

    @JavascriptInterface
    public void getAllAsync(String callbackId)
    {
        final JSONObject result = new JSONObject(getPersistentStorage().getAll());

        jsAuxObjMan.getMainWebView().invokeJSCallback(callbackId, result);
    }
}
