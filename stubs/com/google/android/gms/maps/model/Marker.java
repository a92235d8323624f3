// Stand-in for Google Maps' Marker: keeps position, rotation and visibility.
package com.google.android.gms.maps.model;

public final class Marker {
	private LatLng position;
	private float rotation;
	private boolean visible = true;

	/**
	 * Built directly here; Google's markers come only from GoogleMap.addMarker.
	 */
	public Marker(MarkerOptions options) {
		position = options.position;
		rotation = options.rotation;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
