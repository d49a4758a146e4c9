package com.dorrinia.samepage.push;

import android.content.Context;
import android.text.TextUtils;

import com.dorrinia.samepage.logging.Dbg;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible parsing of received notifications and carrying their essential data.
 */
public class SamepageNotification {
	final public int badgeCount;
	final public String sound;
	static public final String LAUNCH_OPTIONS = "LAUNCH_OPTIONS";
	private final String title;
	private final String text;
	private final JSONArray args;
	private final String type;
	/**
	 * Holds the whole sioData object as JSON and is passed to the opened activity as
	 * LAUNCH_OPTIONS.
	 */
	private final String launchOptionsJsonString;

	/**
	 * Creates SamepageNotification instance from notification JSON.
	 *
	 * Example of received JSON:
	 * "{\"aps\":{\"badge\":3,\"sound\":\"default.wav\",\"alert\":{\"title\":\"New Files 1\",\"loc-key\":\"chat_file_1\",\"loc-args\":[\"Jane Doe\"]}},\"sioData\":{\"id\":53255,\"collectionId\":996,\"type\":\"CHAT\"}}";
	 *
	 * @param jsonString
	 * @return
	 * @throws JSONException If JSON is broken.
	 */
	static SamepageNotification fromGcmNotification(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);

		JSONObject aps = json.getJSONObject("aps");
		// "alert" is either an object or a plain string, and both forms are handled below.
		JSONObject alert = aps.optJSONObject("alert");
		JSONObject sioData = json.optJSONObject("sioData");

		// parse attributes of notifications

		int badge = aps.getInt("badge");
		String sound = aps.optString("sound");
		String title, locKey;
		JSONArray locArgs;
		if (alert == null) {
			title = "";
			// A plain-string alert is used as the localization key or literal text, without a
			// title.
			locKey = aps.optString("alert");
			locArgs = null;
		} else {
			title = alert.optString("title");
			locKey = alert.optString("loc-key");
			// If there is loc-key, use it, otherwise use body
			if (TextUtils.isEmpty(locKey))
				locKey = alert.optString("body");
			locArgs = alert.optJSONArray("loc-args");
		}
		// Empty defaults here mean later code never has to check args or sioData for null.
		if (locArgs == null) {
			locArgs = new JSONArray();
		}
		if (sioData == null) {
			sioData = new JSONObject();
		}

		String launchOptionsJsonString = sioData.toString();
		String type = sioData.optString("type");

		return new SamepageNotification(badge, sound, title, locKey, locArgs, type, launchOptionsJsonString);
	}

	private SamepageNotification(int badgeCount, String sound, String title, String locKey, JSONArray args, String type, String launchOptionsJsonString) {
		this.badgeCount = badgeCount;
		this.sound = sound;
		this.title = title;
		this.text = locKey;
		this.args = args;
		this.type = type;
		this.launchOptionsJsonString = launchOptionsJsonString;
	}

	boolean isTextEmpty() {
		return TextUtils.isEmpty(text);
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns notification text in user's language.
	 *
	 * @param context
	 * @return
	 */
	public String getText(Context context) {
		try {
			if (TextUtils.isEmpty(text)) {
				return "";
			}

			// get the text from strings.xml
			String textId = getTextId(text);
			// A localized string is looked up by the MD5 of the raw text, and the text itself is
			// used when no resource matches.
			int resourceId = context.getResources().getIdentifier(textId, "string", context.getApplicationInfo().packageName);
			String text = (resourceId == 0) ? this.text : context.getString(resourceId);

			// placeholders like "%@" or "%1$@"
			Pattern p = Pattern.compile("%((\\d+)\\$)?@");
			Matcher m = p.matcher(text);
			int cnt = 0;  // for cases without numbers
			int from = 0;  // where the text after the last inserted argument starts

			// replace placeholders with arguments one by one
			while (m.find(from)) {
				// Missing arguments become "", and "%0$@" asks for index -1, which also gives "".
				String arg = (m.group(2) == null) ? args.optString(cnt++) : args.optString(Integer.parseInt(m.group(2))-1);
				// The argument goes in as it is, "$" and "\\" included, and the search goes on after
				// it, so a placeholder inside an argument is left as text.
				text = text.substring(0, m.start()) + arg + text.substring(m.end());
				from = m.start() + arg.length();
				// A new matcher is needed because the text has changed.
				m = p.matcher(text);
			}

			return text;
		} catch (Exception e) {
			Dbg.critical("SamepageNotification.getText: error: "+e+", text: "+text+", args: "+args);
			Dbg.sendException(e);
			return "";
		}
	}

	/**
	 * Returns map filled with item(s) which have to be put to notification
	 * intent extras.
	 *
	 * @return
	 */
	public Map<String, String> getNotificationIntentExtras() {
		Map<String, String> result = new HashMap<String, String>();

		result.put(LAUNCH_OPTIONS, launchOptionsJsonString);

		return result;
	}

	/**
	 * Returns md5 hash of notification text. Or same string, if md5 generation
	 * fails.
	 *
	 * @param text
	 * @return
	 */
	private String getTextId(String text) {
		try {
			// get md5 bytes
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so this key only matches resources named
			// from that same encoding.
			byte[] digestBytes = md.digest(text.getBytes());

			// write the hash to the string
			StringBuilder sb = new StringBuilder();
			// A resource name cannot start with a digit, and the prefix guarantees it starts with
			// a letter.
			sb.append("md5_");  // reasonably, resource ID cannot start with number
			for (byte digestByte : digestBytes) {
				sb.append(String.format("%02x", digestByte));
			}

			return sb.toString();

		} catch (NoSuchAlgorithmException e) {}  // impossible situation
		// Returns the raw text when no MD5 provider exists.
		return text;
	}

	public boolean isReminder() {
		return !TextUtils.isEmpty(type) && (type.equals("TASK_REMINDER") || type.equals("EVENT_REMINDER"));
	}

	@Override
	public String toString() {
		// title, text and launch options are masked to keep them out of logs
		return String.format(Locale.ENGLISH, "[badgeCount: %s, sound: %s, title: %s, text: %s, type: %s, launchOptions: %s]", badgeCount, sound, "***", "***", type, "***");
	}
}
