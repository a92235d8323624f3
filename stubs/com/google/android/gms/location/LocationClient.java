// Stand-in for Play services' LocationClient: connects on the main looper and reads LocationManager's last fix;
// like the real client, it gives no location while it is not connected.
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
	private boolean isConnected;

	/**
	 * The failure listener is ignored: this stub always connects, on the main looper's next turn
	 * after connect(), whereas Play services' client can report onConnectionFailed.
	 */
	public LocationClient(Context context, final GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failed) {
		this.context = context;
		connected = new Runnable() {
			public void run() {
				isConnected = true;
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
		isConnected = false;
	}

	public boolean isConnected() {
		return isConnected;
	}

	/** The first non-null last known location of the GPS, network and fused providers, else null; throws when not connected. */
	public Location getLastLocation() {
		if (!isConnected) {
			throw new IllegalStateException("not connected");
		}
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
