/*
 * Unit tests for ZoneInfo's fully booked intervals, DevUtils' bearing and AmberDictionary's street
 * word swaps.
 */
package uk.co.beldanor.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/**
	 * Today at hour:minute in the default time zone; seconds and millis keep their current values,
	 * so at(9, 0) may fall a few seconds after 9:00.
	 */
	private static long at(int hour, int minute) {
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, minute);
		return time.getTimeInMillis();
	}

	@Test
	public void fullyBookedIntervalsIncludeTheirStartAndRunOverMidnight() {
		ZoneInfo zone = new ZoneInfo();
		// Comma-separated start-end pairs; 23:00-01:15 crosses midnight, so 00:30 lies inside it.
		zone.setFullyBookedIntervals("07:30-09:00, 23:00-01:15");
		assertTrue(zone.isInFullyBookedZone(at(7, 30)));
		assertFalse(zone.isInFullyBookedZone(at(9, 0)));
		assertTrue(zone.isInFullyBookedZone(at(0, 30)));
		// An empty string leaves no interval, so 08:00 is no longer fully booked.
		zone.setFullyBookedIntervals("");
		assertFalse(zone.isInFullyBookedZone(at(8, 0)));
	}

	@Test
	public void bearingInDegreesAndMinusOneForTheSamePoint() {
		// One degree along the first coordinate from (0, 0) gives 90, due east, so each point is
		// passed longitude first.
		assertEquals(90, DevUtils.bearingBetweenLatLngs(0, 0, 1, 0), 0.01);
		// Identical points give -1 instead of a bearing; a tolerance of 0 makes the check exact.
		assertEquals(-1, DevUtils.bearingBetweenLatLngs(-0.1, 51.5, -0.1, 51.5), 0);
	}

	@Test
	public void dictionaryShortensAndLengthensWholeStreetWords() {
		AmberDictionary dictionary = new AmberDictionary();
		assertEquals("Baker St", dictionary.replaceString("Baker Street"));
		assertEquals("Baker Street", dictionary.replaceStringReverse("Baker St"));
		assertEquals("Stanley Road", dictionary.replaceStringReverse("Stanley Rd."));
		// Only whole words change: the St inside Streatham stays, and only the final St becomes
		// Street.
		assertEquals("Streatham Street", dictionary.replaceStringReverse("Streatham St"));
	}
}
