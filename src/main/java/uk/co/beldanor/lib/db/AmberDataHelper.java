/*
 * Static helpers over the SQLite database from DataBaseHelper.getDB, covering the location,
 * booking and card tables. Write methods build ContentValues from an entity's fields and store the
 * generated row id back on the entity. Callers can then link rows, as insertBookingItem does with
 * a place's _id. Read methods either return a Cursor that the caller must close or manage, or map
 * one row into an entity and close their own cursor.
 */
package uk.co.beldanor.lib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import uk.co.beldanor.lib.db.entities.Booking;
import uk.co.beldanor.lib.db.entities.Card;

/**
 * Reads and writes the app's saved places, bookings and cards.
 */
public class AmberDataHelper {

	/**
	 * Selection arguments for an "_id = ?" clause.
	 */
	private static String[] byId(long id) {
		return new String[] { String.valueOf(id) };
	}

	/**
	 * Saves a booked place: a new row with count 1, or, when a row has the same description, that
	 * row updated with count one higher. Sets the place's _id and count.
	 */
	public static void addOrUpdateLocation(LocationDetails l) {
		SQLiteDatabase db = DataBaseHelper.getDB();
		ContentValues cv = new ContentValues();
		cv.put("description", l.description);
		cv.put("latitude", l.latitude);
		cv.put("longitude", l.longitude);
		cv.put("houseRequired", l.houseRequired);
		cv.put("bookPickupId", l.bookPickupId);
		cv.put("teleAtlasId", l.teleAtlasId);
		cv.put("bookPostCodeTaxiCompanyId", l.bookPostCodeTaxiCompanyId);
		// Matching is on the exact description text, so the same address written differently makes
		// a new row.
		Cursor c = db.query("location", new String[] { "_id", "count" }, "description = ?",
				new String[] { l.description }, null, null, null);
		if (c.moveToFirst()) {
			l._id = c.getLong(0);
			// Example: a row with count 3 becomes 4, and every other column is overwritten with
			// the current values.
			l.count = c.getInt(1) + 1;
			cv.put("count", l.count);
			db.update("location", cv, "_id = ?", byId(l._id));
		} else {
			l.count = 1;
			cv.put("count", 1);
			// insert returns -1 on error, and that value is then stored as the _id.
			l._id = db.insert("location", null, cv);
		}
		// Closed only after reading, because _id and count come from it.
		c.close();
	}

	/**
	 * Saves a booking picked up at the given (saved) place and sets the booking's _id.
	 */
	public static void insertBookingItem(Booking b, LocationDetails l) {
		ContentValues cv = new ContentValues();
		cv.put("reference", b.reference);
		cv.put("bookCustomerReference", b.bookCustomerReference);
		cv.put("pickupLatitude", b.pickupLatitude);
		cv.put("pickupLongitude", b.pickupLongitude);
		cv.put("numberOfPassengers", b.numberOfPassengers);
		cv.put("paymentType", b.paymentType);
		cv.put("bookingTime", b.bookingTime);
		cv.put("address", b.address);
		cv.put("postCode", b.postCode);
		// The place must already be saved, for example by addOrUpdateLocation, so that its _id
		// refers to a real row.
		cv.put("locationId", l._id);
		b._id = DataBaseHelper.getDB().insert("booking", null, cv);
	}

	public static void markBookingCanceled(long id) {
		ContentValues cv = new ContentValues();
		// Sets a flag rather than deleting, so the row and its data remain.
		cv.put("canceled", 1);
		DataBaseHelper.getDB().update("booking", cv, "_id = ?", byId(id));
	}

	/**
	 * Saves a card and returns its row id, also set as its _id.
	 */
	public static long saveCard(Card card) {
		ContentValues cv = new ContentValues();
		cv.put("cardLastfour", card.cardLastfour);
		cv.put("cardName", card.cardName);
		cv.put("cardType", card.cardType);
		cv.put("expiryDate", card.expiryDate);
		cv.put("token", card.token);
		// The value of the assignment is returned, so _id and the return value always agree.
		return card._id = DataBaseHelper.getDB().insert("card", null, cv);
	}

	/** The card with this _id, or null. */
	public static Card getCardFromDataBase(long id) {
		// A null column list means all columns; they are read below by name.
		Cursor c = DataBaseHelper.getDB().query("card", null, "_id = ?", byId(id), null, null, null);
		Card card = null;
		if (c.moveToFirst()) {
			card = new Card();
			card._id = id;
			card.cardLastfour = c.getString(c.getColumnIndex("cardLastfour"));
			card.cardName = c.getString(c.getColumnIndex("cardName"));
			card.cardType = c.getInt(c.getColumnIndex("cardType"));
			card.expiryDate = c.getString(c.getColumnIndex("expiryDate"));
			card.token = c.getString(c.getColumnIndex("token"));
		}
		c.close();
		return card;
	}

	/** All saved cards, oldest first. */
	public static Cursor getCards() {
		// The caller owns this cursor; ListCardsActivity hands it to startManagingCursor.
		return DataBaseHelper.getDB().query("card", null, null, null, null, null, "_id");
	}

	/** Saved places whose coordinates are not known yet (both 0). */
	public static Cursor getOldLocations() {
		// Coordinates stored as exactly 0 and 0 mark a place as unresolved;
		// updateLocationCoordinates fills them in.
		return DataBaseHelper.getDB().query("location", null, "latitude = 0 AND longitude = 0", null, null, null,
				null);
	}

	/** The saved place with this _id, or null. */
	public static LocationDetails getPlaceFromDatabase(long id) {
		Cursor c = DataBaseHelper.getDB().query("location", null, "_id = ?", byId(id), null, null, null);
		LocationDetails l = null;
		if (c.moveToFirst()) {
			l = new LocationDetails();
			l._id = id;
			l.description = c.getString(c.getColumnIndex("description"));
			l.latitude = c.getDouble(c.getColumnIndex("latitude"));
			l.longitude = c.getDouble(c.getColumnIndex("longitude"));
			l.count = c.getInt(c.getColumnIndex("count"));
			// Stored as an integer, so any non-zero value reads as true.
			l.houseRequired = c.getInt(c.getColumnIndex("houseRequired")) != 0;
			l.bookPickupId = c.getLong(c.getColumnIndex("bookPickupId"));
			l.teleAtlasId = c.getLong(c.getColumnIndex("teleAtlasId"));
			l.bookPostCodeTaxiCompanyId = c.getLong(c.getColumnIndex("bookPostCodeTaxiCompanyId"));
		}
		c.close();
		return l;
	}

	public static void updateLocationCoordinates(long id, double latitude, double longitude) {
		ContentValues cv = new ContentValues();
		cv.put("latitude", latitude);
		cv.put("longitude", longitude);
		DataBaseHelper.getDB().update("location", cv, "_id = ?", byId(id));
	}

	public static void deleteLocationFromDataBase(long id) {
		// Bookings that point to this place through locationId are left as they are.
		DataBaseHelper.getDB().delete("location", "_id = ?", byId(id));
	}
}
