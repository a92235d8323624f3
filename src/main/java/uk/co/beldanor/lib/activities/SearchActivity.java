/*
 * Lets the user choose a pickup point, either by dragging a map under a fixed pin or by typing a
 * search that the server answers with a list of addresses. onCreate builds the views and map; once
 * the location client connects, onConnected sets position and starts three jobs: reverse geocoding
 * (GetLocationTask), zone and wait-time lookup (ZoneInfoLoadTask) and a repeating vehicle poll
 * (mTimerRefresh, CarsMap, updateVehiclesMap, animateMarker). When the map settles after a drag,
 * position becomes the camera target and the same jobs run again. The shared flag search_active
 * keeps all three from starting while the search screen is shown. A chosen address or list row
 * goes to goToBooking, which picks the next screen from a string resource.
 */
package uk.co.beldanor.lib.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.service.MarketService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.todddavies.components.progressbar.ProgressWheel;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.patterns.AmberListActivity;
import uk.co.beldanor.lib.activities.patterns.LocationComparator;
import uk.co.beldanor.lib.activities.patterns.MapStateListener;
import uk.co.beldanor.lib.activities.patterns.TouchableMapFragment;
import uk.co.beldanor.lib.adapters.LocationListAdapter;
import uk.co.beldanor.lib.app.AmberApp;
import uk.co.beldanor.lib.db.LocationDetails;
import uk.co.beldanor.lib.db.entities.Vehicle;
import uk.co.beldanor.lib.networking.ServerFacade;
import uk.co.beldanor.lib.utils.AmberDictionary;
import uk.co.beldanor.lib.utils.AmberLog;
import uk.co.beldanor.lib.utils.Analytics;
import uk.co.beldanor.lib.utils.CallHelper;
import uk.co.beldanor.lib.utils.DevUtils;
import uk.co.beldanor.lib.utils.UiUtils;
import uk.co.beldanor.lib.utils.ZoneInfo;
import uk.co.beldanor.lib.view.SearchEditText;
import uk.co.beldanor.lib.view.drawer.DrawerHelper;

/**
 * The activity is its own location-client callback target, so onConnected drives the first
 * positioning. Search results live in the inherited list view, and onListItemClick is overridden
 * below to book a tapped row.
 */
