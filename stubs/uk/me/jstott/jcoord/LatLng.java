// Stand-in for jcoord's LatLng: a latitude/longitude pair in degrees.
package uk.me.jstott.jcoord;

public class LatLng {
	private final double lat, lng;

	public LatLng(double latitude, double longitude) {
		lat = latitude;
		lng = longitude;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
