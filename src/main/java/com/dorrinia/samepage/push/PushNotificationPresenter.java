package com.dorrinia.samepage.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.core.AppStateWatcher;
import com.dorrinia.samepage.core.NotificationActivity;
import com.dorrinia.samepage.data.PersistentStorage;
import com.dorrinia.samepage.logging.Dbg;

import java.util.Map;

/**
 * Class responsible for displaying of notification.
 *
 */
public class PushNotificationPresenter {

	/**
	 * Minimum gap in milliseconds between notification sounds and vibrations.
	 */
	private static final long NOTIFICATION_SOUND_DELAY = 3000;
	private final Context applicationContext;
	
	public PushNotificationPresenter(Context context) {
		Dbg.debug("PushNotificationPresenter.init");
		
		applicationContext = context.getApplicationContext();
	}

	/**
	 * Cancels (removes) all notifications from notification bar.
	 */
	public void cancelAllNotifications() {
		Dbg.debug("PushNotificationPresenter.cancelAllNotifications");

		NotificationManager nManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nManager == null) { return; }
		
		nManager.cancelAll();
	}
	
	/**
	 * Displays notification in notification bar. If text of intent is empty, does nothing.
	 */
	@SuppressWarnings("deprecation")
	public void showNotification(SamepageNotification samepageNotification) {
		Dbg.debug("PushNotificationPresenter.showNotification");

		String title = samepageNotification.getTitle();
		String text = samepageNotification.getText(applicationContext);
		Map<String, String> notificationIntentExtras = samepageNotification.getNotificationIntentExtras();
		String sound = samepageNotification.sound;
		boolean isReminder = samepageNotification.isReminder();

		// getText returns "" when the localized text cannot be built, so such messages are never
		// shown.
		if (TextUtils.isEmpty(text)) {
			Dbg.warning("PushNotificationPresenter.showNotification: text is empty, nothing to notify about");
			return;
		}

		final NotificationManager nManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nManager == null) { return; }

		// create the app icon click result intent
		Intent appIntent = new Intent(applicationContext, NotificationActivity.class);
		appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		appIntent.putExtra("GCM_REFRESH_EVENT_ACTION", true);

		for (Map.Entry<String, String> notificationIntentExtra : notificationIntentExtras.entrySet()) {
			Dbg.debug("PushNotificationPresenter.showNotification: notificationIntentExtra: ["+notificationIntentExtra.getKey()+", ***]");
			appIntent.putExtra(notificationIntentExtra.getKey(), notificationIntentExtra.getValue());
		}

		// pending intent so the app can be invoked
		int pendingIntentFlags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
		// The request code comes from the launch options, so each notification keeps its own.
		PendingIntent intent = PendingIntent.getActivity(applicationContext, notificationIntentExtras.hashCode(), appIntent, pendingIntentFlags);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(applicationContext, SamepageNotificationChannel.CHANNEL_ID);

		// title can be empty, then the app name is used
		if (!TextUtils.isEmpty(title)) {
			builder.setContentTitle(title);
		} else {
			builder.setContentTitle(applicationContext.getString(R.string.app_name));
		}

		builder.setContentText(text);
		builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
		// Notifications within 3000 ms of the last sound still appear, but silently.
		if (isTimeToBeep()) {  // make sure we do not want to make sound in case of multiple notifications in short period of time
			builder.setVibrate(new long[]{0, 150, 100, 150, 100});
			builder.setSound(getSoundUri(sound));
		}
		builder.setSmallIcon(R.drawable.ic_stat_notify);
		builder.setContentIntent(intent);
		builder.setAutoCancel(true);

		// reminders get maximum priority while the app is visible
		if (AppStateWatcher.getInstance().isVisible() && isReminder) {
			builder.setPriority(NotificationCompat.PRIORITY_MAX);
		}

		// Showing the status bar notification
		try {
			// Each builder has its own hash code, so separate messages become separate
			// notifications instead of replacing each other.
			nManager.notify(builder.hashCode(), builder.build());
		} catch (SecurityException se) {
			Dbg.warning("PushNotificationPresenter.showNotification: not allowed: " + se.getMessage());
		}
	}

	/**
	 * Returns URI of sound file.
	 *
	 * @param soundFile Name of the sound file with extension (like "default.wav").
	 * @return
	 */
	private Uri getSoundUri(String soundFile) {
		// For example "Default.WAV" becomes "default"; the regex removes everything from the first
		// dot onward.
		String soundFileNoSuffix = soundFile.replaceAll("\\..*$", "").toLowerCase();  //remove suffix and lower case

		int soundFileResourceId = applicationContext.getResources().getIdentifier(soundFileNoSuffix, "raw", applicationContext.getPackageName());

		// getIdentifier returns 0 when there is no matching raw resource, and the name can also be
		// empty.
		if (soundFileResourceId == 0) {  //if soundFile is "default.mp3" or other non-existent, "chat" is used
			Dbg.warning("PushNotificationPresenter.getSoundUri: failed to find resource soundFile: "+soundFile+" -> using default");
			soundFileResourceId = R.raw.chat;
		}

		return Uri.parse("android.resource://" +applicationContext.getPackageName()+ "/" +soundFileResourceId);
	}

	/**
	 * Returns true if enough time has passed and the app can make another notification sound. Otherwise returns false.
	 *
	 * @return True iff enough time has passed.
	 */
	private boolean isTimeToBeep() {
		PersistentStorage persistentStorage = new PersistentStorage(applicationContext);

		// A missing or unparsable stored time counts as 0, so the first notification always makes
		// a sound.
		long lastNotificationSoundTime = 0;
		try {
			lastNotificationSoundTime = Long.parseLong(persistentStorage.get("lastNotificationSoundTime"));
		} catch (NumberFormatException e) { /*ignore*/ }

		long now = System.currentTimeMillis();
		// If the clock moves backwards, the difference is negative and sound stays off until the
		// stored time is passed again.
		boolean isTimeToBeep = (now - lastNotificationSoundTime > NOTIFICATION_SOUND_DELAY);

		// The time is only saved when a sound is played, so a burst of notifications never pushes
		// the next allowed sound further out.
		if (isTimeToBeep) {  // beeping, saving the current time
			persistentStorage.set("lastNotificationSoundTime", ""+now);
		}

		return isTimeToBeep;
	}
}
