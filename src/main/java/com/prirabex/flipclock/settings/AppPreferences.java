/*
 * Keeps one object per preferences file name. Each object wraps that SharedPreferences file,
 * opened in private mode, and stores a start time, an assigned interval in milliseconds and a
 * running flag. Every setter commits before returning, and getters return 0 or false for keys
 * never written.
 */
package com.prirabex.flipclock.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * A preferences manager to save data and load them.
 */
public class AppPreferences {

	/**
	 * Entries are never removed, so the Context passed on the first call for a name is the one
	 * kept.
	 */
	private static final HashMap<String, AppPreferences> sInstance = new HashMap<>();

	private static final String STARTED = "startedAt";
	private static final String ASSIGNED_TIME = "assignedTimerTime";
	private static final String IS_TIMER_RUNNING = "isTimerRunning";

	private SharedPreferences mPreferences;

	public static AppPreferences getInstance (Context context, String prefName) {
		if (!sInstance.containsKey(prefName)) {
			synchronized (AppPreferences.class) {
				// Checked again under the lock so a thread that waited cannot replace an instance
				// another thread just stored.
				if (!sInstance.containsKey(prefName)) {
					sInstance.put(prefName, new AppPreferences(context, prefName));
				}
			}
		}

		return sInstance.get(prefName);
	}

	private AppPreferences (Context context, String prefName) {
		mPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	public void saveStartedTime (long startedTimeInMilliseconds){
		mPreferences.edit().putLong(STARTED, startedTimeInMilliseconds).commit();
	}

	public long getStartedTime (){
		return mPreferences.getLong(STARTED, 0);
	}

	public void saveAssignedTimerTimeInterval (long timeInMilliseconds){
		mPreferences.edit().putLong(ASSIGNED_TIME, timeInMilliseconds).commit();
	}

	public long getAssignedTimerTimeInterval (){
		return mPreferences.getLong(ASSIGNED_TIME, 0);
	}

	public void setIsTimerRunning(boolean isRunning) {
		mPreferences.edit().putBoolean(IS_TIMER_RUNNING, isRunning).commit();
	}

	public boolean isTimerRunning(){
		return mPreferences.getBoolean(IS_TIMER_RUNNING,false);
	}
}
