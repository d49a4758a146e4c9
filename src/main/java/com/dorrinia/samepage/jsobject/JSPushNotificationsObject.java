/*
 * Lets the page register for push messages, set the launcher badge, read and clear stored launch
 * options, end a native call and open the system notification settings, all through the
 * "pushNotifications" bridge object. Registration first sets up both notification channels, then
 * asks Firebase for the device token and answers the page asynchronously through its callback id.
 * Launch options live in PersistentStorage under "LAUNCH_OPTIONS". getLaunchOptions reads them and
 * resetLaunchOptions deletes them, so a page that resets after reading gets an empty string on the
 * next read.
 */
package com.dorrinia.samepage.jsobject;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.dorrinia.samepage.call.RingNotification;
import com.dorrinia.samepage.call.VoipCall;
import com.dorrinia.samepage.data.PersistentStorage;
import com.dorrinia.samepage.firebase.FirebaseClient;
import com.dorrinia.samepage.jsengine.JSAuxObjectManager;
import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.push.BadgeView;
import com.dorrinia.samepage.push.SamepageNotificationChannel;
import com.dorrinia.samepage.utils.JSONUtils;

import org.json.JSONObject;

public class JSPushNotificationsObject extends JSAuxObject
{
    private final static String JS_OBJECT_NAME = "pushNotifications";

    public static String getJSObjectName()
    {
        return JS_OBJECT_NAME;
    }

    /**
     * Both values are sent unchanged to the page alongside the token in the registration result.
     */
    private static final int PAYLOAD_LENGTH = 4096;
    private static final String DEVICE_PLATFORM = "AndroidFcm";

    public JSPushNotificationsObject(JSAuxObjectManager jsAuxObjMan)
    {
        super(jsAuxObjMan);
    }

    @JavascriptInterface
    public void registerForRemoteNotifications(final String callbackId)
    {
        Dbg.debug("JSPushNotificationsObject.registerForRemoteNotifications: callbackId: " + callbackId);

        // Both channels are set up on every call, before the token request, so they exist whether
        // or not registration succeeds.
        SamepageNotificationChannel.initChannel(jsAuxObjMan.getMainActivity());
        RingNotification.initRingChannel(jsAuxObjMan.getMainActivity());

        Dbg.debug("JSPushNotificationsObject.registerForRemoteNotifications: registering for push notifications");
        FirebaseClient.getFcmDeviceToken(new FirebaseClient.FcmDeviceTokenCallback()
        {
            @Override
            public void finished(String token)
            {
                // An empty token counts as failure, and the page's callback then runs with no
                // argument instead of a result object, so its handler must accept a missing value.
                // A success looks like {token, payloadLength: 4096, devicePlatform: "AndroidFcm"}.
                if(!token.isEmpty())
                {
                    JSONObject result = new JSONObject();
                    JSONUtils.put(result, "token", token);
                    JSONUtils.put(result, "payloadLength", PAYLOAD_LENGTH);
                    JSONUtils.put(result, "devicePlatform", DEVICE_PLATFORM);

                    Dbg.debug("JSPushNotificationsObject.registerForRemoteNotifications: registered for push notifications, pushToken: " + token);
                    Dbg.debug("JSPushNotificationsObject.registerForRemoteNotifications: payloadLength: " + PAYLOAD_LENGTH  + ", devicePlatform: " + DEVICE_PLATFORM);
                    Dbg.debug("JSPushNotificationsObject.registerForRemoteNotifications: bundleId: " + jsAuxObjMan.getMainActivity().getPackageName() + ", deviceId: " + jsAuxObjMan.getSystemObj().getDeviceId());

                    jsAuxObjMan.getMainWebView().invokeJSCallback(callbackId, result);
                }
                else
                {
                    Dbg.warning("JSPushNotificationsObject.registerForRemoteNotifications: failed to register for push notifications");

                    jsAuxObjMan.getMainWebView().invokeJSCallback(callbackId);
                }
            }
        });
    }

    @JavascriptInterface
    public void setAppIconBadgeNumber(final int badgeNumber)
    {
        Dbg.debug("JSPushNotificationsObject.setAppIconBadgeNumber: " + badgeNumber);
        // The number is passed through unchanged, and nothing is reported back to the page.
        BadgeView.setBadgeNumber(jsAuxObjMan.getMainActivity(), badgeNumber);
    }

    @JavascriptInterface
    public String getLaunchOptions()
    {
        Dbg.debug("JSPushNotificationsObject.getLaunchOptions");
        PersistentStorage persistentStorage = new PersistentStorage(jsAuxObjMan.getMainActivity());
        // When nothing is stored this returns an empty string rather than null, so the page always
        // receives a string.
        if(persistentStorage.contains("LAUNCH_OPTIONS"))
        {
            String launchOptions = persistentStorage.get("LAUNCH_OPTIONS");
            Dbg.debug("JSPushNotificationsObject.getLaunchOptions: launchOptions: " + launchOptions);
            return launchOptions;
        }
        else
        {
            Dbg.debug("JSPushNotificationsObject.getLaunchOptions: no launch options");
            return "";
        }
    }

    @JavascriptInterface
    public void resetLaunchOptions()
    {
        Dbg.debug("JSPushNotificationsObject.resetLaunchOptions");
        PersistentStorage persistentStorage = new PersistentStorage(jsAuxObjMan.getMainActivity());
        persistentStorage.remove("LAUNCH_OPTIONS");
    }

    @JavascriptInterface
    public void reportWebRtcCallEnded(String callId)
    {
        Dbg.debug("JSPushNotificationsObject.reportWebRtcCallEnded: callId: " + callId);
        // Hands the page's call id to VoipCall with the activity as context; no result goes back
        // to the page.
        VoipCall.reportVoipCallEnded(jsAuxObjMan.getMainActivity(), callId);
    }

    @JavascriptInterface
    public void openSystemNotificationsSettings()
    {
        Dbg.debug("JSPushNotificationsObject.openSystemNotificationsSettings");

        Context context = jsAuxObjMan.getMainActivity();
        Intent intent = new Intent();
        // The intent is started from the activity context but flagged as a new task, so the
        // settings screen opens in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // From API 26 settings can point at one channel. A non-empty CHANNEL_ID selects that
        // channel's page, otherwise the app-wide notification page is shown, and both use
        // EXTRA_APP_PACKAGE.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            if(!TextUtils.isEmpty(SamepageNotificationChannel.CHANNEL_ID))
            {
                intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, SamepageNotificationChannel.CHANNEL_ID);
            }
            else
            {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            }

            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        }
        else
        {
            // EXTRA_APP_PACKAGE does not exist before API 26, so the package name and uid go in
            // the plain "app_package" and "app_uid" extras.
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }

        try
        {
            // startActivity throws when no activity handles the intent; the exception is logged
            // and swallowed, so the bridge call returns normally.
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            Dbg.warning("JSPushNotificationsObject.openSystemNotificationsSettings: error: " + e);
        }
    }
}
