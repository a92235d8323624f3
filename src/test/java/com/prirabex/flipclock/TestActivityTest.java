/*
 * Drives the flip-clock demo screen through its labelled buttons and checks FlipTimer's running
 * state, remaining seconds and the flip animation each digit ImageView was last given. Time moves
 * only when a test advances the paused main looper with idle(), and the instrumented package makes
 * the timer's wall clock follow that looper clock. Every test starts from a timer reset in setUp,
 * and from that state Start counts down 120 seconds. One test also runs the timer while it is
 * detached from its window, and another builds a timer in code.
 */
package com.prirabex.flipclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prirabex.flipclock.timer.FlipTimer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
// Instrumented so that FlipTimer's System.currentTimeMillis() follows the test clock.
@Config(instrumentedPackages = "com.prirabex.flipclock")
public class TestActivityTest {

	/**
	 * Built fresh for each test; timer is the FlipTimer inside its layout.
	 */
	private TestActivity activity;
	private FlipTimer timer;

	@Before
	public void setUp() {
		// setup() runs create, start and resume, so the views exist before the lookup below.
		activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		timer = activity.findViewById(R.id.flipTimer);
		click("Reset");
	}

	/**
	 * Fails the test when no Button with exactly this text exists, so a renamed button cannot turn
	 * into a silent no-op.
	 */
	private void click(String label) {
		ViewGroup root = activity.findViewById(android.R.id.content);
		assertTrue(clickIn(root, label));
	}

	/**
	 * Depth-first search in child order, where the first match wins. performClick returns true
	 * only when a click listener ran, so a matching button with no listener also fails the assert
	 * in click().
	 */
	private boolean clickIn(ViewGroup group, String label) {
		for (int i = 0; i < group.getChildCount(); i++) {
			android.view.View child = group.getChildAt(i);
			// contentEquals is used because getText returns a CharSequence, which may not be a
			// String.
			if (child instanceof android.widget.Button && label.contentEquals(((android.widget.Button) child).getText())) {
				return child.performClick();
			}
			if (child instanceof ViewGroup && clickIn((ViewGroup) child, label)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs every main-looper message that falls due within the given number of seconds.
	 */
	private void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Returns the resource id the digit's current drawable was inflated from, so tests can compare
	 * it with R.anim ids.
	 */
	private int shownAnim(int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startStopResumeResetCountDown() {
		click("Start");
		assertTrue(timer.isRunning());
		// After 30 of the 120 seconds have passed, 90 remain.
		idle(30);
		// Resume while running goes on from where it is
		click("Resume");
		assertEquals(90, timer.getRemainingTimeSec());
		// 01:30 flips down into 0, 1, 3, 0
		assertEquals(R.anim.flip_1_0, shownAnim(R.id.dcMinute1));
		assertEquals(R.anim.flip_2_1, shownAnim(R.id.dcMinute2));
		assertEquals(R.anim.flip_4_3, shownAnim(R.id.dcSecond1));
		assertEquals(R.anim.flip_1_0, shownAnim(R.id.dcSecond2));

		click("Stop");
		assertFalse(timer.isRunning());
		// Stopped for 10 s and then stopped again: the time stays at 90 and the digits do not
		// move.
		idle(10);
		click("Stop");
		assertEquals(90, timer.getRemainingTimeSec());
		assertEquals(R.anim.flip_4_3, shownAnim(R.id.dcSecond1));
		assertEquals(R.anim.flip_1_0, shownAnim(R.id.dcSecond2));

		click("Resume");
		idle(5);
		// Resume goes on from 90, so 5 s later 85 remain.
		assertEquals(85, timer.getRemainingTimeSec());

		click("Reset");
		// After one more second, the digits that are now 0 show the flip that lands on 0.
		idle(1);
		assertEquals(0, timer.getRemainingTimeSec());
		assertEquals(R.anim.flip_1_0, shownAnim(R.id.dcMinute2));
		assertEquals(R.anim.flip_1_0, shownAnim(R.id.dcSecond1));
	}

	@Test
	public void toastsWhenTimeIsUp() {
		click("Start");
		// At 119 s the countdown is still running. At 121 s it has passed 120 s and has ended with
		// the toast.
		idle(119);
		assertTrue(timer.isRunning());
		idle(2);
		assertFalse(timer.isRunning());
		assertEquals("Time is Up!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void keepsCountingWhileDetached() {
		click("Start");
		ViewGroup parent = (ViewGroup) timer.getParent();
		parent.removeView(timer);
		// Detached for 20 s plus 1 s after reattaching gives 120 − 21 = 99 s, which is 01:39.
		idle(20);
		parent.addView(timer, 0);
		idle(1);
		// 01:3x: the digits have moved on by the time spent detached
		assertEquals(R.anim.flip_2_1, shownAnim(R.id.dcMinute2));
		assertEquals(R.anim.flip_4_3, shownAnim(R.id.dcSecond1));

		// runs out while detached: reattaching ends it
		parent.removeView(timer);
		// 21 + 100 + 1 = 122 s is past 120, so the time ran out while no window was attached.
		idle(100);
		parent.addView(timer, 0);
		idle(1);
		assertFalse(timer.isRunning());
		assertEquals("Time is Up!", ShadowToast.getTextOfLatestToast());
		assertEquals(R.anim.flip_1_0, shownAnim(R.id.dcSecond1));
	}

	@Test
	public void timerMadeInCodeKeepsItsTime() {
		FlipTimer made = new FlipTimer(activity);
		// setTime takes minutes: 1 gives 60 seconds.
		made.setTime(1);
		assertEquals(60, made.getRemainingTimeSec());
	}
}
