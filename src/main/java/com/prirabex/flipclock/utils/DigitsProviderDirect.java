/*
 * Picks the flip animation that ends on each digit of a minutes-and-seconds clock. A static table
 * maps each digit to its flip from the digit before it, and getDigitDrawables reads that table for
 * all four places. The tens of seconds go through getSecond1Drawable so that place wraps from 5.
 */
package com.prirabex.flipclock.utils;

import android.util.SparseArray;

import com.prirabex.flipclock.R;

/**
 * Maps each digit to the animation that flips up into it, so 0 flips from 9.
 */
public class DigitsProviderDirect {

	/**
	 * Keyed by the digit flipped to and filled once by the static block below.
	 */
	private static final SparseArray<Integer> digitToDrawable = new SparseArray<>();

	static {
		digitToDrawable.put(0, R.anim.flip_9_0);
		digitToDrawable.put(1, R.anim.flip_0_1);
		digitToDrawable.put(2, R.anim.flip_1_2);
		digitToDrawable.put(3, R.anim.flip_2_3);
		digitToDrawable.put(4, R.anim.flip_3_4);
		digitToDrawable.put(5, R.anim.flip_4_5);
		digitToDrawable.put(6, R.anim.flip_5_6);
		digitToDrawable.put(7, R.anim.flip_6_7);
		digitToDrawable.put(8, R.anim.flip_7_8);
		digitToDrawable.put(9, R.anim.flip_8_9);
	}

	/**
	 * Takes four digits {m1, m2, s1, s2}. A digit outside 0–9 is absent from the array, and
	 * unboxing it throws NullPointerException.
	 */
	public static int [] getDigitDrawables (int [] digits) {
		// Example: {1,2,0,9} gives flip_0_1, flip_1_2, flip_5_0 and flip_8_9.
		return new int[] {
				digitToDrawable.get(digits[0]),
				digitToDrawable.get(digits[1]),
				getSecond1Drawable(digits[2]),
				digitToDrawable.get(digits[3])
		};
	}

	/**
	 * Tens of seconds never exceed 5, so 0 flips from 5 rather than from 9.
	 */
	private static int getSecond1Drawable (int digit) {
		if (digit == 0) {
			return R.anim.flip_5_0;
		} else {
			return digitToDrawable.get(digit);
		}
	}
}
