/*
 * Robolectric tests for the card payment screen, run against TestServer, which setUp starts before
 * saving two cards. start() opens the screen the way the booking screen's pay-by-card handler
 * does: it reuses the intent that handler started and adds url_book, so each test picks the
 * booking URL. book() taps Book and waits on the main looper until the screen starts another
 * activity, which is how the tests learn that the reply has been handled. The tests cover the
 * chosen card, the stored booking, one booking after a double tap, and the fallback and error
 * paths.
 */
package uk.co.beldanor.lib.activities.payments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.TestServer;
import uk.co.beldanor.lib.activities.BookingActivity;
import uk.co.beldanor.lib.activities.CompletionActivity;
import uk.co.beldanor.lib.activities.ErrorActivity;
import uk.co.beldanor.lib.db.AmberDataHelper;
import uk.co.beldanor.lib.db.DataBaseHelper;
import uk.co.beldanor.lib.db.LocationDetails;
import uk.co.beldanor.lib.db.entities.Booking;
import uk.co.beldanor.lib.db.entities.Card;
import uk.co.beldanor.lib.networking.APIURL;
import uk.co.beldanor.lib.networking.ServerFacade;

@RunWith(RobolectricTestRunner.class)
public class PayByCardActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final LocationDetails place = new LocationDetails();

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		place.description = "Market Square, London SE1 9AA";
		// Saves cards of types 1 and 2 named Card1 and Card2, last four 0001 and 0002; the first
		// test's expected row text and its paymentType of 2 rest on these values.
		for (int type = 1; type <= 2; type++) {
			Card card = new Card();
			card.cardName = "Card" + type;
			card.cardLastfour = "000" + type;
			card.cardType = type;
			AmberDataHelper.saveCard(card);
		}
	}

	/** The screen as the booking screen's "Pay by card" starts it, booking through urlBook. */
	private PayByCardActivity start(String urlBook) {
		BookingActivity booking = Robolectric.buildActivity(BookingActivity.class,
				new Intent(app, BookingActivity.class).putExtra("location_item", place)).setup().get();
		// A null view stands for the button tap; the intent it starts is reused so the screen gets
		// the same extras as in the app, plus url_book.
		booking.onPayByCard(null);
		Intent intent = shadowOf(booking).getNextStartedActivity().putExtra("url_book", urlBook);
		return Robolectric.buildActivity(PayByCardActivity.class, intent).setup().get();
	}

	/** Taps Book and returns the screen it opens. */
	private static Intent book(PayByCardActivity screen) throws Exception {
		screen.onBook(null);
		// Polls up to 100 times at 50 ms, about five seconds, running queued main-looper work on
		// each pass so the reply's callback can start the next screen; on timeout assertNotNull
		// fails the test.
		for (int i = 0; i < 100 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	private static CheckedTextView row(ListView list, int position) {
		return (CheckedTextView) list.getChildAt(position);
	}

	@Test
	public void booksWithTheTappedCardAndOpensCompletion() throws Exception {
		PayByCardActivity screen = start(APIURL.getUrl(APIURL.BOOKING));
		ListView list = screen.getListView();
		assertEquals("Card1 **** 0001", row(list, 0).getText().toString());
		assertTrue(row(list, 0).isChecked());
		list.performItemClick(row(list, 1), 1, list.getItemIdAtPosition(1));
		assertTrue(row(list, 1).isChecked());
		assertFalse(row(list, 0).isChecked());

		screen.onBook(null);
		// the second tap comes before the reply
		Intent done = book(screen);
		assertEquals(CompletionActivity.class.getName(), done.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		Booking booking = (Booking) done.getSerializableExtra("booking");
		assertEquals(2, booking.paymentType);
		// The stored row must belong to this place's location row and hold the same reference that
		// was handed to the completion screen.
		assertEquals(booking.reference, DatabaseUtils.stringForQuery(DataBaseHelper.getDB(), "SELECT reference FROM booking"
				+ " WHERE _id = ? AND locationId IN (SELECT _id FROM location WHERE description = ?)",
				new String[] { String.valueOf(booking._id), place.description }));
		// Fetches the booking back from the server and checks that bookingTime was taken from the
		// reply's bookTime, compared to the minute.
		String bookTime = ServerFacade.requestJson(APIURL.getUrl(APIURL.RETRIEVE_BOOKING), place.preparePostParams(null, null))
				.getString("bookTime");
		assertEquals(bookTime, new SimpleDateFormat("dd/MM/yyyy HH:mm").format(booking.bookingTime));

		// tasks run one after another: once this one has run, any second booking has too
		CountDownLatch drained = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
		assertTrue(drained.await(10, TimeUnit.SECONDS));
		// Lets anything the second task posted reach the main thread before the rows are counted.
		shadowOf(getMainLooper()).idle();
		// Exactly one row shows the extra Book tap made no second booking.
		assertEquals(1, DatabaseUtils.queryNumEntries(DataBaseHelper.getDB(), "booking"));
	}

	@Test
	public void failedBookingFallsBackToRetrieveElseOpensTheError() throws Exception {
		// cancelbooking answers a failure (no such booking), as a refused booking would
		String failing = APIURL.getUrl("private/mobileapp/cancelbooking");
		// No booking exists yet for this customer, so the fallback finds nothing and the error
		// screen must carry smth_wrong_booking.
		Intent error = book(start(failing));
		assertEquals(app.getString(R.string.smth_wrong_booking), error.getStringExtra("message"));

		// Books directly through ServerFacade, so the server now holds a last booking that the
		// screen's fallback should find.
		String made = ServerFacade.requestJson(APIURL.getUrl(APIURL.BOOKING), place.preparePostParams(null, null))
				.getString("bookReference");
		Intent done = book(start(failing));
		// The fallback toasts msg_long_booking and completes with the booking made above, matched
		// by reference.
		assertEquals(app.getString(R.string.msg_long_booking), ShadowToast.getTextOfLatestToast());
		assertEquals(made, ((Booking) done.getSerializableExtra("booking")).reference);

		// With no active network the working URL is not enough: the screen must toast
		// msg_newtwork_unavailable and open ErrorActivity.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		error = book(start(APIURL.getUrl(APIURL.BOOKING)));
		assertEquals(app.getString(R.string.msg_newtwork_unavailable), ShadowToast.getTextOfLatestToast());
		assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
	}
}