public class SearchActivity extends AmberListActivity implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

	/**
	 * BE AWARE THAT WE HAVE TWO SEARCH STATE: search_active and search_visible
	 */

	// Debug
	private final static String TAG = SearchActivity.class.getSimpleName();

	// Google Play Services
	private LocationClient locationClient;

	// Google Map
	public static Activity sInstance;
	/**
	 * Milliseconds between vehicle polls. animateMarker also uses it as the length of each marker
	 * glide, so a car reaches its new point about when the next poll redraws it.
	 */
	private static final long REFRESH_TIME = 10000;
	private GoogleMap mMap;
	/**
	 * Three separate handlers run three independent loops: mHandlerWheel runs mTimerAnimator every
	 * 10 ms, mHandlerCars runs mTimerRefresh every REFRESH_TIME, and mHandler runs mUpdateTimeTask
	 * every 300 ms. Because they are separate, removeCallbacks on one stops only that loop.
	 */
	private Handler mHandlerWheel = new Handler();
	private Handler mHandlerCars = new Handler();
	/**
	 * Starts from the latitude and longitude string resources. Each device fix replaces it, and
	 * setAddress replaces it once with the first resolved position; centerMap and
	 * onPositionClicked move the camera to it.
	 */
	private LatLng defaultPosition;
	/**
	 * The point the pin selects, which every network task uses. It stays null until a fix arrives
	 * or the map settles, and startCarsMapTask and the back and click handlers refuse to work
	 * without it.
	 */
	private LatLng position;
	/**
	 * Used as a floor: camera moves keep any zoom closer than this and otherwise zoom to it.
	 */
	private final int DEFAULT_ZOOM = 16;
	private Animation fadeOut, animation, animation2, fadeOut2;
	/**
	 * Vehicle array from the most recent poll, read by updateVehiclesMap together with success and
	 * disabled.
	 */
	private JSONArray vehicles;
	/**
	 * Vehicles from the previous poll, keyed by id, used as animation start points and previous
	 * bearings. Each poll replaces the whole map, so a vehicle missing from one poll is treated as
	 * new when it comes back.
	 */
	private HashMap<Integer, Vehicle> allvehicles = new HashMap<Integer, Vehicle>();
	private Handler mHandler = new Handler();
	/**
	 * Countdown shown in the wheel while loading. mTimerAnimator shows 99 down to 1 and then wraps
	 * back to 99.
	 */
	private int mTimer = 99;
	/**
	 * Pixel sizes computed once in onCreate for the two search bar modes: maxi uses 30 high with
	 * 20 side margins, and mini uses 40 high with 30 side margins; both use 6 for the vertical
	 * margins.
	 */
	private int pixels_30, pixels_40, pixels_20, pixels_6;

	// Logic vars
	private boolean debugModeOn = false;
	/**
	 * True when the client reports no last location. showMap, the main layout click and tryAgain
	 * then keep the map hidden or fall back to search.
	 */
	private boolean no_location = false;

	/**
	 * True from the start of a reverse geocode until an address arrives; while it is true,
	 * mTimerAnimator leaves the wheel text blank.
	 */
	private boolean no_text = true;

	/**
	 * While true, startLocationTask, startZoneInfoTask and startCarsMapTask do nothing, so map
	 * results cannot overwrite the search screen.
	 */
	private boolean search_active = false;
	/**
	 * Starts true and is cleared by the first map touch. onMapSettled replays the slide-in
	 * animation only while it is false.
	 */
	private boolean search_visible = true;
	/**
	 * success and disabled hold the last vehicle response. A disabled value of 1 stops polling,
	 * because startCarsMapTask requires 0.
	 */
	private int success;
	public boolean favs;
	/**
	 * Set from the out_of_area_active resource and cleared after the dialog is first shown, so the
	 * dialog appears at most once per activity instance.
	 */
	private OutOfAreaDialog outOfAreaDialog;
	/**
	 * Rewritten by checkNetwork, SearchTask and the task error paths; doInBackground methods read
	 * it to skip requests when offline.
	 */
	private boolean isNetworkAvailable = false;
	/**
	 * isSettled is set on settle and cleared on touch, so a touch hides the map elements only once
	 * per drag.
	 */
	private boolean isSettled = false;
	/**
	 * Becomes true on the first map touch. Before that, onConnected reloads the map and each
	 * settle recentres on the fix instead of adopting the camera target.
	 */
	private boolean isFirstTime = false;
	/**
	 * Set by centerMap and cleared by onPositionClicked; a settle adopts the camera target as
	 * position only after centring succeeded.
	 */
	private boolean isMapCentered = false;
	/**
	 * Set by loadMap and cleared when zone info returns, so ZoneInfoLoadTask does not restart a
	 * wheel that loadMap already started.
	 */
	private boolean loading = false;
	/**
	 * Set by tryAgain. While set, GetLocationTask skips loadMap, and the next zone result with no
	 * fully booked interval hides the no-network panel and clears it.
	 */
	private boolean isTrying = false;
	/**
	 * Set when the activity is left in favs mode so that late map settle callbacks do nothing.
	 */
	private boolean isCancel = false;
	/**
	 * setAddress builds address as street + locality + postalCode. An empty address means the pin
	 * has not been resolved yet and triggers a new geocode; defaultAddress is filled only once.
	 */
	private String address = "", defaultAddress = "", locality = "", street = "", smallAddress = "", postalCode = "";
	private AmberDictionary dictionary = new AmberDictionary();
	private int disabled = 0;
	/**
	 * Car icon at half its resource size, built in onCreate and reused for every marker.
	 */
	private Bitmap markerCar = null;
	public boolean isErrorHappened = false;
	public boolean isOutOfAreaActive;

	/**
	 * Parsed search results backing the list adapter; deleteSearchResults empties it in place.
	 */
	private ArrayList<LocationDetails> locations;

	private ProgressWheel pgWheel;
	private TouchableMapFragment mTouchableMap;
	private SearchEditText mSearchField;
	private LinearLayout mEmptyContainer;
	private LinearLayout lyAddress;
	private RelativeLayout lySearching;
	private RelativeLayout lyLocationNoFound;
	private ImageView mPin;
	private RelativeLayout mLayout;
	private RelativeLayout lyPickerTimer;
	private RelativeLayout mMapContainer;
	private RelativeLayout mPicker;
	private RelativeLayout mNoNetwork;
	private RelativeLayout mMainLayout;

	/**
	 * Kept so that cancelAsyncTasks can cancel them. mTask (the text search) is cancelled
	 * separately by deleteSearchResults and onDestroy.
	 */
	private AsyncTask<HashMap<String, String>, Void, List<Address>> mLocation;
	private AsyncTask<HashMap<String, String>, String, JSONObject> mZoneInfoTask;
	private AsyncTask<HashMap<String, String>, String, JSONObject> mCars;
	private AsyncTask<HashMap<String, String>, Void, String> mTask;

	private TextView txtMins;
	private TextView txtOut;
	private TextView txtTitle;
	private TextView txtAddress;
	private TextView txtAsap;
	private TextView lbAddress;
	private TextView lbEg;
	private Button btnBook;
	private ProgressDialog pd;


	// LifeCycle

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requesting the action bar progress indicator
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		// Double.valueOf throws NumberFormatException if either resource is not a number.
		defaultPosition = new LatLng(Double.valueOf(getString(R.string.latitude)), Double.valueOf(getString(R.string.longitude)));

		// Retrieve source from two distinct places
		favs = getIntent().getBooleanExtra("favs", true);
		
		// Create instance to be able to close this activity
		sInstance = this;
		// The favs extra defaults to true when absent. That mode uses the plain layout with an up
		// arrow; the other mode uses the drawer layout.
		if (favs ) {
			setContentView(R.layout.actv_places);
			setSupportProgressBarIndeterminateVisibility(false);
			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.lb_where_are_you);
		} else {
			setContentView(R.layout.actv_places_drawer);
			setSupportProgressBarIndeterminateVisibility(false);
			DrawerHelper drawerHelper = new DrawerHelper(this, getSupportActionBar());
			drawerHelper.setTitleWithIcon(R.string.lb_where_are_you);
			DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			// The drawer is locked closed so it cannot be swiped open. If it still slides, the
			// listener hides the keyboard first.
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
					// Manage the keyboard to disappear
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					InputMethodManager imm = (InputMethodManager) SearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(findViewById(R.id.etxt_searchField).getWindowToken(), 0);
				}

				@Override
				public void onDrawerOpened(View drawerView) {
				}

				@Override
				public void onDrawerClosed(View drawerView) {
				}

				@Override
				public void onDrawerStateChanged(int newState) {
				}
			});
		}
		
		// Boolean.valueOf yields true only for the text "true" in any letter case; anything else
		// disables the feature.
		isOutOfAreaActive = Boolean.valueOf(getString(R.string.out_of_area_active));
		outOfAreaDialog = new OutOfAreaDialog(this);
		debugModeOn = Boolean.valueOf(getString(R.string.debug_mode));
		// One progress dialog is reused for every text search; SearchTask shows and dismisses it.
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.lb_searching_location));

		// Initialize required ui elements
		mSearchField = (SearchEditText) findViewById(R.id.etxt_searchField);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtAddress = (TextView) findViewById(R.id.txt_address);
		txtAsap = (TextView) findViewById(R.id.lbl_taxi_asap);
		txtOut = (TextView) findViewById(R.id.lbl_taxi_out);
		txtMins = (TextView) findViewById(R.id.lb_mins);
		lbEg = (TextView) findViewById(R.id.lb_eg);
		lbAddress = (TextView) findViewById(R.id.lb_address);
		lyAddress = (LinearLayout) findViewById(R.id.ly_address);
		btnBook = (Button) findViewById(R.id.btn_book);
		pgWheel = (ProgressWheel) findViewById(R.id.timer_wait_car);
		mMapContainer = (RelativeLayout) findViewById(R.id.ly_map_container);
		mNoNetwork = (RelativeLayout) findViewById(R.id.ly_no_network);
		mMainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		lyPickerTimer = (RelativeLayout) findViewById(R.id.ly_picker_timer);
		mLayout = (RelativeLayout) findViewById(R.id.ly_container);
		lySearching = (RelativeLayout) findViewById(R.id.ly_searching);
		lyLocationNoFound = (RelativeLayout) findViewById(R.id.ly_location_no_found);
		mEmptyContainer = (LinearLayout) findViewById(R.id.ly_empty_container);
		mPicker = (RelativeLayout) findViewById(R.id.ly_picker);
		mPin = (ImageView) findViewById(R.id.ic_pin);

		// The touchable fragment is kept as well as the map because MapStateListener needs it to
		// report touches and releases.
		mTouchableMap = (TouchableMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mMap = mTouchableMap.getMap();

		// Load animation resources
		fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
		// fadeOut and fadeOut2 are used by hideMapElementsWithAnimation, and animation and
		// animation2 by showMapElementsWithAnimation.
		fadeOut2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up2);
		animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down2);
		animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);

		// Utils to set heights of the search field before and after performing
		// search
		pixels_30 = UiUtils.dipToPixels(30, this);
		pixels_40 = UiUtils.dipToPixels(40, this);
		pixels_20 = UiUtils.dipToPixels(20, this);
		pixels_6 = UiUtils.dipToPixels(6, this);
		

		// Market Version Check
		new MarketService(this).level(0).checkVersion();

		// Animation lister for hiding map elements after slide up
		fadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			// The picker is set to GONE only after its fade ends, so it stays drawn while the
			// animation runs.
			@Override
			public void onAnimationEnd(Animation animation) {
				mPicker.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		// Animation lister for hiding map elements after slide down
		fadeOut2.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Likewise, mLayout is removed only once its animation has finished.
				mLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

		});

		// Location Client
		locationClient = new LocationClient(this, this, this);

		// Enabling the cars marker
		Drawable markerDrawable = getResources().getDrawable(R.drawable.marker_car);
		// The cast assumes the marker resource's current drawable is a bitmap; any other drawable
		// type throws ClassCastException here.
		BitmapDrawable markerBitmapDrawable = ((BitmapDrawable) markerDrawable.getCurrent());
		Bitmap markerBitmap = markerBitmapDrawable.getBitmap();
		// Halves both sides of the bitmap without filtering. For example, a 64x64 source gives a
		// 32x32 icon.
		markerCar = Bitmap.createScaledBitmap(markerBitmap, markerBitmap.getWidth() / 2, markerBitmap.getHeight() / 2, false);

		// Verify Google Play Services Internal process
		if (!DevUtils.checkPlayServices(getApplicationContext(), this)) {
			// When the Play Services check fails, no fix can arrive, so the search screen opens
			// straight away.
			startSearch();
		}
		// initUi wires the listeners, loadMap starts the wheel and placeholder text, and initMap
		// moves the camera to defaultPosition and registers the map listener, in that order.
		initUi();
		loadMap();
		initMap();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Connect the client.
		AmberLog.d("AMBER", "CONNECTING");
		// Connecting is asynchronous; the fix arrives later through onConnected, which is also
		// where polling restarts after onStop.
		locationClient.connect();
	}

	@Override
	protected void onStop() {
		// Polling stops before the client is disconnected, so no poll runs against a stopped
		// activity.
		mHandlerCars.removeCallbacks(mTimerRefresh);
		// Disconnecting the client invalidates it.
		AmberLog.d("AMBER", "DISCONNECTING");
		locationClient.disconnect();
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		mHandlerCars.removeCallbacks(mTimerRefresh);
	}

	@Override
	protected void onDestroy() {
		// mTask is cancelled here on its own because cancelAsyncTasks does not cover it.
		if (mTask != null)
			mTask.cancel(true);
		cancelAsyncTasks();
		mHandlerCars.removeCallbacks(mTimerRefresh);
		mHandlerWheel.removeCallbacks(mTimerAnimator);
		mHandler.removeCallbacks(mUpdateTimeTask);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// On the search screen, back first tries to return to the map. It leaves the activity only
		// when the no-network panel is showing or no search is open.
		if (search_active) {

			// Closing search and cleaning
			mSearchField.clearFocus();
			search_active = false;
			getListView().setVisibility(View.GONE);

			// Verify if network is on
			if (mNoNetwork.getVisibility() == View.GONE) {
				deleteSearchResults();
				showMap();
				// Without a position or a fix the map is shown, but nothing is requested.
				if (position == null || no_location) {
					return;
				} else {
					// The address is geocoded again only if it was never resolved; zone info
					// follows the same rule.
					if (address.isEmpty()) {
						startLocationTask();
						startZoneInfoTask();
					}
					// Pending posts are removed before posting, so only one polling loop runs.
					mHandlerCars.removeCallbacks(mTimerRefresh);
					mHandlerCars.post(mTimerRefresh);
				}
				return;
			}
		}
		// In drawer mode the activity simply finishes. In favs mode, pending tasks and running
		// animations are stopped first, and isCancel blocks later settle callbacks.
		if (!favs) {
			finish();
			overridePendingTransition(R.anim.do_nothing, R.anim.pull_out_to_bottom);
		} else {
			isCancel = true;
			cancelAsyncTasks();
			mLayout.clearAnimation();
			mPicker.clearAnimation();
			super.onBackPressed();
			overridePendingTransition(R.anim.do_nothing, R.anim.pull_out_to_bottom);
		}
	}

	// Google Play Services

	@Override
	public void onConnected(Bundle dataBundle) {
		// Move to the last known location when one is available
		Location location = locationClient.getLastLocation();
		// A null last location means no fix; the else branch shows the GPS dialog and the search
		// screen.
		if (location != null) {

			mNoNetwork.setVisibility(View.GONE);
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			defaultPosition = new LatLng(latitude, longitude);
			no_location = false;

			// Position is only filled when empty, so a pin the user already moved keeps its place
			// on reconnect.
			if (position == null) {
				position = defaultPosition;
			}

			// Configuring the initial animation zoom in to the location.
			if (!search_active) {

				// The keyboard is hidden because the map view is about to take over.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);

				// Only on the first time that we receive the location of the
				// APP
				if (!isFirstTime) {
					// Until the user touches the map, each connect restarts the placeholder
					// animation and moves the camera again.
					loadMap();
					initMap();
				}

				// Getting the address and zone info for the default location
				if (address.isEmpty()) {

					// No resolved address yet: geocode and fetch zone info. Otherwise the existing
					// text is redisplayed and only the zone info is refreshed.
					startLocationTask();
					startZoneInfoTask();

				} else {

					setAddress();
					startZoneInfoTask();

				}

				// Calling the cars on the map
				mHandlerCars.post(mTimerRefresh);

			}
		} else {
			// Marking no_location keeps showMap and the main layout click away from the map until
			// a fix exists.
			no_location = true;
			showDialog(R.string.lb_gps_title, R.string.lb_gps);
			startSearch();
		}
	}

	@Override
	public void onDisconnected() {
		// We do nothing on disconnected
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// do nothing for now
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The call item reuses android.R.id.content as its id, and onOptionsItemSelected matches
		// on the same id.
		menu.add(0, android.R.id.content, 0, R.string.call_amber).setIcon(R.drawable.ic_phone_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			// The home arrow shares the back logic, so it also closes an open search first.
			case android.R.id.content:
				new CallHelper(this).callSupport();
				break;
			case android.R.id.home:
				this.onBackPressed();
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the activity started with request code 10 comes back with RESULT_OK, the support
		// call is placed.
		if(requestCode == 10 && resultCode == RESULT_OK){
			new CallHelper(this).callSupport();
		}
	}


	// User Interface

	private void initUi() {
		// Starts with the keyboard hidden so the map is visible on entry.
		UiUtils.hideSoftKeyboard(mSearchField);

		// After each edit the field shows the search icon on the left and, only when it holds
		// text, the cross on the right. Clearing the text with setText("") therefore removes the
		// cross again.
		mSearchField.addTextChangedListener(new TextWatcher() {
			
			@Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    }

			@Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }

			@Override
		    public void afterTextChanged(Editable s) {

		        if (TextUtils.isEmpty(s)) {
		            Drawable img = getResources().getDrawable( R.drawable.new_ic_search_small);
		            img.setBounds(0, 0, 60, 60);
		            mSearchField.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
		        } else {
		            Drawable img = getResources().getDrawable( R.drawable.new_ic_search_small);
		            img.setBounds(0, 0, 60, 60);
		            Drawable img2 = getResources().getDrawable( R.drawable.ic_cross);
		                     
		            mSearchField.setCompoundDrawablesWithIntrinsicBounds(img, null, img2, null);
		        }

		    }

		});

		mSearchField.setDrawableClickListener(new SearchEditText.DrawableClickListener() {

			@Override
			public void onClick(SearchEditText.DrawableClickListener.DrawablePosition target) {

				// Tapping the cross clears results and text, hides the map and brings up the
				// keyboard; taps on other drawables are ignored.
				switch (target) {
					case RIGHT:
						deleteSearchResults();
						mMapContainer.setVisibility(View.GONE);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(mSearchField, 0);
						break;
					default:
						break;
				}

			}

		});
		// perform search on the Enter key
		mSearchField.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter starts a search, so one press sends one request.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

					startSearchTask();

				}
				// Returning false leaves the key to the field's normal handling.
				return false;
			}
		});

		// Drawer mode opens the search when the field gains focus; favs mode opens it on click.
		if(!favs){

			mSearchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean isFocus) {

					if (isFocus) {
						startSearch();

					}

				}

			});
		} else{
			mSearchField.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startSearch();
				}

			});
		}

		// If clicked on the MAIN LAYOUT get to the picker
		mMainLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Returning to the map needs both network and a fix; otherwise the no-network
				// panel is shown instead.
				if (isNetworkAvailable && !no_location) {
					mSearchField.clearFocus();
					mMapContainer.setVisibility(View.VISIBLE);
					deleteSearchResults();
					hideSearch();
					lyAddress.setVisibility(View.VISIBLE);
					mPicker.setVisibility(View.VISIBLE);
					mPin.setVisibility(View.VISIBLE);

					// set the search to the search box (maxi)
					mSearchField.setHint(getString(R.string.hint_search_example));
					// The field goes back to its larger map-mode size.
					setMaxiSearchBar();

					// Verification for to get the initial position of the map
					if (position != null) {

						if (address.isEmpty()) {
							startLocationTask();
							startZoneInfoTask();
						}
						// Calling the cars on the map
						mHandlerCars.removeCallbacks(mTimerRefresh);
						mHandlerCars.post(mTimerRefresh);

					}

				} else {

					showNoNetwork();

				}
			}
		});

	}

	// Search Utils

	private void startSearch() {
		// Entering search mode stops every map job: pending tasks are cancelled and polling is
		// removed, so no late result changes the search screen.
		setSupportProgressBarIndeterminateVisibility(false);
		lyAddress.setVisibility(View.GONE);
		cancelAsyncTasks();
		search_active = true;
		mHandlerCars.removeCallbacks(mTimerRefresh);
		mSearchField.setHint(getString(R.string.lb_search_for_pickup_location));

		// Earlier results are shown again if the list still has rows; otherwise the empty hint
		// appears on white.
		if (getListView().getCount() > 0) {
			mMainLayout.setBackgroundResource(R.drawable.new_bg_background_app);
			getListView().setVisibility(View.VISIBLE);
		} else {
			mMainLayout.setBackgroundColor(Color.WHITE);
			mEmptyContainer.setVisibility(View.VISIBLE);
		}

		// Show the keyboard for the search field
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mSearchField, 0);
		// The mini bar also hides the example label.
		setMiniSearchBar();
		hideMap(true);

		// Hide No Network
		mNoNetwork.setVisibility(View.GONE);

	}

	/**
	 * Leaves search mode without touching the list or text, which deleteSearchResults handles.
	 */
	private void hideSearch() {
		search_active = false;
		mEmptyContainer.setVisibility(View.GONE);
		mMainLayout.setBackgroundResource(R.drawable.new_bg_background_app);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);
	}

	/**
	 * Maxi mode: 30 high with 20 side margins, 14 sp text and no container padding.
	 */
	private void setMaxiSearchBar() {
		// On Maxi mode the search edit text has to be with a margin
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSearchField.getLayoutParams();
		mLayout.setPadding(0, 0, 0, 0);
		params.setMargins(pixels_20, pixels_6, pixels_20, pixels_6);
		params.height = pixels_30;
		mSearchField.setLayoutParams(params);
		mSearchField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	}

	/**
	 * Mini mode: 40 high with 30 side margins, 18 sp text and bottom padding on the container.
	 */
	private void setMiniSearchBar() {
		// On Mini mode the search edit text is taller with wider margins
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSearchField.getLayoutParams();
		params.height = pixels_40;
		mLayout.setPadding(0, 0, 0, pixels_6);
		params.setMargins(pixels_30, pixels_6, pixels_30, pixels_6);
		lbEg.setVisibility(View.GONE);
		mSearchField.setLayoutParams(params);
		mSearchField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	}

	private void deleteSearchResults() {

		// Cancels an in-flight text search so its result cannot refill the list just cleared.
		if (mTask != null) {
			mTask.cancel(true);
		}
		setSupportProgressBarIndeterminateVisibility(false);
		setUiEnabled(true);

		// Return state for the hint
		if (isNetworkAvailable) {
			// The hints are restored only when online, so an offline panel stays in place.
			mNoNetwork.setVisibility(View.GONE);
			findViewById(R.id.txt_search_hint1).setVisibility(View.VISIBLE);
			findViewById(R.id.txt_search_hint2).setVisibility(View.VISIBLE);
			findViewById(R.id.txt_search_no_found).setVisibility(View.GONE);

		}// if Network

		// Clearing the text also fires afterTextChanged, which removes the cross icon.
		mSearchField.setText("");

		// Deleting from list view
		if (locations != null) {

			// The list is emptied in place and a new adapter is set, so the list view redraws with
			// no rows.
			locations.clear();
			getListView().setAdapter(new LocationListAdapter(locations));

		}

		mMainLayout.setBackgroundColor(Color.WHITE);
		mEmptyContainer.setVisibility(View.VISIBLE);

	}

	public void hideMap(boolean state) {
		if (state) {
			mMapContainer.setVisibility(View.GONE);
		} else {
			mMapContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * true hides the panel and shows the pin, picker and address bar through hideMapElements;
	 * false only shows the panel.
	 */
	public void hideNoNetwork(boolean state) {
		if (state) {
			mNoNetwork.setVisibility(View.GONE);
			mPin.setVisibility(View.VISIBLE);
			hideMapElements(true);
		} else {
			mNoNetwork.setVisibility(View.VISIBLE);
		}
	}

	public void showMap() {

		// Without a fix the map is never shown, and the caller's screen stays as it is.
		if (!no_location) {

			setMaxiSearchBar();

			// Set the layout with the correct display
			mMapContainer.setVisibility(View.VISIBLE);
			mPin.setVisibility(View.VISIBLE);
			mPicker.setVisibility(View.VISIBLE);
			mEmptyContainer.setVisibility(View.GONE);

			// Offline, the panel replaces the address bar; online, the address bar returns with
			// the example hint.
			if (!isNetworkAvailable) {
				mNoNetwork.setVisibility(View.VISIBLE);
				lyAddress.setVisibility(View.GONE);
			} else {
				lyAddress.setVisibility(View.VISIBLE);
				// set the search to the search box (maxi)
				mSearchField.setHint(getString(R.string.hint_search_example));

			}

			// Verification for to get the initial position of the map
			if (position != null && address.isEmpty()) {
				// A position with no resolved address needs geocoding and zone info again.
				startLocationTask();
				startZoneInfoTask();
			}
		}

	}

	/**
	 * Intended as an XML click target that swallows taps; it has no effect.
	 */
	public void doNothing(View v) {
	}

	/**
	 * Without a new fix the camera goes to the current defaultPosition. It keeps a zoom closer
	 * than 16 and otherwise zooms to 16.
	 */
	public void onPositionClicked(View v) {

		// The client gives no location until it has connected.
		Location location = locationClient.isConnected() ? locationClient.getLastLocation() : null;
		// A fresh fix also becomes the pin position, so later tasks use it.
		if (location != null) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			defaultPosition = new LatLng(latitude, longitude);
			no_location = false;
			position = defaultPosition;
		}

		// Clearing this makes the next settle call centerMap, which offsets for the pin, instead
		// of adopting the camera target.
		isMapCentered = false;
		float zoom_level = mMap.getCameraPosition().zoom;
		if (zoom_level > DEFAULT_ZOOM) {
			mMap.animateCamera(CameraUpdateFactory.newLatLng(defaultPosition));
		} else
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(defaultPosition, DEFAULT_ZOOM));
	}

	// AsyncTasks - Logic

	private void startSearchTask() {
		

		// Hide keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before the request so the results list is not covered.
		imm.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);

		// Hide messages
		findViewById(R.id.txt_search_no_found).setVisibility(View.GONE);

		// Perform search in background
		String searchString = mSearchField.getText().toString();
		// An empty query sends nothing and shows the not-found panel instead.
		if (TextUtils.isEmpty(searchString)){
			lySearching.setVisibility(View.GONE);
			showNoNetwork();
		}else{
			// The query goes in findPickup beside the device uuid and company id from the app
			// settings.
			HashMap<String, String> params = new HashMap<>();
			params.put("findPickup", searchString);
			params.put("uuid",  AmberApp.getSettings().obtainUuid());
			params.put("taxiCompanyId", AmberApp.getSettings().getTaxiCompanyId());
			// The handle is kept so that deleteSearchResults and onDestroy can cancel the request.
			mTask = new SearchTask().execute(params);
		}
		
	}

	/**
	 * Posts the query on a background thread and fills or fails the list on the UI thread. Errors
	 * pass through the activity's isErrorHappened and isNetworkAvailable fields rather than
	 * through the result.
	 */
	class SearchTask extends AsyncTask<HashMap<String, String>, Void, String> {
		private String mSearchText = null;
		@Override
		protected void onPreExecute() {
			// The online check runs on the UI thread before the request; when offline, no progress
			// dialog is shown and doInBackground returns null.
			if (!ServerFacade.isOnline(SearchActivity.this)) {
				isNetworkAvailable = false;
			} else {
				isNetworkAvailable = true;
				UiUtils.hideSoftKeyboard(mSearchField);
				setUiEnabled(false);
				pd.show();
				lySearching.setVisibility(View.GONE);
			}
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			String response = null;
			if (!isNetworkAvailable) {
				return response;
			}else{
				try {
					// The query is kept for the analytics events in onPostExecute.
					mSearchText = params[0].get("findPickup");
					response = ServerFacade.store(ServerFacade.StoreMethod.POST, "private/mobileapp/findv1", params[0]);
					while (response == null && !isCancelled()) {}
				} catch (final IOException e) {
					// An I/O failure puts the exception message in the response, and the error
					// flag makes onPostExecute treat it as a failed search.
					isErrorHappened=true;
					response = e.getMessage();
				} catch (HttpException e) {
					// An HTTP failure also marks the network as down, so onPostExecute shows the
					// no-network panel instead of the failed-search path.
					isNetworkAvailable = false;
					isErrorHappened=true;
					response = e.getMessage();
				}
			}

			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			// The dialog is dismissed and the field re-enabled on every outcome before the result
			// is examined.
			pd.dismiss();
			setUiEnabled(true);

			// check for error messages first
			if (!isErrorHappened && response != null) {
				try{
					// A success value of 1 fills the list from findAddresses; any other value
					// counts as no results. Malformed JSON shows its parse message as a toast.
					JSONObject jResponse = new JSONObject(response);
					if (jResponse.getInt("success") == 1) {
						onSearchSuccess(jResponse.getJSONArray("findAddresses"));
						Analytics.logEventSearchAddress(mSearchText);
					} else {
						onSearchFailed();
						Analytics.logEventNoSearchFound(mSearchText);
					}
				}catch(JSONException e){
					e.printStackTrace();
					Toast.makeText(SearchActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			} else {
				
				// The raw error text is shown only in debug mode.
				if(debugModeOn){
					if (response != null) {
						Toast.makeText(SearchActivity.this, response, Toast.LENGTH_LONG).show();
					}
				}
				
				// The shared error flag is reset here so the next search starts clean.
				isErrorHappened=false;
				// onSearchFailed itself ends in showNoNetwork, so both branches show the same
				// panel; only the failed branch clears the list and logs analytics.
				if (isNetworkAvailable){
					onSearchFailed();
				}else{
					showNoNetwork();
				}
				
			}
		}

	}

	/**
	 * Turns the server array into list rows. Rows that fail to parse are skipped, and the whole
	 * list replaces any earlier results.
	 */
	public void onSearchSuccess(JSONArray jsonArray) {
		mMainLayout.setBackgroundColor(Color.WHITE);
		getListView().setBackgroundColor(Color.WHITE);
		mNoNetwork.setVisibility(View.GONE);
		// Set again here because the results belong to search mode, which keeps map tasks from
		// starting.
		search_active = true;

		// Converting into a class for the view adapter
		locations = new ArrayList<LocationDetails>();
		// A missing coordinate or description key makes getDouble or getString throw, so that row
		// is dropped while the rest continue.
		for (int i = 0; i < jsonArray.length(); i++) {

			try {
				JSONObject item = jsonArray.getJSONObject(i);
				LocationDetails bd = new LocationDetails();
				bd.longitude = item.getDouble("longitude");
				bd.latitude = item.getDouble("latitude");
				bd.description = this.extractStringValue(item, "description");
				// Only the exact text "0" marks a row as not needing a house number; an empty,
				// "null" or any other value needs one.
				if("0".equals(this.extractStringValue(item, "houseRequired"))){
					bd.houseRequired = false;
				} else {
					bd.houseRequired = true;
				}
				locations.add(bd);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// With no position the server order is kept; otherwise rows are ordered by a
		// LocationComparator built on the pin position.
		if (position != null) {
			LocationComparator comp = new LocationComparator(position);
			Collections.sort(locations, comp);
		}

		getListView().setAdapter(new LocationListAdapter(locations));
	}

	/**
	 * Maps both an empty value and the literal text null, in any case, to Java null; for example
	 * "NULL" returns null. A missing key throws JSONException from getString.
	 */
	private String extractStringValue(JSONObject pObject, String pKey) throws JSONException {
		String result = pObject.getString(pKey);
		if(TextUtils.isEmpty(result) || result.equalsIgnoreCase(JSONObject.NULL.toString())){
			result = null;
		}
		return result;
	}

	/**
	 * Clears the list, logs the empty search and shows the no-network or not-found panel.
	 */
	public void onSearchFailed() {
		getListView().setAdapter(null);
		mMainLayout.setBackgroundColor(Color.WHITE);
		Analytics.logEvent("NO_SEARCH_RESULTS_FOUND");
		showNoNetwork();
	}

	/**
	 * Retry entry point from the panel: it shows the searching view, then after one second either
	 * resumes the map or repeats the text search.
	 */
	public void tryAgain(View v) {

		lySearching.setVisibility(View.VISIBLE);
		lyLocationNoFound.setVisibility(View.GONE);
		// isTrying tells the next geocode to skip loadMap and the next zone result to hide the
		// panel.
		isTrying = true;
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {

				mPin.setVisibility(View.VISIBLE);

				String searchString = mSearchField.getText().toString();
				// With a fix and no query, it returns to the map and re-resolves the pin.
				// Otherwise it hides the map and searches again, which shows the panel again if
				// the query is empty.
				if (!no_location && TextUtils.isEmpty(searchString)) {

					search_active = false;
					setMaxiSearchBar();
					if (position != null) {
						startLocationTask();
						startZoneInfoTask();
					}

				} else {
					mMapContainer.setVisibility(View.GONE);
					startSearchTask();
				}

			}
		};

		handler.postDelayed(r, 1000);

	}


	// Google Maps & Cars

	private Runnable mTimerRefresh = new Runnable() {

		@Override
		public void run() {
			// Each run starts one poll and schedules the next, so removeCallbacks with this
			// runnable is the only way the loop stops.
			startCarsMapTask();
			mHandlerCars.postDelayed(mTimerRefresh, REFRESH_TIME);
		}
	};

	/**
	 * Moves the camera so that the fix lines up with the pin image rather than the map centre. Any
	 * exception, such as a location call on an unconnected client, is swallowed and leaves
	 * isMapCentered false.
	 */
	private void centerMap() {

		// We reckon the pin position
		float offsetX = -UiUtils.dipToPixels(1f, this);
		// The target is shifted on screen by 1 dp left and 12.5 dp down, so the fix ends up 1 dp
		// right of and 12.5 dp above the camera target.
		float offsetY = UiUtils.dipToPixels(12.5f, this);

		try {
			// A fresh fix also becomes the pin position and clears no_location.
			Location location = locationClient.getLastLocation();
			if (location != null) {
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				defaultPosition = new LatLng(latitude, longitude);
				no_location = false;
				position = defaultPosition;
			}

			LatLng offsetTarget;
			Projection projection = mMap.getProjection();
			Point screenLocation;

			// The shift is applied in screen pixels through the current projection and then
			// converted back, so its size in degrees depends on the current zoom.
			screenLocation = projection.toScreenLocation(defaultPosition);
			screenLocation.x += offsetX;
			screenLocation.y += offsetY;

			offsetTarget = projection.fromScreenLocation(screenLocation);

			// The zoom keeps anything closer than 16 and otherwise moves to 16, as in
			// onPositionClicked.
			float zoom_level = mMap.getCameraPosition().zoom;
			if (zoom_level > DEFAULT_ZOOM) {
				mMap.animateCamera(CameraUpdateFactory.newLatLng(offsetTarget));
			} else {
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(offsetTarget, DEFAULT_ZOOM));
			}

			// Once centred, the next settle after a user touch adopts the camera target as
			// position.
			isMapCentered = true;

		} catch (Exception e) {
		}

	}

	/**
	 * Reverse geocodes the pin position into the street, locality and postal code that setAddress
	 * displays.
	 */
	class GetLocationTask extends AsyncTask<HashMap<String, String>, Void, List<Address>> {

		@Override
		protected void onPreExecute() {
			// Clearing the address first means a cancelled or failed lookup leaves it empty, so
			// later callers geocode again.
			address = "";
			no_text = true;
			// checkNetwork shows the panel when offline; doInBackground then reads the flag and
			// returns null.
			if (checkNetwork()) {
				isNetworkAvailable = true;
				UiUtils.hideSoftKeyboard(mSearchField);
				// A retry keeps the current screen instead of restarting the placeholder
				// animation.
				if (!isTrying) {
					loadMap();
				}
			}
		}

		@Override
		protected List<Address> doInBackground(HashMap<String, String>... params) {
			List<Address> response = null;
			if (!isNetworkAvailable) {
				return response;
			} else {
				// Call Android Geocoder
				try {
					// The platform geocoder is asked for at most one English result at the pin
					// position.
					Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.ENGLISH);
					// position is read on the background thread; startLocationTask does not check
					// it for null.
					response = geocoder.getFromLocation(position.latitude, position.longitude, 1);
					while (response == null && !isCancelled()) {}
				} catch (IOException e) {
					e.printStackTrace();
					// Fall back to the Google geocoding web service
					response = getFromLocation(position.latitude, position.longitude);
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(List<Address> addresses) {
			// The progress indicator stops and the field is enabled again before the result is
			// checked.
			setSupportProgressBarIndeterminateVisibility(false);
			setUiEnabled(true);
			// A null or empty list means no address, and the activity falls back to the no-network
			// panel.
			if (addresses != null && !addresses.isEmpty()) {
				no_text = false;
				if (addresses.get(0) != null) {
					// Street
					String street_name = addresses.get(0).getThoroughfare() == null ? "No street name" : addresses.get(0).getThoroughfare();
					// A missing street becomes the literal "No street name" before the dictionary
					// conversion. Both street and smallAddress come from the same raw name.
					street = dictionary.replaceStringReverse(street_name);

					// Locality
					locality = addresses.get(0).getLocality() == null ? getString(R.string.city_name) : ", " + addresses.get(0).getLocality();

					// PostalCode
					postalCode = addresses.get(0).getPostalCode() == null ? "" : ", " + addresses.get(0).getPostalCode();

					// For example, a street "Main Road", locality "Northton" and postal code "AB1"
					// give street + ", Northton" + ", AB1". A missing locality uses the city_name
					// resource without a comma, and a missing postal code adds nothing.
					smallAddress = dictionary.replaceString(street_name);

					// setAddress picks whichever street form fits on one line and enables booking.
					setAddress();
				}
			} else {
				showNoNetwork();
			}
		}

		/**
		 * Builds Address objects from the public geocoding JSON, used only when the platform
		 * geocoder throws. Every failure returns null, a non-OK status returns an empty list, and
		 * success returns at most one address.
		 */
		public List<Address> getFromLocation(double lat, double lng) {
			// Building the call url
			String url = String.format(Locale.ENGLISH, "http://maps.googleapis.com/maps/api/geocode/json?language=en&latlng=%1$f,%2$f", lat, lng);
			// The %f format gives six decimals, so a latitude of 51.5 is sent as 51.500000.
			HttpGet httpGet = new HttpGet(url);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response;
			StringBuilder stringBuilder = new StringBuilder();
			List<Address> retList = new ArrayList<Address>();

			try {

				response = client.execute(httpGet);
				HttpEntity entity = response.getEntity();
				// The body is decoded as UTF-8 and read one char at a time into the builder.
				InputStreamReader stream = new InputStreamReader(entity.getContent(), "UTF-8");
				int b;
				while ((b = stream.read()) != -1) {
					stringBuilder.append((char) b);
				}
				JSONObject jsonObject = new JSONObject(stringBuilder.toString());
				if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {

					JSONArray results = jsonObject.getJSONArray("results");

					// The method returns inside the first pass of this loop, so only the first
					// result is ever used.
					for (int i = 0; i < results.length(); i++) {

						JSONObject result = results.getJSONObject(i);
						String formattedAddress = result.getString("formatted_address");

						// Filling JSON array
						JSONArray addressComponents = result.getJSONArray("address_components");
						String streetName = "";
						String postalCode = "";
						String locality = "";

						// Each component is checked for the route, postal_code and locality types.
						// A later component of the same type overwrites an earlier one, and
						// components with none of these types are ignored.
						for (int j = 0; j < addressComponents.length(); j++) {
							JSONObject row = (JSONObject) addressComponents.get(j);
							JSONArray types = row.getJSONArray("types");
							for (int k = 0; k < types.length(); k++) {

								if (types.getString(k).equals("route")) {

									streetName = row.getString("long_name");
									break;
								} else if (types.getString(k).equals("postal_code")) {

									postalCode = row.getString("long_name");
									break;

								} else if (types.getString(k).equals("locality")) {
									locality = row.getString("long_name");
									break;
								}

							}
						}

						// Unmatched fields stay empty strings rather than null. onPostExecute
						// treats empty strings as present, so they are shown without the fallback
						// text.
						Address addr = new Address(Locale.ENGLISH);
						addr.setAddressLine(0, formattedAddress);

						addr.setThoroughfare(streetName);
						addr.setPostalCode(postalCode);
						addr.setLocality(locality);

						retList.add(addr);

						return retList;
					}

				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// Any failure returns null, which onPostExecute handles like an empty list.
				retList = null;

			} catch (IOException e) {
				e.printStackTrace();
				retList = null;
			} catch (JSONException e) {
				e.printStackTrace();
				retList = null;
			}
			return retList;
		}
	}

	/**
	 * One vehicle poll: it fetches all vehicles near the pin and hands them to updateVehiclesMap.
	 */
	class CarsMap extends AsyncTask<HashMap<String, String>, String, JSONObject> {

		@Override
		protected void onPreExecute() {

			// An offline check shows the panel. A null position or offline state makes
			// doInBackground return null.
			if (checkNetwork()) {
				isNetworkAvailable = true;
				UiUtils.hideSoftKeyboard(mSearchField);
			}

		}

		@Override
		protected JSONObject doInBackground(HashMap<String, String>... params) {

			JSONObject response = null;
			if (!isNetworkAvailable) {
				return response;
			} else if (position == null) {
				return response;
			} else {

				try {
					// The request carries the uuid, the pin coordinates and the company id
					// assembled by startCarsMapTask.
					response = ServerFacade.requestJson(ServerFacade.StoreMethod.GET, "private/mobileapp/locateallvehicles", params[0]);
					while (response == null && !isCancelled()) {}

				} catch (IOException e) {

				} catch (HttpException e) {
					// An HTTP failure marks the network as down, so later polls skip the request
					// until a check succeeds.
					isNetworkAvailable = false;
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return response;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			try {
				// A null result or a missing key throws here and is caught, so a failed poll
				// leaves the map as it was.
				success = result.getInt("success");
				vehicles = result.getJSONArray("mobileAppLocateVehicles");
				disabled = result.getInt("disabled");
				updateVehiclesMap();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Redraws all car markers from the last poll. Known ids glide from their previous point and
	 * bearing; new ids appear at once with a random heading.
	 */
	private void updateVehiclesMap() {
		// A disabled value of 1 clears the map and stops the loop, and startCarsMapTask will not
		// poll again while disabled stays 1.
		if (disabled == 1) {
			mMap.clear();
			mHandlerCars.removeCallbacks(mTimerRefresh);
		} else if (success == 1) {
			// Clearing removes every marker, including any still gliding from the previous poll,
			// before the new set is drawn.
			mMap.clear();

			// Only vehicles handled in this pass are kept, so ids absent from this poll are
			// forgotten.
			HashMap<Integer, Vehicle> polledVehicles = new HashMap<Integer, Vehicle>();

			for (int i = 0; i < vehicles.length(); i++) {

				try {
					JSONObject vehicle = vehicles.getJSONObject(i);
					Vehicle current = new Vehicle();

					current.longitude = vehicle.getDouble("longitude");
					current.latitude = vehicle.getDouble("latitude");
					current.id_vehicle = vehicle.getInt("id");

					try {

						// An unknown id gives null here, and reading its fields throws into the
						// catch below, which handles first sightings.
						Vehicle old = allvehicles.get(current.id_vehicle);
						// A result of -1 from the bearing helper keeps the previous heading, so a
						// car that has not moved does not snap to a new angle.
						float brng = DevUtils.bearingBetweenLatLngs(old.longitude, old.latitude, current.longitude, current.latitude);
						if (brng == -1) {
							current.bearing = old.bearing;
						} else {
							current.bearing = brng;
						}

						polledVehicles.put(current.id_vehicle, current);
						// The marker is drawn at the old point and old heading and then animated
						// to the new ones.
						Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(old.latitude, old.longitude)).rotation(old.bearing).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(markerCar)));
						LatLng pos = new LatLng(current.latitude, current.longitude);
						animateMarker(marker, pos, false, current.bearing, old.bearing);

					} catch (Exception e) {

						// Vehicle not seen before: place it with a random heading
						try {
							Random r = new Random();
							// nextInt(8) gives 0 to 7, so the heading is one of 0, 45, up to 315
							// degrees.
							int num_random = r.nextInt(8);
							float random_bearing = num_random * 45;

							current.bearing = random_bearing;
							polledVehicles.put(current.id_vehicle, current);
							// A first sighting is placed directly at its reported point with no
							// animation.
							mMap.addMarker(new MarkerOptions().position(new LatLng(current.latitude, current.longitude)).rotation(current.bearing).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(markerCar)));
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// This map becomes the start points for the next poll.
			allvehicles = polledVehicles;
		}
	}

	/**
	 * Moves a marker in a straight line in latitude and longitude, and rotates it, over
	 * REFRESH_TIME using 16 ms frames. At the end the marker is hidden or shown according to
	 * hideMarker.
	 */
	public void animateMarker(final Marker marker, final LatLng toPosition, final boolean hideMarker, final float final_rotation, final float starting_rotation) {
		final Handler handler = new Handler();

		// Frame progress is measured from this uptime, so t is elapsed time divided by 10000 ms.
		final long start = SystemClock.uptimeMillis();
		Projection proj = mMap.getProjection();
		Point startPoint = proj.toScreenLocation(marker.getPosition());
		// The start point is the marker's position passed through the screen projection and back.
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final Interpolator interpolator = new LinearInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {

				float rotation = final_rotation;
				float start_rotation = starting_rotation;

				// Makes the turn take the short way round. From 350 to 10, the difference of 340
				// exceeds 180 and the target becomes 370, giving a 20 degree turn; from 10 to 350,
				// the start becomes 370 instead.
				if (Math.abs(rotation - start_rotation) > 180) {
					if (rotation > start_rotation) {
						start_rotation += 360;
					} else {
						rotation += 360;
					}
				}
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float) elapsed / REFRESH_TIME);
				// For example, at 2500 ms t is 0.25, so the marker sits a quarter of the way from
				// the start to toPosition.
				double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
				double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
				float rot = start_rotation + (rotation - start_rotation) * t;
				marker.setPosition(new LatLng(lat, lng));
				marker.setRotation(rot);
				// Frames continue until t reaches 1.
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				} else {
					if (hideMarker) {
						marker.setVisible(false);
					} else {
						marker.setVisible(true);
					}
				}
			}
		});
	}

	/**
	 * Cycles the address text through the three please-wait strings every 300 ms. loadMap starts
	 * it on the third string, and setAddress removes it.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {

			if (txtAddress.getText().equals(getString(R.string.lb_please_wait_1))) {
				txtAddress.setText(R.string.lb_please_wait_2);
			} else if (txtAddress.getText().equals(getString(R.string.lb_please_wait_2))) {
				txtAddress.setText(R.string.lb_please_wait_3);
			} else if (txtAddress.getText().equals(getString(R.string.lb_please_wait_3))) {
				txtAddress.setText(R.string.lb_please_wait_1);
			}
			// If the text is none of the three strings, it is left unchanged, but the loop keeps
			// rescheduling.
			mHandler.postDelayed(this, 300);
		}
	};

	private Runnable mTimerAnimator = new Runnable() {

		public void run() {

			// Wraps the countdown; for example, after showing 1 the counter is 0, and the next run
			// resets it to 99.
			if (mTimer <= 0) {
				mTimer = 99;
			}

			// The value shown is read before the decrement.
			int mins = mTimer--;
			pgWheel.incrementProgress();
			// While a geocode is pending the wheel spins with no number.
			if (no_text) {
				pgWheel.setText("");
			} else {
				pgWheel.setText(String.valueOf(mins));
			}

			// Runs every 10 ms until loadMap or ZoneInfoLoadTask removes it.
			mHandlerWheel.postDelayed(mTimerAnimator, 10);
		}
	};

// -----------------------------------------------------------------------------

	// End Points Functions

	public void onPickUpClick(View v) {
		// Booking from the pin needs a resolved address; until then the tap does nothing.
		if (!address.equals("")) {
			LocationDetails bookingDetails = new LocationDetails();
			bookingDetails.description = address;
			bookingDetails.latitude = position.latitude;
			bookingDetails.longitude = position.longitude;
			// A pin-chosen address always asks for a house number when destination booking is on.
			bookingDetails.houseRequired = true;
			goToBooking(bookingDetails);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Here position is the tapped row index, which shadows the field of the same name.
		LocationDetails bookingDetails = (LocationDetails) getListView().getAdapter().getItem(position);
		goToBooking(bookingDetails);
	}

	private void goToBooking(LocationDetails bookingDetails) {
		// The book_with_destination resource chooses the flow. With it on, rows needing a house
		// number go to HouseNumberActivity and the rest to DestinationActivity, which also closes
		// this screen. With it off, everything goes to BookingActivity.
		if(Boolean.valueOf(AmberApp.getInstance().getString(R.string.book_with_destination))){
			if(bookingDetails.houseRequired){
				HouseNumberActivity.show(this, bookingDetails);
			} else {
				DestinationActivity.show(this, bookingDetails, true);
				finish();
			}
		} else {
			BookingActivity.show(this, bookingDetails);
		}
	}

	// Async tasks pipeline

	private void loadMap() {
		// Marks that the wheel is already running, so ZoneInfoLoadTask does not restart it.
		loading = true;
		mMainLayout.setBackgroundResource(R.drawable.new_bg_background_app);
		// Remove-then-post keeps a single wheel loop.
		mHandlerWheel.removeCallbacks(mTimerAnimator);
		mHandlerWheel.post(mTimerAnimator);
		setUiEnabled(true);
		setSupportProgress(10000);
		setSupportProgressBarIndeterminateVisibility(true);
		// Booking stays disabled until setAddress or a zone result enables it.
		btnBook.setEnabled(false);
		txtTitle.setText(R.string.lb_find_location);
		txtAddress.setText(R.string.lb_please_wait_3);
		lbAddress.setText("");
		// Starts the please-wait cycle after setting its third string, so the next tick shows the
		// first.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.post(mUpdateTimeTask);
	}

	private void startLocationTask() {
		// Search mode blocks geocoding.
		if (!search_active) {
			HashMap<String, String> params = new HashMap<>();
			params.put("uuid",  AmberApp.getSettings().obtainUuid());
			params.put("taxiCompanyId", AmberApp.getSettings().getTaxiCompanyId());
			mLocation = new GetLocationTask().execute(params);
		}
	}

	private void startCarsMapTask() {
		// A poll needs map mode, vehicles not disabled and a pin position; otherwise the loop runs
		// without requesting anything.
		if (!search_active && disabled == 0 && position != null) {
			HashMap<String, String> params = new HashMap<>();
			params.put("uuid",  AmberApp.getSettings().obtainUuid());
			params.put("longitude", String.valueOf(position.longitude));
			params.put("latitude", String.valueOf(position.latitude));
			params.put("taxiCompanyId", AmberApp.getSettings().getTaxiCompanyId());
			mCars = new CarsMap().execute(params);

		}
	}

	/**
	 * Only the search field is toggled; map gestures and buttons are unaffected.
	 */
	private void setUiEnabled(boolean enabled) {
		mSearchField.setEnabled(enabled);
	}

// -----------------------------------------------------------------------------

	private void cancelAsyncTasks() {
		// cancel(true) interrupts the worker. AsyncTask then does not call onPostExecute, so
		// cancelled results never reach the screen.
		if (mCars != null) {
			mCars.cancel(true);
		}
		if (mLocation != null) {
			mLocation.cancel(true);
		}
		if (mZoneInfoTask != null) {
			mZoneInfoTask.cancel(true);
		}
	}

	/**
	 * Sets up map settings and listeners
	 */
	private void initMap() {

		// Pin and picker are shown at once; the address bar only outside search mode.
		mPicker.setVisibility(View.VISIBLE);
		mPin.setVisibility(View.VISIBLE);

		if (!search_active) {
			lyAddress.setVisibility(View.VISIBLE);
		}

		// With 150 dp of top padding the camera target is the centre of the area below the top
		// overlay, not of the whole view.
		mMap.setPadding(0, UiUtils.dipToPixels(150, this), 0, 0);

		mMap.getUiSettings().setZoomControlsEnabled(false); // dont show default zoom controls

		// The camera jumps to defaultPosition and then animates to zoom 16.
		animateMapToPosition(defaultPosition);

		// The listener turns map gestures into the four callbacks below.
		new MapStateListener(mMap, mTouchableMap, this) {
			@Override
			public void onMapTouched() {
				// A drag cancels running lookups, since the pin is about to move.
				cancelAsyncTasks();
				setSupportProgressBarIndeterminateVisibility(false);
				setUiEnabled(true);
				// Elements are hidden only if the map had settled, so one drag triggers one hide
				// animation.
				if (isSettled) {
					hideMapElementsWithAnimation();
				}
				// Marks that the user touched the map; the next settle adopts the camera target.
				search_visible = false;
				isSettled = false;
				isFirstTime = true;

			}

			@Override
			public void onMapReleased() {

				// From release until settle, the field is disabled and the progress indicator
				// runs.
				setUiEnabled(false);
				setSupportProgress(10000);
				setSupportProgressBarIndeterminateVisibility(true);

			}

			@Override
			public void onMapUnsettled() {

			}

			@Override
			public void onMapSettled() {
				// Change map
				if (!isCancel) {
					// isCancel ignores settles that arrive after a favs-mode back press.
					setUiEnabled(true);
					isSettled = true;

					// Both flags are needed: isFirstTime proves the user touched the map and
					// isMapCentered that the pin offset was applied. Until then, settles recentre
					// on the fix.
					if (isFirstTime && isMapCentered) {
						// The camera target becomes the pin position used by every later request.
						position = getPosition().target;
						mLayout.setVisibility(View.VISIBLE);
						// The slide-in runs only after a touch has hidden the elements.
						if (!search_visible) {
							
							showMapElementsWithAnimation();
							
						}
						mPicker.setVisibility(View.VISIBLE);
						// A new pin outside search mode re-geocodes, reloads zone info and
						// restarts polling with one loop.
						if (!search_active) {
							startLocationTask();
							startZoneInfoTask();
							mHandlerCars.removeCallbacks(mTimerRefresh);
							mHandlerCars.post(mTimerRefresh);
						}
					} else {
						centerMap();
					}
				}
			}
		};
	}

	private void showMapElementsWithAnimation() {
		mLayout.startAnimation(animation);
		mPicker.startAnimation(animation2);
		lyAddress.setVisibility(View.VISIBLE);
		lbEg.setVisibility(View.GONE);
		// Sets the compact 30-pixel height and 14 sp text directly, without changing the margins.
		ViewGroup.LayoutParams params = mSearchField.getLayoutParams();
		params.height = pixels_30;
		mSearchField.setLayoutParams(params);
		mSearchField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mSearchField.setHint(getString(R.string.hint_search_example));
	}

	/**
	 * Updates the shared isNetworkAvailable flag and, when offline, also shows the no-network
	 * panel as a side effect.
	 */
	private boolean checkNetwork() {
		if (!ServerFacade.isOnline(SearchActivity.this)) {
			isNetworkAvailable = false;
			showNoNetwork();
		} else {
			isNetworkAvailable = true;
		}

		return isNetworkAvailable;
	}

	private void hideMapElementsWithAnimation() {
		mLayout.startAnimation(fadeOut2);
		mPicker.startAnimation(fadeOut);
		// The picker is set INVISIBLE at once and set to GONE when its fade ends.
		mPicker.setVisibility(View.INVISIBLE);
	}

	private void animateMapToPosition(LatLng position) {
		// Jumps to the point first and then animates only the zoom, so the move does not pan
		// visibly.
		mMap.moveCamera(CameraUpdateFactory.newLatLng(position));
		mMap.animateCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM));
	}

	public void callUs(View v) {
		new CallHelper(this).callSupport();
	}

	/**
	 * Passing false hides all three views.
	 */
	private void hideMapElements(boolean state) {
		// Passing true shows the pin, picker and address bar.
		int status = View.GONE;
		if (state) {
			status = View.VISIBLE;
		}

		mPin.setVisibility(status);
		mPicker.setVisibility(status);
		lyAddress.setVisibility(status);
	}

	/**
	 * Every map job is stopped: tasks are cancelled and polling is removed, so the panel is not
	 * replaced by a late result.
	 */
	private void showNoNetwork() {
		cancelAsyncTasks();
		setSupportProgressBarIndeterminateVisibility(false);
		lySearching.setVisibility(View.GONE);
		lyLocationNoFound.setVisibility(View.VISIBLE);
		mHandlerCars.removeCallbacks(mTimerRefresh);
		// The map container stays visible behind the panel while the pin and picker are hidden.
		mMapContainer.setVisibility(View.VISIBLE);
		mEmptyContainer.setVisibility(View.GONE);
		mPin.setVisibility(View.GONE);
		mPicker.setVisibility(View.GONE);
		mNoNetwork.setVisibility(View.VISIBLE);
		lyAddress.setVisibility(View.GONE);
		setUiEnabled(true);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);
	}

	/**
	 * Fetches the estimated wait and zone for the pin. It drives the wheel, the ASAP and
	 * out-of-area labels, and whether the book button is enabled.
	 */
	private class ZoneInfoLoadTask extends AsyncTask<HashMap<String, String>, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			// Booking stays disabled until a usable result arrives.
			btnBook.setEnabled(false);
			if (checkNetwork()) {
				displayWaitBarHint(true);
				// If loadMap already started the wheel it is left running; otherwise it restarts
				// from 0.
				if (!loading) {
					mHandlerWheel.removeCallbacks(mTimerAnimator);
					mHandlerWheel.post(mTimerAnimator);
					pgWheel.setProgress(0);
				}
				// The timer view pulses while the request runs.
				startAnimation();
			}
		}

		@Override
		protected JSONObject doInBackground(HashMap<String, String>... params) {

			JSONObject response = null;
			if (!isNetworkAvailable) {
				return response;
			} else {
				try {
					// The request carries the coordinates chosen by startZoneInfoTask and the
					// company id.
					response = ServerFacade.requestJson(ServerFacade.StoreMethod.GET, "private/mobileapp/zoneinfov1", params[0]);
					while (response == null && !isCancelled()) {}
					
				} catch (IOException e) {
					e.printStackTrace();
				} catch (HttpException e) {
					// View changes must run on the main thread, so the panel is posted there from
					// the worker.
					isNetworkAvailable = false;
					// showNoNetwork changes views, so it runs on the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							showNoNetwork();
						}
					});
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			// Clearing loading lets the next zone request restart the wheel itself.
			loading = false;
			mHandlerWheel.removeCallbacks(mTimerAnimator);
			btnBook.setEnabled(true);
			setSupportProgressBarIndeterminateVisibility(false);
			// A null result or a success value of 0 shows the ASAP label with an empty wheel, and
			// booking stays enabled.
			if (result == null || result.optInt("success") == 0) {
				displayWaitBarHint(false);
				pgWheel.setProgress(0);
				return;
			}

			ZoneInfo zoneInfo = new ZoneInfo();

			if (result.has("waitTime")) {

				// A wait of "0" means out of area. The dialog is shown at most once, and if the
				// resource flag is on, the wheel is replaced by the out label and booking is
				// disabled; the fully booked check is skipped.
				if (result.optString("waitTime").equals("0")) {
					if (isOutOfAreaActive) {
						showDialogOutOfArea();
						isOutOfAreaActive = false;

					}

					// The resource is read again here because isOutOfAreaActive was just cleared
					// when the dialog was shown.
					if (Boolean.valueOf(getString(R.string.out_of_area_active))) {
						pgWheel.setVisibility(View.GONE);
						txtMins.setVisibility(View.GONE);
						txtOut.setVisibility(View.VISIBLE);
						btnBook.setEnabled(false);
					}

					return;

				} else {
					btnBook.setEnabled(true);
					// Waits under ten get a leading zero, so 5 shows "05" and 12 shows "12";
					// progress 360 fills the wheel.
					zoneInfo.setWaitTime(result.optInt("waitTime"));
					displayWaitBarHint(true);
					if (zoneInfo.waitTime < 10) {
						pgWheel.setText("0" + zoneInfo.waitTime);
					} else {
						pgWheel.setText(String.valueOf(zoneInfo.waitTime));
					}
					pgWheel.setProgress(360);
				}

			} else {
				// A result without waitTime shows the ASAP label.
				displayWaitBarHint(false);
				pgWheel.setProgress(0);
			}

			// Give the list of intervals of the fully booked
			zoneInfo.setFullyBookedIntervals(result.optString("fullyBookedTimes"));

			// A current time inside a fully booked interval shows the ASAP label with an empty
			// wheel and skips the zone check.
			if (zoneInfo.isInFullyBookedZone(Calendar.getInstance().getTimeInMillis())) {
				displayWaitBarHint(false);
				pgWheel.setProgress(0);
			} else {

				// The first good result after tryAgain hides the panel and restores the pin,
				// picker and address bar.
				if (isTrying) {
					hideNoNetwork(true);
				}

				isTrying = false;

				if (result.has("zone")) {

					// A zone of "-1" gets the same out-of-area handling as a zero wait.
					if (result.optString("zone").equals("-1")) {

						if (isOutOfAreaActive) {
							showDialogOutOfArea();
							isOutOfAreaActive = false;
						}

						if (Boolean.valueOf(getString(R.string.out_of_area_active))) {

							pgWheel.setVisibility(View.GONE);
							txtMins.setVisibility(View.GONE);
							txtOut.setVisibility(View.VISIBLE);
							btnBook.setEnabled(false);

						}

					}

				}

			}

		}

		private void displayWaitBarHint(boolean state) {
			int asap = View.VISIBLE;
			// Passing true shows the wheel and minutes and hides the ASAP label; the out-of-area
			// label is always hidden.
			int other = View.GONE;
			if (state) {
				asap = View.GONE;
				other = View.VISIBLE;
			}
			pgWheel.setVisibility(other);
			txtMins.setVisibility(other);
			txtAsap.setVisibility(asap);
			txtOut.setVisibility(View.GONE);

		}
	}

	// Logic Methods

	private void startZoneInfoTask() {
		// Search mode blocks zone lookups.
		if (!search_active) {
			mZoneInfoTask = new ZoneInfoLoadTask();
			HashMap<String, String> params = new HashMap<>();
			// Before any pin position exists, the default position is used.
			LatLng searchPosition = position == null ? defaultPosition : position;
			params.put("latitude", String.valueOf(searchPosition.latitude));
			params.put("longitude", String.valueOf(searchPosition.longitude));
			params.put("taxiCompanyId", AmberApp.getSettings().getTaxiCompanyId());
			mZoneInfoTask.execute(params);
		}
	}
	
	/**
	 * The animation is loaded fresh for each request and replaces any animation already running on
	 * the view.
	 */
	private void startAnimation(){
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.beating_hard);
		lyPickerTimer.startAnimation(animation);
	}

	/**
	 * Booking is disabled before the dialog appears.
	 */
	public void showDialogOutOfArea() {
		btnBook.setEnabled(false);
		outOfAreaDialog.show();
	}

	/**
	 * Shows the resolved address and finishes the loading state: the placeholder cycle stops and
	 * booking is enabled.
	 */
	public void setAddress() {

		txtAddress.setText(street);
		int numChars = 0;
		// getLineEnd(0) is the number of chars that fit on the first line. Before the first layout
		// there is no layout, the call throws, and numChars stays 0.
		try {
			numChars = txtAddress.getLayout().getLineEnd(0);
		} catch (Exception e) {
		}

		// For example, if the street is 30 chars and 22 fit, smallAddress is shown. With numChars
		// at 0, any non-empty street falls back to smallAddress.
		if (street.length() > numChars) {
			txtAddress.setText(smallAddress);
		}

		// Filling address marks the pin as resolved for onPickUpClick and the empty checks
		// elsewhere.
		address = street + locality + postalCode;

		// The first address resolved becomes the default, and its position replaces
		// defaultPosition.
		if (defaultAddress.equals("")) {
			defaultAddress = address;
			defaultPosition = position;
		}

		txtTitle.setText("PICKUP FROM");
		// Stops the please-wait cycle so it cannot overwrite the address.
		mHandler.removeCallbacks(mUpdateTimeTask);
		btnBook.setEnabled(true);

		lbAddress.setText(address);

	}

	/**
	 * Out-of-area prompt, created once in onCreate and shown by showDialogOutOfArea. One button
	 * calls support and the other just closes.
	 */
	public class OutOfAreaDialog extends Dialog implements View.OnClickListener {

		public Dialog dialog;
		public Button yes, no;

		public OutOfAreaDialog(Activity a) {
			super(a);
		}

		/**
		 * Runs on the first show, which is when the layout and button listeners are set up.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_out_area);
			// A transparent window background lets the custom layout supply its own frame.
			getWindow().setBackgroundDrawable(new ColorDrawable(0));
			yes = (Button) findViewById(R.id.btn_yes);
			no = (Button) findViewById(R.id.btn_no);
			yes.setOnClickListener(this);
			no.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The no button places the support call through the activity and then closes; the yes
			// button only closes.
			if (v.getId() == R.id.btn_no) {
				callUs(v);
				dismiss();
			} else if (v.getId() == R.id.btn_yes) {
				dismiss();
			}
		}

	}

	// Some AlertDialog to notify the user about missing GPS service
	private void showDialog(int titleId, int messageId) {
		// The dialog can be dismissed without a choice, which leaves the current screen as it is.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId).setMessage(messageId).setCancelable(true);

		// OK opens the system location settings; onConnected tries again the next time the client
		// connects.
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(myIntent);
			}
		});
		// Cancel falls back to the search screen.
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startSearch();
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
