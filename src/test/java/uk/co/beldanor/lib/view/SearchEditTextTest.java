/*
 * Robolectric tests that SearchEditText reports taps on its left and right compound drawables to
 * its DrawableClickListener, by side, and ignores taps elsewhere. Each tap lays the field out at
 * 300x40 px with 4 px side padding and 20 px icons, then sends a down and an up at x. The listener
 * appends each reported side to heard.
 */
package uk.co.beldanor.lib.view;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ShapeDrawable;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchEditTextTest {

	private final StringBuilder heard = new StringBuilder();
	private SearchEditText field;

	@Before
	public void setUp() {
		field = new SearchEditText(RuntimeEnvironment.getApplication(), null);
		// A trailing space after each side lets one string check both the order and the sides.
		field.setDrawableClickListener(target -> heard.append(target).append(' '));
		field.setPadding(4, 0, 4, 0);
	}

	private static ShapeDrawable icon() {
		ShapeDrawable icon = new ShapeDrawable();
		icon.setIntrinsicWidth(20);
		icon.setIntrinsicHeight(20);
		return icon;
	}

	private void tap(float x) {
		// Measure and layout come before each tap so the hit test sees real bounds instead of a
		// zero width.
		field.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		field.layout(0, 0, 300, 40);
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 20, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 20, 0));
	}

	@Test
	public void aTapOnAnIconTellsItsSideAndElsewhereNothing() {
		// With 4 px padding the left icon spans x 4 to 24 and the right icon x 276 to 296.
		field.setCompoundDrawablesWithIntrinsicBounds(icon(), null, icon(), null);
		// 277 is inside the right icon, 23 inside the left, and 150 falls in the text, which must
		// report nothing.
		tap(277);
		tap(23);
		tap(150);
		assertEquals("RIGHT LEFT ", heard.toString());
		// 275 and 25 are one pixel outside the icons, so nothing more is heard.
		tap(275);
		tap(25);
		assertEquals("RIGHT LEFT ", heard.toString());
	}

	@Test
	public void withoutTheClearIconTheRightEdgeIsText() {
		field.setCompoundDrawablesWithIntrinsicBounds(icon(), null, null, null);
		// 296 would be the right icon's edge, but with no right drawable a tap there counts as
		// text.
		tap(296);
		assertEquals("", heard.toString());
	}
}
