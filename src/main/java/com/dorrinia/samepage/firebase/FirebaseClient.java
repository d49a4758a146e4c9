/*
 * Gates the app's Firebase use on one static flag: init checks Google Play Services and the
 * default FirebaseApp and sets isAvailable, and every other method reads it. Until init has
 * succeeded, getFcmDeviceToken answers with an empty string and the Crashlytics helpers do
 * nothing, so init has to run first.
 */
package com.dorrinia.samepage.firebase;

import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.ui.UiUtil;

public class FirebaseClient {
    /**
     * Receives the FCM token, or an empty string when no token could be had; it may be called
     * later, after the asynchronous token task completes.
     */
    public interface FcmDeviceTokenCallback {
        void finished(String deviceToken);
    }

    /**
     * Written only by init; false until init gets past both checks, so calls made before init
     * behave as if Firebase were missing.
     */
    private static boolean isAvailable = false;

    public static void init(Context context) {
        Dbg.debug("FirebaseClient.init");

        if (!checkGooglePlayServicesAvailability(context)) {
            Dbg.critical("FirebaseClient.init: Google Play Services not available on this device");
            isAvailable = false;
            return;
        }

        try {
            // getInstance throws when the default app was never set up, which the catch turns into
            // isAvailable = false.
            FirebaseApp.getInstance();

        } catch (Exception e) {
            Dbg.critical("FirebaseClient.init: failed to initialize Firebase app");
            isAvailable = false;
            return;
        }
        isAvailable = true;
    }

    private static boolean checkGooglePlayServicesAvailability(Context context) {
        GoogleApiAvailabilityLight apiAvailability = GoogleApiAvailabilityLight.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        // A user-resolvable error, such as Play Services being out of date, gets an informational
        // dialog whose button does nothing; an unresolvable one is only reported as false.
        if(resultCode != ConnectionResult.SUCCESS) {
            if(apiAvailability.isUserResolvableError(resultCode)) {
                UiUtil.showInfoMessageBox(context, apiAvailability.getErrorString(resultCode), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
            }
            return false;
        }
        return true;
    }

    public static void getFcmDeviceToken(final FcmDeviceTokenCallback callback) {
        Dbg.debug("FirebaseClient.getFcmDeviceToken");

        // Each path below ends by handing the callback a value, so a caller waiting on it is
        // answered in the unavailable and failing cases too.
        if (!isAvailable) {
            Dbg.critical("FirebaseClient.getFcmDeviceToken: Google Play Services not available on this device");
            callback.finished("");
            return;
        }

        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // Success passes the token on, while failure logs the task's
                            // exception, if there is one, and passes an empty string.
                            if (task.isSuccessful()) {
                                String token = task.getResult();
                                Dbg.debug("FirebaseClient.getFcmDeviceToken.onComplete: successfully registered to FCM, deviceToken: " + token);
                                callback.finished(token);

                            } else {
                                Exception e = task.getException();
                                Dbg.critical("FirebaseClient.getFcmDeviceToken.onComplete: failed to register to FCM, exception: " + (e != null ? e.getMessage() : "N/A"));
                                callback.finished("");
                            }
                        }
                    });
        } catch (Exception e) {
            // Catches errors thrown while requesting the token itself, as opposed to a task that
            // completes unsuccessfully.
            Dbg.critical("FirebaseClient.getFcmDeviceToken: failed to register to FCM, exception: " + e.getMessage());
            callback.finished("");
        }
    }

    public static void crashlyticsLog(String message) {
        // Like the other two Crashlytics helpers, silently skipped when init did not succeed.
        if (isAvailable) {
            FirebaseCrashlytics.getInstance().log(message);
        }
    }

    public static void crashlyticsSetCustomKey(String key, String value) {
        if (isAvailable) {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        }
    }

    public static void crashlyticsRecordException(Throwable throwable) {
        // Logged locally even when Crashlytics is unavailable, so the event still appears in the
        // debug log.
        Dbg.critical("FirebaseClient.crashlyticsRecordException");
        if (isAvailable) {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }
    }
}
