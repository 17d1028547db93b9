/*
 * Copies the three extras of a push message into DataManager and raises NEWS_PENDING; nothing is
 * shown from here.
 */
package com.calranex.ba.twibi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives GCM messages (title, message, url); Main shows them as news on its next resume
public class GcmMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DataManager.TITLE = text(intent, "title");
		DataManager.MESSAGE = text(intent, "message");
		DataManager.AllerURL = text(intent, "url");
		DataManager.NEWS_PENDING = true;
	}

	/**
	 * Missing extras become empty strings, so a message without a url leaves AllerURL as "" rather
	 * than null; the tests show that Main then hides the link button.
	 */
	private static String text(Intent intent, String name) {
		String value = intent.getStringExtra(name);
		return value == null ? "" : value;
	}
}
