/*
 * Static SDK helpers: a process-wide address-check flag, and a factory for the Intent whose error
 * message AddCardStep1 reads back in onActivityResult.
 */
package com.talrono.android.library;

import android.content.Intent;

/**
 * SDK-wide settings and result helpers.
 */
public class JudoSDKManager {

	/** Extra of createErrorIntent's message. */
	public static final String ERROR_MESSAGE = "TalroNo-error-message";

	/**
	 * Static, so the setting lasts for the whole process and is shared by every caller.
	 */
	private static boolean avsEnabled;

	/**
	 * Keeps whether address checks are wanted; nothing reads the flag (the gateway stand-in
	 * sends nothing).
	 */
	public static void setAVSEnabled(boolean enabled) {
		avsEnabled = enabled;
	}

	/**
	 * An Intent carrying the message ("TalroNo-error-message") and the throwable, which may be
	 * null ("TalroNo-error-exception").
	 */
	public static Intent createErrorIntent(String errorMessage, Throwable throwable) {
		Intent intent = new Intent();
		intent.putExtra(ERROR_MESSAGE, errorMessage);
		intent.putExtra("TalroNo-error-exception", throwable);
		return intent;
	}
}
