/*
 * Registered as nativeFileSelectDialog, lets the page open a native file picker and receive the
 * selection through a callback. The constructor creates one SelectFileDialog and registers this
 * object as an activity state listener, so activity results reach onActivityResult. That method
 * forwards them to the same dialog instance that showed the picker, which ties the result back to
 * the callback.
 */
package com.dorrinia.samepage.jsobject;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.dorrinia.samepage.core.ActivityStateListener;
import com.dorrinia.samepage.jsengine.JSAuxObjectManager;
import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.ui.SelectFileDialog;

public class JSFileSelectDialogObject extends JSAuxObject implements ActivityStateListener
{
    private static final String JS_OBJECT_NAME = "nativeFileSelectDialog";
    private SelectFileDialog selectFileDialog;

    public static String getJSObjectName()
    {
        return JS_OBJECT_NAME;
    }

    public JSFileSelectDialogObject(JSAuxObjectManager jsAuxObjMan)
    {
        super(jsAuxObjMan);
        selectFileDialog = new SelectFileDialog(jsAuxObjMan.getMainActivity());
        jsAuxObjMan.getMainActivity().addActivityStateListener(this);
    }

    @JavascriptInterface
    public void showWithCallback(final String callback)
    {
        Dbg.debug("JSFileSelectDialogObject.showWithCallback");
        // showDialog is posted to the web view so it runs on the UI thread; the callback name
        // travels with it.
        jsAuxObjMan.getMainWebView().getWebView().post(new Runnable()
        {
            public void run()
            {
                selectFileDialog.showDialog(callback);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every activity result is forwarded; any filtering by request code is left to
        // SelectFileDialog.
        selectFileDialog.onActivityResult(requestCode, resultCode, data);
    }
}
