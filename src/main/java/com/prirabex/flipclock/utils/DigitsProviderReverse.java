/*
 * Maps each decimal digit to an animation resource through a fixed table. getDigitDrawables turns
 * a four-digit array into four resource ids in the same positions.
 */
package com.prirabex.flipclock.utils;

import android.util.SparseArray;

import com.prirabex.flipclock.R;

public class DigitsProviderReverse {

	private static final SparseArray<Integer> digitToDrawable = new SparseArray<>();

	static {
		digitToDrawable.put(0, R.anim.flip_1_0);
		digitToDrawable.put(1, R.anim.flip_2_1);
		digitToDrawable.put(2, R.anim.flip_3_2);
		digitToDrawable.put(3, R.anim.flip_4_3);
		digitToDrawable.put(4, R.anim.flip_5_4);
		digitToDrawable.put(5, R.anim.flip_6_5);
		digitToDrawable.put(6, R.anim.flip_7_6);
		digitToDrawable.put(7, R.anim.flip_8_7);
		digitToDrawable.put(8, R.anim.flip_9_8);
		digitToDrawable.put(9, R.anim.flip_0_9);
	}

	/**
	 * Same order as DigitsProviderDirect. A digit outside 0–9 is absent from the array, and
	 * unboxing it throws NullPointerException.
	 */
	public static int [] getDigitDrawables (int [] digits) {
		return new int[] {
				digitToDrawable.get(digits[0]),
				digitToDrawable.get(digits[1]),
				getSecond1Drawable(digits[2]),
				digitToDrawable.get(digits[3])
		};
	}

	private static int getSecond1Drawable (int digit) {
		// Only the third position treats 5 differently, using a separate resource instead of the
		// table entry. Digits 0–4 and 6–9 there still come from the table.
		if (digit == 5) {
			return R.anim.flip_0_5;
		} else {
			return digitToDrawable.get(digit);
		}
	}
}
