package com.prirabex.flipclock.timer;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prirabex.flipclock.R;
import com.prirabex.flipclock.settings.AppPreferences;
import com.prirabex.flipclock.utils.DigitsProviderReverse;
import java.util.concurrent.TimeUnit;

/**
 * Countdown view of up to 99 minutes shown as four flip digits (mm:ss). Its interval, start time
 * and running flag live in AppPreferences, so a running timer keeps counting while detached and
 * picks up again on reattach.
 */
public class FlipTimer extends LinearLayout {

	private OnTimeUp mListener;
	private AppPreferences mPreferences;
	private Handler mHandler = new Handler();
	private long mRefreshPeriodMs;
	private boolean isRunning;
	private boolean isShowSeconds;
	private boolean isAttached;

	private ImageView mDigitMinute1;
	private ImageView mDigitMinute2;
	private ImageView mDigitSecond1;
	private ImageView mDigitSecond2;
	private long mTargetTime;

	/**
	 * Each tick redraws and reschedules itself. When time is up it clears the stored state, marks
	 * the timer stopped and notifies the listener.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			final long leftTime = getRemainingMilliseconds();

			if (leftTime > 0) {
				updateUi(leftTime);

				mHandler.postDelayed(this, mRefreshPeriodMs);
			} else {
				// Zeroes the stored interval and start time, so a later attach shows 00:00 instead
				// of restarting.
				reset();

				isRunning = false;
				mPreferences.setIsTimerRunning(isRunning);

				if (mListener != null) {
					mListener.handleTimeIsUp();
				}
			}
		}
	};

	public FlipTimer (Context context) {
		this (context, null);
	}

	public FlipTimer (Context context, AttributeSet attrs) {
		super (context, attrs);

		init(context);
		updateUi(0); // set 0 to UI
	}

	private void init (Context context) {
		isShowSeconds = true;
		mRefreshPeriodMs = 500;

		mPreferences = AppPreferences.getInstance(context, getPreferenceName());

		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Read once here; onAttachedToWindow uses it to decide whether to resume ticking.
		isRunning = mPreferences.isTimerRunning();

		final View layout = inflater.inflate(R.layout.inc_flip_timer, this);

		mDigitMinute1 = (ImageView) layout.findViewById(R.id.dcMinute1);
		mDigitMinute2 = (ImageView) layout.findViewById(R.id.dcMinute2);
		mDigitSecond1 = (ImageView) layout.findViewById(R.id.dcSecond1);
		mDigitSecond2 = (ImageView) layout.findViewById(R.id.dcSecond2);
	}

	/**
	 * Get preference name. If there are more than one {@code FlipTimer} in Activity
	 * then it might have conflicts beacuse it will load only the first initialized {@code FlipTimer}.
	 * */
	private String getPreferenceName () {
		// Views with no id all share the name "FlipTimer_-1".
		return "FlipTimer_" + getId();
	}

