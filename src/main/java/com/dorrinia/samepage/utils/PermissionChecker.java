/*
 * Answers whether the app holds one of three runtime permissions and, when it does not, asks the
 * user and reports the outcome through a Callback. A check either answers at once, or it stores
 * one pending permission and callback, requests the permission from the activity, and answers
 * later when onRequestPermissionsResult arrives. The constructor registers the checker as a state
 * listener of MainActivity, which is how that result reaches it. Only one request is pending at a
 * time, because each checkPermission call drops any pending one first.
 */
package com.dorrinia.samepage.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorrinia.samepage.core.ActivityStateAdapter;
import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.logging.Dbg;

public class PermissionChecker extends ActivityStateAdapter {
    /**
     * Pairs each permission with the request code used to ask for it, so the result of a request
     * can be matched back to the permission that was asked for.
     */
    public enum Permission {
        Microphone(Manifest.permission.RECORD_AUDIO, MICROPHONE_REQUEST_CODE),
        Camera(Manifest.permission.CAMERA, CAMERA_REQUEST_CODE),
        WriteExternalStorage(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION_REQUEST_CODE);

        public final String permissionName;
        public final int requestCode;

        Permission(String permissionName, int requestCode) {
            this.permissionName = permissionName;
            this.requestCode = requestCode;
        }
    }

    public interface Callback {
        void onPermissionCheckResult(boolean permissionGranted);
    }

    /**
     * Each permission has its own request code, and only the storage code is public.
     */
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 45;
    private static final int MICROPHONE_REQUEST_CODE = 46;
    private static final int CAMERA_REQUEST_CODE = 47;

    /**
     * getPermissionState returns one of these two values, and isPermissionGranted compares against
     * the granted one.
     */
    private static final String PermissionStateGranted = "granted";
    private static final String PermissionStateDenied = "denied";

    private final MainActivity mainActivity;
    /**
     * These two fields form the pending request. Both are set together just before the user is
     * asked, and both are cleared before the answer is delivered, so they are either both null or
     * both set.
     */
    private Callback callbackInQuestion;
    private Permission permissionInQuestion;

    /**
     * Registering here lets MainActivity forward permission results, so the checker must exist
     * before any checkPermission call that may reach the user.
     */
    public PermissionChecker(@NonNull MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        callbackInQuestion = null;
        permissionInQuestion = null;
        mainActivity.addActivityStateListener(this);
    }

    public String getPermissionState(@NonNull Permission permission) {
        // From Android 11 on, storage is reported as granted without asking the system, and
        // checkPermission applies the same rule so both methods agree.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && permission == Permission.WriteExternalStorage) {
            Dbg.debug("PermissionChecker.getPermissionState: permission " + permission + " granted by default (Android 11 and higher)");
            return PermissionStateGranted;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkResult = ContextCompat.checkSelfPermission(mainActivity, permission.permissionName);
            if (checkResult == PackageManager.PERMISSION_GRANTED) {
                Dbg.debug("PermissionChecker.getPermissionState: " + permission + " granted");
                return PermissionStateGranted;
            }
            else {
                Dbg.debug("PermissionChecker.getPermissionState: " + permission + " denied");
                return PermissionStateDenied;
            }
        }
        // Android 5 and lower
        Dbg.debug("PermissionChecker.getPermissionState: permission " + permission + " granted by default (Android 5 and lower)");
        // Below Android 6 every permission is reported as granted, because runtime checks do not
        // exist there.
        return PermissionStateGranted;
    }

    /**
     * For example, a denied camera permission gives "denied", which does not match "granted", so
     * this returns false.
     */
    public boolean isPermissionGranted(@NonNull Permission permission) {
        return getPermissionState(permission).equalsIgnoreCase(PermissionStateGranted);
    }

    public void checkPermission(@NonNull Permission permission, @NonNull final Callback c) {
        Dbg.debug("PermissionChecker.checkPermission: " + permission);
        // Clearing first means an earlier request that is still waiting for the user is abandoned,
        // and its callback is never called.
        callbackInQuestion = null;
        permissionInQuestion = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && permission == Permission.WriteExternalStorage) {
            Dbg.debug("PermissionChecker.checkPermission: permission " + permission + " granted by default (Android 11 and higher)");
            c.onPermissionCheckResult(true); // permission granted
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 6 and higher
            // Here we call ContextCompat/ActivityCompat to check permission for us
            int checkResult = ContextCompat.checkSelfPermission(mainActivity, permission.permissionName);
            if (checkResult == PackageManager.PERMISSION_GRANTED) {
                Dbg.debug("PermissionChecker.checkPermission: " + permission + " permission already granted");
                c.onPermissionCheckResult(true); // permission granted
                return;
            }
            // if the permission was not granted we need to ask a user
            boolean isPermissionPermanentlyDisabled = mainActivity.getPackageManager()
                    .isPermissionRevokedByPolicy(permission.permissionName, mainActivity.getPackageName());
            // The user cannot grant a permission that policy has revoked, so the callback is
            // answered false without showing a dialog.
            if (isPermissionPermanentlyDisabled) {
                // in this case, a permission is disabled by administrator policy for *this* application
                Dbg.debug("PermissionChecker.checkPermission: " + permission + " permission NOT granted by policy");
                c.onPermissionCheckResult(false); // permission not granted
                return;
            }
            Dbg.debug("PermissionChecker.checkPermission: asking user for " + permission + " permission...");
            // on success/failure a callback is called in onRequestPermissionsResult
            callbackInQuestion = c;
            permissionInQuestion = permission;
            ActivityCompat.requestPermissions(mainActivity, new String[]{permission.permissionName}, permission.requestCode);
        }
        else {
            // on Android 5 and lower the permission is always granted at install time
            Dbg.debug("PermissionChecker.checkPermission: permission " + permission + " granted by default (Android 5 and lower)");
            c.onPermissionCheckResult(true); // permission granted
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results that arrive with no pending request are ignored. The pending request is cleared
        // before its callback runs, so it is answered once and the callback may ask again.
        if (null != permissionInQuestion && null != callbackInQuestion) {
            // The pending pair is copied into locals before it is cleared, so the callback can
            // start a new checkPermission without its state being wiped afterwards.
            final Permission permission = permissionInQuestion;
            final Callback callback = callbackInQuestion;
            permissionInQuestion = null;
            callbackInQuestion = null;
            // Only a matching request code with a first result of granted counts as success. An
            // empty grantResults array, which Android delivers when the request is interrupted,
            // also gives false.
            if ((requestCode == permission.requestCode) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Dbg.debug("PermissionChecker.checkPermission.onResult: " + permission + " permission granted by user");
                callback.onPermissionCheckResult(true); // permission granted
            }
            else {
                Dbg.debug("PermissionChecker.checkPermission.onResult: " + permission + " permission NOT granted by user");
                callback.onPermissionCheckResult(false); // permission not granted
            }
        }
    }

}
