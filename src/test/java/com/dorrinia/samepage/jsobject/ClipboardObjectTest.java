/*
 * Interleaves writes and reads on the clipboard bridge and checks the JSON each read sends to its
 * callback. A text-and-HTML clip reports both fields, a URL reports text only, clear leaves both
 * fields empty, and a URI-only clip put there by another app reads back as empty text.
 */
package com.dorrinia.samepage.jsobject;

import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;

import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClipboardObjectTest {
    @Test
    public void setContentGetContentSetUrlAndClear() {
        final MainActivity activity = Device.launch().get();
        final JSClipboardObject clipboard = Device.bridge(activity, "clipboard");
        // Each read must see only the writes before it, so the order of these calls matters.
        clipboard.setContent("bold", "<b>bold</b>");
        clipboard.getContentAsync("first");
        clipboard.setUrl("https://samepage.io/app/x");
        clipboard.getContentAsync("second");
        clipboard.clear();
        clipboard.getContentAsync("third");
        // Another app copied a file: the clip holds a URI and no text.
        activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newRawUri("", Uri.parse("content://docs/1")));
        clipboard.getContentAsync("uri");
        final String sent = Device.sent(activity);
        // The JSON escapes / as \/, so the closing tag appears as <\/b>.
        assertTrue(sent.contains("first.apply({}, [{\"text\":\"bold\",\"html\":\"<b>bold<\\/b>\"}])"));
        assertTrue(sent.contains("second.apply({}, [{\"text\":\"https:\\/\\/samepage.io\\/app\\/x\"}])"));
        assertTrue(sent.contains("third.apply({}, [{\"text\":\"\",\"html\":\"\"}])"));
        assertTrue(sent.contains("uri.apply({}, [{\"text\":\"\"}])"));
    }
}
