/*
 * show starts this screen with a pickup. onCreate reads the extras and fills the text views, and
 * it hides the destination block when no destination was passed. onPayByCard checks the local card
 * table: with no card it opens card adding, otherwise it starts PayByCardActivity with the booking
 * and retrieve URLs and the pickup.
 */
package uk.co.beldanor.lib.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.patterns.AmberActivity;
import uk.co.beldanor.lib.activities.payments.PayByCardActivity;
import uk.co.beldanor.lib.db.DataBaseHelper;
import uk.co.beldanor.lib.db.LocationDetails;
import uk.co.beldanor.lib.networking.APIURL;

/**
 * The booking screen: shows the pickup (the "location_item" extra) and, when the destination
 * screen hands them over, the destination ("destination") and the fare ("minimumPrice" and
 * "maximumPrice", e.g. "£5.40"; not a price when there is no quote), and goes on to pay by card.
 */
public class BookingActivity extends AmberActivity {

	public static void show(Activity activity, LocationDetails pickup) {
		Intent intent = new Intent(activity, BookingActivity.class);
		intent.putExtra("location_item", pickup);
		activity.startActivity(intent);
	}

	/**
	 * Kept from onCreate so that onPayByCard can hand it to the payment screen.
	 */
	private LocationDetails pickup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actv_booking);
		pickup = getIntent().getParcelableExtra("location_item");
		((TextView) findViewById(R.id.txt_pickup)).setText(pickup.description);

		LocationDetails destination = getIntent().getParcelableExtra("destination");
		if (destination == null) {
			findViewById(R.id.lyDestination).setVisibility(View.GONE);
			// Returns early because without a destination there is no fare, so the fare view keeps
			// its layout text.
			return;
		}
		((TextView) findViewById(R.id.txt_destination)).setText(destination.description);
		String minimumPrice = getIntent().getStringExtra("minimumPrice");
		TextView fare = (TextView) findViewById(R.id.txt_fare);
		// Example: "£5.40" and "£7.10" show as "£5.40 - £7.10"; any other minimum text shows
		// fare_unavailable.
		if (minimumPrice.startsWith("£")) {
			fare.setText(minimumPrice + " - " + getIntent().getStringExtra("maximumPrice"));
		} else {
			fare.setText(R.string.fare_unavailable);
		}
	}

	/** With no saved card it goes on to adding one instead. */
	public void onPayByCard(View view) {
		// Counts the rows in the card table. The list screen opened with payment=true goes
		// straight on to AddCardStep1.
		if (DatabaseUtils.queryNumEntries(DataBaseHelper.getDB(), "card") == 0) {
			startActivity(new Intent(this, ListCardsActivity.class).putExtra("payment", true));
			return;
		}
		startActivity(new Intent(this, PayByCardActivity.class)
				.putExtra("url_book", APIURL.getUrl(APIURL.BOOKING))
				.putExtra("url_retrieve", APIURL.getUrl(APIURL.RETRIEVE_BOOKING))
				.putExtra("location_details", pickup));
	}
}
