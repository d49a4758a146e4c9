/*
 * Checks the start-up prefetch against a local AppServer. A login is stored through the page's
 * storage bridge, and the next launch reads it back. The app then exchanges the stored refresh
 * token for an access token and makes the bootstrap JSON-RPC call with it. Each test asks the
 * prefetch bridge for the results and reads what arrived through the page callbacks. Every test
 * builds its own server through restartWithStoredLogin, and stopServer closes it afterwards.
 */
package com.dorrinia.samepage.prefetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.host.AppServer;
import com.dorrinia.samepage.host.Device;
import com.dorrinia.samepage.jsobject.JSPrefetch;
import com.dorrinia.samepage.jsobject.JSStorageObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PrefetchTest {
    /**
     * Set by restartWithStoredLogin, which every test calls first; stopServer closes it after each
     * test.
     */
    private AppServer server;

    @After
    public void stopServer() {
        server.close();
    }

    /** Stores the login as the page does, then starts the app again, which prefetches with it. */
    private MainActivity restartWithStoredLogin(String acceptedToken) throws Exception {
        // Port 0 lets the system pick a free port, which getUrl then reports. Only acceptedToken
        // can be exchanged, so any value other than "r1" makes the stored login's exchange fail.
        server = new AppServer(0, new File("."), Collections.singletonList(acceptedToken));
        Device.trust(server);
        final MainActivity first = Device.launch().get();
        final JSStorageObject storage = Device.bridge(first, "storage");
        storage.set("server", server.getUrl());
        storage.set("auth", "{\"refreshToken\":\"r1\",\"deviceName\":\"Pixel\",\"deviceId\":\"d1\"}");
        // The second launch is the one that finds the stored server and auth and prefetches with
        // them.
        return Device.launch().get();
    }

    /**
     * Polls every 20 ms for up to 250 rounds, about 5 s, until the server has logged the request.
     * It then waits 100 ms more and runs what was posted to the main looper. It never fails by
     * itself, so a request that never comes shows up as a failed assertion afterwards.
     */
    private static void waitFor(AppServer server, String request) throws InterruptedException {
        for (int i = 0; i < 250 && !server.requests().contains(request); i++)
            Thread.sleep(20);
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void storedRefreshTokenIsExchangedAndBootstrapHandedToThePageOnce() throws Exception {
        final MainActivity activity = restartWithStoredLogin("r1");
        waitFor(server, "POST /api/app/jsonrpc");
        final JSPrefetch prefetch = Device.bridge(activity, "prefetch");

        prefetch.getRefreshData("refresh");
        final JSONObject refresh = Device.callback(activity, "refresh").getJSONObject(0);
        // The server's access token is a UUID string of 32 hex digits and 4 hyphens, hence 36
        // characters. Its expires_in of 3600 reaches the page as a string.
        assertEquals(36, refresh.getString("accessToken").length());
        assertEquals("3600", refresh.getString("expiresIn"));
        // A second request gets a callback with no arguments, because the refresh data is handed
        // over only once.
        prefetch.getRefreshData("again");
        assertEquals(0, Device.callback(activity, "again").length());

        prefetch.getBootstrapData("bootstrap");
        // AppServer echoes the query's method, the two client headers and the request's params, so
        // these asserts check what the app sent.
        final JSONObject result = Device.callback(activity, "bootstrap").getJSONObject(0).getJSONObject("result");
        assertEquals("Bootstrap.bootstrap", result.getString("method"));
        assertEquals("mobile", result.getString("client"));
        assertEquals("2.20250623.15911;Android;15", result.getString("clientVersion"));
        assertTrue(result.getJSONObject("params").getJSONObject("timezoneOffsetData").has("currentOffset"));
        // The sid cookie set by the token reply must be in the WebView cookie store for the
        // server's URL.
        assertTrue(CookieManager.getInstance().getCookie(server.getUrl()).startsWith("sid="));
    }

    @Test
    public void clearedDataIsNotHandedOver() throws Exception {
        final MainActivity activity = restartWithStoredLogin("r1");
        waitFor(server, "POST /api/app/jsonrpc");
        final JSPrefetch prefetch = Device.bridge(activity, "prefetch");
        // The bootstrap answer was already fetched, but after clearData the page is not given it.
        prefetch.clearData();
        prefetch.getBootstrapData("bootstrap");
        assertEquals(0, Device.callback(activity, "bootstrap").length());
    }

    @Test
    public void refusedTokenGivesEmptyCallbacks() throws Exception {
        // The server accepts only "another", so the stored "r1" is answered with 400
        // invalid_grant.
        final MainActivity activity = restartWithStoredLogin("another");
        waitFor(server, "POST /login/oauth/token");
        final JSPrefetch prefetch = Device.bridge(activity, "prefetch");
        prefetch.getRefreshData("refresh");
        assertEquals(0, Device.callback(activity, "refresh").length());
        prefetch.getBootstrapData("bootstrap");
        assertEquals(0, Device.callback(activity, "bootstrap").length());
        // Only the token request reached the server; with no access token the app did not call the
        // bootstrap endpoint.
        assertEquals(Collections.singletonList("POST /login/oauth/token"), server.requests());
    }
}
