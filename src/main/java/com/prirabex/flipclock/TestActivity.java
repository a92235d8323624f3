/*
 * Shows a FlipTimer from the activity_test layout and drives it through four view-taking handlers
 * that set the time to 2 and start it, or pause, reset or resume it; a toast reports when the
 * listener signals that time is up.
 */
package com.prirabex.flipclock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.prirabex.flipclock.timer.FlipTimer;
import com.prirabex.flipclock.timer.OnTimeUp;

public class TestActivity extends Activity {
	private FlipTimer mFlipTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		mFlipTimer = (FlipTimer) findViewById(R.id.flipTimer);
		mFlipTimer.setShowSeconds(true);
		mFlipTimer.setOnTimeUpListener(new OnTimeUp(){
			@Override
			public void handleTimeIsUp() {
				Toast.makeText(TestActivity.this, "Time is Up!", Toast.LENGTH_SHORT).show();				
			}
		});
	}
	
	public void onStart(View button)
	{
		mFlipTimer.setTime(2);
		mFlipTimer.start();
		
	}
	
	/**
	 * The View parameter makes this an overload, not Activity's lifecycle onStop.
	 */
	public void onStop(View button)
	{
		mFlipTimer.pause();
	}
	
	public void onReset(View button)
	{
		mFlipTimer.reset();
	}
	
	public void onResume(View button)
	{
		mFlipTimer.resume();
	}
	
}
