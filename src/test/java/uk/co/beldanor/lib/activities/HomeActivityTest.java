/*
 * Tests HomeActivity, the start screen. With no saved places it goes straight to the pickup
 * search. Otherwise it lists saved places, nearest first with a fix and by usage without one, and
 * shows either the wait-time wheel or a banner when there is no fix or the fix is outside any
 * zone, refreshing every minute. It also fills missing coordinates from the server behind a
 * progress dialog, deletes rows picked through an action mode, moves on to the next screen when a
 * row or button is tapped, and opens a navigation drawer. Time, the device fix, stored places and
 * private fields all go through the User helpers.
 */
package uk.co.beldanor.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.beldanor.lib.activities.User.deviceAt;
import static uk.co.beldanor.lib.activities.User.field;
import static uk.co.beldanor.lib.activities.User.next;
import static uk.co.beldanor.lib.activities.User.pass;
import static uk.co.beldanor.lib.activities.User.place;
import static uk.co.beldanor.lib.activities.User.rows;
import static uk.co.beldanor.lib.activities.User.text;
import static uk.co.beldanor.lib.activities.User.waitFor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.view.ActionMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.TestServer;
import uk.co.beldanor.lib.db.AmberDataHelper;
import uk.co.beldanor.lib.db.LocationDetails;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void setUp() throws Exception {
		// Saved places, zones and wait times come from the stub server.
		TestServer.start();
	}

	/**
	 * The wait ends either when the list has an adapter or when another activity has been started
	 * instead, which is the redirect case.
	 */
	private static HomeActivity start() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> home.getListView().getAdapter() != null || shadowOf(home).peekNextStartedActivity() != null);
		return home;
	}

	private static String wheel(HomeActivity home) {
		// Reads the timer view's private "text" field by reflection.
		return (String) field(home.findViewById(R.id.timer_average_wait), "text");
	}

	@Test
	public void withNoSavedPlacesTheAppGoesStraightToThePickupScreen() throws Exception {
		// The default of true makes a missing extra fail too.
		assertFalse(next(start(), SearchActivity.class).getBooleanExtra("favs", true));
	}

	@Test
	public void savedPlacesAreListedNearestFirstWithAFixElseMostUsedFirst() throws Exception {
		place("Far Road, Watford", 51.66, -0.40, 3);
		place("Near Road, London", 51.51, -0.13, 1);
		// With no fix, usage 3 comes before 1. At the fix, Near Road is about 0.003 degrees away
		// and Far Road about 0.3, so the order flips.
		assertEquals("Far Road;Near Road;", rows(start().getListView()));
		deviceAt(51.5074, -0.1278);
		assertEquals("Near Road;Far Road;", rows(start().getListView()));
	}

	@Test
	public void waitTimeSpinsShowsTheZoneAndRefreshesEveryMinute() throws Exception {
		place("Near Road, London", 51.51, -0.13, 1);
		deviceAt(51.5074, -0.1278);
		HomeActivity home = start();
		// Inside a zone the wheel shows the server's wait time, the picker bar shows and the
		// banner stays hidden.
		waitFor(() -> "06".equals(wheel(home)));
		assertEquals(View.VISIBLE, home.findViewById(R.id.ly_picker_bar).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.ly_wait).getVisibility());
		// the next refresh finds no network, so it shows the banner
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Refreshes run every 60 s: at 59 s the banner is still hidden, and the refresh at 60 s
		// finds no network.
		pass(59000);
		assertEquals(View.GONE, home.findViewById(R.id.ly_wait).getVisibility());
		pass(1000);
		waitFor(() -> home.findViewById(R.id.ly_wait).getVisibility() == View.VISIBLE);
	}

	@Test
	public void restartingWithoutZoneInfoKeepsOneRefreshLoop() throws Exception {
		place("Near Road, London", 51.51, -0.13, 1);
		deviceAt(51.5074, -0.1278);
		// offline: each refresh shows the network toast and holds no zone info
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// A full pause-to-resume cycle. Exactly one more toast after 60 s shows that a single
		// refresh ran, not one per start.
		home.pause().stop().restart().start().resume();
		int shown = ShadowToast.shownToastCount();
		pass(60000);
		assertEquals(shown + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void withoutAFixOrOutsideTheZonesTheTaxiAsapBannerShows() throws Exception {
		place("Near Road, London", 51.51, -0.13, 1);
		HomeActivity home = start();
		// Without a fix the banner shows at once. Outside every zone, it shows only after the
		// server answers.
		assertEquals(View.VISIBLE, home.findViewById(R.id.ly_wait).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.ly_picker_bar).getVisibility());

		deviceAt(53.0, -2.0);
		HomeActivity outside = start();
		waitFor(() -> outside.findViewById(R.id.ly_wait).getVisibility() == View.VISIBLE);
	}

	@Test
	public void placesWithoutCoordinatesAreUpdatedFromTheServerFirst() throws Exception {
		LocationDetails degrees = place("Market Square, London", 0, 0, 0);
		degrees.bookPickupId = 101;
		// Saved again so the stored row keeps bookPickupId, which the server lookup uses.
		AmberDataHelper.addOrUpdateLocation(degrees);
		LocationDetails grid = place("Trafalgar Square, London", 0, 0, 0);
		grid.bookPickupId = 102;
		AmberDataHelper.addOrUpdateLocation(grid);

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Taken right after setup, while the lookup is still going on.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> home.getListView().getAdapter() != null);
		// Both places were counted and fetched before the dialog was dismissed.
		assertEquals(2, progress.getMax());
		assertEquals(2, progress.getProgress());
		assertFalse(progress.isShowing());

		LocationDetails market = AmberDataHelper.getPlaceFromDatabase(degrees._id);
		assertEquals(51.5055, market.latitude, 1e-6);
		assertEquals(-0.0910, market.longitude, 1e-6);
		LocationDetails trafalgar = AmberDataHelper.getPlaceFromDatabase(grid._id);
		// Only the first place's coordinates must match to within 1e-6. The second is checked to
		// within 0.002 degrees.
		assertEquals(51.507, trafalgar.latitude, 0.002);
		assertEquals(-0.126, trafalgar.longitude, 0.002);
	}

	private static int background(ListView list, int position) {
		// Builds a fresh row view, so its background reflects the adapter's current selection.
		return shadowOf(list.getAdapter().getView(position, null, list).getBackground()).getCreatedFromResId();
	}

	@Test
	public void longPressSelectsRowsAndDeleteRemovesThem() throws Exception {
		place("Far Road, Watford", 51.66, -0.40, 2);
		place("Near Road, London", 51.51, -0.13, 1);
		HomeActivity home = start();
		ListView list = home.getListView();
		// Measuring and laying out gives the list child views for getChildAt to hand to the
		// listener.
		list.measure(0, 0);
		list.layout(0, 0, 400, 800);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		assertEquals(R.drawable.lv_item_selected, background(list, 0));
		assertEquals(R.drawable.bg_list_item, background(list, 1));
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		// Reflection reaches the action mode that the long-presses started.
		ActionMode mode = (ActionMode) field(home, "mMode");
		assertEquals("2 Selected", mode.getTitle());
		// The first menu item deletes every selected row.
		mode.getMenu().performIdentifierAction(mode.getMenu().getItem(0).getItemId(), 0);
		assertEquals("2 locations deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void tappingAPlaceOrBookGoesOn() throws Exception {
		LocationDetails house = place("Park Lane, London", 51.509, -0.154, 2);
		house.houseRequired = true;
		AmberDataHelper.addOrUpdateLocation(house);
		place("Market Square, London", 51.5055, -0.0910, 1);
		HomeActivity home = start();
		ListView list = home.getListView();
		// Without a fix, Park Lane (usage 2) is row 0. Because it requires a house number, tapping
		// it opens HouseNumberActivity.
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		next(home, HouseNumberActivity.class);
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		assertEquals("Market Square, London",
				((LocationDetails) next(home, DestinationActivity.class).getParcelableExtra("pickupLocation")).description);
		home.startBooking(null);
		// A booking started from here searches with favourites, the opposite of the redirect when
		// there are no places.
		assertTrue(next(home, SearchActivity.class).getBooleanExtra("favs", false));
	}

	/** Lets the drawer slide: its animation steps as the screen is drawn. */
	private static void slide(HomeActivity home) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
		// Sixty 16 ms steps, about one second, each followed by a draw so the drawer animation can
		// move on.
		for (int i = 0; i < 60; i++) {
			pass(16);
			home.getWindow().getDecorView().draw(canvas);
		}
	}

	@Test
	public void drawerOpensFromTheActionBarAndListsTheSections() throws Exception {
		place("Near Road, London", 51.51, -0.13, 1);
		HomeActivity home = start();
		View bar = home.getSupportActionBar().getCustomView();
		assertEquals("My places", ((android.widget.TextView) bar.findViewById(R.id.ab_title)).getText().toString());
		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
		bar.findViewById(R.id.btn_toggle_drawer).performClick();
		slide(home);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		ListView sections = (ListView) home.findViewById(R.id.left_drawer);
		// Section 1 opens the card list. Section 0 reopens home with CLEAR_TOP set.
		sections.performItemClick(null, 1, 1);
		next(home, ListCardsActivity.class);
		sections.performItemClick(null, 0, 0);
		assertTrue((next(home, HomeActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		bar.findViewById(R.id.btn_toggle_drawer).performClick();
		slide(home);
		// isDrawerVisible is false only once the drawer has fully closed.
		assertFalse(drawer.isDrawerVisible(Gravity.LEFT));
	}
}
