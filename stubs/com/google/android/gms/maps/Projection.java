// Stand-in for Google Maps' Projection: Web-Mercator between LatLng and screen pixels for one camera.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * Ignores tilt and bearing, which this stub's camera lacks; Google Maps' Projection accounts for
 * both and also has getVisibleRegion.
 */
public final class Projection {
	/** World width in pixels, and the world pixel at the screen's origin. */
	private final double size, ox, oy;

	/** (cx, cy) is the screen pixel showing target; a 256dp world at zoom 0. */
	Projection(LatLng target, float zoom, float density, double cx, double cy) {
		size = 256 * density * Math.pow(2, zoom);
		ox = x(target) - cx;
		oy = y(target) - cy;
	}

	private double x(LatLng p) {
		return (p.longitude / 360 + 0.5) * size;
	}

	private double y(LatLng p) {
		double s = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, p.latitude))));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size;
	}

	public Point toScreenLocation(LatLng location) {
		return new Point((int) Math.round(x(location) - ox), (int) Math.round(y(location) - oy));
	}

	public LatLng fromScreenLocation(Point point) {
		double n = Math.PI * (1 - 2 * (point.y + oy) / size);
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), ((point.x + ox) / size - 0.5) * 360);
	}
}
