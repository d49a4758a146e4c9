/*
 * Connects page JavaScript, under the name clipboard, to a Clipboard wrapper built on the main
 * activity. The setters and clear pass straight through; getContentAsync reads text and html and
 * returns them to a named callback as one JSON object.
 */
package com.dorrinia.samepage.jsobject;

import android.webkit.JavascriptInterface;

import com.dorrinia.samepage.clipboard.Clipboard;
import com.dorrinia.samepage.jsengine.JSAuxObjectManager;
import com.dorrinia.samepage.logging.Dbg;

import org.json.JSONObject;

public class JSClipboardObject extends JSAuxObject
{
    private static final String JS_OBJECT_NAME = "clipboard";
    /**
     * Created once in the constructor and used for every call.
     */
    private final Clipboard cb;

    public static String getJSObjectName()
    {
        return JS_OBJECT_NAME;
    }

    public JSClipboardObject(JSAuxObjectManager jsAuxObjMan)
    {
        super(jsAuxObjMan);
        cb = new Clipboard(jsAuxObjMan.getMainActivity());
    }

    @JavascriptInterface
    public void setUrl(String url)
    {
        cb.setUrl(url);
    }

    @JavascriptInterface
    public void clear()
    {
        cb.clear();
    }

    @JavascriptInterface
    public void setContent(String textContent, String htmlContent)
    {
        cb.setContent(textContent, htmlContent);
    }

    @JavascriptInterface
    public void getContentAsync(String callback)
    {
        // If getContent throws, the error is logged and the callback still runs with the keys put
        // so far: an empty object, or only text if the failure came after it.
        JSONObject ret = new JSONObject();
        try
        {
            Clipboard.Content content = cb.getContent();
            ret.put("text", content.text);
            ret.put("html", content.html);
        }
        catch (Exception ex)
        {
            Dbg.warning("JSClipboardObject.getContentAsync: getContent finished with error");
        }
        // Called directly on the JavaScript bridge thread; nothing is posted to the UI thread.
        jsAuxObjMan.getMainWebView().invokeJSCallback(callback, ret);
    }
}
