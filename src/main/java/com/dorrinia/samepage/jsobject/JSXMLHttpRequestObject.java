/*
 * Bridges page JavaScript to a native HTTP request manager that the main activity owns. The page
 * picks a requestId and calls create, which registers the request under that id with this object
 * as its state listener. Its later calls (open, setRequestHeader, send or sendFile, abort) pass
 * the same id straight through to the manager. The manager later reports back through onError,
 * onSuccess and onProgress. Each of these packs its arguments into a JSON payload tagged with that
 * requestId and sends it to the page as a custom event. The requestId is the only link between a
 * JavaScript call and its native callbacks.
 */
package com.dorrinia.samepage.jsobject;

import android.webkit.JavascriptInterface;

import com.dorrinia.samepage.jsengine.JSAuxObjectManager;
import com.dorrinia.samepage.jsengine.jsevent.JSCustomEvent;
import com.dorrinia.samepage.jsengine.jsevent.JSEvent;
import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.net.XMLHttpRequestManager;
import com.dorrinia.samepage.net.XMLHttpRequestStateListener;
import com.dorrinia.samepage.utils.JSONUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//-------------------------------------------------------------------------
// Native XMLHttpRequest JavaScript Interface: requests run natively through the activity's
// XMLHttpRequestManager; their state reaches the page as nativeXMLHttpRequest*Event events.
//-------------------------------------------------------------------------

public class JSXMLHttpRequestObject extends JSAuxObject implements XMLHttpRequestStateListener
{
    /**
     * Returned by the static getJSObjectName, so the name is available before any instance exists.
     */
    private static final String JS_OBJECT_NAME = "nativeXMLHttpRequest";

    public static String getJSObjectName()
    {
        return JS_OBJECT_NAME;
    }

    public JSXMLHttpRequestObject(JSAuxObjectManager jsAuxObjMan)
    {
        super(jsAuxObjMan);
    }

    private XMLHttpRequestManager getRequestManager()
    {
        // Looked up on each call instead of being cached, so every call uses whatever manager the
        // main activity holds at that moment.
        return jsAuxObjMan.getMainActivity().getXMLHttpRequestManager();
    }

    //-------------------------------------------------------------------------
    // @JavascriptInterface
    //-------------------------------------------------------------------------

    @JavascriptInterface
    public void create(String requestId)
    {
        Dbg.debug("JSXMLHttpRequestObject.create: id: " + requestId);
        // Passing this object as the listener is what routes the request's later error, load and
        // progress callbacks back to the page under the same requestId.
        getRequestManager().newRequest(requestId, this);
    }

    @JavascriptInterface
    public void open(String requestId, String method, String url, boolean async)
    {
        getRequestManager().open(requestId, method, url, async);
    }

    @JavascriptInterface
    public void setRequestHeader(String requestId, String header, String value)
    {
        getRequestManager().setRequestHeader(requestId, header, value);
    }

    @JavascriptInterface
    public void send(String requestId, String data)
    {
        getRequestManager().send(requestId, data);
    }

    @JavascriptInterface
    public void sendFile(String requestId, String filePath)
    {
        getRequestManager().sendFile(requestId, filePath);
    }

    @JavascriptInterface
    public void abort(String requestId)
    {
        getRequestManager().abort(requestId);
    }

    //-------------------------------------------------------------------------
    // XMLHttpRequestStateListener
    //-------------------------------------------------------------------------

    @Override
    public void onError(String requestId)
    {
        // The payload carries only the id, for example {"requestId":"r1"}, with no status or
        // message.
        sendJSEvent(new JSCustomEvent(JSEvent.NATIVE_XML_HTTP_REQUEST_ERROR, JSONUtils.newObject("requestId", requestId)));
    }

    @Override
    public void onSuccess(String requestId, Map<String, List<String>> headers, String response)
    {
        // Each header maps to a JSON array of all its values, so a header repeated in the
        // response, such as two Set-Cookie lines, keeps both.
        final JSONObject jsonHeaders = new JSONObject();
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            // The status line comes under a null key.
            if (header.getKey() != null)
                JSONUtils.put(jsonHeaders, header.getKey(), new JSONArray(header.getValue()));
        }
        // Payload fields: requestId, headers as built above, and the response body as a string.
        final JSONObject data = JSONUtils.newObject("requestId", requestId);
        JSONUtils.put(data, "headers", jsonHeaders);
        JSONUtils.put(data, "response", response);
        sendJSEvent(new JSCustomEvent(JSEvent.NATIVE_XML_HTTP_REQUEST_LOAD, data));
    }

    @Override
    public void onProgress(String requestId, long total, long done)
    {
        // Mind the argument order: onProgress(id, 1000, 250) sends loaded 250 and total 1000,
        // because done is the third argument.
        final JSONObject data = JSONUtils.newObject("requestId", requestId);
        JSONUtils.put(data, "loaded", done);
        JSONUtils.put(data, "total", total);
        sendJSEvent(new JSCustomEvent(JSEvent.NATIVE_XML_HTTP_REQUEST_PROGRESS, data));
    }
}
