/*
 * Turns camera changes and touch events from a TouchableMapFragment into four callbacks: touched,
 * released, unsettled and settled. Each state goes through a private method that fires its
 * callback only on a real change of state. mSettleCheck decides settling: it is posted on the main
 * Handler for SETTLE_TIME and fires only if no finger is down and the camera still equals the
 * position recorded when the check was scheduled.
 */
package uk.co.beldanor.lib.activities.patterns;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * Follows a map's state: touched and released by the user, and moving (unsettled) or at rest
 * (settled). The map settles once its camera has stayed put for SETTLE_TIME while no finger is
 * on it.
 */
public abstract class MapStateListener {

	/** Milliseconds the camera must keep still before the map counts as settled. */
	public static final long SETTLE_TIME = 500;

	private final GoogleMap mMap;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mMapTouched = false;
	private boolean mMapSettled = false;
	/** The camera when the settle check was scheduled. */
	private CameraPosition mLastPosition;

	private final Runnable mSettleCheck = new Runnable() {
		@Override
		public void run() {
			// Example: the finger is released at position P, and 500 ms later the camera is still
			// at P and untouched, so the map settles. Any camera change in between reschedules the
			// check with the new position.
			if (!mMapTouched && mMap.getCameraPosition().equals(mLastPosition)) {
				settleMap();
			}
		}
	};

	public MapStateListener(GoogleMap map, TouchableMapFragment touchableMapFragment, Activity activity) {
		mMap = map;
		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				unsettleMap();
				// While a finger is down, onRelease schedules the check instead.
				if (!mMapTouched) {
					runSettleTimer();
				}
			}
		});
		touchableMapFragment.setTouchListener(new TouchableMapFragment.OnTouchListener() {
			@Override
			public void onTouch() {
				touchMap();
				unsettleMap();
			}

			@Override
			public void onRelease() {
				releaseMap();
				runSettleTimer();
			}
		});
	}

	private void runSettleTimer() {
		mLastPosition = mMap.getCameraPosition();
		// Removing first keeps only one check pending, so each camera change restarts the 500 ms
		// wait.
		mHandler.removeCallbacks(mSettleCheck);
		mHandler.postDelayed(mSettleCheck, SETTLE_TIME);
	}

	private void touchMap() {
		if (!mMapTouched) {
			mHandler.removeCallbacks(mSettleCheck);
			mMapTouched = true;
			onMapTouched();
		}
	}

	private void releaseMap() {
		if (mMapTouched) {
			mMapTouched = false;
			onMapReleased();
		}
	}

	private void unsettleMap() {
		if (mMapSettled) {
			mHandler.removeCallbacks(mSettleCheck);
			mMapSettled = false;
			onMapUnsettled();
		}
	}

	private void settleMap() {
		if (!mMapSettled) {
			mMapSettled = true;
			onMapSettled();
		}
	}

	/** The map's camera now. */
	public CameraPosition getPosition() {
		return mMap.getCameraPosition();
	}

	public abstract void onMapTouched();

	public abstract void onMapReleased();

	public abstract void onMapUnsettled();

	public abstract void onMapSettled();
}
