/*
 * Checks whether the device has any location provider and computes compass bearings between two
 * coordinate pairs.
 */
package uk.co.beldanor.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.widget.Toast;

import uk.co.beldanor.lib.R;

/**
 * Device and geometry helpers.
 */
public class DevUtils {

	/**
	 * Whether the device can give locations; when it can't, the user is told so.
	 */
	public static boolean checkPlayServices(Context context, Activity activity) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Any listed provider counts, whether enabled or not, because getAllProviders returns them
		// all.
		if (manager != null && !manager.getAllProviders().isEmpty()) {
			return true;
		}
		Toast.makeText(activity, R.string.lb_no_location, Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * Initial bearing from the first point to the second in degrees (0 north, 90 east), or -1
	 * when the points are the same.
	 */
	public static float bearingBetweenLatLngs(double lng1, double lat1, double lng2, double lat2) {
		// Only exact equality returns -1. Note that each point is passed longitude first.
		if (lng1 == lng2 && lat1 == lat2) {
			return -1;
		}
		double phi1 = Math.toRadians(lat1);
		double phi2 = Math.toRadians(lat2);
		double dLng = Math.toRadians(lng2 - lng1);
		double y = Math.sin(dLng) * Math.cos(phi2);
		double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLng);
		// atan2 gives -180 to 180 degrees; adding 360 and taking the remainder maps that to 0 up
		// to 360. For example, -90 (due west) becomes 270.
		return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
	}
}
