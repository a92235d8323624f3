/*
 * A card request reports through this interface either with its receipt or with an error message
 * and an optional cause.
 */
package com.talrono.android.api;

import com.talrono.android.api.data.Receipt;

/**
 * Receives the gateway's answer to a card request.
 */
public interface JudoPaymentCallback {

	void onPaymentSuccess(Receipt receipt);

	/**
	 * @param throwable the cause, or null when the gateway declined
	 */
	void onPaymentError(String errorMessage, Throwable throwable);
}
