/*
 * Keeps the activity it was built with and uses it both to read the support number and to start
 * the call.
 */
package uk.co.beldanor.lib.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import uk.co.beldanor.lib.R;

/**
 * Places phone calls to the taxi company.
 */
public class CallHelper {

	private final Activity mActivity;

	public CallHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Dials the support number.
	 */
	public void callSupport() {
		Analytics.logEvent("CALL_SUPPORT");
		// ACTION_CALL dials without asking the user. It needs the CALL_PHONE permission, and
		// without it startActivity throws SecurityException.
		mActivity.startActivity(new Intent(Intent.ACTION_CALL,
				Uri.parse("tel:" + mActivity.getString(R.string.support_num))));
	}
}
