// Stand-in for jcoord's OSRef: an OS National Grid reference, converted to OSGB36 latitude/longitude.
package uk.me.jstott.jcoord;

public class OSRef {
	// Airy 1830 ellipsoid and the National Grid's transverse Mercator projection
	private static final double A = 6377563.396, B = 6356256.909, F0 = 0.9996012717,
			PHI0 = Math.toRadians(49), LAMBDA0 = Math.toRadians(-2), E0 = 400000, N0 = -100000;

	private final double easting, northing;

	public OSRef(double easting, double northing) {
		this.easting = easting;
		this.northing = northing;
	}

	/** Inverse transverse Mercator projection, on the OSGB36 datum. */
	public LatLng toLatLng() {
		double e2 = (A * A - B * B) / (A * A), n = (A - B) / (A + B), n2 = n * n, n3 = n2 * n;
		double phi = PHI0, m = 0;
		do {
			phi += (northing - N0 - m) / (A * F0);
			double d = phi - PHI0, s = phi + PHI0;
			m = B * F0 * ((1 + n + 1.25 * n2 + 1.25 * n3) * d
					- (3 * n + 3 * n2 + 21.0 / 8 * n3) * Math.sin(d) * Math.cos(s)
					+ (15.0 / 8 * n2 + 15.0 / 8 * n3) * Math.sin(2 * d) * Math.cos(2 * s)
					- 35.0 / 24 * n3 * Math.sin(3 * d) * Math.cos(3 * s));
		} while (Math.abs(northing - N0 - m) >= 0.00001);
		double sin = Math.sin(phi), w = 1 - e2 * sin * sin;
		double nu = A * F0 / Math.sqrt(w), rho = A * F0 * (1 - e2) / (w * Math.sqrt(w)), eta2 = nu / rho - 1;
		double t = Math.tan(phi), t2 = t * t, t4 = t2 * t2, sec = 1 / Math.cos(phi);
		double nu3 = nu * nu * nu, nu5 = nu3 * nu * nu;
		double vii = t / (2 * rho * nu);
		double viii = t / (24 * rho * nu3) * (5 + 3 * t2 + eta2 - 9 * t2 * eta2);
		double ix = t / (720 * rho * nu5) * (61 + 90 * t2 + 45 * t4);
		double x = sec / nu;
		double xi = sec / (6 * nu3) * (nu / rho + 2 * t2);
		double xii = sec / (120 * nu5) * (5 + 28 * t2 + 24 * t4);
		double xiia = sec / (5040 * nu5 * nu * nu) * (61 + 662 * t2 + 1320 * t4 + 720 * t4 * t2);
		double de = easting - E0, de2 = de * de;
		return new LatLng(Math.toDegrees(phi - de2 * (vii - de2 * (viii - de2 * ix))),
				Math.toDegrees(LAMBDA0 + de * (x - de2 * (xi - de2 * (xii - de2 * xiia)))));
	}
}
