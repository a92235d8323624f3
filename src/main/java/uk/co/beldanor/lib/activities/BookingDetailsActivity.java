/*
 * Shows a stored booking's address, postcode, reference and time, and cancels the booking on
 * request. onCancel starts CancelationTask with this screen as its listener. The task calls
 * onTaskPreExecute, which shows the loading dialog, and then onTaskPostExecute with the server
 * reply. That call dismisses the dialog and, on success, disables the cancel button and relabels
 * it.
 */
package uk.co.beldanor.lib.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.patterns.AmberActivity;
import uk.co.beldanor.lib.activities.tasks.CancelationTask;
import uk.co.beldanor.lib.activities.tasks.OnTaskExecutionListener;
import uk.co.beldanor.lib.db.entities.Booking;
import uk.co.beldanor.lib.networking.APIURL;

/**
 * Shows a booking and cancels it on request; CancelationTask closes this screen when that fails.
 */
public class BookingDetailsActivity extends AmberActivity implements OnTaskExecutionListener {

	private Booking mBooking;
	/**
	 * Created once in onCreate and reused for every cancel attempt.
	 */
	private ProgressDialog mProgress;

	public static void show(Activity context, Booking booking) {
		Intent intent = new Intent(context, BookingDetailsActivity.class);
		intent.putExtra("booking", booking);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actv_details);
		mBooking = (Booking) getIntent().getSerializableExtra("booking");
		((TextView) findViewById(R.id.txt_address)).setText(mBooking.address);
		((TextView) findViewById(R.id.txt_post_code)).setText(mBooking.postCode);
		CompletionActivity.showReferenceAndTime(this, mBooking);
		// Must exist before onCancel can run, because the task's pre-execute callback shows it.
		mProgress = new ProgressDialog(this);
		mProgress.setMessage(getString(R.string.lb_loading));
	}

	public void onCancel(View view) {
		new CancelationTask(this, this).execute(mBooking);
	}

	@Override
	public void onTaskPreExecute() {
		mProgress.show();
	}

	/**
	 * A cancelled booking's button says so and no longer cancels.
	 */
	@Override
	public void onTaskPostExecute(JSONObject result) {
		mProgress.dismiss();
		// A reply that is not successful leaves the button as it was.
		if (APIURL.isResponseSuccessful(result)) {
			Button cancel = (Button) findViewById(R.id.btn_cancel);
			cancel.setEnabled(false);
			cancel.setText(R.string.lb_canceled);
		}
	}
}
