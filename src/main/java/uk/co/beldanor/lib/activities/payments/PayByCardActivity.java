/*
 * Books a trip paid by a stored card. It lists the cards from the local database and keeps the
 * selected card's row id in mSelected, and it runs the booking in an AsyncTask. The task posts the
 * location parameters to urlBook and falls back to urlRetrieve when that response is not
 * successful. On success the location and the parsed booking are stored and CompletionActivity is
 * shown; any other result opens ErrorActivity. mSelected links list selection to the booking
 * record, because extractBookingItem looks up the selected card's type from it.
 */
package uk.co.beldanor.lib.activities.payments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.CompletionActivity;
import uk.co.beldanor.lib.activities.ErrorActivity;
import uk.co.beldanor.lib.activities.patterns.AmberListActivity;
import uk.co.beldanor.lib.adapters.CardSelectCursorAdapter;
import uk.co.beldanor.lib.db.AmberDataHelper;
import uk.co.beldanor.lib.db.LocationDetails;
import uk.co.beldanor.lib.db.entities.Booking;
import uk.co.beldanor.lib.networking.APIURL;
import uk.co.beldanor.lib.networking.ServerFacade;
import uk.co.beldanor.lib.utils.AmberLog;
import uk.co.beldanor.lib.utils.Analytics;

