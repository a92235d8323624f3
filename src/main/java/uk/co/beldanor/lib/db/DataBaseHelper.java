/*
 * Keeps one SQLiteOpenHelper for the running application and creates the location, booking and
 * card tables when the database file is first opened. Callers go only through getDB, which hands
 * back the writable database. The schema is version 1, so onCreate runs only for a file that does
 * not exist yet.
 */
package uk.co.beldanor.lib.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import uk.co.beldanor.lib.app.AmberApp;

/**
 * The app's database: saved places, bookings made and saved cards.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static DataBaseHelper sHelper;

	private final AmberApp mApp;

	private DataBaseHelper() {
		super(AmberApp.getInstance(), "taxi.db", null, 1);
		mApp = AmberApp.getInstance();
	}

	/**
	 * The writable database of the running application, opened on first use.
	 */
	public static synchronized SQLiteDatabase getDB() {
		// A new helper is built on first use and again whenever AmberApp.getInstance() returns a
		// different object from the one this helper was made with. A helper tied to an earlier
		// application object is therefore never reused.
		if (sHelper == null || sHelper.mApp != AmberApp.getInstance()) {
			sHelper = new DataBaseHelper();
		}
		return sHelper.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE location (_id INTEGER PRIMARY KEY, description TEXT, latitude REAL, longitude REAL,"
				+ " count INTEGER, houseRequired INTEGER, bookPickupId INTEGER, teleAtlasId INTEGER,"
				+ " bookPostCodeTaxiCompanyId INTEGER)");
		db.execSQL("CREATE TABLE booking (_id INTEGER PRIMARY KEY, reference TEXT, bookCustomerReference TEXT,"
				+ " pickupLatitude REAL, pickupLongitude REAL, numberOfPassengers INTEGER, paymentType INTEGER,"
				+ " bookingTime INTEGER, address TEXT, postCode TEXT, locationId INTEGER, canceled INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE card (_id INTEGER PRIMARY KEY, cardLastfour TEXT, cardName TEXT, cardType INTEGER,"
				+ " expiryDate TEXT, token TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
