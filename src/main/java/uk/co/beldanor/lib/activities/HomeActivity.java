/*
 * Home screen that lists the user's saved pickup places and, when the device location is known,
 * shows the estimated wait for its zone. With Play Services, onCreate first fetches coordinates
 * for saved places that lack them and only then builds the list. The LocationClient connects in
 * onStart, and onConnected starts a loop that reruns ZoneInfoLoadTask every minute. Without Play
 * Services the waiting text replaces the wait display and the list is built at once. Tapping a row
 * starts a booking, while long-pressing rows selects them for deletion through an action mode.
 */
package uk.co.beldanor.lib.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.service.MarketService;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.todddavies.components.progressbar.ProgressWheel;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.patterns.AmberListActivity;
import uk.co.beldanor.lib.adapters.LocationCursorAdapter;
import uk.co.beldanor.lib.app.AmberApp;
import uk.co.beldanor.lib.db.AmberDataHelper;
import uk.co.beldanor.lib.db.DataBaseHelper;
import uk.co.beldanor.lib.db.LocationDetails;
import uk.co.beldanor.lib.networking.APIURL;
import uk.co.beldanor.lib.networking.ServerFacade;
import uk.co.beldanor.lib.utils.AmberLog;
import uk.co.beldanor.lib.utils.DevUtils;
import uk.co.beldanor.lib.utils.ZoneInfo;
import uk.co.beldanor.lib.view.drawer.DrawerHelper;
import uk.me.jstott.jcoord.LatLng;
import uk.me.jstott.jcoord.OSRef;

