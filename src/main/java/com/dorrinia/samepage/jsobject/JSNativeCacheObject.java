package com.dorrinia.samepage.jsobject;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.dorrinia.samepage.data.PersistentStorage;
import com.dorrinia.samepage.jsengine.JSAuxObjectManager;

/**
 * Bridge object exposed as "nativeCache"; a string key/value store kept in the "data_cache"
 * namespace of PersistentStorage.
 */
public class JSNativeCacheObject extends JSAuxObject
{

    //-------------------------------------------------------------------------
    // Data members
    //-------------------------------------------------------------------------

    private static final String JS_OBJECT_NAME = "nativeCache";
    private static final String CACHE_NAMESPACE = "data_cache";


    //-------------------------------------------------------------------------
    // JSAuxObject methods
    //-------------------------------------------------------------------------

    public static String getJSObjectName()
    {
        return JS_OBJECT_NAME;
    }


    //-------------------------------------------------------------------------
    // Ctor
    //-------------------------------------------------------------------------

    public JSNativeCacheObject(JSAuxObjectManager jsAuxObjMan)
    {
        super(jsAuxObjMan);
    }


    //-------------------------------------------------------------------------
    // PersistentStorage
    //-------------------------------------------------------------------------

    private PersistentStorage getPersistentStorage()
    {
        // A new storage handle is built on every call; nothing is kept between calls.
        return new PersistentStorage(jsAuxObjMan.getMainActivity(), CACHE_NAMESPACE);
    }


    //-------------------------------------------------------------------------
    // @JavascriptInterface
    //-------------------------------------------------------------------------

    /**
     * Gets a value from cache
     *
     * @param key             The cache key
     * @param returnCallback  Optional callback that takes the value
     * @return The value, or an empty string when a callback is given
     */
    @JavascriptInterface
    public String get(String key, String returnCallback)
    {
        PersistentStorage cache = getPersistentStorage();
        String rslt = cache.get(key);
        // With a callback the value goes through the callback, null turned into "", and the return
        // value is always ""; without one the stored value is returned directly and may be null.
        if (!TextUtils.isEmpty(returnCallback)) {
            jsAuxObjMan.getMainWebView().invokeJSCallback(returnCallback, TextUtils.isEmpty(rslt) ? "" : rslt);
            return "";
        }
        return rslt;
    }

    /**
     * Writes a key and value asynchronously
     *
     * @param key   The cache key
     * @param value The value
     */
    @JavascriptInterface
    public void set(final String key, final String value)
    {
        // Writes run on a background thread and are not ordered against get/remove/clear, so a get
        // right after set may still see the old value.
        AsyncTask.execute(new Runnable() {
            public void run() {
                getPersistentStorage().set(key, value);
            }
        });
    }

    /**
     * Removes an item from the cache
     *
     * @param key The cache key
     */
    @JavascriptInterface
    public void remove(String key)
    {
        // Remove and clear run synchronously on the bridge thread, unlike set.
        getPersistentStorage().remove(key);
    }
    /**
     * Removes all items from the cache
     */
    @JavascriptInterface
    public void clear()
    {
        getPersistentStorage().clear();
    }
}
