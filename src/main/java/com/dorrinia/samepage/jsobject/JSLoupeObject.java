/*
 * Registered as loupe, lets the page show or hide a native magnifier run by a MagnifierController
 * built on the main activity. show and hide come from JavaScript and move their work to the UI
 * thread. onTouch carries no JavascriptInterface annotation, so position updates come only from
 * native code passing touch events in.
 */
package com.dorrinia.samepage.jsobject;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.dorrinia.samepage.jsengine.JSAuxObjectManager;
import com.dorrinia.samepage.magnifier.MagnifierController;

public class JSLoupeObject extends JSAuxObject
{
    private static final String JS_OBJECT_NAME = "loupe";

    private final MagnifierController magnifierController;

    public static String getJSObjectName()
    {
        return JS_OBJECT_NAME;
    }

    public JSLoupeObject(JSAuxObjectManager jsAuxObjMan)
    {
        super(jsAuxObjMan);
        magnifierController = new MagnifierController(jsAuxObjMan.getMainActivity());
    }

    public void onTouch(View v, MotionEvent event)
    {
        if (magnifierController != null)
        {
            // Touch coordinates are truncated from float to int, e.g. 120.7 becomes 120.
            magnifierController.updatePosition((int) event.getX(), (int) event.getY());
        }
    }

    @JavascriptInterface
    public void show()
    {
        // Posted with runOnUiThread because bridge calls arrive off the UI thread; hide does the
        // same.
        jsAuxObjMan.getMainActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (magnifierController != null)
                {
                    magnifierController.showMagnifier();
                }
            }
        });
    }

    @JavascriptInterface
    public void hide()
    {
        jsAuxObjMan.getMainActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (magnifierController != null)
                {
                    magnifierController.hideMagnifier();
                }
            }
        });
    }
}
