/*
 * Forwards debug messages to Android's Log.d; Analytics writes through it.
 */
package uk.co.beldanor.lib.utils;

import android.util.Log;

/**
 * The app's log.
 */
public class AmberLog {

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}
}
