// Stand-in for the card-payment gateway: nothing is sent; every card is declined unless a test approves.
package com.talrono.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talrono.android.api.data.Card;
import com.talrono.android.api.data.CardAddress;
import com.talrono.android.api.data.Consumer;
import com.talrono.android.api.data.Receipt;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionProcessingApiService {

	private static boolean approve;

	/**
	 * For tests only: true makes registerCard approve, false (the default) makes it decline.
	 */
	public static void approveForTests(boolean approve) {
		TransactionProcessingApiService.approve = approve;
	}

	/**
	 * Answers later on the main thread: onPaymentError("Card declined", null), or when approved
	 * a Receipt with a random token and the card's last four digits, expiry and type.
	 */
	public static void registerCard(Context context, Card card, CardAddress cardAddress,
			Consumer consumer, final JudoPaymentCallback callback) {
		Handler main = new Handler(Looper.getMainLooper());
		if (!approve) {
			main.post(new Runnable() {
				@Override
				public void run() {
					callback.onPaymentError("Card declined", null);
				}
			});
			return;
		}
		final Receipt receipt;
		try {
			JSONObject json = new JSONObject(card.toJson());
			receipt = new Receipt(UUID.randomUUID().toString(), json.getString("cardLastFour"),
					json.getString("expiryDate"), json.getInt("cardType"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				callback.onPaymentSuccess(receipt);
			}
		});
	}
}
