/*
 * Collects a house number for a pickup that needs one, puts it in front of the pickup's
 * description and forwards the updated pickup. show passes the pickup in and onCreate displays it.
 * onNext checks the input, then picks the next screen from the book_with_destination string
 * resource.
 */
package uk.co.beldanor.lib.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.patterns.AmberActivity;
import uk.co.beldanor.lib.app.AmberApp;
import uk.co.beldanor.lib.db.LocationDetails;

/**
 * Asks the house number or name of a pickup (the "location_item" extra) and goes on with the
 * pickup's description starting with it, no longer requiring a number: to the destination screen
 * when bookings take a destination, else to booking.
 */
public class HouseNumberActivity extends AmberActivity {

	private LocationDetails mPickup;
	private EditText mHouseNo;

	public static void show(Activity activity, LocationDetails pickup) {
		Intent intent = new Intent(activity, HouseNumberActivity.class);
		intent.putExtra("location_item", pickup);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actv_house_number);
		mPickup = getIntent().getParcelableExtra("location_item");
		mHouseNo = (EditText) findViewById(R.id.etxt_house_no);
		((TextView) findViewById(R.id.txt_address)).setText(mPickup.description);
	}

	/** Refuses an empty house number; else goes on as a saved place's tap on the home screen does. */
	public void onNext(View view) {
		// Trimmed first, so input made only of spaces counts as empty.
		String houseNo = mHouseNo.getText().toString().trim();
		if (TextUtils.isEmpty(houseNo)) {
			mHouseNo.setError(getString(R.string.err_missed_house_no));
			return;
		}
		// Example: "12" and "High Street" become "12 High Street".
		mPickup.description = houseNo + " " + mPickup.description;
		// Cleared because the number is now part of the description.
		mPickup.houseRequired = false;
		// The resource is a string; Boolean.valueOf gives true only for "true", in any case.
		if (Boolean.valueOf(AmberApp.getInstance().getString(R.string.book_with_destination))) {
			DestinationActivity.show(this, mPickup, true);
		} else {
			BookingActivity.show(this, mPickup);
		}
	}
}
