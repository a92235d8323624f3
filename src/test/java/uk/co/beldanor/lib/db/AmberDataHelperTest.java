package uk.co.beldanor.lib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.beldanor.lib.db.entities.Booking;
import uk.co.beldanor.lib.db.entities.Card;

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
	public void placesAreCountedAndOnlyThoseWithoutCoordinatesAreOld() {
		LocationDetails station = place("Central Station, London N1", 51.53, -0.12);
		AmberDataHelper.addOrUpdateLocation(station);
		AmberDataHelper.addOrUpdateLocation(place("Central Station, London N1", 51.53, -0.12));
		LocationDetails saved = AmberDataHelper.getPlaceFromDatabase(station._id);
		assertEquals(2, saved.count);
		assertEquals("Central Station", saved.getTitle());
		assertEquals("London N1", saved.getSubTitle());

		LocationDetails old = place("Old Road", 0, 0);
		AmberDataHelper.addOrUpdateLocation(old);
		AmberDataHelper.addOrUpdateLocation(place("Equator Road", 0, 12));
		assertEquals(1, count(AmberDataHelper.getOldLocations()));
		AmberDataHelper.updateLocationCoordinates(old._id, 51.5, -0.1);
		assertEquals(0, count(AmberDataHelper.getOldLocations()));

		AmberDataHelper.deleteLocationFromDataBase(station._id);
		assertNull(AmberDataHelper.getPlaceFromDatabase(station._id));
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
		AmberDataHelper.markBookingCanceled(second._id);
		Cursor cancelled = DataBaseHelper.getDB().query("booking", new String[] { "reference" }, "canceled = 1",
				null, null, null, null);
		cancelled.moveToFirst();
		assertEquals("100002", cancelled.getString(0));
		assertEquals(1, count(cancelled));
	}

	@Test
	public void cardsAreSavedAndReadBack() {
		Card card = new Card();
		card.cardLastfour = "1111";
		card.expiryDate = "12/29";
		card.cardName = "Personal";
		long id = AmberDataHelper.saveCard(card);
		Card read = AmberDataHelper.getCardFromDataBase(id);
		assertEquals("1111", read.cardLastfour);
		assertEquals("12", read.getMonth());
		assertEquals("29", read.getYear());
		assertEquals(1, count(AmberDataHelper.getCards()));
		assertNull(AmberDataHelper.getCardFromDataBase(id + 1));
	}
}
