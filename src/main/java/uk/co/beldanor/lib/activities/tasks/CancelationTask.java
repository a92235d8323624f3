/*
 * Cancels a booking on the server in the background and acts on the JSON reply. onPreExecute
 * checks connectivity and sets a flag that doInBackground reads. When offline, no request is sent,
 * so onPostExecute gets null and reports failure. The booking given to execute is kept in a field
 * so getParams and the local database update can use it. The listener hears onTaskPreExecute only
 * when online, but onTaskPostExecute every time.
 */
package uk.co.beldanor.lib.activities.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.BookingDetailsActivity;
import uk.co.beldanor.lib.activities.ErrorActivity;
import uk.co.beldanor.lib.app.AmberApp;
import uk.co.beldanor.lib.db.AmberDataHelper;
import uk.co.beldanor.lib.db.entities.Booking;
import uk.co.beldanor.lib.networking.ServerFacade;
import uk.co.beldanor.lib.utils.AmberLog;
import uk.co.beldanor.lib.utils.Analytics;

public class CancelationTask extends AsyncTask<Booking, Void, JSONObject> {
	
	private static final String TAG = "CancelationTask";
	
	private Activity mActivity;
	private OnTaskExecutionListener mListener;
	private Booking mBooking;
	
	/**
	 * Set on the UI thread in onPreExecute before doInBackground reads it.
	 */
	private boolean isNetworkAvailable = false;
	
	public CancelationTask(Activity activity, OnTaskExecutionListener taskListener) {
		mActivity = activity;
		mListener = taskListener;
	}
	
	@Override
	protected void onPreExecute() {
		if(!ServerFacade.isOnline(mActivity)) {
			isNetworkAvailable = false;
			Toast.makeText(mActivity, R.string.msg_newtwork_unavailable, Toast.LENGTH_SHORT).show();
		} else {
			isNetworkAvailable = true;
			mListener.onTaskPreExecute();
		}
	}
	
	@Override
	protected JSONObject doInBackground(Booking... params) {
		JSONObject result = null;
		if(isNetworkAvailable) {
			// Only the first booking passed to execute is used.
			mBooking = params[0];
			try {
				String res = ServerFacade.store(ServerFacade.StoreMethod.POST,
						"private/mobileapp/cancelbooking", getParams());
				
				// An empty reply leaves result null, which onPostExecute treats as a failure with
				// the generic message.
				if(! TextUtils.isEmpty(res)) {
					result = new JSONObject(res);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		AmberLog.d(TAG , "Response: " + result);
		mListener.onTaskPostExecute(result);
		// Null covers being offline, IO, HTTP or JSON errors, and an empty reply.
		if (result == null) {
			onCancelingFailed(null);
		} else {
			try {
				// A "success" of 1 means cancelled; any other value shows the server's
				// "description", and a missing key falls to the generic failure below.
				if(result.getInt("success") == 1) {
					onCancelingSuccess();
					
				} else {
					String desc = result.getString("description");
					onCancelingFailed(desc);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				onCancelingFailed(null);
			}
		}
	}
	
	private HashMap<String, String> getParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uuid", AmberApp.getSettings().obtainUuid());
		params.put("taxiCompanyId", AmberApp.getSettings().getTaxiCompanyId());
		params.put("reference", mBooking.reference);
		return params;
	}
	
	/**
	 * Null selects the generic message; server text is shown with the opposite flag pair.
	 */
	private void onCancelingFailed(String description) {
		if (description == null) {
			ErrorActivity.show(mActivity, mActivity.getString(R.string.smth_wrong), true, false);
		} else {
			ErrorActivity.show(mActivity, description, false, true);
		}
		
		// After any failure the booking details screen is closed.
		if(mActivity instanceof BookingDetailsActivity) {
			mActivity.finish();
		}
	}
	
	private void onCancelingSuccess() {
		notifyAppBookCanceled();
		Analytics.logEvent("BOOKING_CANCELLED");
	}
	
	private void notifyAppBookCanceled() {
		// The local row is matched by _id, while the server request used the reference.
		AmberDataHelper.markBookingCanceled(mBooking._id);
	}
 
}
