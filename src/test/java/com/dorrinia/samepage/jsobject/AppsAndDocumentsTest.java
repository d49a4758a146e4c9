/*
 * Exercises the apps and nativeDocumentView bridges of a launched MainActivity, checking which
 * intents they start and which results they send back to named JS callbacks. start reports true or
 * false, and openWebPage drops a link that no app can handle. openHtml starts HtmlPreviewActivity,
 * which is then built from the captured intent to check its loaded content and its reload and
 * close buttons, and to check that the app cookie is overwritten while the preview is open and
 * restored after it is destroyed.
 */
package com.dorrinia.samepage.jsobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.host.Device;
import com.dorrinia.samepage.htmlpreview.HtmlPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppsAndDocumentsTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets a freshly launched
     * activity.
     */
    private final MainActivity activity = Device.launch().get();
    private final ShadowActivity shadowActivity = shadowOf(activity);

    @Test
    public void startOpensUrlInAnotherAppAndRefusesFiles() {
        final JSAppsObject apps = Device.bridge(activity, "apps");
        apps.start("https://example.com/page", "opened");
        ShadowLooper.idleMainLooper();
        final Intent view = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/page"), view.getData());
        apps.start("file:///sdcard/x.txt", "refused");
        ShadowLooper.idleMainLooper();
        assertNull(shadowActivity.getNextStartedActivity());
        final String sent = Device.sent(activity);
        assertTrue(sent.contains("opened.apply({}, [true])"));
        assertTrue(sent.contains("refused.apply({}, [false])"));
    }

    @Test
    public void emailAppAndStoreReviewOpen() {
        final JSAppsObject apps = Device.bridge(activity, "apps");
        // There is no looper idle before this assert, so the email intent must be started
        // synchronously.
        apps.openDefaultEmailApp();
        assertTrue(shadowActivity.getNextStartedActivity().hasCategory(Intent.CATEGORY_APP_EMAIL));
        // Asking for a store rating opens the app's store listing by its package id.
        apps.requestAppStoreReview(true);
        ShadowLooper.idleMainLooper();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.dorrinia.samepage"), shadowActivity.getNextStartedActivity().getData());
    }

    @Test
    public void openWebPageOpensABrowserAndALinkNoAppTakesIsDropped() {
        final JSNativeDocumentViewObject documents = Device.bridge(activity, "nativeDocumentView");
        documents.openWebPage("https://example.com/doc");
        ShadowLooper.idleMainLooper();
        assertEquals(Uri.parse("https://example.com/doc"), shadowActivity.getNextStartedActivity().getData());
        // The device has no mail app.
        shadowOf(activity.getApplication()).checkActivities(true);
        documents.openWebPage("mailto:ann@example.com");
        ShadowLooper.idleMainLooper();
        // With activity checking on, mailto has no handler, so nothing is started and no error
        // surfaces.
        assertNull(shadowActivity.getNextStartedActivity());
    }

    @Test
    public void openHtmlShowsItWithAppCookiesSetAsideUntilClosed() {
        // Seeds an app cookie so the test can watch what the preview does with it.
        CookieManager.getInstance().setCookie("https://samepage.io", "sid=abc");
        Device.<JSNativeDocumentViewObject>bridge(activity, "nativeDocumentView").openHtml("<p>Hi</p>");
        ShadowLooper.idleMainLooper();
        final Intent open = shadowActivity.getNextStartedActivity();
        assertEquals(HtmlPreviewActivity.class.getName(), open.getComponent().getClassName());

        // The preview is built from the exact intent the bridge started, so extras set by openHtml
        // reach it.
        final ActivityController<HtmlPreviewActivity> preview = Robolectric.buildActivity(HtmlPreviewActivity.class, open).setup();
        final WebView webView = preview.get().findViewById(R.id.nativeWebBrowserWebView);
        // The HTML is loaded as Base64 data, so the test decodes it before comparing.
        assertEquals("<p>Hi</p>", new String(Base64.decode(shadowOf(webView).getLastLoadData().data, Base64.DEFAULT)));
        // While the preview is open, the cookie for the app host is overwritten with
        // invalidcookie.
        assertEquals("sid=invalidcookie", CookieManager.getInstance().getCookie("https://samepage.io"));

        // The button row is the first child of the WebView's parent; child 2 reloads the page and
        // child 3 closes the preview.
        final ViewGroup buttons = (ViewGroup) ((ViewGroup) webView.getParent()).getChildAt(0);
        buttons.getChildAt(2).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        buttons.getChildAt(3).performClick();
        assertTrue(preview.get().isFinishing());
        // Full teardown is needed because the original cookie comes back only after destroy.
        preview.pause().stop().destroy();
        assertEquals("sid=abc", CookieManager.getInstance().getCookie("https://samepage.io"));
    }
}
