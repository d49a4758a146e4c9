package com.dorrinia.samepage.jsobject;

import android.webkit.JavascriptInterface;

import com.dorrinia.samepage.data.PersistentStorage;
import com.dorrinia.samepage.jsengine.JSAuxObjectManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * Bridge object exposed as "storage" over PersistentStorage; a new storage wrapper is created for
 * every call.
 */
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
        final PersistentStorage persistentStorage = getPersistentStorage();
        return persistentStorage.contains(key);
    }

    @JavascriptInterface
    public String get(final String key)
    {
        final PersistentStorage persistentStorage = getPersistentStorage();
        return persistentStorage.get(key);
    }

    @JavascriptInterface
    public boolean set(final String key, final String value)
    {
        final PersistentStorage persistentStorage = getPersistentStorage();
        // The key "auth" in any letter case is stored with the extra flag set to true; all other
        // keys pass false.
        final boolean isAuth = key.equalsIgnoreCase("auth");
        return persistentStorage.set(key, value, isAuth);
    }

    @JavascriptInterface
    public boolean remove(final String key)
    {
        final PersistentStorage persistentStorage = getPersistentStorage();
        return persistentStorage.remove(key);
    }

    @JavascriptInterface
    public boolean clear()
    {
        final PersistentStorage persistentStorage = getPersistentStorage();
        return persistentStorage.clear();
    }

    @JavascriptInterface
    public void getAllAsync(String callbackId)
    {
        final PersistentStorage persistentStorage = getPersistentStorage();
        final Map<String, ?> items = persistentStorage.getAll();

        // The stored map becomes the JSON object given to the callback, so it holds every stored
        // key.
        final JSONObject result = new JSONObject(items);

        jsAuxObjMan.getMainWebView().invokeJSCallback(callbackId, result);
    }
}
