/*
 * Robolectric screen tests for the search screen, run against a local test server and a shadowed
 * geocoder. A device fix centres the map, its address is looked up, and the server's wait time and
 * moving cars appear. Moving the map looks up the new point and warns once when it is out of the
 * area. Typed searches list results that lead on to the destination or house-number screens. The
 * tests also cover the screen's lifecycle and the no-fix path. Each test restarts the server and
 * pins the default time zone so that the device clock reads noon, and the zone is restored
 * afterwards.
 */
package uk.co.beldanor.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.beldanor.lib.activities.User.deviceAt;
import static uk.co.beldanor.lib.activities.User.enter;
import static uk.co.beldanor.lib.activities.User.pass;
import static uk.co.beldanor.lib.activities.User.rows;
import static uk.co.beldanor.lib.activities.User.text;
import static uk.co.beldanor.lib.activities.User.field;
import static uk.co.beldanor.lib.activities.User.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONArray;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.TestGeocoder;
import uk.co.beldanor.lib.TestServer;
import uk.co.beldanor.lib.activities.patterns.MapStateListener;
import uk.co.beldanor.lib.db.LocationDetails;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestGeocoder.class)
public class SearchActivityTest {

	/**
	 * The zone in force before any test, kept so tearDown can restore it and the noon zone does
	 * not leak into other test classes.
	 */
	private final TimeZone mZone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		// The device's clock reads noon: outside the fully booked hours of the server's zones.
		TimeZone.setDefault(new SimpleTimeZone((int) (43200000 - System.currentTimeMillis() % 86400000), "noon"));
		// Every reverse lookup made by the screen gets this address until a test sets another one.
		TestGeocoder.answer("Mill Rd", "London", "WC2N 5DU");
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(mZone);
	}

	/** Started as the home screen starts it, with or without a device fix in central London. */
	private static SearchActivity start(boolean favs, boolean fix) throws Exception {
		if (fix) {
			// This must come before the activity is built, because the screen reads the last known
			// location while it starts.
			deviceAt(51.5074, -0.1278);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("favs", favs);
		SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		// Without a fix the condition is true at once, so nothing waits; with a fix it waits until
		// the reverse-geocoded address has reached the screen.
		waitFor(() -> !fix || text(screen, R.id.lb_address).equals("Mill Road, London, WC2N 5DU"));
		return screen;
	}

	private static GoogleMap map(SearchActivity screen) {
		return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	@SuppressWarnings("unchecked")
	private static List<Marker> cars(SearchActivity screen) {
		// Reads the markers list the map keeps privately, because the test has no public call that
		// returns the car markers.
		return (List<Marker>) field(map(screen), "markers");
	}

	/** A finger put on the map, moving its camera to the point, then lifted; the map settles. */
	private static void dragMapTo(SearchActivity screen, double latitude, double longitude) {
		View map = screen.findViewById(R.id.map);
		// The touch down and touch up around the camera move make the change look like a user drag
		// rather than a move made by the code.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		map(screen).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 200, 0));
		// Lets the settle delay run out on the virtual clock, so the screen treats the camera as
		// at rest and acts on the new point.
		pass(MapStateListener.SETTLE_TIME);
	}

	@Test
	public void deviceFixCentresTheMapAndShowsAddressWaitTimeAndMovingCars() throws Exception {
		SearchActivity screen = start(true, true);
		assertEquals(new LatLng(51.5074, -0.1278), map(screen).getCameraPosition().target);
		assertEquals("Mill Road", text(screen, R.id.txt_address));
		// Waits until the wait wheel's private text reads "06" and four car markers are on the
		// map, both of which arrive from the server asynchronously.
		waitFor(() -> "06".equals(field(screen.findViewById(R.id.timer_wait_car), "text")) && cars(screen).size() == 4);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lb_mins).getVisibility());
		LatLng car = cars(screen).get(0).getPosition();
		// The first car is expected within 0.003 degrees of latitude of 51.508, which is near the
		// fix.
		assertEquals(51.508, car.latitude, 0.003);

		// The server's cars take a step every 10 s; the next poll animates them there.
		long step = System.currentTimeMillis() / 10000;
		// Dividing by 10000 gives the index of the current 10-second window, and the loop spins
		// until the real clock enters the next window, so the server has moved its cars.
		while (System.currentTimeMillis() / 10000 == step) {
			Thread.sleep(100);
		}
		// Advances the virtual clock by 10 s so the screen's next poll runs, then waits for the
		// first marker to leave its old position.
		pass(10000);
		waitFor(() -> cars(screen).size() == 4 && !cars(screen).get(0).getPosition().equals(car));
	}

	@Test
	public void movingTheMapLooksUpTheNewPointAndWarnsOnceOutOfTheArea() throws Exception {
		SearchActivity screen = start(true, true);
		// Lets the camera move made at start-up settle first, so the drag below counts as a
		// separate move.
		pass(MapStateListener.SETTLE_TIME);
		TestGeocoder.answer("High St", "Amersham", "HP7 0DJ");
		dragMapTo(screen, 51.70, -0.50);
		// Waits for both results together, because the lookup and the out-of-area label can arrive
		// in either order.
		waitFor(() -> text(screen, R.id.lb_address).equals("High Street, Amersham, HP7 0DJ")
				&& screen.findViewById(R.id.lbl_taxi_out).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.timer_wait_car).getVisibility());
		assertFalse(screen.findViewById(R.id.btn_book).isEnabled());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SearchActivity.OutOfAreaDialog && dialog.isShowing());
		dialog.findViewById(R.id.btn_yes).performClick();
		assertFalse(dialog.isShowing());

		TestGeocoder.answer("Mill Rd", "Chesham", "HP5 1AA");
		// A second move, still outside the area, must show the label again but must not open a
		// second dialog.
		dragMapTo(screen, 51.71, -0.60);
		waitFor(() -> text(screen, R.id.lb_address).equals("Mill Road, Chesham, HP5 1AA"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lbl_taxi_out).getVisibility());
		// A single shown dialog across both moves is what "warns once" means here.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void searchListsMatchesNearestFirstAndAResultGoesOn() throws Exception {
		SearchActivity screen = start(true, true);
		EditText field = (EditText) screen.findViewById(R.id.etxt_searchField);
		field.performClick();
		enter(field, "london");
		ListView list = screen.getListView();
		// The expected order is nearest first relative to the central London fix, and each row
		// contributes only its first line.
		waitFor(() -> rows(list).equals("Riverside Hospital;Park Lane;Market Square;Central Railway Station;High Street;City Airport Terminal;"));

		// The first result needs no house number, so it goes straight to the destination screen as
		// a pickup, and the search screen finishes.
		list.performItemClick(null, 0, 0);
		Intent destination = shadowOf(screen).getNextStartedActivity();
		assertEquals(DestinationActivity.class.getName(), destination.getComponent().getClassName());
		assertTrue(destination.getBooleanExtra("fromHouse", false));
		assertEquals("Riverside Hospital, London SE1 7EH", ((LocationDetails) destination.getParcelableExtra("pickupLocation")).description);
		assertTrue(screen.isFinishing());

		// The test expects the fifth row, High Street, to ask for a house number first.
		list.performItemClick(null, 4, 4);
		assertEquals(HouseNumberActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// a result that leaves houseRequired empty asks for the house number
		screen.onSearchSuccess(new JSONArray("[{\"description\":\"Quay, London\",\"latitude\":51.5,\"longitude\":-0.1,\"houseRequired\":\"\"}]"));
		screen.getListView().performItemClick(null, 0, 0);
		assertEquals(HouseNumberActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void positionTappedBeforeConnectingAndLeavingWhileLoading() throws Exception {
		// Only created, not started, so the position tap below happens before the screen has
		// connected for location.
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).create();
		SearchActivity screen = controller.get();
		screen.onPositionClicked(null);
		// without a fix the wait wheel spins until the screen goes
		controller.start().postCreate(null).resume().visible().pause().stop().destroy();
		View wheel = screen.findViewById(R.id.timer_wait_car);
		Object progress = field(wheel, "progress");
		pass(1000);
		// If the wheel were still animating, its private progress would change over the 1000 ms
		// that the virtual clock has just passed.
		assertEquals(progress, field(wheel, "progress"));

		deviceAt(51.5074, -0.1278);
		// With a fix, setup starts the zone lookup and the location task, and tearing the screen
		// down at once must cancel both.
		ActivityController<SearchActivity> looking = Robolectric.buildActivity(SearchActivity.class).setup();
		looking.pause().stop().destroy();
		assertTrue(((AsyncTask<?, ?, ?>) field(looking.get(), "mZoneInfoTask")).isCancelled());
		assertTrue(((AsyncTask<?, ?, ?>) field(looking.get(), "mLocation")).isCancelled());
	}

	@Test
	public void pickUpButtonAsksTheHouseNumberThenTheDestination() throws Exception {
		SearchActivity screen = start(true, true);
		// performClick returns true only when a click listener ran.
		assertTrue(screen.findViewById(R.id.btn_book).performClick());
		Intent intent = shadowOf(screen).getNextStartedActivity();
		HouseNumberActivity house = Robolectric.buildActivity(HouseNumberActivity.class, intent).setup().get();
		assertEquals("Mill Road, London, WC2N 5DU", text(house, R.id.txt_address));
		EditText number = (EditText) house.findViewById(R.id.etxt_house_no);

		// An empty house number sets an error on the field and starts nothing.
		house.findViewById(R.id.btn_ok).performClick();
		assertEquals(house.getString(R.string.err_missed_house_no), number.getError().toString());
		assertNull(shadowOf(house).getNextStartedActivity());

		number.setText("12");
		house.findViewById(R.id.btn_ok).performClick();
		Intent destination = shadowOf(house).getNextStartedActivity();
		assertEquals(DestinationActivity.class.getName(), destination.getComponent().getClassName());
		LocationDetails pickup = destination.getParcelableExtra("pickupLocation");
		// The typed number is put in front of the looked-up address, and the resulting pickup no
		// longer needs a house number.
		assertEquals("12 Mill Road, London, WC2N 5DU", pickup.description);
		assertFalse(pickup.houseRequired);
		assertEquals(51.5074, pickup.latitude, 1e-9);
	}

	@Test
	public void noMatchShowsNotFoundTryAgainRepeatsAndClearEmptiesTheField() throws Exception {
		// Opened with favs false, so the map container shows rather than the favourites.
		SearchActivity screen = start(false, true);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ly_map_container).getVisibility());
		EditText field = (EditText) screen.findViewById(R.id.etxt_searchField);
		assertTrue(field.requestFocus());
		enter(field, "zzz");
		// A search with no match shows the no-network layout together with the not-found layout.
		waitFor(() -> screen.findViewById(R.id.ly_no_network).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ly_location_no_found).getVisibility());

		field.setText("park");
		screen.findViewById(R.id.btn_try_again).performClick();
		// The try-again search is posted, so the virtual clock is moved on before polling for the
		// single result.
		pass(1000);
		waitFor(() -> "Park Lane;".equals(rows(screen.getListView())));

		// A touch released 2 px from the right edge lands on the clear icon, which empties both
		// the field and the list.
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getWidth() - 2, field.getHeight() / 2, 0));
		assertEquals("", field.getText().toString());
		assertEquals("", rows(screen.getListView()));

		// Pressing Enter on an empty field shows the no-network layout again.
		enter(field, "");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ly_no_network).getVisibility());
	}

	@Test
	public void withoutADeviceFixTheGpsDialogShowsAndSearchOpens() throws Exception {
		// With no fix, start does not wait, so the GPS dialog is polled for here instead.
		SearchActivity screen = start(false, false);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(screen.getString(R.string.lb_gps), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ly_empty_container).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.ly_map_container).getVisibility());
		assertEquals(screen.getString(R.string.lb_search_for_pickup_location), ((EditText) screen.findViewById(R.id.etxt_searchField)).getHint().toString());
	}
}