public class PayByCardActivity extends AmberListActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "PayByCardActivity";
    
    private LocationDetails mLocationDetails;
    private CardSelectCursorAdapter mAdapter;
    private Cursor mCursor;
    /**
     * Kept so onBook can ignore taps while a booking runs, and so onDestroy can cancel it.
     */
    private AsyncTask<HashMap<String, String>, String, JSONObject> mBookingTask;
    private ListView mListView;
    /**
     * The adapter receives this value when it is built, before initListView reads the first row's
     * id. So on the first build it gets the default 0.
     */
    private long mSelected;
    private ProgressDialog pd;
    String urlBook,urlRetrieve;
    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.actv_pay_by_card);
        
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.lb_confirmation);

        Intent intent = getIntent();
        urlBook=intent.getStringExtra("url_book");
        urlRetrieve=intent.getStringExtra("url_retrieve");
        // Required: the getters below are called on it straight away, so a missing extra throws
        // during onCreate.
        mLocationDetails = intent.getParcelableExtra("location_details");  
        
        mLocationDetails.getSubTitle();
        mLocationDetails.getTitle();

        // A single dialog serves every booking. onPreExecute shows it, and onPostExecute and
        // onDestroy dismiss it.
        pd=new ProgressDialog(this);
		pd.setMessage(getString(R.string.lb_booking_progress));
 
        mListView = getListView();
        initListView();
    }

    private void initListView() {
        mCursor = AmberDataHelper.getCards();
        
        mListView.setOnItemClickListener(this);
        mAdapter = new CardSelectCursorAdapter(this, mCursor, true, mSelected);
        mListView.setAdapter(mAdapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Row 0 is checked to match mSelected, which is set just below from the cursor's first
        // row.
        mListView.setItemChecked(0, true);
        startManagingCursor(mCursor);
        if (mCursor.moveToFirst()) {
            // onItemClick replaces this with the row id the adapter reports for the tapped card.
            mSelected = mCursor.getLong(mCursor.getColumnIndex("_id"));
        }
    }

    /**
     * A tap while a booking is still in progress is ignored, so one booking is sent at a time.
     */
    public void onBook(View view) {
        if (mBookingTask != null && mBookingTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
    	 mBookingTask = new BookingTask().execute(mLocationDetails.preparePostParams(null, null));
    }

    private void onBookingSuccess(JSONObject response) {
    	// The location is saved first. extractBookingItem then reads the selected card from the
    	// database, the booking is inserted, and only then does the completion screen open.
    	AmberDataHelper.addOrUpdateLocation(mLocationDetails);
        Booking booking = extractBookingItem(response);
        AmberDataHelper.insertBookingItem(booking, mLocationDetails);
        CompletionActivity.show(this, booking);
        Analytics.logEvent("BOOKING_SUCCESSFUL");
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        mSelected = id;
    }

    
	private Booking extractBookingItem(JSONObject object) {
        Booking booking = new Booking();
        booking.bookCustomerReference = object.optString("bookCustomerReference");
        booking.reference = object.optString("bookReference");
        booking.pickupLatitude = mLocationDetails.latitude;
        booking.pickupLongitude = mLocationDetails.longitude;
        booking.numberOfPassengers = mLocationDetails.numberOfPassengers;
        booking.paymentType = AmberDataHelper.getCardFromDataBase(mSelected).cardType;
        String stringDate=object.optString("bookTime");
        // The first dd/dd/dddd group is read as day, month and year, and the first dd:dd group as
        // hour and minute. Month is reduced by one because Calendar months start at 0, so "03"
        // becomes 2, which is Calendar.MARCH.
        String pattern="\\b\\d{2}/\\d{2}/\\d{4}\\b";
        String patternHour="\\b\\d{2}:\\d{2}\\b";
        Matcher matcher = Pattern.compile(pattern).matcher(stringDate);
        String day = null;
        if (matcher.find()) {
            day = matcher.group();
        }
        String time=null;
        matcher = Pattern.compile(patternHour).matcher(stringDate);
        if (matcher.find()) {
        	time = matcher.group();
        }
        // The calendar starts at the current time in the default zone, and only date, hour and
        // minute are overwritten, so seconds and milliseconds come from now. If either pattern is
        // not found, bookingTime is left unset.
        Calendar cal=Calendar.getInstance();
        if(time!=null && day!=null){
	        String[] datePart=day.split("/");
	        String[] hourPart=time.split(":");
	        
	        int year=Integer.parseInt(datePart[2]);
	        int month=Integer.parseInt(datePart[1])-1;
	        int dayOfMonth=Integer.parseInt(datePart[0]);
	        
	        int hourOfDay=Integer.parseInt(hourPart[0]);
	        int minute=Integer.parseInt(hourPart[1]);
	        
	        cal.set(year, month, dayOfMonth);
	        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
	        cal.set(Calendar.MINUTE, minute);
	        
	        booking.bookingTime = cal.getTimeInMillis();
        }
        booking.address = mLocationDetails.getTitle();
        booking.postCode = mLocationDetails.getSubTitle();
        return booking;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
        	case android.R.id.home:
        		finish();
           		consumed = true;
        		break;
           default:
               consumed = super.onOptionsItemSelected(item);
               break;
        } 
        return consumed;
    }
   

    private class BookingTask extends AsyncTask<HashMap<String, String>, String, JSONObject> {
        /**
         * Set on the UI thread in onPreExecute and read by doInBackground, which skips the request
         * when it is false.
         */
        private boolean isNetworkAvailable = false;

        // Before
        protected void onPreExecute() {
            if(!ServerFacade.isOnline(PayByCardActivity.this)){
                isNetworkAvailable = false;
                Toast.makeText(PayByCardActivity.this, R.string.msg_newtwork_unavailable, Toast.LENGTH_SHORT)
                        .show();
            }
            else{
                isNetworkAvailable = true;
                pd.show();
            }
            
        }

        // Doing
        protected JSONObject doInBackground(HashMap<String, String>... params) {
            // When offline, the null result still reaches onPostExecute and goes through the same
            // success check as a failed request.
            if (!isNetworkAvailable) {
                return null;
            }
            JSONObject json = null;
            try {
                HashMap<String, String> userParams = params[0];
                json = ServerFacade.requestJson(urlBook, userParams);
                // An unsuccessful booking response triggers a second request to the retrieve URL
                // with the same parameters. publishProgress shows a toast on the UI thread while
                // it runs.
                if (!APIURL.isResponseSuccessful(json)) {
                	publishProgress(getString(R.string.msg_long_booking));
                    json = ServerFacade.requestJson(urlRetrieve, userParams);
                }
                return json;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (HttpException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            Toast.makeText(PayByCardActivity.this, values[0], Toast.LENGTH_LONG).show();
        }
        // After
        protected void onPostExecute(JSONObject result) {
        	AmberLog.d(TAG,"Response: " + result);
        	// The dialog is dismissed before branching, so it closes whether the booking succeeds
        	// or fails.
        	pd.dismiss();
       		if (APIURL.isResponseSuccessful(result)) { // populate db and return data
       			onBookingSuccess(result);
       		} else {
       			ErrorActivity.show(PayByCardActivity.this, getString(R.string.smth_wrong_booking), true, false);
       		}
        }
    }

    @Override
    protected void onDestroy() {
        if (mBookingTask != null) {
            // cancel(true) interrupts the request, and a cancelled AsyncTask does not run
            // onPostExecute. Dismissing the dialog afterwards keeps it from outliving the
            // activity's window.
            mBookingTask.cancel(true);
        }
        pd.dismiss();
        super.onDestroy();
    }

    
}
