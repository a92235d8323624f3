/*
 * Holds one pickup or destination place and turns it into the form parameters of the server's
 * requests. prepareCommonParams builds the ids, uuid and company map, and preparePostParams starts
 * from it and adds the pickup, an optional destination and an optional time.
 * prepareZoneInfoParamsLocation sends only the position. getTitle and getSubTitle split the
 * description at its first comma for display. The object also moves between screens as a
 * Parcelable, whose write and read orders must match field for field.
 */
package uk.co.beldanor.lib.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import uk.co.beldanor.lib.app.AmberApp;

/**
 * A place to be picked up at or driven to: a row of the location table or a search result (_id 0).
 */
public class LocationDetails implements Parcelable {
	public long _id;
	/** Address text, e.g. "Market Square, London SE1 9AA". */
	public String description;
	public double latitude;
	public double longitude;
	/** True when the user must add a house number. */
	public boolean houseRequired;
	public int numberOfPassengers;
	/** Times this place was booked from. */
	public int count;
	/** The server's ids of the place, used to ask for its coordinates. */
	public long bookPickupId;
	public long teleAtlasId;
	public long bookPostCodeTaxiCompanyId;

	/** The description up to its first comma. */
	public String getTitle() {
		// With a comma, the text before it is returned: "Market Square, London SE1 9AA" gives
		// "Market Square". A description with no comma is its own title, and a null description
		// throws NullPointerException.
		int i = description.indexOf(',');
		return i < 0 ? description : description.substring(0, i);
	}

	/** The description after its first comma, or "". */
	public String getSubTitle() {
		int i = description.indexOf(',');
		// The text after the comma is trimmed, so the same example gives "London SE1 9AA". Without
		// a comma the subtitle is empty.
		return i < 0 ? "" : description.substring(i + 1).trim();
	}

	/** Params of the zoneinfov1 request for this position. */
	public HashMap<String, String> prepareZoneInfoParamsLocation() {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("latitude", String.valueOf(latitude));
		p.put("longitude", String.valueOf(longitude));
		p.put("uuid", AmberApp.getSettings().obtainUuid());
		p.put("taxiCompanyId", AmberApp.getSettings().getTaxiCompanyId());
		return p;
	}

	/** The place's ids with the device and company ids, as the server expects them. */
	public static HashMap<String, String> prepareCommonParams(long bookPickUpId, long teleAtlasId,
			long bookPostCodeTaxiCompanyId) {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("bookPickUpId", String.valueOf(bookPickUpId));
		p.put("teleAtlasId", String.valueOf(teleAtlasId));
		p.put("bookPostCodeTaxiCompanyId", String.valueOf(bookPostCodeTaxiCompanyId));
		p.put("uuid", AmberApp.getSettings().obtainUuid());
		p.put("taxiCompanyId", AmberApp.getSettings().getTaxiCompanyId());
		return p;
	}

	/**
	 * Params of a booking picked up here; destination and time may be null (none given, as soon as
	 * possible).
	 */
	public HashMap<String, String> preparePostParams(LocationDetails destination, Calendar time) {
		// Starting from the common map means the pickup ids, uuid and company id are always
		// present. The pickup keys below are added on top of them.
		HashMap<String, String> p = prepareCommonParams(bookPickupId, teleAtlasId, bookPostCodeTaxiCompanyId);
		p.put("pickupDescription", description);
		p.put("pickupLatitude", String.valueOf(latitude));
		p.put("pickupLongitude", String.valueOf(longitude));
		p.put("numberOfPassengers", String.valueOf(numberOfPassengers));
		// With no destination the dest keys are left out altogether rather than sent empty.
		if (destination != null) {
			p.put("destDescription", destination.description);
			p.put("destLatitude", String.valueOf(destination.latitude));
			p.put("destLongitude", String.valueOf(destination.longitude));
		}
		if (time != null) {
			// The time is formatted in the device's default time zone as day/month/year with a
			// 24-hour clock. A null time sends no bookTime at all.
			p.put("bookTime", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(time.getTime()));
		}
		return p;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(_id);
		out.writeString(description);
		out.writeDouble(latitude);
		out.writeDouble(longitude);
		// The boolean is written as 1 or 0, and createFromParcel reads any non-zero value as true.
		out.writeInt(houseRequired ? 1 : 0);
		out.writeInt(numberOfPassengers);
		out.writeInt(count);
		out.writeLong(bookPickupId);
		out.writeLong(teleAtlasId);
		out.writeLong(bookPostCodeTaxiCompanyId);
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them. A new field must be added at
	 * the same place in both, or every later field is read wrong.
	 */
	public static final Parcelable.Creator<LocationDetails> CREATOR = new Parcelable.Creator<LocationDetails>() {
		public LocationDetails createFromParcel(Parcel in) {
			LocationDetails l = new LocationDetails();
			l._id = in.readLong();
			l.description = in.readString();
			l.latitude = in.readDouble();
			l.longitude = in.readDouble();
			l.houseRequired = in.readInt() != 0;
			l.numberOfPassengers = in.readInt();
			l.count = in.readInt();
			l.bookPickupId = in.readLong();
			l.teleAtlasId = in.readLong();
			l.bookPostCodeTaxiCompanyId = in.readLong();
			return l;
		}

		public LocationDetails[] newArray(int size) {
			return new LocationDetails[size];
		}
	};
}
