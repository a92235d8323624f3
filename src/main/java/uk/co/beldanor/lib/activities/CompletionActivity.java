/*
 * Confirmation screen for a new booking. It reads the Serializable booking extra and shows its
 * reference and collection time through showReferenceAndTime, which BookingDetailsActivity also
 * uses on its own layout. On request it opens the details screen for the same booking.
 */
package uk.co.beldanor.lib.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.patterns.AmberActivity;
import uk.co.beldanor.lib.db.entities.Booking;

/**
 * Tells the user the booking is made, with its reference and time, and opens its details.
 */
public class CompletionActivity extends AmberActivity {

	/**
	 * Set in onCreate; onDetails passes it on.
	 */
	private Booking mBooking;

	public static void show(Activity context, Booking booking) {
		Intent intent = new Intent(context, CompletionActivity.class);
		intent.putExtra("booking", booking);
		context.startActivity(intent);
	}

	/**
	 * Shows the booking's reference and time in the screen's txt_reference and txt_booking_time.
	 */
	static void showReferenceAndTime(Activity screen, Booking booking) {
		((TextView) screen.findViewById(R.id.txt_reference)).setText(screen.getString(R.string.lb_booking_ref,
				booking.reference));
		((TextView) screen.findViewById(R.id.txt_booking_time)).setText(screen.getString(R.string.lb_collection_time,
				new SimpleDateFormat("dd/MM/yyyy HH:mm").format(booking.bookingTime)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actv_completion);
		mBooking = (Booking) getIntent().getSerializableExtra("booking");
		// The layout set just above must hold txt_reference and txt_booking_time, because the
		// helper casts and writes to both.
		showReferenceAndTime(this, mBooking);
	}

	public void onDetails(View view) {
		BookingDetailsActivity.show(this, mBooking);
	}
}
