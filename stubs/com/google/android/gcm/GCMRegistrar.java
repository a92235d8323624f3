// Stand-in for the GCM client library's GCMRegistrar; this build registers no push receiver, so there is nothing to release.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
	private GCMRegistrar() {
	}

	/**
	 * onDestroy does nothing in this stub, unlike the GCM library, whose onDestroy unregisters the
	 * receiver it registered for retries.
	 */
	public static void onDestroy(Context context) {
	}
}
