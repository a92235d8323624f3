/*
 * Tells the user that a slot is fully booked and shows, as hours and minutes, the time that show
 * passed in. The time travels as a long extra, is read once in onCreate and is formatted by init;
 * OK only closes the screen.
 */
package uk.co.beldanor.lib.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.patterns.AmberActivity;
import uk.co.beldanor.lib.utils.Analytics;

public class FullyBookedActivity extends AmberActivity {

	private TextView mTvTime;

	/**
	 * Milliseconds since the epoch; a missing extra gives 0.
	 */
	private long mTargetTime;

	public static void show(Activity context, long time) {
		Intent intent = new Intent(context, FullyBookedActivity.class);
		intent.putExtra("extraTime", time);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fully_booked);
		mTvTime = (TextView) findViewById(R.id.tv_time);
		mTargetTime = getIntent().getLongExtra("extraTime", 0L);
		init();
		Analytics.logEvent("FULLY_BOOKED_ALERT");

	}

	@SuppressLint("SimpleDateFormat")
	private void init() {

		Date date = new Date(mTargetTime);
		// Formats in the device's default time zone on a 24-hour clock, so a time 90 minutes after
		// local midnight shows as "01:30".
		Format formatter = new SimpleDateFormat("HH:mm");
		String strTime = formatter.format(date);
		mTvTime.setText(strTime);

	}

	public void onOk(View view) {
		finish();
	}

}
