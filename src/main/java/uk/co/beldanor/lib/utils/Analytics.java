/*
 * Each method writes one debug line under the tag Analytics. The search variants put the event's
 * name in front of the searched text.
 */
package uk.co.beldanor.lib.utils;

/**
 * Usage events. No analytics service is joined, so each event is recorded in the log.
 */
public class Analytics {

	private static final String TAG = "Analytics";

	public static void logEvent(String event) {
		AmberLog.d(TAG, event);
	}

	public static void logEventSearchAddress(String search) {
		AmberLog.d(TAG, "SEARCH_ADDRESS: " + search);
	}

	public static void logEventNoSearchFound(String search) {
		AmberLog.d(TAG, "NO_SEARCH_FOUND: " + search);
	}
}
