/*
 * Routes incoming FCM data messages by their "text" field: empty messages are ignored, VoIP
 * payloads are handed to VoipCall, and everything else is parsed as a SamepageNotification. A
 * parsed notification always updates the stored and displayed badge first, then either posts a
 * notification or, when it has no text and the badge is 0, clears all notifications. Last, it
 * broadcasts a refresh event inside this app so any listening UI can update.
 */
package com.dorrinia.samepage.push;

import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorrinia.samepage.call.VoipCall;
import com.dorrinia.samepage.call.VoipNotification;
import com.dorrinia.samepage.logging.Dbg;

import org.json.JSONException;

/**
 * Class responsible for asynchronous receiving of push messages (when app is in background/killed).
  */

public class FcmMessageListener extends FirebaseMessagingService {

	public FcmMessageListener() {
		super();		
		Dbg.debug("FcmMessageListener.init");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Dbg.init(this);
		Dbg.debug("FcmMessageListener.onCreate");
	}

	@Override
	public void onNewToken(String token) {
		// The new token is only logged here; nothing is sent or stored from this method.
		Dbg.warning("FcmMessageListener.onNewToken: deviceToken updated from FCM side -> our push server will be updated after next app restart");
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		String from = remoteMessage.getFrom();
		String text = remoteMessage.getData().get("text");

		Dbg.debug("FcmMessageListener.onMessageReceived: from: " + from);
		
		// Checking for empty text first means the VoIP check and JSON parsing never receive a null
		// or empty string.
		if (TextUtils.isEmpty(text)) {
			Dbg.debug("FcmMessageListener.onMessageReceived: empty FCM message received -> nothing to do");
			
		} else if (VoipNotification.isVoipNotification(text)) {
			Dbg.debug("FcmMessageListener.onMessageReceived: VOIP message received -> ringing");
			VoipCall.handleVoipNotification(this, text);
			
		} else {
			Dbg.debug("FcmMessageListener.onMessageReceived: FCM message received -> ordinary notification");
			parseMessage(text);
		}
	}

	/**
	 * Parses received message.
	 *
	 * @param text
	 */
	private void parseMessage(String text) {
		Dbg.debug("FcmMessageListener.parseMessage");

		final SamepageNotification samepageNotification;
		
		try {
			// Malformed JSON, or a missing "aps" object or "badge" integer, throws here, so the
			// message is dropped before the badge or any notification changes.
			samepageNotification = SamepageNotification.fromGcmNotification(text);
  
		} catch (JSONException e) {
			Dbg.warning("FcmMessageListener.parseMessage: wrong JSON format: "+e.getMessage());
			return;
		}
		
		// A negative badge stops all processing: no badge update, no notification and no refresh
		// broadcast.
		if (samepageNotification.badgeCount < 0) {
			Dbg.warning("FcmMessageListener.parseMessage: unexpected value of badgeCount: "+samepageNotification.badgeCount);
			return;
		}

		Dbg.debug("FcmMessageListener.parseMessage: samepageNotification: " + samepageNotification);

		// badge
		BadgeView.setBadgeNumber(this, samepageNotification.badgeCount);  //this has to be called always, even if badgeNumber is 0

		final PushNotificationPresenter notificationPresenter = new PushNotificationPresenter(this);
		
		// For example, text present shows a notification; empty text with badge 0 cancels all
		// notifications; empty text with badge 5 only changes the badge and leaves existing
		// notifications in place.
		if (!samepageNotification.isTextEmpty()) {
			Dbg.debug("FcmMessageListener.parseMessage: new notification text -> showing new notification");
			notificationPresenter.showNotification(samepageNotification);
			
		} else {
			Dbg.debug("FcmMessageListener.parseMessage: no notification text -> just badgeCount update");
			
			if (samepageNotification.badgeCount == 0) {
				Dbg.debug("FcmMessageListener.parseMessage: badgeCount is 0 -> canceling all notification");
				notificationPresenter.cancelAllNotifications();
			}
		}

		// send the intent with custom action to the UI
		Intent refreshIntent = new Intent();
		// The broadcast carries the badge and the localized text (empty when there is none), and
		// setPackage limits delivery to this app's receivers.
		refreshIntent.setAction("GCM_REFRESH_EVENT_ACTION");
		// Extra data
		refreshIntent.putExtra("badge", samepageNotification.badgeCount);
		refreshIntent.putExtra("message", samepageNotification.getText(this));
		// Proceed only with our package
		refreshIntent.setPackage(getApplicationContext().getPackageName());
		sendBroadcast(refreshIntent);
	}
}
