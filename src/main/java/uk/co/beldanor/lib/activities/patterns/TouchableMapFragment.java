/*
 * Wraps the map fragment's view in a FrameLayout that sees touch events before passing them on.
 * onCreateView puts the map view inside the wrapper. The wrapper tells the registered listener
 * onTouch on the first finger down, and onRelease when the gesture ends or is cancelled.
 */
package uk.co.beldanor.lib.activities.patterns;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map fragment, telling its OnTouchListener when a finger goes down on the map and when the
 * last one is lifted.
 */
public class TouchableMapFragment extends SupportMapFragment {

	public interface OnTouchListener {
		void onTouch();

		void onRelease();
	}

	private OnTouchListener mListener;

	public void setTouchListener(OnTouchListener listener) {
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TouchableWrapper wrapper = new TouchableWrapper(inflater.getContext());
		// super builds the map view itself, which becomes the wrapper's only child.
		wrapper.addView(super.onCreateView(inflater, container, savedInstanceState));
		return wrapper;
	}

	/** Holds the map's view and sees every touch before it; all touches on it are the map's. */
	private class TouchableWrapper extends FrameLayout {

		TouchableWrapper(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			// With no listener set, events pass through unreported.
			if (mListener != null) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					mListener.onTouch();
					break;
				// ACTION_CANCEL also counts as a release, so a gesture taken over elsewhere still
				// ends the touch.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mListener.onRelease();
					break;
				default:
					break;
				}
			}
			// Like a map's own view, the map keeps every touch that starts on it, so the rest of
			// the gesture comes here too.
			super.dispatchTouchEvent(event);
			return true;
		}
	}
}
