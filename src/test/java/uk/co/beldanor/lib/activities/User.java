/*
 * Helpers that let the screen tests act as the device and its user. They plant a GPS fix in the
 * shadowed location manager, open the next started screen, save places to the local database and
 * type text followed by Enter. They move Robolectric's main looper, either by polling it until a
 * condition holds or by advancing its virtual clock. They also read views by id or private field
 * for checks. All state they touch belongs to Robolectric's application and shadows.
 */
package uk.co.beldanor.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import uk.co.beldanor.lib.db.AmberDataHelper;
import uk.co.beldanor.lib.db.LocationDetails;

/**
 * What the screen tests do as the device and its user: give a location fix, let time pass, type.
 */
class User {

	static void deviceAt(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Only the last known GPS location is set, so a screen sees the fix only when it asks for
		// it after this call.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** The screen the activity started last, checked to be of the given type. */
	static Intent next(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails the test if the started screen is of another type; a null intent, meaning nothing
		// was started, throws instead.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** That screen, started as Android would. */
	static <T extends Activity> T started(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, next(from, type)).setup().get();
	}

	/** A saved place, booked from the given number of times. */
	static LocationDetails place(String description, double latitude, double longitude, int times) {
		LocationDetails place = new LocationDetails();
		place.description = description;
		place.latitude = latitude;
		place.longitude = longitude;
		// Each pass records the place once more, so the count sets how often it appears to have
		// been booked; with zero it is never stored.
		for (int i = 0; i < times; i++) {
			AmberDataHelper.addOrUpdateLocation(place);
		}
		return place;
	}

	/** Runs the main looper (server replies come on other threads) until done, at most 10 s. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 50 ms make the 10 s limit; the sleep lets server threads post their
		// replies, and idle then runs them on the main looper.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more after the loop, so a condition that never holds fails the test instead
		// of passing silently.
		assertTrue(done.getAsBoolean());
	}

	static void pass(long millis) {
		// Moves Robolectric's virtual clock forward and runs every main-looper task that falls due
		// within that span, without sleeping.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Types the text into the field and presses Enter. */
	static void enter(TextView field, String text) {
		field.setText(text);
		// Both the key-down and key-up events are sent, because a listener may act on either one.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** A private field's value, for what a view or the map keeps but does not show here. */
	static Object field(Object owner, String name) {
		try {
			// getDeclaredField looks only at the runtime class, so a field declared in a
			// superclass causes the AssertionError below.
			java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The first line of each row the list shows, each followed by ";". */
	static String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		// A list with no adapter gives "", and every row is inflated fresh from a null
		// convertView, so it does not depend on layout.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(uk.co.beldanor.lib.R.id.text1);
			rows.append(title.getText()).append(';');
		}
		return rows.toString();
	}
}
