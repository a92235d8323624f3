/*
 * Lets the user pick a trip destination, either from locally saved locations or from a server
 * address search, then asks the server for a fare quote and passes both ends of the trip on.
 * onCreate reads the pickup location and the fromHouse flag from the intent, wires up the search
 * field, and fills the list from the local "location" table. Pressing Enter runs SearchTask, whose
 * results replace the list adapter. Tapping a row runs FareTask, which ends in moveToBooking. Each
 * new request cancels the previous one held in mTask, and the tasks share the progress dialog pd
 * and the isNetworkAvailable flag.
 */
package uk.co.beldanor.lib.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.patterns.AmberListActivity;
import uk.co.beldanor.lib.activities.patterns.LocationComparator;
import uk.co.beldanor.lib.adapters.LocationCursorAdapter;
import uk.co.beldanor.lib.adapters.LocationListAdapter;
import uk.co.beldanor.lib.app.AmberApp;
import uk.co.beldanor.lib.db.AmberDataHelper;
import uk.co.beldanor.lib.db.DataBaseHelper;
import uk.co.beldanor.lib.db.LocationDetails;
import uk.co.beldanor.lib.networking.APIURL;
import uk.co.beldanor.lib.networking.ServerFacade;
import uk.co.beldanor.lib.utils.Analytics;
import uk.co.beldanor.lib.utils.DevUtils;
import uk.co.beldanor.lib.utils.UiUtils;
import uk.co.beldanor.lib.view.SearchEditText;

/**
 * The activity is its own Play services connection and failure listener, so it is passed for both
 * listener arguments when the LocationClient is built.
 */
