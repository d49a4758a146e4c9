/*
 * Checks how VoipNotification parses push JSON. A full startringing message yields caller details
 * and launch options. Messages that are missing a field, malformed, stale, or are stop messages
 * without a reason are refused. startRinging is also the message builder that CallTest uses.
 */
package com.dorrinia.samepage.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoipNotificationTest {
    /**
     * timestamp is in milliseconds. Callers pass the current time, or an older one to exercise the
     * staleness check.
     */
    static String startRinging(String callId, long timestamp) {
        return "{\"type\":\"startringing\",\"aps\":{\"content-available\":1},\"data\":{\"callId\":\"" + callId + "\",\"timestamp\":" + timestamp
                + ",\"caller\":{\"name\":\"Ann\",\"email\":\"ann@example.com\",\"guid\":\"g1\"},"
                + "\"location\":{\"tenantId\":\"t1\",\"id\":\"l1\",\"type\":\"CHAT\"}}}";
    }

    @Test
    public void startRingingMessageIsValidAndCarriesLaunchOptions() throws Exception {
        final String message = startRinging("c1", System.currentTimeMillis());
        assertTrue(VoipNotification.isVoipNotification(message));
        final VoipNotification n = VoipNotification.fromMessage(message);
        assertTrue(n.isValid());
        assertTrue(n.isTsValid());
        assertEquals("Ann", n.callerName);
        final JSONObject options = new JSONObject(n.getLaunchOptions());
        assertEquals("call_accepted", options.getString("type"));
        assertEquals("c1", options.getString("callId"));
        assertEquals("l1", options.getString("locationId"));
    }

    @Test
    public void incompleteOrStaleMessagesAreRefused() {
        assertFalse(VoipNotification.isVoipNotification("{\"aps\":{\"badge\":1}}"));
        // An empty caller guid on its own makes the message invalid.
        assertFalse(VoipNotification.fromMessage(startRinging("c1", 1).replace("\"guid\":\"g1\"", "\"guid\":\"\"")).isValid());
        assertFalse(VoipNotification.fromMessage("{broken").isValid());
        // 31 s old already fails isTsValid, while the current time passes it in the first test.
        assertFalse(VoipNotification.fromMessage(startRinging("c1", System.currentTimeMillis() - 31000)).isTsValid());
    }

    @Test
    public void stopRingingNeedsAReason() {
        // getStopRinging fills in reason REMOTE_ENDED and is valid. The same stop message parsed
        // without a reason is not.
        final VoipNotification stop = VoipNotification.getStopRinging("c1");
        assertTrue(stop.isValid());
        assertEquals("REMOTE_ENDED", stop.stopReason);
        assertFalse(VoipNotification.fromMessage("{\"type\":\"stopringing\",\"aps\":{\"content-available\":1},\"data\":{\"callId\":\"c1\"}}").isValid());
    }
}
