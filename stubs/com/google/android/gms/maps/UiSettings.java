// Stand-in for Google Maps' UiSettings.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean zoomControls = true;

	/**
	 * Only stored; this stub draws no zoom controls.
	 */
	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}
}
