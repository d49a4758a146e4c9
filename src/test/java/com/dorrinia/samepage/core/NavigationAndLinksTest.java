/*
 * Robolectric tests of how URLs reach MainActivity. The web view client keeps in-app and
 * configured-server URLs for the page, lets listed hosts and the index page load, and hands every
 * other URL to a browser. OpenUrlActivity forwards app links to MainActivity but sends
 * registration links out. A file shared into the app becomes a samepage start URL pointing at a
 * copy of it. Start URLs are read back through the system bridge object.
 */
package com.dorrinia.samepage.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.dorrinia.samepage.data.PersistentStorage;
import com.dorrinia.samepage.host.Device;
import com.dorrinia.samepage.jsobject.JSSystemObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NavigationAndLinksTest {
    @Test
    public void inAppUrlsGoToThePageListedOnesLoadAndOthersGoToABrowser() {
        final MainActivity activity = Device.launch().get();
        // Storing a server makes its URLs count as in-app too, as the second override shows.
        new PersistentStorage(activity).set("server", "https://my.server.test");
        final WebView webView = activity.getMainWebView().getWebView();
        final MainWebViewClient client = activity.getMainWebView().getMainWebViewClient();

        // true with no started activity means the URL was kept and announced to the page as
        // navigationDetected.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://samepage.io/app/#space/1"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://my.server.test/x"));
        final String sent = Device.sent(activity);
        // Slashes arrive as \/ because the detail is JSON-encoded.
        assertTrue(sent.contains("new CustomEvent('navigationDetected', {detail: {\"url\":\"https:\\/\\/samepage.io\\/app\\/#space\\/1\"}})"));
        assertTrue(sent.contains("https:\\/\\/my.server.test\\/x"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // false lets the web view load these itself: the plugins host and the local index page.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://plugins.samepage.io/map"));
        assertFalse(client.shouldOverrideUrlLoading(webView, Device.INDEX_URL));
        // An unlisted host is overridden and opened by an intent carrying its URI as data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/"));
        assertEquals(Uri.parse("https://example.com/"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void appLinkIsForwardedToThePageAndRegisterLinkGoesToABrowser() {
        final MainActivity activity = Device.launch().get();
        final Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("samepage://app/space/7"));
        // OpenUrlActivity only forwards and finishes; the test delivers the forward to
        // MainActivity by hand.
        final OpenUrlActivity opener = Robolectric.buildActivity(OpenUrlActivity.class, link).setup().get();
        final Intent forward = shadowOf(opener).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), forward.getComponent().getClassName());
        assertTrue(opener.isFinishing());
        activity.onNewIntent(forward);
        assertEquals("samepage://app/space/7", Device.<JSSystemObject>bridge(activity, "system").getStartUrl());

        final Intent register = new Intent(Intent.ACTION_VIEW, Uri.parse("https://samepage.io/app/register?x=1"));
        // A VIEW intent with no component leaves the choice of browser to the system.
        final Intent browser = shadowOf(Robolectric.buildActivity(OpenUrlActivity.class, register).setup().get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertNull(browser.getComponent());
    }

    @Test
    public void sharedFilesAreCopiedAndOfferedAsTheStartUrl() throws IOException {
        final File shared = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(shared)) {
            out.write("shared text".getBytes(StandardCharsets.UTF_8));
        }
        final Intent send = new Intent(Intent.ACTION_SEND);
        // The shared file arrives as a file URI in the ClipData.
        send.setClipData(ClipData.newRawUri("", Uri.fromFile(shared)));
        final MainActivity activity = Device.launch(send).get();

        final Uri startUrl = Uri.parse(Device.<JSSystemObject>bridge(activity, "system").getStartUrl());
        assertEquals("samepage", startUrl.getScheme());
        assertEquals("sharedExtHandler", startUrl.getAuthority());
        assertEquals("/uploadFile", startUrl.getPath());
        // sharedFile is the file name, then @, then the copy's URI; reading the copy must give
        // back the shared text.
        final String[] item = startUrl.getQueryParameter("sharedFile").split("@");
        assertEquals("note.txt", item[0]);
        assertEquals("shared text", new String(Files.readAllBytes(new File(Uri.parse(item[1]).getPath()).toPath()), StandardCharsets.UTF_8));

        // Shared text has no file: its item ends as an error entry and the app goes on.
        final Intent text = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "hello");
        text.setClipData(ClipData.newPlainText("", "hello"));
        // Delivering it to the running activity must not throw. The start URL is then read from a
        // fresh launch with the same intent.
        activity.onNewIntent(text);
        final String error = Uri.parse(Device.<JSSystemObject>bridge(Device.launch(text).get(), "system").getStartUrl()).getQueryParameter("sharedFile");
        // Text comes with no file URI, hence the null at the end of the error entry.
        assertTrue(error.startsWith("@@") && error.endsWith(" for file: null"));
    }
}
