/*
 * Gives the page a "splashscreen" object whose show and hide calls go straight to the main
 * activity's splash screen, logging each call.
 */
package com.dorrinia.samepage.jsobject;

import android.webkit.JavascriptInterface;

import com.dorrinia.samepage.jsengine.JSAuxObjectManager;
import com.dorrinia.samepage.logging.Dbg;

public class JSSplashscreenObject extends JSAuxObject
{
    private final static String JS_OBJECT_NAME = "splashscreen";

    public static String getJSObjectName()
    {
        return JS_OBJECT_NAME;
    }

    public JSSplashscreenObject(JSAuxObjectManager jsAuxObjMan)
    {
        super(jsAuxObjMan);

        Dbg.debug("JSSplashscreenObject.init");
    }

    /**
     * The call is made on whichever thread the bridge invokes it from; nothing here posts it
     * elsewhere.
     */
    @JavascriptInterface
    public void show()
    {
        Dbg.debug("JSSplashscreenObject.show");
        jsAuxObjMan.getMainActivity().getSamepageSplashScreen().show();
    }

    @JavascriptInterface
    public void hide()
    {
        Dbg.debug("JSSplashscreenObject.hide");
        jsAuxObjMan.getMainActivity().getSamepageSplashScreen().hide();
    }
}
