/*
 * Application subclass that exposes itself and a Settings object through static getters, both set
 * in onCreate. Settings reads and writes the default SharedPreferences for the device UUID and the
 * e-mail. It reads the taxi company id from a string-array resource.
 */
package uk.co.beldanor.lib.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

import uk.co.beldanor.lib.R;

/**
 * The application: gives the app's context and settings to code that has no Activity at hand.
 */
public class AmberApp extends Application {

	private static AmberApp sInstance;
	private static Settings sSettings;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		sSettings = new Settings();
	}

	public static AmberApp getInstance() {
		return sInstance;
	}

	public static Settings getSettings() {
		return sSettings;
	}

	/**
	 * Values kept in the default shared preferences.
	 */
	public static class Settings {

		private static final String UUID_KEY = "uuid";
		private static final String EMAIL_KEY = "email";

		private SharedPreferences prefs() {
			return PreferenceManager.getDefaultSharedPreferences(sInstance);
		}

		/**
		 * The device's id towards the server: made on first use and kept.
		 */
		public String obtainUuid() {
			// Example: the first call finds null, then generates and commits a random UUID; later
			// calls return the stored value.
			String uuid = prefs().getString(UUID_KEY, null);
			if (uuid == null) {
				uuid = UUID.randomUUID().toString();
				prefs().edit().putString(UUID_KEY, uuid).commit();
			}
			return uuid;
		}

		public String getTaxiCompanyId() {
			// Only the first entry of the array is used.
			return sInstance.getResources().getStringArray(R.array.taxi_company_id)[0];
		}

		/**
		 * The user's e-mail, empty until one is known.
		 */
		public String getEmail() {
			return prefs().getString(EMAIL_KEY, "");
		}

		public void setEmail(String email) {
			prefs().edit().putString(EMAIL_KEY, email).commit();
		}
	}
}
