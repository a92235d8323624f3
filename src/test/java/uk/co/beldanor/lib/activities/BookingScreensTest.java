/*
 * Opens the booking-related screens through their static show() methods from a bare caller
 * activity, takes each screen's Activity with User.started, and checks what it shows and where it
 * goes next. The cancel tests depend on the stub server from TestServer, create or reuse bookings
 * against it, and then check the dialog, the button, the database row or the error screen the
 * result leads to.
 */
package uk.co.beldanor.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.beldanor.lib.activities.User.next;
import static uk.co.beldanor.lib.activities.User.started;
import static uk.co.beldanor.lib.activities.User.text;
import static uk.co.beldanor.lib.activities.User.waitFor;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.TestServer;
import uk.co.beldanor.lib.activities.payments.AddCardStep1;
import uk.co.beldanor.lib.db.AmberDataHelper;
import uk.co.beldanor.lib.db.DataBaseHelper;
import uk.co.beldanor.lib.db.LocationDetails;
import uk.co.beldanor.lib.db.entities.Booking;
import uk.co.beldanor.lib.networking.APIURL;
import uk.co.beldanor.lib.networking.ServerFacade;

@RunWith(RobolectricTestRunner.class)
public class BookingScreensTest {

	/**
	 * A plain Activity whose started intents are turned into the screens under test.
	 */
	private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

	/** Cancels the booking from its details screen and waits for the task to end. */
	private BookingDetailsActivity cancel(Booking booking) throws InterruptedException {
		BookingDetailsActivity.show(caller, booking);
		BookingDetailsActivity details = started(caller, BookingDetailsActivity.class);
		details.findViewById(R.id.btn_cancel).performClick();
		// The wait ends on whichever outcome the cancel task reaches: the screen finishing, or the
		// cancel button being disabled.
		waitFor(() -> details.isFinishing() || !details.findViewById(R.id.btn_cancel).isEnabled());
		return details;
	}

	@Test
	public void payByCardWithNoSavedCardGoesToAddingOne() {
		LocationDetails place = new LocationDetails();
		place.description = "Market Square, London SE1 9AA";
		BookingActivity.show(caller, place);
		BookingActivity booking = started(caller, BookingActivity.class);
		// A null view is passed to the click handler. With no saved card, the card list forwards
		// straight on to adding one.
		booking.onPayByCard(null);
		next(started(booking, ListCardsActivity.class), AddCardStep1.class);
	}

	@Test
	public void completionShowsTheBookingAndOpensItsDetails() {
		Booking booking = new Booking();
		booking.reference = "100001";
		Calendar time = Calendar.getInstance();
		// Calendar months are zero-based. The screen shows the collection time as day/month/year
		// followed by 24-hour time.
		time.set(2026, Calendar.MARCH, 2, 14, 30);
		booking.bookingTime = time.getTimeInMillis();
		booking.address = "Market Square";
		CompletionActivity.show(caller, booking);
		CompletionActivity done = started(caller, CompletionActivity.class);
		assertEquals("Booking reference: 100001", text(done, R.id.txt_reference));
		assertEquals("Collection time: 02/03/2026 14:30", text(done, R.id.txt_booking_time));
		// The details screen gets the same booking, so the address and the reference carry across.
		done.onDetails(null);
		BookingDetailsActivity details = started(done, BookingDetailsActivity.class);
		assertEquals("Market Square", text(details, R.id.txt_address));
		assertEquals("Booking reference: 100001", text(details, R.id.txt_reference));
	}

	@Test
	public void cancelMarksTheBookingCancelled() throws Exception {
		TestServer.start();
		LocationDetails place = new LocationDetails();
		place.description = "Market Square, London SE1 9AA";
		AmberDataHelper.addOrUpdateLocation(place);
		Booking booking = new Booking();
		// The booking is made on the stub server, so the cancel goes through with a reference the
		// server knows.
		booking.reference = ServerFacade.requestJson(APIURL.getUrl(APIURL.BOOKING), place.preparePostParams(null, null))
				.getString("bookReference");
		// Inserting the booking gives it the _id that the query below reads the canceled column
		// by.
		AmberDataHelper.insertBookingItem(booking, place);

		BookingDetailsActivity details = cancel(booking);
		// The progress dialog is gone once the task has ended.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(details.getString(R.string.lb_canceled), text(details, R.id.btn_cancel));
		assertEquals(1, DatabaseUtils.longForQuery(DataBaseHelper.getDB(), "SELECT canceled FROM booking WHERE _id = ?",
				new String[] { String.valueOf(booking._id) }));
	}

	@Test
	public void refusedOrOfflineCancelShowsTheErrorAndCloses() throws Exception {
		TestServer.start();
		Booking unknown = new Booking();
		// Reference 1 is unknown to the server. The screen closes and passes the server's message
		// to the error screen as the "message" extra.
		unknown.reference = "1";
		BookingDetailsActivity details = cancel(unknown);
		assertTrue(details.isFinishing());
		assertEquals("Unknown booking 1", shadowOf(details).getNextStartedActivity().getStringExtra("message"));

		// With no active network, the cancel shows the network toast and then the generic error
		// message instead.
		shadowOf((ConnectivityManager) caller.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		details = cancel(unknown);
		assertTrue(details.isFinishing());
		assertEquals(details.getString(R.string.msg_newtwork_unavailable), ShadowToast.getTextOfLatestToast());
		assertEquals(details.getString(R.string.smth_wrong), shadowOf(details).getNextStartedActivity().getStringExtra("message"));
	}
}
