/*
 * Robolectric tests of AmberDataHelper on the app database: saving the same place twice, and
 * cancelling one of two bookings by its row id. place() builds a LocationDetails, and count()
 * reads a cursor's size and closes it.
 */
package uk.co.beldanor.lib.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.beldanor.lib.db.entities.Booking;

@RunWith(RobolectricTestRunner.class)
public class AmberDataHelperTest {

	private static LocationDetails place(String description, double latitude, double longitude) {
		LocationDetails place = new LocationDetails();
		place.description = description;
		place.latitude = latitude;
		place.longitude = longitude;
		return place;
	}

	private static int count(Cursor cursor) {
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void aPlaceSavedAgainIsCountedInItsRow() {
		LocationDetails station = place("Central Station, London N1", 51.53, -0.12);
		AmberDataHelper.addOrUpdateLocation(station);
		// A separate object with equal fields: the helper must find the existing row and raise its
		// count to 2 rather than insert a new one. The lookup relies on the first save filling
		// station._id.
		AmberDataHelper.addOrUpdateLocation(place("Central Station, London N1", 51.53, -0.12));
		LocationDetails saved = AmberDataHelper.getPlaceFromDatabase(station._id);
		assertEquals(2, saved.count);
	}

	@Test
	public void bookingsAreMarkedCancelledByTheirRowId() {
		LocationDetails station = place("Central Station", 51.53, -0.12);
		AmberDataHelper.addOrUpdateLocation(station);
		Booking first = new Booking();
		first.reference = "100001";
		AmberDataHelper.insertBookingItem(first, station);
		Booking second = new Booking();
		second.reference = "100002";
		AmberDataHelper.insertBookingItem(second, station);
		// second._id is expected to be filled by insertBookingItem; only that row may get canceled
		// = 1.
		AmberDataHelper.markBookingCanceled(second._id);
		Cursor cancelled = DataBaseHelper.getDB().query("booking", new String[] { "reference" }, "canceled = 1",
				null, null, null, null);
		cancelled.moveToFirst();
		assertEquals("100002", cancelled.getString(0));
		// count() closes the cursor, so it comes after the row has been read.
		assertEquals(1, count(cancelled));
	}
}
