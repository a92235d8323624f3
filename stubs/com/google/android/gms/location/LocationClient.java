// Stand-in for Play services' LocationClient: connects on the main looper and reads LocationManager's last fix.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable connected;

	public LocationClient(Context context, final GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failed) {
		this.context = context;
		connected = new Runnable() {
			public void run() {
				callbacks.onConnected(null);
			}
		};
	}

	public void connect() {
		handler.removeCallbacks(connected);
		handler.post(connected);
	}

	public void disconnect() {
		handler.removeCallbacks(connected);
	}

	/** The first non-null last known location of the GPS, network and fused providers, else null. */
	public Location getLastLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String p : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, "fused" }) {
			try {
				Location l = lm.getLastKnownLocation(p);
				if (l != null) {
					return l;
				}
			} catch (RuntimeException e) {
				// provider missing or not permitted
			}
		}
		return null;
	}
}
