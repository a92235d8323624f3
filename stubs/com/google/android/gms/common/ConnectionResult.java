// Stand-in for Play services' ConnectionResult, passed to OnConnectionFailedListener.
package com.google.android.gms.common;

/**
 * No members in this stub, unlike Play services' ConnectionResult, which carries an error code and
 * any resolution.
 */
public class ConnectionResult {
}
