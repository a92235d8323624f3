/*
 * Stores a zone's wait time and its fully booked periods. setFullyBookedIntervals parses the
 * periods once and isInFullyBookedZone then tests times against them. Calling the setter again
 * replaces the earlier periods.
 */
package uk.co.beldanor.lib.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * What the server says of a zone: the wait time in minutes and the times of day when it is fully
 * booked.
 */
public class ZoneInfo {

	public int waitTime;

	/** Fully booked intervals as {from, to} in minutes of the day. */
	private final List<int[]> mIntervals = new ArrayList<>();

	public void setWaitTime(int waitTime) {
		this.waitTime = waitTime;
	}

	/**
	 * Reads the server's fullyBookedTimes, "HH:mm-HH:mm" intervals separated by commas; an empty
	 * string means none. An interval whose end is before its start runs over midnight.
	 */
	public void setFullyBookedIntervals(String times) {
		mIntervals.clear();
		for (String interval : times.split(",")) {
			// A piece that does not split into exactly two parts at "-" is skipped, so "" and
			// stray commas add nothing. A piece such as "ab-cd" still reaches minutes and throws
			// NumberFormatException.
			String[] ends = interval.trim().split("-");
			if (ends.length == 2) {
				mIntervals.add(new int[] { minutes(ends[0]), minutes(ends[1]) });
			}
		}
	}

	private static int minutes(String time) {
		String[] parts = time.trim().split(":");
		// For example, "17:30" gives 17*60+30 = 1050.
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}

	/**
	 * Whether the time of day of the given instant falls in a fully booked interval (its end
	 * excluded).
	 */
	public boolean isInFullyBookedZone(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
		for (int[] interval : mIntervals) {
			// For "22:00-02:00", the start 1320 is after the end 120, so a time counts when it is
			// at or after 1320 or before 120. 01:30 (90) is inside; 02:00 (120) is not.
			boolean inside = interval[0] <= interval[1]
					? now >= interval[0] && now < interval[1]
					: now >= interval[0] || now < interval[1];
			if (inside) {
				return true;
			}
		}
		return false;
	}
}
