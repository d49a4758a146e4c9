/*
 * Runs the native XMLHttpRequest bridge against a local AppServer. Each test creates a request by
 * id, opens a POST, sends a body or a file URI, and then polls the page scripts for the load,
 * progress or error event carrying that id. The server's stored upload for a path shows what
 * actually arrived. The server is started and trusted before the activity is launched, and it is
 * closed after every test.
 */
package com.dorrinia.samepage.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.host.AppServer;
import com.dorrinia.samepage.host.Device;
import com.dorrinia.samepage.jsobject.JSXMLHttpRequestObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NativeUploadTest {
    private AppServer server;
    private MainActivity activity;
    private JSXMLHttpRequestObject xhr;

    @Before
    public void start() throws Exception {
        server = new AppServer(0, new File("."), Collections.emptyList());
        Device.trust(server);
        activity = Device.launch().get();
        xhr = Device.bridge(activity, "nativeXMLHttpRequest");
    }

    @After
    public void stop() {
        server.close();
    }

    /** Waits until the page has an event of this kind for the request. */
    private String waitForEvent(String event, String requestId) throws InterruptedException {
        // The marker only matches when requestId is the first key of the detail object.
        final String marker = "new CustomEvent('" + event + "', {detail: {\"requestId\":\"" + requestId + "\"";
        // Polls up to 250 times, 20 ms apart, which is about five seconds, because uploads finish
        // on other threads. On timeout the error lists every script that was sent.
        for (int i = 0; i < 250; i++) {
            for (String script : Device.scripts(activity)) {
                if (script.contains(marker))
                    return script;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + event + " for " + requestId + " in:\n" + Device.sent(activity));
    }

    private void open(String id, String path) {
        xhr.create(id);
        xhr.open(id, "POST", server.getUrl() + path, true);
        xhr.setRequestHeader(id, "Content-Type", "text/plain");
    }

    @Test
    public void sendReachesTheServerWithProgressAndLoad() throws Exception {
        open("r1", "/upload/note.txt");
        xhr.send("r1", "hello upload");
        final String load = waitForEvent("nativeXMLHttpRequestLoadEvent", "r1");
        // The load event carries the server's response body and headers. Header values come as
        // arrays, with "/" escaped as "\/".
        assertTrue(load.contains("\"response\":\"hello upload\""));
        assertTrue(load.contains("\"Content-Type\":[\"text\\/plain\"]"));
        // Progress reports 12 of 12 bytes, the UTF-8 length of "hello upload".
        assertTrue(Device.sent(activity).contains("nativeXMLHttpRequestProgressEvent', {detail: {\"requestId\":\"r1\",\"loaded\":12,\"total\":12}}"));
        assertEquals("hello upload", new String(server.upload("/upload/note.txt"), StandardCharsets.UTF_8));
    }

    @Test
    public void sendFileUploadsFileAndContentUris() throws Exception {
        final File file = new File(activity.getCacheDir(), "photo.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] { 1, 2, 3, 4 });
        }
        open("f1", "/upload/file");
        xhr.sendFile("f1", "file://" + file.getAbsolutePath());
        waitForEvent("nativeXMLHttpRequestLoadEvent", "f1");
        open("c1", "/upload/content");
        // This content URI names the same cache file through the file provider, so both uploads
        // carry the same four bytes.
        xhr.sendFile("c1", "content://com.dorrinia.samepage.fileprovider/cache/photo.bin");
        waitForEvent("nativeXMLHttpRequestLoadEvent", "c1");
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, server.upload("/upload/file"));
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, server.upload("/upload/content"));
    }

    @Test
    public void abortErrorStatusPlainHttpAndMissingFileGiveErrorEvents() throws Exception {
        open("a1", "/upload/aborted");
        // The request is aborted before send, so sending gives an error event and the server never
        // stores a body.
        xhr.abort("a1");
        xhr.send("a1", "never");
        waitForEvent("nativeXMLHttpRequestErrorEvent", "a1");
        xhr.create("e1");
        // This request has no Content-Type header and goes to a non-upload path, and the test
        // expects an error event rather than a load.
        xhr.open("e1", "POST", server.getUrl() + "/api/app/jsonrpc", true);
        xhr.send("e1", "{}");
        waitForEvent("nativeXMLHttpRequestErrorEvent", "e1");
        xhr.create("h1");
        // The same server reached over plain http also ends in an error event.
        xhr.open("h1", "POST", server.getUrl().replace("https:", "http:") + "/upload/plain", true);
        xhr.send("h1", "plain");
        waitForEvent("nativeXMLHttpRequestErrorEvent", "h1");
        open("m1", "/upload/missing");
        // A file URI naming a file that does not exist gives an error event instead of an upload.
        xhr.sendFile("m1", "file:///no/such/file");
        waitForEvent("nativeXMLHttpRequestErrorEvent", "m1");
        // upload returns null for a path nothing was stored under.
        assertEquals(null, server.upload("/upload/aborted"));
    }
}
