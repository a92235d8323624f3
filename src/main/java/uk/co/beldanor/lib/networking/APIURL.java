/*
 * Builds full server addresses from string resources and judges replies by their success field.
 * ServerFacade passes every path through getUrl.
 */
package uk.co.beldanor.lib.networking;

import android.content.res.Resources;

import org.json.JSONObject;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.app.AmberApp;

/**
 * Addresses of the taxi company's server, built from the string resources live_server_host_name,
 * ssl_connection, http_string and https_string.
 */
public class APIURL {

	public static final String BOOKING = "private/mobileapp/bookingv1";
	public static final String RETRIEVE_BOOKING = "private/mobileapp/retrievebookingv1";

	/**
	 * The full address of a path on the server, e.g. "private/mobileapp/findv1".
	 */
	public static String getUrl(String path) {
		Resources res = AmberApp.getInstance().getResources();
		// Boolean.valueOf is true only for "true", in any case, so any other resource text selects
		// the http prefix.
		boolean ssl = Boolean.valueOf(res.getString(R.string.ssl_connection));
		return res.getString(ssl ? R.string.https_string : R.string.http_string)
				+ res.getString(R.string.live_server_host_name) + "/" + path;
	}

	/**
	 * A reply succeeded when its success field is 1; no reply fails.
	 */
	public static boolean isResponseSuccessful(JSONObject response) {
		// optInt gives 0 for a missing or non-numeric field, so a reply without success counts as
		// failed.
		return response != null && response.optInt("success") == 1;
	}
}
