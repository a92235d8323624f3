package com.prirabex.flipclock.timer;

/**
 * It will be called when the {@link FlipTimer} finishes its work.
 *
 * @see FlipTimer
 * */
public interface OnTimeUp {

	/**
	 * Called after the timer has reset itself and stored itself as stopped.
	 */
	void handleTimeIsUp ();
}
