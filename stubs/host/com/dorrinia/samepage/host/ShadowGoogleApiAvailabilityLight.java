// Host stand-in: the device's Play services app, as play-services-basement sees it. It reports
// Play services present (ConnectionResult.SUCCESS) unless a test sets another result.
package com.dorrinia.samepage.host;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(GoogleApiAvailabilityLight.class)
public class ShadowGoogleApiAvailabilityLight {
    private static int resultCode = ConnectionResult.SUCCESS;

    public static void setResultCode(int code) {
        resultCode = code;
    }

    /**
     * The context is ignored: every caller gets the one static code.
     */
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return resultCode;
    }

    @Resetter
    public static void reset() {
        resultCode = ConnectionResult.SUCCESS;
    }
}
