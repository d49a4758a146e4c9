/*
 * Answers the page's questions about the app and device on the "system" object: version, build,
 * model name, device id, language, flags and start URL. It also runs actions on the activity:
 * suspend, restart, clearing cookies, exporting the debug report and deliberate test crashes.
 * getInfoAsync calls the individual getters in turn and sends their values together as one JSON
 * object through the page's callback. The getters can also be called one by one and return
 * synchronously.
 */
package com.dorrinia.samepage.jsobject;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.call.VoipCall;
import com.dorrinia.samepage.data.PersistentStorage;
import com.dorrinia.samepage.jsengine.JSAuxObjectManager;
import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.utils.JSONUtils;
import com.dorrinia.samepage.utils.Utils;

import org.json.JSONObject;

public class JSSystemObject extends JSAuxObject
{
    private final static String JS_OBJECT_NAME = "system";

    public static String getJSObjectName()
    {
        return JS_OBJECT_NAME;
    }

    public JSSystemObject(JSAuxObjectManager jsAuxObjMan)
    {
        super(jsAuxObjMan);
    }

    private PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException
    {
        // Uses the application context reached through the WebView to look up this app's own
        // package info.
        Context context = jsAuxObjMan.getMainWebView().getWebView().getContext().getApplicationContext();
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    @JavascriptInterface
    public String getAppVersion()
    {
        return jsAuxObjMan.getMainActivity().getResources().getString(R.string.app_display_version);
    }

    @JavascriptInterface
    public String getAppBuild()
    {
        try
        {
            // versionCode comes back as text, such as "1234". If the package lookup fails, the
            // page gets "Unknown app build" instead of an exception.
            return String.valueOf(getPackageInfo().versionCode);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            return "Unknown app build";
        }
    }

    @JavascriptInterface
    public String getPlatform()
    {
        return "Android";
    }

    @JavascriptInterface
    public String getVersion()
    {
        return Build.VERSION.RELEASE;
    }

    @JavascriptInterface
    public String getName()
    {
        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
        String brand = android.os.Build.BRAND.toLowerCase();
        String devicename = android.os.Build.MODEL;

        // Prefer the user-visible device name when it is set
        String name = Settings.Global.getString(jsAuxObjMan.getMainActivity().getContentResolver(), Settings.Global.DEVICE_NAME);
        if (!TextUtils.isEmpty(name))
            devicename = name;

        // Brand and manufacturer are each added in front only if the name does not already contain
        // them, ignoring case. Take manufacturer "abc", brand "xyz", model "Phone 5" and no device
        // name. The brand step gives capitalizeString("xyz") + " Phone 5", and the manufacturer
        // step then goes in front of that. When brand and manufacturer are the same, the second
        // check finds it already present and adds nothing.
        if (!TextUtils.isEmpty(brand))
        {
            if (!devicename.toLowerCase().contains(brand))
            {
                devicename = Utils.capitalizeString(brand) + " " + devicename;
            }
        }

        if (!TextUtils.isEmpty(manufacturer))
        {
            if (!devicename.toLowerCase().contains(manufacturer))
            {
                devicename = Utils.capitalizeString(manufacturer) + " " + devicename;
            }
        }

        Dbg.debug("JSSystemObject.getName: " + devicename);
        return devicename;
    }

    @SuppressLint("HardwareIds")
    @JavascriptInterface
    public String getDeviceId()
    {
        // Reads ANDROID_ID from secure settings. The lint suppression covers the
        // hardware-identifier warning this raises.
        return Settings.Secure.getString(jsAuxObjMan.getMainActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @JavascriptInterface
    public boolean isDebug()
    {
        final PersistentStorage persistentStorage = new PersistentStorage(jsAuxObjMan.getMainActivity());
        // Reports a flag kept in PersistentStorage, not whether the build is debuggable.
        return persistentStorage.isAppiumTest();
    }

    @JavascriptInterface
    public boolean isPrototype()
    {
        PersistentStorage persistentStorage = new PersistentStorage(jsAuxObjMan.getMainActivity());
        return persistentStorage.isPrototype();
    }

    @JavascriptInterface
    public boolean isNativeRingingAvailable()
    {
        return VoipCall.isNativeRingingAvailable();
    }

    @JavascriptInterface
    public String getLanguage()
    {
        return jsAuxObjMan.getMainActivity().getResources().getString(R.string.lang);
    }

    @JavascriptInterface
    public String getStartUrl()
    {
        // getInfoAsync calls this too, so both paths go through the activity's
        // getAndResetUrlToOpenOnRestart.
        return jsAuxObjMan.getMainActivity().getAndResetUrlToOpenOnRestart();
    }

    @JavascriptInterface
    public void suspend()
    {
        try
        {
            // moveTaskToBack(true) sends the whole task to the background without finishing the
            // activity; a failure is only logged.
            jsAuxObjMan.getMainActivity().moveTaskToBack(true);
        }
        catch(Exception e)
        {
            Dbg.warning("JSSystemObject.suspend: error: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void restart()
    {
        // Bridge methods run off the UI thread, so the reload is posted to the WebView's thread
        // and runs after this call returns.
        jsAuxObjMan.getMainWebView().getWebView().post(new Runnable()
        {
            @Override
            public void run()
            {
                jsAuxObjMan.getMainActivity().reloadWebView();
            }
        });
    }

    @SuppressWarnings("deprecation")
    @JavascriptInterface
    public void clearAllCookies()
    {
        // Passing null means there is no completion callback, so the page cannot tell when removal
        // has finished.
        CookieManager.getInstance().removeAllCookies(null);
    }

    @JavascriptInterface
    public void exportDebugLog()
    {
        jsAuxObjMan.getMainActivity().exportDebugReport();
    }

    @JavascriptInterface
    public void crashTest()
    {
        Dbg.critical("JSSystemObject.crashTest");
        // Thrown on the bridge thread that called into Java, unlike nativeCrashTest, which throws
        // on the UI thread.
        throw new RuntimeException("----- Test crash from JS call ^_^ -----");
    }

    @JavascriptInterface
    public void nativeCrashTest()
    {
        Dbg.critical("JSSystemObject.nativeCrashTest");

        Activity mainActivity = jsAuxObjMan.getMainActivity();
        // Posted so that the exception is raised on the main thread's message loop instead of
        // going back to the bridge caller.
        mainActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                throw new RuntimeException("----- Test crash from UI thread ^_^ -----");
            }
        });
    }

    @JavascriptInterface
    public void getInfoAsync(String callbackId)
    {
        // The keys match the individual getters. Each value is computed at the moment of the call,
        // so the name and flags reflect current settings.
        JSONObject result = new JSONObject();
        JSONUtils.put(result, "appVersion", getAppVersion());
        JSONUtils.put(result, "appBuild", getAppBuild());
        JSONUtils.put(result, "platform", getPlatform());
        JSONUtils.put(result, "version", getVersion());
        JSONUtils.put(result, "name", getName());
        JSONUtils.put(result, "deviceId", getDeviceId());
        JSONUtils.put(result, "isDebug", isDebug());
        JSONUtils.put(result, "isPrototype", isPrototype());
        JSONUtils.put(result, "isNativeRingingAvailable", isNativeRingingAvailable());
        JSONUtils.put(result, "language", getLanguage());
        JSONUtils.put(result, "startUrl", getStartUrl());

        jsAuxObjMan.getMainWebView().invokeJSCallback(callbackId, result);
    }
}
