// Host stand-in: the web page inside the app's WebViews. Robolectric's WebView runs no script, so
// this shadow keeps every script the app evaluates, in order, and answers the app's probes the way
// the loaded page would: the bridge check is true once the native "s_events" object is
// registered, a page callback exists, and any other script has no value. The page's network state
// (navigator.onLine) is what the app last set. Like a device's WebView, it takes the size that its
// layout offers.
package com.dorrinia.samepage.host;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.util.ArrayList;
import java.util.List;

@Implements(WebView.class)
public class PageShadowWebView extends ShadowWebView {
    private final List<String> scripts = new ArrayList<>();
    private boolean networkAvailable = true;

    @RealObject
    private WebView realWebView;

    @ForType(View.class)
    interface ViewReflector {
        void setMeasuredDimension(int measuredWidth, int measuredHeight);

        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    @Implementation
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        reflector(ViewReflector.class, realWebView).setMeasuredDimension(
                View.getDefaultSize(0, widthMeasureSpec), View.getDefaultSize(0, heightMeasureSpec));
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(ViewReflector.class, realWebView).setFrame(left, top, right, bottom);
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        scripts.add(script);
        if (callback != null) {
            final String value = answer(script);
            new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(value));
        }
    }

    private String answer(String script) {
        if (script.startsWith("window.s_events !== undefined"))
            return String.valueOf(getJavascriptInterface("s_events") != null);
        // Every typeof probe answers true, whatever name it tests, even for a callback the page
        // lacks.
        if (script.startsWith("(typeof "))
            return "true";
        return "null";
    }

    @Implementation
    protected void setNetworkAvailable(boolean networkUp) {
        networkAvailable = networkUp;
    }

    public boolean isNetworkAvailable() {
        return networkAvailable;
    }

    /** Every script evaluated so far, the oldest first. */
    public List<String> getScripts() {
        return scripts;
    }
}
