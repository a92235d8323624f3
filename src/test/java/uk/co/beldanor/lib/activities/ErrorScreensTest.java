/*
 * Opens ErrorActivity and FullyBookedActivity through their static show() methods from a bare
 * caller, then checks the text and visibility they show and that their buttons finish the screen
 * or dial support.
 */
package uk.co.beldanor.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.beldanor.lib.activities.User.started;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.beldanor.lib.R;

@RunWith(RobolectricTestRunner.class)
public class ErrorScreensTest {

	private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void errorScreenShowsTheMessageAndHidesAsAsked() {
		// With these two flags, the call button, text2 and text3 are all gone.
		ErrorActivity.show(caller, "No cars", false, true);
		ErrorActivity screen = started(caller, ErrorActivity.class);
		assertEquals("No cars", ((TextView) screen.findViewById(R.id.text1)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.btn_call).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.text2).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.text3).getVisibility());
		screen.onDone(null);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void errorScreenCallButtonDialsSupport() {
		// The one-argument show() leaves text2 visible and the call button working.
		ErrorActivity.show(caller);
		ErrorActivity screen = started(caller, ErrorActivity.class);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.text2).getVisibility());
		assertTrue(screen.findViewById(R.id.btn_call).performClick());
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dial intent is ACTION_CALL with a tel: URI built from the support_num string.
		assertEquals("tel:" + screen.getString(R.string.support_num), call.getDataString());
	}

	@Test
	public void fullyBookedScreenShowsTheTime() {
		// Only the hour and minute are set. The screen formats the time in 24-hour form.
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, 14);
		time.set(Calendar.MINUTE, 30);
		FullyBookedActivity.show(caller, time.getTimeInMillis());
		FullyBookedActivity screen = started(caller, FullyBookedActivity.class);
		assertEquals("14:30", ((TextView) screen.findViewById(R.id.tv_time)).getText().toString());
		// performClick returns true only when a listener ran, and that listener finishes the
		// screen.
		assertTrue(screen.findViewById(R.id.btn_ok).performClick());
		assertTrue(screen.isFinishing());
	}
}
