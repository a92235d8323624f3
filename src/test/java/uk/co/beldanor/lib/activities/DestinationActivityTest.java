/*
 * Tests the destination picker. It lists the stored places other than the pickup, nearest first
 * when the device has a fix and otherwise by usage. It searches the stub server, forwards a chosen
 * place to BookingActivity with the fare for the pickup's seat count, and when not from a house
 * returns result 999 to its caller. Each screen is built from the intent its show() started and
 * then idled, so loading posted to the main looper has run.
 */
package uk.co.beldanor.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.beldanor.lib.activities.User.deviceAt;
import static uk.co.beldanor.lib.activities.User.enter;
import static uk.co.beldanor.lib.activities.User.pass;
import static uk.co.beldanor.lib.activities.User.place;
import static uk.co.beldanor.lib.activities.User.rows;
import static uk.co.beldanor.lib.activities.User.text;
import static uk.co.beldanor.lib.activities.User.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.TestServer;
import uk.co.beldanor.lib.db.LocationDetails;
import uk.co.beldanor.lib.networking.ServerFacade;

@RunWith(RobolectricTestRunner.class)
public class DestinationActivityTest {

	private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	/** Shown for the pickup as the pickup screens show it. */
	private DestinationActivity show(LocationDetails pickup, boolean fromHouse) {
		DestinationActivity.show(caller, pickup, fromHouse);
		// Building from the started intent gives the screen the extras show() put in it.
		DestinationActivity screen = Robolectric.buildActivity(DestinationActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	@Test
	public void storedPlacesButThePickupAreListedNearestFirstWithAFixElseMostUsed() {
		LocationDetails pickup = place("Market Square, London SE1 9AA", 51.5055, -0.0910, 5);
		place("Park Lane, London W1K 1AA", 51.5090, -0.1540, 3);
		place("Riverside Hospital, London SE1 7EH", 51.4980, -0.1188, 1);
		// Without a fix the order follows the last argument to place: 3 comes before 1. The pickup
		// is left out even though its value is the highest, 5.
		assertEquals("Park Lane;Riverside Hospital;", rows(show(pickup, true).getListView()));

		deviceAt(51.4990, -0.1200);
		// The fix is about 0.001 degrees from the hospital but well over 0.03 from Park Lane, so
		// distance now outranks usage.
		assertEquals("Riverside Hospital;Park Lane;", rows(show(pickup, true).getListView()));
	}

	@Test
	public void aDestinationFoundGoesToBookingWithTheFareForThePickupsSeats() throws Exception {
		LocationDetails pickup = place("Riverside Hospital, London SE1 7EH", 51.4980, -0.1188, 1);
		pickup.numberOfPassengers = 6;
		DestinationActivity screen = show(pickup, true);
		enter((TextView) screen.findViewById(R.id.etxt_searchField), "market");
		ListView list = screen.getListView();
		// Search results come from the server, so the test waits until the single expected row
		// shows before clicking it.
		waitFor(() -> rows(list).equals("Market Square;"));
		list.performItemClick(null, 0, 0);
		waitFor(() -> screen.isFinishing());

		HashMap<String, String> route = new HashMap<>();
		route.put("pickupLatitude", "51.498");
		route.put("pickupLongitude", "-0.1188");
		route.put("destLatitude", "51.5055");
		route.put("destLongitude", "-0.091");
		// Asks for the same quote directly, with the coordinates written as the screen would send
		// them, to get the expected fare. Index 1 must be the six-seater that matches
		// numberOfPassengers.
		JSONArray prices = ServerFacade.requestJson(ServerFacade.StoreMethod.POST, "private/mobileapp/quotev1", route).getJSONArray("prices");
		JSONObject sixSeater = prices.getJSONObject(1);
		assertEquals("6 Seater", sixSeater.getString("description"));
		// UK locale, two decimals: a minimum of 12.5 and a maximum of 15 become £12.50 - £15.00.
		String fare = String.format(Locale.UK, "£%.2f - £%.2f", sixSeater.getDouble("minimumPrice"), sixSeater.getDouble("maximumPrice"));

		Intent intent = shadowOf(screen).getNextStartedActivity();
		BookingActivity booking = Robolectric.buildActivity(BookingActivity.class, intent).setup().get();
		assertEquals("Riverside Hospital, London SE1 7EH", text(booking, R.id.txt_pickup));
		assertEquals("Market Square, London SE1 9AA", text(booking, R.id.txt_destination));
		assertEquals(fare, text(booking, R.id.txt_fare));
	}

	@Test
	public void notFromAHouseItReturns999AndWithoutAQuoteThePricesAreMinusOne() throws Exception {
		LocationDetails pickup = place("Riverside Hospital, London SE1 7EH", 51.4980, -0.1188, 1);
		place("Park Lane, London W1K 1AA", 51.5090, -0.1540, 1);
		DestinationActivity screen = show(pickup, false);
		// Offline before the click, so no quote can be fetched.
		shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ListView list = screen.getListView();
		// The only listed place is Park Lane, because the pickup is excluded.
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		waitFor(() -> shadowOf(screen).getResultCode() == 999);
		// The finishing state is checked only after another second has passed.
		pass(1000);
		assertTrue(screen.isFinishing());
		Intent result = shadowOf(screen).getResultIntent();
		// With no quote, both prices come back as the string form of -1. Both places travel as
		// parcelable extras.
		assertEquals("-1.0", result.getStringExtra("minimumPrice"));
		assertEquals("-1.0", result.getStringExtra("maximumPrice"));
		assertEquals("Park Lane, London W1K 1AA", ((LocationDetails) result.getParcelableExtra("destination")).description);
		assertEquals(pickup.description, ((LocationDetails) result.getParcelableExtra("location_item")).description);
	}
}
