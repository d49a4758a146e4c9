/*
 * Runs script in the main WebView from Java: evaluateJavaScript posts each script to the WebView's
 * thread, sendJSEvent wraps an event in a deferred dispatch, and invokeJSCallback first asks the
 * page whether a named callback exists and only then applies it to its arguments.
 */
package com.dorrinia.samepage.jsengine;

import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.dorrinia.samepage.core.MainWebView;
import com.dorrinia.samepage.jsengine.jsevent.JSEvent;
import com.dorrinia.samepage.logging.Dbg;

import org.json.JSONArray;

public class JSEngine {
    private final MainWebView mainWebView;

    public JSEngine(MainWebView mainWebView) {
        this.mainWebView = mainWebView;
    }

    /**
     * The event's alloc script must declare a variable named event, because the dispatch line
     * refers to it; setTimeout 0 fires the event on a later task rather than inside this
     * evaluation.
     */
    private String generateJSEventDispatchScript(JSEvent event) {
        return  "window.setTimeout(function() {" +
                    event.generateBuildJSEventAllocScript() +
                    "window.dispatchEvent(event);" +
                "}, 0);";
    }

    public void sendJSEvent(JSEvent event) {
        evaluateJavaScript(generateJSEventDispatchScript(event), null);
    }

    /**
     * callback is a JavaScript expression placed into the script as-is. It is first checked for
     * existence, and only if that check returns "true" is it called with args spread as arguments.
     * For example, args [1,"x"] calls cb(1,"x").
     */
    public void invokeJSCallback(final String callback, final JSONArray args) {
        // A null or empty name is dropped before any script runs.
        if (TextUtils.isEmpty(callback)) {
            Dbg.debug("JSEngine.invokeJSCallback: empty callback ignored, args: " + args);
            return;
        }

        String script = String.format("(typeof %s !== 'undefined')", callback);
        evaluateJavaScript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // evaluateJavascript reports the expression's value as JSON text, so a boolean
                // true arrives as the string 'true'.
                if (!TextUtils.isEmpty(value) && value.equalsIgnoreCase("true")) {
                    // args is printed as its JSON text, e.g. [1,"x"]; a null args prints as null,
                    // and apply then passes no arguments.
                    String script = String.format("%s.apply({}, %s)", callback, args);
                    evaluateJavaScript(script, null);

                } else {
                    Dbg.warning("JSEngine.invokeJSCallback: invalid callback: " + callback);
                }
            }
        });
    }

    public void evaluateJavaScript(final String js, final ValueCallback<String> resultCallback) {
        // Posting moves the call onto the WebView's thread, so callers on other threads can use
        // this; resultCallback runs later, not before this method returns.
        mainWebView.getWebView().post(new Runnable() {
            @Override
            public void run() {
                mainWebView.getWebView().evaluateJavascript(js, resultCallback);
            }
        });
    }
}
