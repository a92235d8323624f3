/*
 * Card data shared by every card kind; subclasses serialise themselves to JSON, with getGson
 * giving a new Gson each call, and validate their fields by throwing InvalidDataException.
 */
package com.talrono.android.api.data;

import com.google.gson.Gson;
import com.talrono.android.api.exception.InvalidDataException;

/**
 * Fields every card kind shares. cardType is a ValidationHelper.getCardType code.
 */
public abstract class CardBase {

	int cardType;
	String expiryDate;
	String cv2;
	String cardFirstSix;
	String cardLastFour;

	public Gson getGson() {
		return new Gson();
	}

	public abstract String toJson();

	public abstract boolean isValidCard() throws InvalidDataException;
}
