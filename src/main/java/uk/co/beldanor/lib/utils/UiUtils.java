/*
 * Static helpers for the soft keyboard, dip-to-pixel conversion, email checks and setting text on
 * a child view. Each one takes the system service or resources from the view or context it is
 * given.
 */
package uk.co.beldanor.lib.utils;

import android.content.Context;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Small view helpers.
 */
public class UiUtils {

	public static void hideSoftKeyboard(View view) {
		// Uses the view's window token, so the keyboard closes only when the view is attached to a
		// window.
		imm(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftKeyboard(View view) {
		imm(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	private static InputMethodManager imm(View view) {
		return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public static float dipToPixels(float dip, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	public static int dipToPixels(int dip, Context context) {
		// Rounds to the nearest pixel. At density 1.5, 10 dip is exactly 15, and 1 dip is 1.5,
		// which rounds to 2.
		return Math.round(dipToPixels((float) dip, context));
	}

	public static boolean validEmailAddress(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Sets the text of the TextView with viewId inside root.
	 */
	public static void setText(View root, int viewId, int resId) {
		((TextView) root.findViewById(viewId)).setText(resId);
	}

	public static void setText(View root, int viewId, String text) {
		((TextView) root.findViewById(viewId)).setText(text);
	}
}
