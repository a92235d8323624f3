/*
 * An immutable Parcelable that holds a registered card's token, last four digits, expiry and type.
 * This lets it be returned in an Intent extra and read back through the getters.
 */
package com.talrono.android.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The gateway's answer to a registered card: the token to pay with later and the card's last
 * four digits, expiry ("MM/YY") and type (a ValidationHelper.getCardType code).
 */
public class Receipt implements Parcelable {

	private final String cardToken;
	private final String cardLastFour;
	private final String expiryDate;
	private final int cardType;

	public Receipt(String cardToken, String cardLastFour, String expiryDate, int cardType) {
		this.cardToken = cardToken;
		this.cardLastFour = cardLastFour;
		this.expiryDate = expiryDate;
		this.cardType = cardType;
	}

	public String getCardToken() {
		return cardToken;
	}

	public String getCardLastFour() {
		return cardLastFour;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public int getCardType() {
		return cardType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the argument order in createFromParcel: three strings, then
		// the int. Swapping two writes would silently mix up the token, the last four digits and
		// the expiry.
		dest.writeString(cardToken);
		dest.writeString(cardLastFour);
		dest.writeString(expiryDate);
		dest.writeInt(cardType);
	}

	public static final Creator<Receipt> CREATOR = new Creator<Receipt>() {
		@Override
		public Receipt createFromParcel(Parcel in) {
			return new Receipt(in.readString(), in.readString(), in.readString(), in.readInt());
		}

		@Override
		public Receipt[] newArray(int size) {
			return new Receipt[size];
		}
	};
}
