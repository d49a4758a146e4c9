package com.dorrinia.samepage.push;

import android.content.Context;

import com.dorrinia.samepage.data.PersistentStorage;
import com.dorrinia.samepage.logging.Dbg;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Class responsible for displaying of notification badge.
 *
 */
public class BadgeView {

	/**
	 * Displays notification badge and stores its number.
	 * @param context
	 * @param badgeNumber
	 */
	public static void setBadgeNumber(Context context, int badgeNumber) {
		// Uses the application context so the stored value and the launcher badge do not depend on
		// the lifetime of the caller.
		context = context.getApplicationContext();
		PersistentStorage persistentStorage = new PersistentStorage(context);
		
		// The count is stored as a string before the badge is applied, so it is kept even when the
		// launcher reports failure.
		persistentStorage.set("badgeNumber", badgeNumber+"");
		
		// The result is only logged; a launcher without badge support does not stop the method.
		boolean badgeSetResult = ShortcutBadger.applyCount(context, badgeNumber);
		Dbg.debug("BadgeView.setBadgeNumber: badgeNumber: "+badgeNumber+", badgeSetResult: "+badgeSetResult);
	}
}
