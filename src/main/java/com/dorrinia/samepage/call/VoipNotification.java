/*
 * Parses VoIP push payloads: JSON with an "aps" object whose content-available is 1, a top-level
 * "type", and a "data" object holding callId, timestamp, reason and nested caller and location
 * objects. fromMessage never throws. Empty, non-VoIP or malformed input gives an instance with
 * every string empty and ts 0, which isValid rejects. Fields are final, and the raw text is kept
 * so it can travel through intents and be parsed again. The class also builds stop-ringing
 * messages and the launch options for an accepted call.
 */
package com.dorrinia.samepage.call;

import android.text.TextUtils;

import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.utils.JSONUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VoipNotification {
    /**
     * Checks only the aps flag, not type or data; a missing "aps" or non-JSON text returns false,
     * and a missing content-available reads as 0.
     */
    public static boolean isVoipNotification(String message) {
        boolean result = false;
        try {
            final JSONObject aps = new JSONObject(message).getJSONObject("aps");
            result = (aps.optInt("content-available") == 1);
        } catch (JSONException e) {
            // ignore
        }
        return result;
    }

    public static VoipNotification fromMessage(String message) {
        Dbg.debug("VoipNotification.init: message: " + message);
        // TextUtils.isEmpty covers both null and "", so a null message is handled here.
        if (TextUtils.isEmpty(message)) {
            Dbg.warning("VoipNotification.init: message is empty");
            return new VoipNotification();
        }

        try {
            final JSONObject hackerwayNotification = new JSONObject(message);
            final boolean contentAvailable = (hackerwayNotification.getJSONObject("aps").optInt("content-available") == 1);
            // If content-available is missing or not 1, an empty instance is returned, which fails
            // isValid.
            if (!contentAvailable) {
                return new VoipNotification();
            }

            // "data" is required, and if it is missing the JSONException below yields an empty
            // instance. caller and location are optional: empty objects stand in so their fields
            // read as "".
            final JSONObject data = hackerwayNotification.getJSONObject("data");
            JSONObject caller = data.optJSONObject("caller");
            JSONObject location = data.optJSONObject("location");
            if (caller == null) {
                caller = new JSONObject();
            }
            if (location == null) {
                location = new JSONObject();
            }

            // optString gives "" and optLong gives 0 for missing keys; isValid catches these per
            // type.
            return new VoipNotification(
                    hackerwayNotification.optString("type"),
                    data.optString("callId"),
                    caller.optString("name"),
                    caller.optString("email"),
                    caller.optString("guid"),
                    location.optString("tenantId"),
                    location.optString("id"),
                    location.optString("type"),
                    data.optLong("timestamp"),
                    data.optString("reason"),
                    message);
        } catch (JSONException e) {
            Dbg.warning("VoipNotification.init: wrong JSON format: " + e.getMessage());
            return new VoipNotification();
        }
    }

    /**
     * Builds a minimal stop payload (content-available 1, callId, reason REMOTE_ENDED, type
     * stopringing) and runs it through fromMessage, so originalMessage holds this generated JSON.
     */
    public static VoipNotification getStopRinging(String callId) {
        try {
            final JSONObject message = new JSONObject();
            message.put("aps", new JSONObject().put("content-available", 1));
            message.put("data", new JSONObject()
                    .put("callId", callId)
                    .put("reason", "REMOTE_ENDED"));
            message.put("type", VoipNotification.VOIP_TYPE_STOP_RINGING);
            return fromMessage(message.toString());
        } catch (JSONException e) {
            Dbg.warning("VoipNotification.getStopRinging: wrong JSON format: " + e.getMessage());
            return new VoipNotification();
        }
    }

    public static final String VOIP_TYPE_START_RINGING = "startringing";
    public static final String VOIP_TYPE_STOP_RINGING = "stopringing";

    public final String voipType;
    public final String callId;
    public final String callerName;
    public final String callerEmail;
    public final String callerGuid;
    public final String tenantId;
    public final String locationId;
    public final String locationType;
    /**
     * Epoch milliseconds, as isTsValid compares it with System.currentTimeMillis; 0 means absent.
     */
    public final long ts;
    public final String stopReason;
    private final String originalMessage;

    private VoipNotification(String voipType, String callId, String callerName, String callerEmail, String callerGuid, String tenantId, String locationId, String locationType, long ts, String stopReason, String originalMessage) {
        this.voipType = voipType;
        this.callId = callId;
        this.callerName = callerName;
        this.callerEmail = callerEmail;
        this.callerGuid = callerGuid;
        this.tenantId = tenantId;
        this.locationId = locationId;
        this.locationType = locationType;
        this.ts = ts;
        this.stopReason = stopReason;
        this.originalMessage = originalMessage;
    }

    /**
     * The empty instance returned for every parse failure; the empty voipType makes isValid false.
     */
    private VoipNotification() {
        this("", "", "", "", "", "", "", "", 0, "", "");
    }

    public boolean isValid() {
        if (TextUtils.isEmpty(this.voipType) || TextUtils.isEmpty(this.callId)) {
            return false;
        }
        if (this.voipType.equalsIgnoreCase(VOIP_TYPE_START_RINGING)) {
            // Start ringing needs every caller and location field plus a positive timestamp.
            return !(TextUtils.isEmpty(this.callerName) || TextUtils.isEmpty(this.callerEmail) || TextUtils.isEmpty(this.callerGuid) || TextUtils.isEmpty(this.tenantId) || TextUtils.isEmpty(this.locationId) || TextUtils.isEmpty(this.locationType) || this.ts <= 0);
        }
        if (this.voipType.equalsIgnoreCase(VOIP_TYPE_STOP_RINGING)) {
            // Stop ringing needs only a reason besides callId.
            return !TextUtils.isEmpty(this.stopReason);
        }
        return false;
    }

    public boolean isTsValid() {
        if (this.ts <= 0) {
            return false;
        }
        // Integer division truncates toward zero: 29999 ms ago gives diff 29 (valid), 30000 ms ago
        // gives 30 (rejected), and 45 s in the future gives -45 (rejected).
        final long diff = (System.currentTimeMillis() - this.ts) / 1000;
        return (-30 < diff && diff < 30);
    }

    public String getLaunchOptions() {
        final JSONObject launchOptions = new JSONObject();
        // Identifies the payload as an accepted call; only routing fields are included, not caller
        // details.
        JSONUtils.put(launchOptions, "type", "call_accepted");
        JSONUtils.put(launchOptions, "callId", this.callId);
        JSONUtils.put(launchOptions, "tenantId", this.tenantId);
        JSONUtils.put(launchOptions, "locationId", this.locationId);
        JSONUtils.put(launchOptions, "locationType", this.locationType);
        return launchOptions.toString();
    }

    public Map<String, String> getNotificationIntentExtras() {
        Map<String, String> result = new HashMap<>();
        // A single extra keyed "LAUNCH_OPTIONS" carrying the JSON string from getLaunchOptions.
        result.put("LAUNCH_OPTIONS", getLaunchOptions());
        return result;
    }

    public String getOriginalMessage() {
        return originalMessage;
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps the %d formatting the same in every device locale; originalMessage
        // is left out.
        return String.format(Locale.ENGLISH, "voipType: %s, callId: %s, callerName: %s, callerEmail: %s, callerGuid: %s, tenantId: %s, locationId: %s, locationType: %s, ts: %d, stopReason: %s", voipType, callId, callerName, callerEmail, callerGuid, tenantId, locationId, locationType, ts, stopReason);
    }
}