public class DestinationActivity extends AmberListActivity implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	private Context context;
	private ListView mListView;
	private LocationDetails pickupLocation;

	private Cursor mCursor;

	private ProgressDialog pd;
	private LocationDetails destinationLocation;
	private LocationCursorAdapter mAdapter;
	private SearchEditText mSearchField;

	/**
	 * In this file this set is only handed to the cursor adapter.
	 */
	private Set<Long> mSelected = new HashSet<Long>();
	/**
	 * Holds whichever SearchTask or FareTask was started last, so a new search, a row tap or
	 * clearing the field can cancel it first.
	 */
	private AsyncTask<HashMap<String, String>, Void, String> mTask;
	/**
	 * Set on the UI thread in onPreExecute and read in doInBackground, where false makes the task
	 * return null; an HttpException also sets it to false.
	 */
	private Boolean isNetworkAvailable = false;
	/**
	 * Chooses both the back behaviour and which branch moveToBooking takes.
	 */
	private boolean fromHouse = false;
	/**
	 * Stays null until the first successful search; deleteSearchResults clears it in place.
	 */
	private ArrayList<LocationDetails> locations;

	private LocationClient locationClient;
	/**
	 * Last known device fix, or null until onConnected gets one; it decides how the saved list and
	 * the search results are sorted.
	 */
	private Location location;
	private LocationDetails mLocationDetails;

	/**
	 * The pickup location goes in as a parcelable under "pickupLocation"; onCreate reads both
	 * extras back under the same keys.
	 */
	public static void show(Activity pActivity, LocationDetails pData, boolean fromHouse) {
		final Intent intent = new Intent(pActivity, DestinationActivity.class);
		intent.putExtra("pickupLocation", pData);
		intent.putExtra("fromHouse", fromHouse);
		pActivity.startActivity(intent);
		pActivity.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actv_destination);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.lb_destination);

		context = getApplicationContext();
		mListView = getListView();

		((TextView) findViewById(R.id.noFavourites))
				.setText(Html
						.fromHtml("You currently have <b>no favourites</b>"));

		// This extra must be present, because initListView and initAnimations read pickupLocation
		// fields without a null check.
		pickupLocation = getIntent().getParcelableExtra("pickupLocation");
		fromHouse = getIntent().getBooleanExtra("fromHouse", false);
		mSearchField = (SearchEditText) findViewById(R.id.etxt_searchField);
		pd = new ProgressDialog(this);
		mSearchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field shows only the search icon; any text adds the cross on the right,
				// which the click listener below treats as a clear button.
				if (TextUtils.isEmpty(s)) {
					Drawable img = getResources().getDrawable(
							R.drawable.new_ic_search_small);
					img.setBounds(0, 0, 60, 60);
					mSearchField.setCompoundDrawablesWithIntrinsicBounds(img,
							null, null, null);
				} else {
					Drawable img = getResources().getDrawable(
							R.drawable.new_ic_search_small);
					img.setBounds(0, 0, 60, 60);
					Drawable img2 = getResources().getDrawable(
							R.drawable.ic_cross);
					mSearchField.setCompoundDrawablesWithIntrinsicBounds(img,
							null, img2, null);
				}
			}
		});
		mSearchField.setDrawableClickListener(new SearchEditText.DrawableClickListener() {

			public void onClick(SearchEditText.DrawableClickListener.DrawablePosition target) {
				// A tap on the right-hand drawable clears the search and shows the keyboard again
				// for a new query.
				switch (target) {
				case RIGHT:
					deleteSearchResults();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mSearchField, 0);
					break;
				default:
					break;
				}

			}

		});
		mSearchField.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Checking ACTION_DOWN stops one Enter press from searching twice, once on key
				// down and once on key up; returning false leaves the event to default handling.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					startSearchTask();
				}
				return false;
			}
		});

		// The client is created only when the Play services check passes, so every later use
		// checks it for null.
		if (DevUtils.checkPlayServices(context, this)) {
			locationClient = new LocationClient(this, this, this);
		}
		// No fix exists yet, so this first list is ordered by count; onConnected queries again
		// once a fix may be available.
		initListView();
		initAnimations();
	}

	private void initAnimations() {
		Animation animExpandLb = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.expand_from_zero);
    	Animation animExpandSf = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.expand_from_zero);
    	Animation listViewAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up5);
    	
    	listViewAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// mCursor is set by initListView, which runs before initAnimations in onCreate.
				// The separators appear only when saved rows exist.
				if (mCursor.getCount() > 0){
					findViewById(R.id.separator).setVisibility(View.VISIBLE);
					findViewById(R.id.separator2).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
    	});
    	
    	animExpandLb.setDuration(550);
    	animExpandSf.setDuration(550);
    	
    	// Boolean.valueOf is true only for the text "true", ignoring case. Any other value of the
    	// fare_estimate resource takes the branch that depends on houseRequired.
    	if (Boolean.valueOf(AmberApp.getInstance().getString(R.string.fare_estimate))) {
    		findViewById(R.id.lb_eg).setVisibility(View.VISIBLE);
    		
    		findViewById(R.id.lb_destination).setVisibility(View.VISIBLE);
    		findViewById(R.id.lb_destination).startAnimation(animExpandLb);
    		
    		findViewById(R.id.lb_eg).startAnimation(animExpandLb);
    		
        	findViewById(R.id.etxt_searchField).setVisibility(View.VISIBLE);
        	findViewById(R.id.etxt_searchField).startAnimation(animExpandLb);
        	
    	}else {
    		// Here the label, the hint and the search field become visible, but only the label is
    		// animated.
    		if (pickupLocation.houseRequired) {
    			findViewById(R.id.lb_destination).setVisibility(View.VISIBLE);
    			findViewById(R.id.etxt_searchField).setVisibility(View.VISIBLE);
    			findViewById(R.id.lb_eg).setVisibility(View.VISIBLE);
    			findViewById(R.id.lb_destination).startAnimation(animExpandLb);
    		}else{
    			findViewById(R.id.etxt_searchField).setVisibility(View.VISIBLE);
    			findViewById(R.id.etxt_searchField).startAnimation(animExpandSf);
    			findViewById(R.id.lb_eg).setVisibility(View.VISIBLE);
    			findViewById(R.id.lb_eg).startAnimation(animExpandLb);
    		}
    	}
    	
    	findViewById(android.R.id.list).setVisibility(View.VISIBLE);
    	findViewById(android.R.id.list).startAnimation(listViewAnim);
	}

	/**
	 * The activity closes when the 200 ms collapse on the label and search field ends, not when
	 * the 400 ms list slide ends. Both callers here pass null, so the only effect is finishing
	 * with a fade.
	 */
	private void exitAnimations(final Intent intent) {
		Animation animExpandLb = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.collapseall);
    	Animation animExpandSf = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.collapseall); 
    	Animation listViewAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down3);
    	
    	Animation listViewAnim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down3);
    	
    	listViewAnim2.setDuration(400);
    	listViewAnim.setDuration(400);
    	animExpandLb.setDuration(200);
    	
    	animExpandLb.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (intent != null) {
					startActivity(intent);
				}
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
    	});
    	
    	
    	// Each view is made invisible before its animation starts, so it stays hidden once the
    	// animation has finished.
    	findViewById(R.id.separator2).setVisibility(View.INVISIBLE);
		findViewById(R.id.lb_destination).setVisibility(View.INVISIBLE);
		findViewById(R.id.lb_destination).startAnimation(animExpandLb);
		
    	findViewById(R.id.etxt_searchField).setVisibility(View.INVISIBLE);
    	findViewById(R.id.etxt_searchField).startAnimation(animExpandLb);
    	
    	findViewById(R.id.lb_eg).setVisibility(View.INVISIBLE);
    	findViewById(R.id.lb_eg).startAnimation(animExpandSf);
    	
    	findViewById(R.id.separator).setVisibility(View.INVISIBLE);
    	
    	findViewById(android.R.id.list).setVisibility(View.INVISIBLE);
    	findViewById(android.R.id.list).startAnimation(listViewAnim2);
    	
	}

	/**
	 * Clearing the text fires afterTextChanged, which removes the cross icon. The search list is
	 * emptied rather than replaced by the saved-locations cursor.
	 */
	private void deleteSearchResults() {
		findViewById(R.id.separator).setVisibility(View.GONE);
		findViewById(R.id.separator2).setVisibility(View.GONE);

		if (mTask != null)
			mTask.cancel(true);
		setSupportProgressBarIndeterminateVisibility(false);
		mSearchField.setText("");
		if (locations != null) {
			locations.clear();
			getListView().setAdapter(new LocationListAdapter(locations));
		}
	}

	/**
	 * Empty text is still sent as findPickup, together with the device uuid and the taxi company
	 * id.
	 */
	private void startSearchTask() {
		// Get rid of the command we sent earlier.
		if (mTask != null)
			mTask.cancel(true);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);

		String searchText = mSearchField.getText().toString();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("findPickup", searchText);
		params.put("uuid", AmberApp.getSettings().obtainUuid());
		params.put("taxiCompanyId", AmberApp.getSettings().getTaxiCompanyId());

		mTask = new SearchTask().execute(params);
	}

	/**
	 * onPause disconnects as well, so this call only matters if the activity stops without a
	 * pause.
	 */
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
			locationClient.connect();
		}
	}

	/**
	 * getLastLocation can return null, in which case the list keeps its count order. initListView
	 * is rerun either way.
	 */
	@Override
	public void onConnected(Bundle dataBundle) {
		if (locationClient != null) {
			location = locationClient.getLastLocation();
		}

		if (location != null) {
			mLocationDetails = new LocationDetails();
			mLocationDetails.latitude = location.getLatitude();
			mLocationDetails.longitude = location.getLongitude();
		}
		initListView();

	}

	@Override
	protected void onRestart() {
		// onRestart is followed by onStart, so this new client is connected there.
		super.onRestart();
		if (DevUtils.checkPlayServices(context, this)) {
			locationClient = new LocationClient(this, this, this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (locationClient != null) {
			locationClient.disconnect();
		}
	}

	/**
	 * With a fix, rows are sorted by the sum of latitude and longitude differences in degrees. For
	 * a fix at (51.5, -0.1), a row at (51.6, -0.3) scores 0.1 + 0.2 = 0.3. The pickup row is left
	 * out by its id through a bound parameter.
	 */
	private void initListView() {
		if (location != null) {
			mCursor = DataBaseHelper
					.getDB()
					.query("location",
							null,
							"_id <> ?",
							new String[] { String.valueOf(pickupLocation._id) },
							null,
							null,
							"ABS("
									+ location.getLatitude()
									+ "- latitude) + ABS("
									+ location.getLongitude()
									+ "-longitude) ASC");
		} else {
			mCursor = DataBaseHelper.getDB().query(
					"location",
					null, "_id <> ?",
					new String[] {String.valueOf(pickupLocation._id)}, null, null, "count DESC");
		}
		
		mAdapter = new LocationCursorAdapter(this, mCursor, true, mSelected);
		mListView.setAdapter(mAdapter);
		// Ties the cursor to the activity lifecycle, so the activity deactivates and requeries it
		// with its own state changes.
		startManagingCursor(mCursor);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Search results hold LocationDetails objects. When the cast fails, as it can with the
		// cursor adapter, the row is loaded from the database by its list id instead.
		try {
			destinationLocation = (LocationDetails) getListView().getAdapter().getItem(position);
		} catch (Exception e) {
			destinationLocation = AmberDataHelper.getPlaceFromDatabase(id);
		}
		
		// Get rid of the command we sent earlier.
		if (mTask != null)
			mTask.cancel(true);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pickupLatitude", String.valueOf(pickupLocation.latitude));
		params.put("pickupLongitude", String.valueOf(pickupLocation.longitude));
		params.put("destLatitude", String.valueOf(destinationLocation.latitude));
		params.put("destLongitude",
				String.valueOf(destinationLocation.longitude));
		// The passenger count comes from the destination, while FareTask matches price tiers
		// against the pickup location's count.
		params.put("numberOfPassengers",
				String.valueOf(destinationLocation.numberOfPassengers));
		params.put("uuid", AmberApp.getSettings().obtainUuid());
		params.put("taxiCompanyId", AmberApp.getSettings().getTaxiCompanyId());

		mTask = new FareTask().execute(params);
	}

	@Override
	public void onBackPressed() {
		// When not reached from the house flow, the exit runs through the collapse animations,
		// which call finish.
		if (!fromHouse) {
			exitAnimations(null);
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * Posts the search text to the find endpoint and shows the returned addresses through
	 * onSearchSuccess.
	 */
	class SearchTask extends AsyncTask<HashMap<String, String>, Void, String> {

		private String mSearchText = null;

		@Override
		protected void onPreExecute() {
			pd.setMessage(getString(R.string.lb_searching_location));
			// Offline, no dialog is shown and doInBackground returns null, which onPostExecute
			// reports as an error.
			if (!ServerFacade.isOnline(DestinationActivity.this)) {
				isNetworkAvailable = false;
			} else {
				isNetworkAvailable = true;
				UiUtils.hideSoftKeyboard(mSearchField);
				pd.show();
			}
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			if (!isNetworkAvailable)
				return null;
			String responseData = null;
			try {
				mSearchText = params[0].get("findPickup");
				responseData = ServerFacade.store(ServerFacade.StoreMethod.POST,
						"private/mobileapp/findv1", params[0]);
			} catch (IOException e) {
				// An exception message is returned as the response. If it is not JSON, parsing
				// fails and lb_no_location is shown; a null message takes the null-response error
				// path.
				responseData = e.getMessage();
			} catch (HttpException e) {
				isNetworkAvailable = false;
				responseData = e.getMessage();
			}

			return responseData;
		}

		@Override
		protected void onPostExecute(String response) {
			pd.dismiss();
			if (response == null) {
				ErrorActivity.show(DestinationActivity.this,
						getString(R.string.smth_wrong_booking), true, false);
			} else {
				try {
					final JSONObject jResponse = new JSONObject(response);
					if (APIURL.isResponseSuccessful(jResponse)) {
						final JSONArray jsonArray = jResponse
								.getJSONArray("findAddresses");
						onSearchSuccess(jsonArray);
						Analytics.logEventSearchAddress(mSearchText);
					} else {
						// A JSON null description is read back as the text "null", so this tells a
						// real server message apart from a missing one.
						if (!"null".equals(jResponse.getString("description"))) {
							String errorWarning = jResponse
									.getString("description");
							ErrorActivity.show(DestinationActivity.this,
									errorWarning, true, true);
						} else {
							ErrorActivity.show(DestinationActivity.this,
									getString(R.string.lb_no_location), true,
									false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ErrorActivity.show(DestinationActivity.this,
							getString(R.string.lb_no_location), true, false);
				}
			}
		}

	}

	/**
	 * Posts pickup and destination coordinates to the quote endpoint and hands the chosen price
	 * range to moveToBooking.
	 */
	class FareTask extends AsyncTask<HashMap<String, String>, Void, String> {

		@Override
		protected void onPreExecute() {
			pd.setMessage(getString(R.string.lb_estimating_fare));
			if (!ServerFacade.isOnline(DestinationActivity.this)) {
				isNetworkAvailable = false;
			} else {
				isNetworkAvailable = true;
				UiUtils.hideSoftKeyboard(mSearchField);
				pd.show();
			}
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			if (!isNetworkAvailable)
				return null;
			String responseData = null;
			try {
				responseData = ServerFacade.store(ServerFacade.StoreMethod.POST,
						"private/mobileapp/quotev1", params[0]);
			} catch (IOException e) {
				responseData = e.getMessage();
			} catch (HttpException e) {
				isNetworkAvailable = false;
				responseData = e.getMessage();
			}

			return responseData;
		}

		@Override
		protected void onPostExecute(String response) {
			pd.dismiss();
			// Every failure path passes -1 for both prices, so booking still goes ahead, only
			// without a price.
			if (response == null) {
				moveToBooking(-1, -1);
			} else {
				try {
					final JSONObject jResponse = new JSONObject(response);

					if (APIURL.isResponseSuccessful(jResponse)) {
						final JSONArray jsonArray = jResponse
								.getJSONArray("prices");
						// Starts from the first price entry, then switches to any entry whose
						// description matches the pickup's count, for example "4 Seater" for 4
						// passengers; the last match wins. An empty prices array throws here and
						// falls through to -1.
						double minimumPrice, maximumPrice;
						minimumPrice = jsonArray.getJSONObject(0)
								.getDouble("minimumPrice");
						maximumPrice = jsonArray.getJSONObject(0)
								.getDouble("maximumPrice");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject item = jsonArray.getJSONObject(i);
							if (item
									.getString("description")
									.equals(pickupLocation.numberOfPassengers
											+ " Seater")) {
								minimumPrice = item.getDouble("minimumPrice");
								maximumPrice = item.getDouble("maximumPrice");

							}
						}
						moveToBooking(minimumPrice, maximumPrice);
					} else {
						moveToBooking(-1, -1);
					}
				} catch (JSONException e) {
					moveToBooking(-1, -1);
				}
			}
		}

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// The action bar home button uses the same path as back.
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Positive prices become pounds with two decimals. For example, 12.5 formats as "12.50", or
	 * "12,50" under a comma locale, and the replace turns either into "£12.50". If either price is
	 * not positive, both are passed unformatted, for example -1.0 becomes "-1.0".
	 */
	public void moveToBooking(double minimumPrice, double maximumPrice) {
		if (fromHouse) {
			final Intent intent = new Intent(this, BookingActivity.class);
			if (minimumPrice > 0 && maximumPrice > 0) {
				intent.putExtra("minimumPrice",
						"£"
								+ String.format("%.2f", minimumPrice).replace(
										',', '.'));
				intent.putExtra("maximumPrice",
						"£"
								+ String.format("%.2f", maximumPrice).replace(
										',', '.'));
			} else {
				intent.putExtra("minimumPrice", String.valueOf(minimumPrice));
				intent.putExtra("maximumPrice", String.valueOf(maximumPrice));
			}
			intent.putExtra("destination", destinationLocation);
			intent.putExtra("location_item", pickupLocation);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			finish();
		} else {
			// Outside the house flow, the result goes back to the caller under result code 999,
			// and the collapse animations then close the activity.
			final Intent intent = new Intent();
			if (minimumPrice > 0 && maximumPrice > 0) {
				intent.putExtra("minimumPrice",
						"£"
								+ String.format("%.2f", minimumPrice).replace(
										',', '.'));
				intent.putExtra("maximumPrice",
						"£"
								+ String.format("%.2f", maximumPrice).replace(
										',', '.'));
			} else {
				intent.putExtra("minimumPrice", String.valueOf(minimumPrice));
				intent.putExtra("maximumPrice", String.valueOf(maximumPrice));
			}
			intent.putExtra("destination", destinationLocation);
			intent.putExtra("location_item", pickupLocation);
			setResult(999, intent);

			exitAnimations(null);
		}
	}

	/**
	 * Any entry that fails to parse is logged and skipped, so the list may be shorter than the
	 * array. With a fix, results are sorted by LocationComparator around the current position.
	 */
	public void onSearchSuccess(JSONArray jsonArray) {
		this.locations = new ArrayList<LocationDetails>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				final JSONObject item = jsonArray.getJSONObject(i);
				final LocationDetails bd = new LocationDetails();
				bd.longitude = item.getDouble("longitude");
				bd.latitude = item.getDouble("latitude");
				bd.description = extractStringValue(item, "description");
				bd.houseRequired = false;
				locations.add(bd);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (location != null) {
			LatLng position = new LatLng(location.getLatitude(),
					location.getLongitude());
			LocationComparator comp = new LocationComparator(position);
			Collections.sort(locations, comp);
		}

		if (locations.size() > 0) {
			findViewById(R.id.separator).setVisibility(View.VISIBLE);
			findViewById(R.id.separator2).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.separator).setVisibility(View.GONE);
			findViewById(R.id.separator2).setVisibility(View.GONE);
		}
		getListView().setAdapter(new LocationListAdapter(locations));
	}

	/**
	 * A missing key throws, which makes onSearchSuccess skip that address. An empty value, or the
	 * text "null" in any case, becomes a Java null.
	 */
	private String extractStringValue(JSONObject pObject, String pKey)
			throws JSONException {
		String result = pObject.getString(pKey);
		if (TextUtils.isEmpty(result)
				|| result.equalsIgnoreCase(JSONObject.NULL.toString())) {
			result = null;
		}
		return result;
	}

	/**
	 * Connection failures and disconnects are ignored; the list simply keeps its count order.
	 */
	public void onConnectionFailed(ConnectionResult result) {
	}

	public void onDisconnected() {
	}
}
