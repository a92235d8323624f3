package uk.co.beldanor.lib.activities.patterns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapStateListenerTest {

	private final StringBuilder heard = new StringBuilder();
	private GoogleMap map;
	private View mapView;

	@Before
	public void setUp() {
		TouchableMapFragment fragment = new TouchableMapFragment();
		mapView = fragment.onCreateView(LayoutInflater.from(RuntimeEnvironment.getApplication()), null, null);
		map = fragment.getMap();
		new MapStateListener(map, fragment, null) {
			public void onMapTouched() {
				heard.append("touched ");
			}

			public void onMapReleased() {
				heard.append("released ");
			}

			public void onMapUnsettled() {
				heard.append("unsettled ");
			}

			public void onMapSettled() {
				heard.append("settled at ").append(getPosition().target.latitude).append(' ');
			}
		};
	}

	private void moveTo(double latitude) {
		map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, 0)));
	}

	private void touch(int action) {
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	private static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void settlesOnlyOnceTheCameraHasKeptStill() {
		moveTo(51.0);
		pass(300);
		moveTo(51.1);
		pass(300);
		assertEquals("", heard.toString());
		pass(200);
		assertEquals("settled at 51.1 ", heard.toString());
		moveTo(51.2);
		pass(MapStateListener.SETTLE_TIME);
		assertEquals("settled at 51.1 unsettled settled at 51.2 ", heard.toString());
	}

	@Test
	public void aFingerOnTheMapHoldsOffSettlingUntilItIsLifted() {
		moveTo(51.0);
		pass(MapStateListener.SETTLE_TIME);
		heard.setLength(0);
		touch(MotionEvent.ACTION_DOWN);
		moveTo(51.3);
		touch(MotionEvent.ACTION_MOVE);
		pass(2000);
		assertEquals("touched unsettled ", heard.toString());
		touch(MotionEvent.ACTION_UP);
		pass(MapStateListener.SETTLE_TIME);
		assertEquals("touched unsettled released settled at 51.3 ", heard.toString());
	}
}
