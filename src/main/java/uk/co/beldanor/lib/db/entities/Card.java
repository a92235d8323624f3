/*
 * Holds one saved card row and carries it between screens as a Parcelable, read in the same field
 * order it is written. getMonth and getYear cut the two-character month and year out of
 * expiryDate.
 */
package uk.co.beldanor.lib.db.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A saved payment card: only what can be shown, plus the gateway's token for it.
 */
public class Card implements Parcelable {
	public long _id;
	public String cardLastfour;
	public String cardName;
	/** The gateway's card type code. */
	public int cardType;
	/** "MM/YY". */
	public String expiryDate;
	public String token;

	/** Expiry month, "MM". */
	public String getMonth() {
		// Takes the first two characters, so "MM/YY" gives "MM". An expiryDate shorter than two
		// characters throws StringIndexOutOfBoundsException.
		return expiryDate.substring(0, 2);
	}

	/** Expiry year, "YY". */
	public String getYear() {
		// Takes the last two characters, whatever separator or year length comes before them.
		return expiryDate.substring(expiryDate.length() - 2);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(_id);
		out.writeString(cardLastfour);
		out.writeString(cardName);
		out.writeInt(cardType);
		out.writeString(expiryDate);
		out.writeString(token);
	}

	public static final Parcelable.Creator<Card> CREATOR = new Parcelable.Creator<Card>() {
		public Card createFromParcel(Parcel in) {
			Card c = new Card();
			c._id = in.readLong();
			c.cardLastfour = in.readString();
			c.cardName = in.readString();
			c.cardType = in.readInt();
			c.expiryDate = in.readString();
			c.token = in.readString();
			return c;
		}

		public Card[] newArray(int size) {
			return new Card[size];
		}
	};
}