	public void setShowSeconds (boolean isShow) {
		isShowSeconds = isShow;

		if (isShow) {
			mRefreshPeriodMs = 500;
			mDigitSecond1.setVisibility(View.VISIBLE);
			mDigitSecond2.setVisibility(View.VISIBLE);
		} else {
			// Only minutes are shown, so a 3 s refresh is enough; 500 ms is used with seconds so
			// the display never lags by more than half a second.
			mRefreshPeriodMs = 3000;
			mDigitSecond1.setVisibility(View.GONE);
			mDigitSecond2.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// A stopped timer shows the stored interval, which is the paused remainder or the set
		// time. A running one rebuilds its target from the stored start time, so time spent
		// detached still counts.
		if (!isRunning) {
			updateUi(mPreferences.getAssignedTimerTimeInterval()); // set initial state
		} else {
			// The tick itself redraws, or ends the countdown if it ran out while detached.
			determineTargetTime();
			mHandler.post(mUpdateTimeTask);
		}

		isAttached = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Stored state is kept, so reattaching resumes the countdown.
		stopUpdatingUi();

		isAttached = false;
	}

	public void refreshUi () {
		// reset UI
		updateUi(0);
		updateUi(mPreferences.getAssignedTimerTimeInterval());
	}

	public void setOnTimeUpListener (OnTimeUp onTimeUpListener) {
		mListener = onTimeUpListener;
	}

	public void removeListener () {
		mListener = null;
	}

	/**
	 * Will set and save a time for the timer, but doesn't run it.
	 *
	 * @param minutes The time interval in minutes.
	 * */
	public void setTime (final int minutes) {
		// Two minute digits cap the time at 99 minutes; 120 becomes 99 min = 5,940,000 ms.
		long timeMillis = TimeUnit.MINUTES.toMillis(minutes <= 99 ? minutes : 99);
		mPreferences.saveAssignedTimerTimeInterval(timeMillis);

		if (isAttached) {
			updateUi(timeMillis);
		}
	}

	/**
	 * Will start the timer with the given time from {@code setTime()} method. If there is
	 * no specified time, then the initial time will be ZERO.
	 *
	 * @see #setTime(int)
	 * @see #resume()
	 * */
	public void start () {
		// Removes pending ticks first, so two tick chains never run at once.
		stopUpdatingUi();
		isRunning = false;
		resume();
	}

	public void resume() {
		// A running timer is left as it is.
		if (isRunning) {
			return;
		}
		// The target is this start time plus the stored interval. After pause() that interval is
		// the remainder, so the countdown continues from it.
		mPreferences.saveStartedTime(System.currentTimeMillis());
		startUpdatingUi();
	}

	private void startUpdatingUi () {
		determineTargetTime();

		// Nothing is posted if the target has already passed, e.g. interval 0 or start time 0.
		if (mTargetTime > System.currentTimeMillis()) {
			mHandler.post(mUpdateTimeTask);

			isRunning = true;
		} else {
			isRunning = false;
		}

		mPreferences.setIsTimerRunning(isRunning);
	}

	private void stopUpdatingUi () {
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	public void pause () {
		// Paused already: the stored interval is the remainder.
		if (!isRunning) {
			return;
		}
		isRunning = false;
		mPreferences.setIsTimerRunning(isRunning);
		stopUpdatingUi();
		// Must run before the remainder is read; the remainder is then stored as the new interval
		// for resume().
		determineTargetTime();
		mPreferences.saveAssignedTimerTimeInterval(getRemainingMilliseconds());
		// Start time 0 while paused, so getRemainingTimeSec falls back to the stored remainder.
		mPreferences.saveStartedTime(0);
	}

	public void reset () {
		stopUpdatingUi();
		// Start time 0 makes determineTargetTime give target 0, so the remaining time reads 0.
		mPreferences.saveAssignedTimerTimeInterval(0);
		mPreferences.saveStartedTime(0);

		// reset the UI
		updateUi(0);
	}

	public boolean isRunning () {
		return isRunning;
	}

	public int getRemainingTimeSec () {
		determineTargetTime();
		// Truncated to whole seconds: 1,999 ms gives 1.
		int result = (int) TimeUnit.SECONDS.convert(getRemainingMilliseconds(), TimeUnit.MILLISECONDS);

		/**
		 * If this is zero then it will return the assigned timer remaining time.
		 * */
		if (result == 0) {
			result = (int) TimeUnit.SECONDS.convert(mPreferences.getAssignedTimerTimeInterval(), TimeUnit.MILLISECONDS);
		}

		return result;
	}

	private long getRemainingMilliseconds () {
		// Clamped so a passed target never produces negative digits.
		long result = mTargetTime - System.currentTimeMillis();

		if (result <= 0) {
			result = 0;
		}

		return result;
	}

	private void determineTargetTime () {
		long startedTime = mPreferences.getStartedTime();

		// 0 marks a timer that was never started, paused or reset.
		if (startedTime == 0) {
			mTargetTime = 0;
		} else {
			mTargetTime = mPreferences.getAssignedTimerTimeInterval() + startedTime;
		}
	}

	private void updateUi (long leftTime) {
		// The flip animation restarts on every call for each shown digit, even ones whose value
		// did not change.
		final int [] digits = getDigits(leftTime);
		final int [] drawables = DigitsProviderReverse.getDigitDrawables(digits);

		mDigitMinute1.setImageResource(drawables[0]);
		mDigitMinute2.setImageResource(drawables[1]);

		startAnimation(mDigitMinute1);
		startAnimation(mDigitMinute2);

		if (isShowSeconds) {
			mDigitSecond1.setImageResource(drawables[2]);
			mDigitSecond2.setImageResource(drawables[3]);

			startAnimation(mDigitSecond1);
			startAnimation(mDigitSecond2);
		}
	}

	private int [] getDigits (long leftTime) {
		// 125,000 ms gives 2 min and 5 s, so the digits are {0, 2, 0, 5}.
		final int seconds = (int)(TimeUnit.SECONDS.convert(leftTime, TimeUnit.MILLISECONDS) % 60);
		int minutes = (int) TimeUnit.MINUTES.convert(leftTime, TimeUnit.MILLISECONDS);

		if (!isShowSeconds) {
			// Without seconds a partial minute rounds up, so 90 s shows 02 and 00 appears only
			// when time is up.
			if (seconds > 0) {
				minutes++;
			}
		}

		return new int[]{ minutes / 10, minutes % 10, seconds / 10, seconds % 10 };
	}

	private void startAnimation (final ImageView imageView) {
		if (imageView.getDrawable() instanceof AnimationDrawable) {
			imageView.post(new Runnable () {
				@Override
				public void run() {
					// Checked again because the image can be replaced before the posted run
					// executes.
					if (imageView.getDrawable() instanceof AnimationDrawable) {
						final AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getDrawable();
						frameAnimation.start();
					}
				}
			});
		}
	}
}
