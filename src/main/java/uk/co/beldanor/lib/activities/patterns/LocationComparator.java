/*
 * Sorts places by straight-line distance from a fixed LatLng, working out each distance with
 * Location.distanceBetween on every comparison.
 */
package uk.co.beldanor.lib.activities.patterns;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.Comparator;

import uk.co.beldanor.lib.db.LocationDetails;

/**
 * Orders places by their distance from a position, nearest first.
 */
public class LocationComparator implements Comparator<LocationDetails> {

	private final LatLng mPosition;

	public LocationComparator(LatLng position) {
		mPosition = position;
	}

	@Override
	public int compare(LocationDetails a, LocationDetails b) {
		// Negative when a is closer, so a sort puts the nearest first.
		return Float.compare(distanceTo(a), distanceTo(b));
	}

	/** Metres from the position to the place. */
	private float distanceTo(LocationDetails place) {
		// Element 0 receives the distance; one slot is enough because no bearings are asked for.
		float[] result = new float[1];
		Location.distanceBetween(mPosition.latitude, mPosition.longitude, place.latitude, place.longitude, result);
		return result[0];
	}
}
