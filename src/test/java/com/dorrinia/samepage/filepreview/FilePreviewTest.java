/*
 * Tests the document bridge's open, download and share flows against a local AppServer that serves
 * files from a temp directory. start() writes the fixture files, starts the server, launches
 * MainActivity and fetches the nativeDocumentView bridge; AsyncTask work is made to run inline so
 * that downloads finish before the looper is idled. The tests check caching in FileCache-<hash>
 * directories, where a leftover flag file forces a new download, the refusal of a name that climbs
 * out of its directory, error toasts, the Open-as dialog and save copy, the installer path, the
 * share chooser, webcal import, and the WebView client's interception of image-preview requests.
 * stop() closes the server after each test.
 */
package com.dorrinia.samepage.filepreview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.host.AppServer;
import com.dorrinia.samepage.host.Device;
import com.dorrinia.samepage.jsobject.JSAppsObject;
import com.dorrinia.samepage.jsobject.JSNativeDocumentViewObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class FilePreviewTest {
    /**
     * Port 0 in start() lets the server take any free port, which the tests read back through
     * getUrl and getPort.
     */
    private AppServer server;
    private File served;
    private MainActivity activity;
    /**
     * Every open and share call in these tests goes through this bridge.
     */
    private JSNativeDocumentViewObject documents;

    @Before
    public void start() throws Exception {
        // A fresh temp directory for each test keeps fixture files from carrying over between
        // tests.
        served = Files.createTempDirectory("served").toFile();
        write("doc.pdf", "%PDF-1.4 doc");
        write("data.qqq", "raw data");
        write("more.qqq", "more");
        write("app.apk", "PK apk");
        write("cal.ics", "BEGIN:VCALENDAR\nEND:VCALENDAR\n");
        server = new AppServer(0, served, Collections.emptyList());
        Device.trust(server);
        activity = Device.launch().get();
        documents = Device.bridge(activity, "nativeDocumentView");
        // Downloads run in turn on the test's thread; their results still come through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stop() {
        // Closing the server in @After frees its port even when a test fails.
        server.close();
    }

    private void write(String path, String content) throws IOException {
        final File file = new File(served, path);
        // mkdirs creates nested parents such as space/imagepreview for the image preview test.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private void open(String name, String hash) {
        documents.openFile(server.getUrl() + "/" + name, name, hash);
        // Idling lets the posted download result, dialogs and started activities appear before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void openFileDownloadsIntoTheCacheShowsProgressAndOpensTheViewer() {
        open("doc.pdf", "h1");
        // A progress dialog was created for the download, and it is already dismissed once the
        // download completes.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        final Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file lands in cache under FileCache-h1, so the hash argument names the cache
        // directory, and the viewer gets it through the FileProvider content URI.
        assertEquals("content://com.dorrinia.samepage.fileprovider/cache/FileCache-h1/doc.pdf", view.getData().toString());
        // A completed download leaves no flag file; the next test shows that a leftover flag marks
        // an unfinished download.
        assertFalse(new File(activity.getCacheDir(), "FileCache-h1/flag").exists());

        // Opening the same name and hash again reuses the cached copy, so the server log holds
        // exactly one GET.
        open("doc.pdf", "h1");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(1, Collections.frequency(server.requests(), "GET /doc.pdf"));
    }

    @Test
    public void aLeftoverFlagFileMeansDownloadAgainAndABadLocationIsRefused() throws IOException {
        // Seeds a partial file plus the flag marker, as if an earlier download had stopped midway.
        final File dir = new File(activity.getCacheDir(), "FileCache-h2");
        dir.mkdirs();
        Files.write(new File(dir, "doc.pdf").toPath(), "partial".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "flag").toPath(), new byte[0]);
        open("doc.pdf", "h2");
        // The partial content was replaced with the server's bytes, so the flag forced a fresh
        // download.
        assertEquals("%PDF-1.4 doc", new String(Files.readAllBytes(new File(dir, "doc.pdf").toPath()), StandardCharsets.UTF_8));
        assertEquals(1, server.requests().size());

        // A name with ../ segments would resolve outside its cache directory, so it is refused
        // with the generic failure toast and no request reaches the server: the count stays at 1.
        documents.openFile(server.getUrl() + "/doc.pdf", "../../doc.pdf", "h3");
        ShadowLooper.idleMainLooper();
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.requests().size());
    }

    @Test
    public void downloadErrorShowsItsToast() {
        // No file of this name was written to the served directory, so the request fails and no
        // viewer is started.
        open("missing.pdf", "h4");
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** Opens the file, picks "Download" and saves it as the given name; returns the saved bytes. */
    private String download(String name, String hash, String savedName) throws Exception {
        open(name, hash);
        final AlertDialog openAs = ShadowAlertDialog.getLatestAlertDialog();
        // The Download entry sits at index 5 of the Open-as list, and this assertion guards that
        // index before it is clicked.
        assertEquals("Download", shadowOf(openAs).getItems()[5].toString());
        shadowOf(openAs).clickOnItem(5);
        // Choosing Download asks the user for a target through ACTION_CREATE_DOCUMENT, with the
        // file name prefilled as the title.
        final Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals(name, create.getStringExtra(Intent.EXTRA_TITLE));

        // The chosen target is a FileProvider URI under files, so the copy can be read back from
        // getFilesDir afterwards.
        final Uri target = Uri.parse("content://com.dorrinia.samepage.fileprovider/files/" + savedName);
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(target));
        final CountDownLatch copied = new CountDownLatch(1);
        // AsyncTask.execute queues on the serial default executor, so by the time the latch opens,
        // any work queued there earlier, such as a background copy, has finished.
        AsyncTask.execute(copied::countDown);
        copied.await();
        ShadowLooper.idleMainLooper();
        // The success toast uses the original file name, and the system downloads view is opened
        // afterwards.
        assertEquals(name + " was saved to the Downloads folder", ShadowToast.getTextOfLatestToast());
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(activity).getNextStartedActivity().getAction());
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), savedName).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void unknownTypeOffersOpenAsAndDownloadCopiesIt() throws Exception {
        assertEquals("raw data", download("data.qqq", "h5", "saved.qqq"));
        // A second download in the session copies only its own file, once.
        assertEquals("more", download("more.qqq", "h6", "more-saved.qqq"));
        // Each save shows exactly one toast, so two saves give a count of two.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void apkGoesToTheInstallerOrItsMessageAndShareOffersTheChooser() {
        // An .apk goes to the installer with a content URI under files rather than under the hash
        // cache directory.
        open("app.apk", "h6");
        final Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.dorrinia.samepage.fileprovider/files/app.apk", install.getData().toString());
        // On a device with no installer the user is told so.
        shadowOf(activity.getApplication()).checkActivities(true);
        open("app.apk", "h6");
        // With activity checking on, no installer resolves, so an alert explaining this appears
        // instead of a started activity.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Unable to install the apk file"));
        // Checking is turned back off so that the share chooser below can start.
        shadowOf(activity.getApplication()).checkActivities(false);

        // Sharing downloads into FileCache-h7 the same way opening does, then wraps an ACTION_SEND
        // that carries the cached file in a chooser.
        documents.shareFile(server.getUrl() + "/doc.pdf", "doc.pdf", "h7");
        ShadowLooper.idleMainLooper();
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content://com.dorrinia.samepage.fileprovider/cache/FileCache-h7/doc.pdf",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void webcalCalendarIsFetchedAndHandedToACalendarApp() {
        final JSAppsObject apps = Device.bridge(activity, "apps");
        // The webcal URL is fetched from the local server by its port; the second argument names
        // the JS callback that gets the result.
        apps.start("webcal://localhost:" + server.getPort() + "/cal.ics", "imported");
        ShadowLooper.idleMainLooper();
        final Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/calendar", calendar.getType());
        // The fetched calendar is stored in cache under the fixed name events.ics.
        assertEquals("content://com.dorrinia.samepage.fileprovider/cache/events.ics", calendar.getData().toString());
        // A file the server does not have reports false to its callback instead of starting an
        // app.
        apps.start("webcal://localhost:" + server.getPort() + "/none.ics", "failed");
        ShadowLooper.idleMainLooper();
        final String sent = Device.sent(activity);
        assertTrue(sent.contains("imported.apply({}, [true])"));
        assertTrue(sent.contains("failed.apply({}, [false])"));
    }

    @Test
    public void imagePreviewRequestsAreAnsweredFromTheServer() throws Exception {
        write("space/imagepreview/a.png", "png bytes");
        // The preview URL uses https on its default port, 443, so the server is bound there;
        // try-with-resources closes it when the test ends.
        try (AppServer samepage = new AppServer(443, served, Collections.emptyList())) {
            Device.trust(samepage);
            final WebView webView = activity.getMainWebView().getWebView();
            // Calls the installed WebViewClient directly: a GET for an imagepreview path on the
            // app host is answered with the server's file bytes.
            final WebResourceResponse response = shadowOf(webView).getWebViewClient()
                    .shouldInterceptRequest(webView, request("https://samepage.io/space/imagepreview/a.png", "GET"));
            assertArrayEquals("png bytes".getBytes(StandardCharsets.UTF_8), response.getData().readAllBytes());
            // Only GET is intercepted: a POST returns null, leaving the WebView to load it itself.
            assertEquals(null, shadowOf(webView).getWebViewClient()
                    .shouldInterceptRequest(webView, request("https://samepage.io/space/imagepreview/a.png", "POST")));
            // Another host is not intercepted, even with the same path.
            assertEquals(null, shadowOf(webView).getWebViewClient()
                    .shouldInterceptRequest(webView, request("https://example.com/imagepreview/a.png", "GET")));
        }
    }

    /**
     * Builds a minimal request from only a URL and a method; every flag is false and the header
     * map is empty.
     */
    private static WebResourceRequest request(String url, String method) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return method; }
            @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }
}