public class HomeActivity extends AmberListActivity implements
		AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener,
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	private RelativeLayout lyPickerBar;
	private ZoneInfo mZoneInfo;
	private LocationDetails mLocationDetails;
	private TextView lyWait;
	private ProgressWheel mTimer;
	private Context context;
	private Location location;
	private LocationCursorAdapter mAdapter;
	private Cursor mCursor;
	private ProgressDialog barProgressDialog;
	/**
	 * Rows still waiting for a coordinate reply; each finished UpdateLocationTask decrements it,
	 * and the task that brings it to zero closes the progress dialog and builds the list.
	 */
	private int timesToBeCompleted = 0;
	private ListView mListView;
	private LocationClient locationClient;

	/**
	 * Row ids picked by long-press; the same set object is handed to the adapter, and
	 * onDestroyActionMode empties it in place.
	 */
	private Set<Long> mSelected = new HashSet<Long>();

	ActionMode mMode;

	/**
	 * Divides the plain latitude and longitude values from the coordinate reply, so 180000000
	 * becomes 50.0.
	 */
	private static final double MOBITEXI_LAT_LNG_TRANSFORM = 3600000;

	private android.os.Handler mHandler = new android.os.Handler();
	private android.os.Handler mHandlerTimer = new android.os.Handler();

	/**
	 * Static, so the count-down value is shared by every instance and carries over between
	 * screens.
	 */
	private static int sMinCounter = 99;

	/**
	 * 60000 ms, so zone info is fetched again once a minute while the refresh loop runs.
	 */
	private static final long REFRESH_TIME = 60000;
	private AsyncTask<HashMap<String, String>, String, JSONObject> mZoneInfoTask;

	/**
	 * Reposts itself every 10 ms, showing 99 down to 1 and then starting again at 99, and advances
	 * the wheel on each tick until stopTimerAnimation removes it.
	 */
	private Runnable updateTimeTask = new Runnable() {
		public void run() {

			if (sMinCounter <= 0) {
				sMinCounter = 99;
			}

			mTimer.setText(String.valueOf(sMinCounter--));
			mTimer.incrementProgress();
			mHandler.postDelayed(this, 10);
		}
	};

	/**
	 * Requests zone info for mLocationDetails and reposts itself, so it runs until removed in
	 * onConnected or onDestroy; onConnected sets mLocationDetails before the first post.
	 */
	private Runnable mTimerRefresh = new Runnable() {
		public void run() {

			mZoneInfoTask = new ZoneInfoLoadTask();
			mZoneInfoTask.execute(mLocationDetails
					.prepareZoneInfoParamsLocation());

			mHandlerTimer.postDelayed(this, REFRESH_TIME);
		}
	};

	public static void show(Activity context) {
		Intent intent = new Intent(context, HomeActivity.class);
		context.startActivity(intent);
		context.overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	public static void showOnTop(Context context) {
		Intent intent = new Intent(context, HomeActivity.class);
		// If a HomeActivity is already in the task, the activities above it are closed rather than
		// a second home screen being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actv_home);

		DrawerHelper drawerHelper = new DrawerHelper(this,
				getSupportActionBar());
		drawerHelper.setTitle(R.string.navigation_title);

		mTimer = (ProgressWheel) findViewById(R.id.timer_average_wait);
		context = getApplicationContext();
		mListView = getListView();
		lyPickerBar = (RelativeLayout) findViewById(R.id.ly_picker_bar);
		lyWait = (TextView) findViewById(R.id.ly_wait);
		barProgressDialog = new ProgressDialog(this);

		Animation pulse = AnimationUtils.loadAnimation(this, R.anim.beating);
		mTimer.startAnimation(pulse);
		// Here updateLocations builds the list, either at once or after every coordinate request
		// returns; the client is connected later, in onStart.
		if (DevUtils.checkPlayServices(context, this)) {
			updateLocations();
			locationClient = new LocationClient(this, this, this);
		} else {
			// With no location service, the wait display falls back to the waiting text and the
			// list is ordered by use count.
			taxiASAP();
			initListView();
		}

		new MarketService(this).level(0).checkVersion();

	}

	@Override
	protected void onStop() {
		if (locationClient != null) {
			locationClient.disconnect();
		}
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (locationClient != null) {
			// Connects on start and disconnects on stop; onRestart creates a fresh client before
			// this runs again.
			locationClient.connect();
		}
	}

	private void taxiASAP() {
		// Clearing mZoneInfo lets the next onConnected start the refresh loop again.
		mZoneInfo = null;
		lyPickerBar.setVisibility(View.GONE);
		lyWait.setVisibility(View.VISIBLE);
	}

	private void startTimerAnimation() {
		lyPickerBar.setVisibility(View.VISIBLE);
		lyWait.setVisibility(View.GONE);
		mHandler.post(updateTimeTask);
		Animation pulse = AnimationUtils.loadAnimation(this, R.anim.beating);
		if (pulse != null) {
			mTimer.startAnimation(pulse);
		}
	}

	private void stopTimerAnimation(boolean isCancelled) {
		// Only the count-down is removed; the minute-long refresh loop keeps running.
		mHandler.removeCallbacks(updateTimeTask);
	}

	public void onConnected(Bundle dataBundle) {
		AmberLog.d("DEBUG", "ON CONNECTED");
		if (locationClient != null) {
			// getLastLocation can return null, in which case the waiting text is shown and the
			// list is ordered by use count.
			location = locationClient.getLastLocation();
		}
		if (location != null) {
			AmberLog.d("DEBUG", "LOCATION KNOWN");

			mLocationDetails = new LocationDetails();
			mLocationDetails.latitude = location.getLatitude();
			mLocationDetails.longitude = location.getLongitude();

			if (mZoneInfo == null) {
				// The refresh loop reposts itself, so it is started only while no zone info is
				// held, and a loop already running is replaced.
				mHandlerTimer.removeCallbacks(mTimerRefresh);
				mHandlerTimer.post(mTimerRefresh);
			}

		} else {
			// Location is unknown!
			taxiASAP();

		}
		// The list is rebuilt on every connection, so its order follows the newest location.
		initListView();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		AmberLog.d("DEBUG", "RESTART");
		if (DevUtils.checkPlayServices(context, this)) {
			AmberLog.d("DEBUG", "ENTRA");
			locationClient = new LocationClient(this, this, this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (locationClient != null) {
			locationClient.disconnect();
		}
		// Pausing stops the count-down but not the refresh loop, which only onDestroy removes.
		stopTimerAnimation(true);
	}

	private void finishAnimation() {
		// Single digits get a leading zero, so a wait of 7 shows "07" and 12 shows "12"; a
		// progress of 360 fills the wheel.
		if (mZoneInfo.waitTime < 10) {
			mTimer.setText("0" + mZoneInfo.waitTime);
		} else {
			mTimer.setText(String.valueOf(mZoneInfo.waitTime));
		}
		mTimer.setProgress(360);
		stopTimerAnimation(false);
	}

	@Override
	protected void onDestroy() {
		GCMRegistrar.onDestroy(getApplicationContext());
		mTimer.setText("0");
		mTimer.setProgress(0);

		// Stops the refresh loop from posting new requests after the activity is gone.
		mHandlerTimer.removeCallbacks(mTimerRefresh);

		super.onDestroy();
	}

	private void initListView() {

		// Rows are sorted by the sum of the absolute latitude and longitude differences; from
		// 51.5, -0.1 a place at 51.6, -0.2 scores 0.2 and comes before one at 51.0, -0.1, which
		// scores 0.5.
		if (location != null) {

			// nearest saved locations first
			mCursor = DataBaseHelper.getDB().query("location", null,
					null, null, null, null,
					"ABS(" + location.getLatitude() + "- latitude) + ABS("
							+ location.getLongitude() + "-longitude) ASC");

		} else {
			// With no location, the most-used places come first.
			mCursor = DataBaseHelper.getDB().query("location", null,
					null, null, null, null, "count DESC");
		}

		mListView.setOnItemLongClickListener(this);
		mListView.setOnItemClickListener(this);

		// With no saved places the list is skipped and the search screen opens at once, without
		// favourites.
		if (mCursor.getCount() == 0) {
			goStartBooking(false);
		} else {

			mAdapter = new LocationCursorAdapter(this, mCursor, true, mSelected);

			mListView.setAdapter(mAdapter);
			// The delete action calls mCursor.requery afterwards to refresh the rows shown here.
			startManagingCursor(mCursor);

		}

	}

	public void startBooking(View view) {
		goStartBooking(true);
	}

	public void goStartBooking(boolean favs) {
		// favs is turned off when there are no saved places to show.
		if (mCursor.getCount() == 0) {
			favs = false;
		}
		// Any SearchActivity already open is finished first, so the new one with
		// FLAG_ACTIVITY_NEW_TASK is the only one.
		if (SearchActivity.sInstance != null) {
			SearchActivity.sInstance.finish();
		}

		Intent intent = new Intent(this, SearchActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("favs", favs);
		startActivity(intent);
		overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.do_nothing);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		if (mSelected.contains(id)) {
			view.setBackgroundResource(R.drawable.bg_list_item);
			mSelected.remove(id);
		} else {
			mSelected.add(id);
			view.setBackgroundResource(R.drawable.lv_item_selected);
		}

		// The action mode starts with the first selection, invalidate refreshes its title on later
		// ones, and it ends when the last row is deselected.
		if (mSelected.size() == 0) {
			mMode.finish();
		} else {
			if (mMode != null) {
				mMode.invalidate();
			} else {
				mMode = startActionMode(new DeleteLocationsActionMode());
			}

		}
		return true;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		LocationDetails bookingDetails = AmberDataHelper
				.getPlaceFromDatabase(id);

		// The flag comes from a string resource parsed by Boolean.valueOf, so only "true", in any
		// case, turns it on.
		boolean needsDestination = Boolean.valueOf(AmberApp.getInstance()
				.getString(R.string.book_with_destination));
		if (needsDestination) {
			// Places that need a house number go to HouseNumberActivity first; others go straight
			// to the destination screen, and with no destination needed the booking screen opens
			// directly.
			if (bookingDetails.houseRequired) {
				HouseNumberActivity.show(this, bookingDetails);
			} else {
				DestinationActivity.show(this, bookingDetails, true);
			}
		} else {
			BookingActivity.show(this, bookingDetails);
		}

	}

	private void updateLocations() {
		Cursor oldLocations = AmberDataHelper.getOldLocations();

		// The progress bar's maximum and the completion counter both start at the number of rows
		// returned.
		timesToBeCompleted = oldLocations.getCount();

		if (timesToBeCompleted == 0) {
			initListView();
		} else {
			barProgressDialog.setTitle("Updating your favourites ...");
			barProgressDialog.setMessage("Please wait ...");
			barProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			barProgressDialog.setProgress(0);
			barProgressDialog.setMax(timesToBeCompleted);

			barProgressDialog.show();

			while (oldLocations.moveToNext()) {

				double latitude = oldLocations.getDouble(oldLocations
						.getColumnIndex("latitude"));
				double longitude = oldLocations.getDouble(oldLocations
						.getColumnIndex("longitude"));

				// A request is sent only for rows stored with both coordinates at 0, and each task
				// carries its row id so the reply updates the right row.
				if (latitude == 0 && longitude == 0) {
					long bookPickupId = oldLocations.getLong(oldLocations
							.getColumnIndex("bookPickupId"));
					long teleAtlasId = oldLocations.getLong(oldLocations
							.getColumnIndex("teleAtlasId"));
					long bookPostCodeTaxiCompanyId = oldLocations
							.getLong(oldLocations
									.getColumnIndex("bookPostCodeTaxiCompanyId"));

					int pickupId = oldLocations.getInt(oldLocations
							.getColumnIndex("_id"));
					UpdateLocationTask ul = new UpdateLocationTask();
					ul.pickupId = pickupId;

					ul.execute(bookPickupId, teleAtlasId,
							bookPostCodeTaxiCompanyId);
				}

			}

		}
		// The tasks were given plain long values read from the cursor, so closing it here leaves
		// them unaffected.
		oldLocations.close();
	}

	private HashMap<String, String> prepareParamsForPickupCoordinatesRequest(
			long bookPickUpId, long teleAtlasId, long bookPostCodeTaxiCompanyId) {

		HashMap<String, String> pickupParams = LocationDetails
				.prepareCommonParams(bookPickUpId, teleAtlasId,
						bookPostCodeTaxiCompanyId);

		// Adds the device uuid to the shared pickup parameters.
		pickupParams.put("uuid", AmberApp.getSettings().obtainUuid());

		return pickupParams;
	}

	private class UpdateLocationTask extends
			AsyncTask<Long, String, JSONObject> {
		private int pickupId;
		private boolean isNetworkAvailable = false;

		@Override
		protected void onPreExecute() {
			// Checked on the UI thread; when offline a toast is shown and doInBackground returns
			// null.
			if (!ServerFacade.isOnline(HomeActivity.this)) {
				isNetworkAvailable = false;
				Toast.makeText(HomeActivity.this,
						R.string.msg_newtwork_unavailable, Toast.LENGTH_SHORT)
						.show();
			} else {
				isNetworkAvailable = true;
			}
		}

		@Override
		protected JSONObject doInBackground(Long... params) {
			JSONObject object = null;
			if (isNetworkAvailable) {
				try {
					// Arguments arrive in the order bookPickupId, teleAtlasId,
					// bookPostCodeTaxiCompanyId, as updateLocations passes them; an I/O, HTTP or
					// JSON error is printed and leaves the result null.
					object = ServerFacade.requestJson(
							ServerFacade.StoreMethod.GET,
							"private/mobileapp/pickupcoordinates",
							prepareParamsForPickupCoordinatesRequest(
									params[0], params[1], params[2]));
				} catch (IOException e) {
					e.printStackTrace();
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (APIURL.isResponseSuccessful(result)) {

				try {
					Double pickUpLatitude;
					Double pickUpLongitude;

					// A null or empty latitude means the reply gives a British National Grid
					// easting and northing, which jcoord's OSRef converts to latitude and
					// longitude.
					if (result.isNull("latitude")
							|| TextUtils.isEmpty(result.optString("latitude"))) {
						// Values are in grid values!
						double easting = result.getDouble("easting");
						double northing = result.getDouble("northing");

						OSRef ref = new OSRef(easting, northing);

						LatLng latLng = ref.toLatLng();

						pickUpLatitude = latLng.getLat();
						pickUpLongitude = latLng.getLng();

					} else {
						String strLatitude = result.optString("latitude");
						String strLongitude = result.optString("longitude");

						pickUpLatitude = Double.parseDouble(strLatitude)
								/ MOBITEXI_LAT_LNG_TRANSFORM;
						pickUpLongitude = Double.parseDouble(strLongitude)
								/ MOBITEXI_LAT_LNG_TRANSFORM;
					}

					AmberDataHelper.updateLocationCoordinates(pickupId,
							pickUpLatitude, pickUpLongitude);

				} catch (Exception e) {
					// A conversion or parse error, such as a missing easting, is shown as a toast,
					// and the row keeps its old coordinates.
					Toast.makeText(HomeActivity.this, e.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			}

			// Progress advances and the counter drops whether or not the reply succeeded, so a
			// failed row still lets the dialog close.
			barProgressDialog
					.setProgress(barProgressDialog.getProgress() + 1);
			--timesToBeCompleted;
			if (timesToBeCompleted == 0) {
				barProgressDialog.dismiss();
				initListView();
			}

		}

	}

	private final class DeleteLocationsActionMode implements
			ActionMode.Callback {
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// onActionItemClicked matches this single item by its "Delete" title.
			menu.add("Delete").setIcon(R.drawable.ic_delete)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			return true;
		}

		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			mode.setTitle(mSelected.size() + " Selected");
			// Returning false reports that the menu itself did not change; only the title is
			// updated.
			return false;
		}

		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if (item.getTitle().equals("Delete")) {
				for (long id : mSelected) {
					AmberDataHelper.deleteLocationFromDataBase(id);
				}
				// The count and suffix fill the message format: 2 places give 2 and "s", while 1
				// gives 1 and "".
				String s = (mSelected.size() > 1) ? "s" : "";
				Toast.makeText(
						HomeActivity.this,
						String.format(
								getString(R.string.msg_deleted_location),
								mSelected.size(), s), Toast.LENGTH_SHORT)
						.show();
				mCursor.requery();
			} else {
				Toast toast = Toast.makeText(HomeActivity.this, "Got click: "
						+ item, Toast.LENGTH_SHORT);
				toast.show();
			}
			// finish runs onDestroyActionMode after the toast has read the count, clearing the
			// selection and resetting mMode so that the next long-press starts a new mode.
			mode.finish();
			return true;
		}

		public void onDestroyActionMode(ActionMode mode) {
			mSelected.clear();
			mListView.invalidateViews();
			mMode = null;
		}
	}

	private void showDialog(int title, int message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(message)
				.setCancelable(true);

		// OK opens the system location settings; Cancel only closes the dialog.
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent myIntent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(myIntent);
					}
				});

		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Losing or failing the connection leaves the screen as it is; only onConnected starts the
	 * refresh loop.
	 */
	@Override
	public void onDisconnected() {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	private class ZoneInfoLoadTask extends
			AsyncTask<HashMap<String, String>, String, JSONObject> {
		private boolean isNetworkAvailable = false;

		@Override
		protected void onPreExecute() {
			if (!ServerFacade.isOnline(HomeActivity.this)) {
				isNetworkAvailable = false;
				Toast.makeText(HomeActivity.this,
						R.string.msg_newtwork_unavailable, Toast.LENGTH_SHORT)
						.show();
			} else {
				isNetworkAvailable = true;
				// The count-down starts only when a request will actually be sent.
				startTimerAnimation();
			}
		}

		@Override
		protected JSONObject doInBackground(HashMap<String, String>... params) {
			JSONObject object = null;
			if (isNetworkAvailable) {
				try {
					// Errors are printed and leave the result null, which onPostExecute treats
					// like a failed reply.
					object = ServerFacade.requestJson(
							ServerFacade.StoreMethod.GET,
							"private/mobileapp/zoneinfov1", params[0]);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// The count-down stops for every reply; a null, cancelled or unsuccessful reply shows
			// the waiting text.
			stopTimerAnimation(false);
			if (!isCancelled() && result != null
					&& result.optInt("success") != 0) {

				mZoneInfo = new ZoneInfo();

				boolean isASAP = false;
				if (result.has("waitTime")) {
					mZoneInfo.setWaitTime(result.optInt("waitTime"));
				} else {
					isASAP = true;
				}

				// The fully booked intervals are stored even when the wait time is missing.
				mZoneInfo.setFullyBookedIntervals(result.optString("fullyBookedTimes"));

				// A missing wait time, or one of 0 or less, falls back to the waiting text, which
				// also clears mZoneInfo again.
				if (mZoneInfo.waitTime > 0) {
					finishAnimation();
				} else {
					isASAP = true;
				}
				if (isASAP) {
					taxiASAP();
				}
			} else {
				taxiASAP();
			}
		}
	}

}
