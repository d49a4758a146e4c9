/*
 * Starts a two-step fetch of startup data from stored credentials as soon as it is constructed.
 * The stored refresh token is exchanged for an access token, which then authorises a bootstrap
 * request, and each reply arrives through a ServerApi callback. Each result sits in a JSON field
 * paired with a ready flag, and its getter hands it out once. Any failure, such as a missing
 * token, a failed request or an unparsable reply, clears both results and both flags, so a failed
 * bootstrap also discards the fetched token. Cookies from each successful reply are copied into
 * the shared WebView cookie store.
 */
package com.dorrinia.samepage.prefetch;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.data.PersistentStorage;
import com.dorrinia.samepage.logging.Dbg;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefetchController {

    private final static String DEFAULT_URL = "https://samepage.io";

    private final MainActivity mainActivity;
    private final PersistentStorage persistentStorage;
    private final AuthDataModel authData;
    private final ServerApi serverApi;

    /**
     * Holds accessToken and expiresIn copied from the token reply. It is null until the refresh
     * succeeds, and null again after any error.
     */
    private JSONObject refreshPrefetchedData;
    /**
     * Set when refreshPrefetchedData is filled. It is cleared by getRefreshData after one
     * hand-out, or by any error.
     */
    private boolean refreshPrefetchedDataReady;

    private JSONObject bootstrapPrefetchedData;
    private boolean bootstrapPrefetchedDataReady;

    public PrefetchController(MainActivity mainActivity) {
        this.mainActivity = mainActivity;

        this.persistentStorage = new PersistentStorage(mainActivity);
        this.authData = new AuthDataModel(persistentStorage.get("auth"));
        this.serverApi = new ServerApi(getBaseUrl(), mainActivity);

        // Prefetching begins inside the constructor, so authData and serverApi must already be
        // assigned before this call.
        startPrefetcher();
    }

    private String getBaseUrl() {
        String url = persistentStorage.get("server");
        if (url == null || url.isEmpty())
            url = DEFAULT_URL;
        return url;
    }

    private void startPrefetcher() {
        clearData();

        refreshPrefetchedDataReady = false;
        bootstrapPrefetchedDataReady = false;

        prefetchRefresh();
    }

    /**
     * Public, and clears only the data, not the ready flags. For that reason the getters report
     * success as the data being non-null rather than trusting the flag alone.
     */
    public void clearData() {
        refreshPrefetchedData = null;
        bootstrapPrefetchedData = null;
    }

    private void finishPrefetchingWithError() {
        Dbg.debug("PrefetchController.finishPrefetchingWithError");

        clearData();

        refreshPrefetchedDataReady = false;
        bootstrapPrefetchedDataReady = false;
    }

    private void prefetchRefresh() {
        Dbg.debug("PrefetchController.prefetchRefresh");

        String refreshToken = authData.getValue("refreshToken");
        if (refreshToken == null || refreshToken.isEmpty()) {
            Dbg.debug("PrefetchController.prefetchRefresh - no refreshToken");
            finishPrefetchingWithError();
            return;
        }

        Map reqParams = new HashMap();
        reqParams.put("grant_type", "refresh_token");
        reqParams.put("refresh_token", refreshToken);
        // A missing device value is sent as the text null, because the form encoder converts each
        // value with String.valueOf.
        reqParams.put("device_name", authData.getValue("deviceName"));
        reqParams.put("device_id", authData.getValue("deviceId"));
        reqParams.put("client_id", "YOUR_CLIENT_ID");

        serverApi.refresh(reqParams, new ServerApi.RequestCallback() {
            @Override
            public void callback(boolean success, Map<String, List<String>> headers, String data) {
                Dbg.debug("PrefetchController.prefetchRefresh: result: ***" );

                if (!success) {
                    finishPrefetchingWithError();
                    return;
                }

                // Cookies are synced before the body is parsed, so they are kept even if the body
                // then fails to parse.
                syncCookiesWithMainWebView(headers);

                try {
                    JSONObject result = new JSONObject(data);

                    refreshPrefetchedData = new JSONObject();
                    refreshPrefetchedData.put("accessToken", result.getString("access_token"));
                    refreshPrefetchedData.put("expiresIn", result.getString("expires_in"));

                    // The flag is set before the bootstrap step starts. If that step later fails,
                    // both this data and the flag are cleared again.
                    refreshPrefetchedDataReady = true;

                    prefetchBootstrapData();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    finishPrefetchingWithError();
                }
            }
        });
    }

    private void syncCookiesWithMainWebView(Map<String, List<String>> headers) {
        // A reply without a Set-Cookie entry leaves the cookie store untouched.
        List<String> cookies = headers.get("Set-Cookie");
        if (cookies == null)
            return;

        for (String c : cookies) {
            // CookieManager is process-wide, so cookies stored against the base URL are also sent
            // by the app's WebViews that load that origin. The base URL is re-read from storage
            // for each cookie.
            CookieManager.getInstance().setCookie(getBaseUrl(), c);
        }
    }

    /**
     * Builds appVersion.appBuild;platform;version from the main WebView's system object. For
     * example, parts 5.2, 310, android and 13 give 5.2.310;android;13.
     */
    private String getVersion() {
        return String.format("%s.%s;%s;%s",
            mainActivity.getMainWebView().getJsoManager().getSystemObj().getAppVersion(),
            mainActivity.getMainWebView().getJsoManager().getSystemObj().getAppBuild(),
            mainActivity.getMainWebView().getJsoManager().getSystemObj().getPlatform(),
            mainActivity.getMainWebView().getJsoManager().getSystemObj().getVersion());
    }

    /**
     * Formats in the device's default zone with an RFC 822 offset such as +0100, which has no
     * colon. An empty result is turned into null.
     */
    private String toIsoTZString(Date date) {
        String timeStr = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(date);
        if (TextUtils.isEmpty(timeStr)) {
            Dbg.warning("PrefetchController.toIsoTZString: Null date/time string");
            timeStr = null;
        }
        return timeStr;
    }

    private Map getTimeZoneData() {
        Map tzData = new HashMap(6);

        TimeZone tz = TimeZone.getDefault();
        Calendar cal;

        cal = Calendar.getInstance();
        String currentTZ = toIsoTZString(cal.getTime());

        // getOffset returns milliseconds and includes any daylight saving in effect at that
        // instant, so dividing by 1000 gives seconds: a zone at UTC+2 yields 7200.
        int currentTZOffset = tz.getOffset(cal.getTime().getTime()) / 1000;

        cal = Calendar.getInstance();
        // Keeps the current year and time of day and moves only the month and day. For a northern
        // zone at UTC+1 with summer time, this sample gives 3600 while the September sample below
        // gives 7200.
        cal.set(Calendar.MONTH, Calendar.MARCH);
        cal.set(Calendar.DAY_OF_MONTH, 1);

        String winterTZ = toIsoTZString(cal.getTime());
        int winterTZOffset = tz.getOffset(cal.getTime().getTime()) / 1000;

        cal = Calendar.getInstance();
        cal.set(Calendar.MONTH, Calendar.SEPTEMBER);
        cal.set(Calendar.DAY_OF_MONTH, 1);

        String summerTZ = toIsoTZString(cal.getTime());
        int summerTZOffset = tz.getOffset(cal.getTime().getTime()) / 1000;

        tzData.put("current", currentTZ);
        tzData.put("summer", summerTZ);
        tzData.put("winter", winterTZ);
        tzData.put("currentOffset", currentTZOffset);
        tzData.put("winterOffset", winterTZOffset);
        tzData.put("summerOffset", summerTZOffset);

        return tzData;
    }

    private void prefetchBootstrapData() {
        Dbg.debug("PrefetchController.prefetchBootstrapData");

        Map reqParams = new HashMap();

        Map tzData = getTimeZoneData();
        // The bootstrap call sends only time zone data as its JSON-RPC params. Credentials travel
        // as headers built from authInfo.
        reqParams.put("timezoneOffsetData", tzData);

        Map authInfo = new HashMap(4);
        try {
            authInfo.put("clientId", "mobile");
            authInfo.put("clientVersion", getVersion());
            // Throws if the refresh step left no accessToken, and that is handled like any other
            // failure.
            authInfo.put("accessToken", refreshPrefetchedData.getString("accessToken"));
        } catch (JSONException ex) {
            finishPrefetchingWithError();
            return;
        }

        serverApi.loadBootstrap(reqParams, authInfo, new ServerApi.RequestCallback() {
            @Override
            public void callback(boolean success, Map<String, List<String>> headers, String data) {
                if (!success) {
                    finishPrefetchingWithError();
                    return;
                }

                syncCookiesWithMainWebView(headers);

                try {
                    bootstrapPrefetchedData = new JSONObject(data);

                    bootstrapPrefetchedDataReady = true;
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    finishPrefetchingWithError();
                }
            }
        });

    }

    /* --- Data getters --- */
    public interface RefreshDataCallback {
        void refreshData(boolean success, JSONObject data);
    }

    /**
     * Answers synchronously on the caller's thread. Ready data is passed once and the flag is then
     * cleared, so a second call, or any call before the refresh reply, gets false and null.
     */
    public void getRefreshData(RefreshDataCallback callback) {
        if (refreshPrefetchedDataReady) {
            Dbg.debug("PrefetchController.getRefreshData: data ready");
            callback.refreshData(refreshPrefetchedData != null, refreshPrefetchedData);
            refreshPrefetchedDataReady = false;
        } else {
            Dbg.debug("PrefetchController.getRefreshData: data not ready");
            callback.refreshData(false, null);
        }
    }

    public interface BootstrapDataCallback {
        void bootstrapData(boolean success, JSONObject data);
    }

    /**
     * Follows the same one-shot rule as getRefreshData, applied to the bootstrap result.
     */
    public void getBootstrapData(BootstrapDataCallback callback) {
        if (bootstrapPrefetchedDataReady) {
            Dbg.debug("PrefetchController.getBootstrapData: data ready");
            callback.bootstrapData(bootstrapPrefetchedData != null, bootstrapPrefetchedData);
            bootstrapPrefetchedDataReady = false;
        } else {
            Dbg.debug("PrefetchController.getBootstrapData: data not ready");
            callback.bootstrapData(false, null);
        }
    }
}
