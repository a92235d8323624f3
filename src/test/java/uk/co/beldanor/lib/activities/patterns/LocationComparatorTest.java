/*
 * Checks that LocationComparator sorts places by their distance from a centre point as measured on
 * the ground. The test uses four places around a point in London: the point itself, one a short
 * way east, one a short way north and one about 11 km north.
 */
package uk.co.beldanor.lib.activities.patterns;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.beldanor.lib.db.LocationDetails;

@RunWith(RobolectricTestRunner.class)
public class LocationComparatorTest {

	/**
	 * Builds a place in memory only; unlike the screen tests' helper, it writes nothing to the
	 * database.
	 */
	private static LocationDetails place(String description, double latitude, double longitude) {
		LocationDetails place = new LocationDetails();
		place.description = description;
		place.latitude = latitude;
		place.longitude = longitude;
		return place;
	}

	@Test
	public void ordersByDistanceOnTheGroundNotByDegrees() {
		// In London a degree of longitude is about 0.62 of a degree of latitude on the ground:
		// "east" is 0.010 degrees (about 690 m) away, "north" 0.008 degrees (about 890 m).
		List<LocationDetails> places = new ArrayList<>(Arrays.asList(place("far", 51.60, -0.10),
				place("north", 51.508, -0.10), place("east", 51.50, -0.09), place("here", 51.50, -0.10)));
		// Sorting by raw degrees would put "north" (0.008) ahead of "east" (0.010). The ground
		// distances reverse that order, which is what the assertions check.
		Collections.sort(places, new LocationComparator(new LatLng(51.50, -0.10)));
		assertEquals("here", places.get(0).description);
		assertEquals("east", places.get(1).description);
		assertEquals("north", places.get(2).description);
		assertEquals("far", places.get(3).description);
	}
}
