/*
 * Holds a card's billing postcode, which is set through its single setter.
 */
package com.talrono.android.api.data;

/**
 * Billing address sent with a card; only the postcode is taken from the user.
 */
public class CardAddress {

	String postCode;

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}
}
