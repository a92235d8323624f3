/*
 * Parcelable wrapper around one reference string, so a consumer can travel in Intent extras;
 * writeToParcel writes the string and CREATOR reads it back.
 */
package com.talrono.android.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A consumer of the merchant, identified by the merchant's own reference string.
 */
public class Consumer implements Parcelable {

	private final String yourConsumerReference;

	public Consumer(String yourConsumerReference) {
		this.yourConsumerReference = yourConsumerReference;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no content flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(yourConsumerReference);
	}

	public static final Creator<Consumer> CREATOR = new Creator<Consumer>() {
		@Override
		public Consumer createFromParcel(Parcel in) {
			return new Consumer(in.readString());
		}

		@Override
		public Consumer[] newArray(int size) {
			return new Consumer[size];
		}
	};
}
