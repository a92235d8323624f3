/*
 * Shows a full-screen error built from the extras that the static show methods put on the intent:
 * an optional message, a support call button and two further text blocks. onCreate reads these
 * extras to hide views. Both the call button and an OK result for request code 10 call support
 * through CallHelper.
 */
package uk.co.beldanor.lib.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import uk.co.beldanor.lib.R;
import uk.co.beldanor.lib.activities.patterns.AmberActivity;
import uk.co.beldanor.lib.utils.Analytics;
import uk.co.beldanor.lib.utils.CallHelper;

public class ErrorActivity extends AmberActivity {

	public static void show(Context context) {
		// The short form passes an empty message, keeps the call button and leaves the second and
		// third text blocks visible.
		show(context, "", true, false);
	}

	public static void show(Context context, String message,
			Boolean hasCallButton, Boolean hideText) {
		Intent intent = new Intent(context, ErrorActivity.class);
		intent.putExtra("message", message);
		intent.putExtra("hasCallButton", hasCallButton);
		intent.putExtra("hideText", hideText);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actv_error);
		// Missing extras default to true, so an intent not built by show keeps the call button but
		// hides the extra text.
		boolean hasCallButton = getIntent().getBooleanExtra("hasCallButton",
				true);
		boolean hideText = getIntent().getBooleanExtra("hideText", true);
		String message = getIntent().getStringExtra("message");
		if (!hasCallButton) {
			findViewById(R.id.btn_call).setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.text1)).setText(message);
		if (hideText) {
			findViewById(R.id.text2).setVisibility(View.GONE);
			findViewById(R.id.text3).setVisibility(View.GONE);
		}
		// The event is logged on every onCreate, so recreating the activity logs it again.
		Analytics.logEvent("OPPS_ERROR_MESSAGE");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a successful result for request code 10 places the call; other results go to the
		// base class alone.
		if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			new CallHelper(this).callSupport();
		}
	}

	public void onDone(View view) {
		finish();
	}

	public void onMakeCall(View view) {
		new CallHelper(this).callSupport();
	}

}
