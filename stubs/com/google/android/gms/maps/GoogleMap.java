// Stand-in for Google Maps' GoogleMap: keeps camera, padding and markers; draws nothing.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	/** The view the map is shown in; its size sets the Projection's centre. */
	View view;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private int[] padding = new int[4];
	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private OnCameraChangeListener listener;

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** Applies the update at once and tells the camera change listener. */
	public void moveCamera(CameraUpdate update) {
		camera = new CameraPosition(update.target != null ? update.target : camera.target,
				Float.isNaN(update.zoom) ? camera.zoom : Math.max(2, Math.min(21, update.zoom)));
		if (listener != null) {
			listener.onCameraChange(camera);
		}
	}

	/**
	 * Jumps at once and calls the listener before returning, unlike Google Maps, which animates
	 * the camera over time.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		this.listener = listener;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		padding = new int[] { left, top, right, bottom };
	}

	/** The camera target sits at the centre of the view less its padding. */
	public Projection getProjection() {
		int w = view == null ? 0 : view.getWidth(), h = view == null ? 0 : view.getHeight();
		float density = view == null ? 1 : view.getResources().getDisplayMetrics().density;
		return new Projection(camera.target, camera.zoom, density, padding[0] + (w - padding[0] - padding[2]) / 2.0,
				padding[1] + (h - padding[1] - padding[3]) / 2.0);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}
}
