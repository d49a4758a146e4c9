/*
 * Checks how SamepageNotification.fromGcmNotification reads an FCM payload's aps part: the badge,
 * the sound, the text built from a loc-key and its loc-args, and the launch options taken from
 * sioData. It also checks which payloads it refuses.
 */
package com.dorrinia.samepage.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SamepageNotificationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void alertObjectGivesTextWithArgumentsInPlaceAndLaunchOptions() throws JSONException {
        // "%2$@ wrote to %1$@, costs $%@" with ["Ann","Bob"] gives Bob for %2$@ and Ann for %1$@.
        // The unnumbered %@ takes Ann, the first argument, and the "$" in front of it stays as
        // text.
        final SamepageNotification n = SamepageNotification.fromGcmNotification(
                "{\"aps\":{\"badge\":3,\"sound\":\"chat.wav\",\"alert\":{\"title\":\"T\",\"loc-key\":\"%2$@ wrote to %1$@, costs $%@\","
                + "\"loc-args\":[\"Ann\",\"Bob\"]}},\"sioData\":{\"id\":5,\"type\":\"CHAT\"}}");
        assertEquals(3, n.badgeCount);
        assertEquals("chat.wav", n.sound);
        assertEquals("Bob wrote to Ann, costs $Ann", n.getText(context));
        assertEquals("{\"id\":5,\"type\":\"CHAT\"}", n.getNotificationIntentExtras().get(SamepageNotification.LAUNCH_OPTIONS));
    }

    @Test
    public void argumentsGoInAsTheyAreWithPlaceholdersAndBackslashesLeftAsText() throws Exception {
        final SamepageNotification n = SamepageNotification.fromGcmNotification(
                "{\"aps\":{\"badge\":1,\"alert\":{\"loc-key\":\"%1$@ shared %2$@\",\"loc-args\":[\"Ann %1$@\",\"C:\\\\dir\\\\\"]}}}");
        // Run on its own thread, so a text that never ends fails the test instead of hanging it.
        final FutureTask<String> text = new FutureTask<>(() -> n.getText(context));
        final Thread thread = new Thread(text);
        // A daemon thread can't keep the JVM alive if getText never returns.
        thread.setDaemon(true);
        thread.start();
        // Arguments go in as they are: the %1$@ inside "Ann %1$@" is not expanded again. The JSON
        // text "C:\\dir\\" decodes to C:\dir\ and keeps its backslashes.
        assertEquals("Ann %1$@ shared C:\\dir\\", text.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void plainAlertIsTheTextAndBodyStandsInForMissingLocKey() throws JSONException {
        // A string alert is the text as it stands, and an alert object with no loc-key falls back
        // to body.
        assertEquals("Hello", SamepageNotification.fromGcmNotification("{\"aps\":{\"badge\":0,\"alert\":\"Hello\"}}").getText(context));
        assertEquals("Body", SamepageNotification.fromGcmNotification("{\"aps\":{\"badge\":0,\"alert\":{\"body\":\"Body\"}}}").getText(context));
        // A message with a badge but no alert has empty text.
        assertTrue(SamepageNotification.fromGcmNotification("{\"aps\":{\"badge\":2}}").isTextEmpty());
    }

    @Test
    public void messageWithoutBadgeIsRefused() {
        // The badge is required: a message without one throws JSONException, just as text that
        // isn't JSON does.
        assertThrows(JSONException.class, () -> SamepageNotification.fromGcmNotification("{\"aps\":{\"alert\":\"x\"}}"));
        assertThrows(JSONException.class, () -> SamepageNotification.fromGcmNotification("not json"));
    }
}
