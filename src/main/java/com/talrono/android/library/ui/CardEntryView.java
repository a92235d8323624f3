/*
 * A plain LinearLayout that can be inflated from XML through its two-argument constructor and
 * groups the card entry fields.
 */
package com.talrono.android.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Container for the card entry fields.
 */
public class CardEntryView extends LinearLayout {

	public CardEntryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
