/*
 * Watches finger lifts on the field. When a lift lands over a compound drawable, the listener is
 * told that side and the event is consumed. Any other touch goes on to EditText as usual, and
 * drawableAt decides the side from the padding and each drawable's bounds.
 */
package uk.co.beldanor.lib.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * A text field whose compound drawables (e.g. a search or clear icon) can be tapped: a tap on one
 * tells the DrawableClickListener which side it is on.
 */
public class SearchEditText extends EditText {

	public interface DrawableClickListener {

		enum DrawablePosition {
			TOP, BOTTOM, LEFT, RIGHT
		}

		void onClick(DrawablePosition target);
	}

	private DrawableClickListener mListener;

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawableClickListener(DrawableClickListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP is tested, so a press that starts in the text and lifts over an icon
		// still counts as a tap on that icon.
		if (mListener != null && event.getAction() == MotionEvent.ACTION_UP) {
			DrawableClickListener.DrawablePosition side = drawableAt(event.getX(), event.getY());
			if (side != null) {
				mListener.onClick(side);
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The side whose drawable lies under the point, or null.
	 */
	private DrawableClickListener.DrawablePosition drawableAt(float x, float y) {
		// left, top, right, bottom
		Drawable[] drawables = getCompoundDrawables();
		// Right is tested first, then left, top and bottom, so where areas overlap the earlier
		// side wins. For example, width 300, right padding 20 and a 40-wide icon make every x from
		// 240 on a right tap.
		if (drawables[2] != null && x >= getWidth() - getPaddingRight() - drawables[2].getBounds().width()) {
			return DrawableClickListener.DrawablePosition.RIGHT;
		}
		if (drawables[0] != null && x <= getPaddingLeft() + drawables[0].getBounds().width()) {
			return DrawableClickListener.DrawablePosition.LEFT;
		}
		if (drawables[1] != null && y <= getPaddingTop() + drawables[1].getBounds().height()) {
			return DrawableClickListener.DrawablePosition.TOP;
		}
		if (drawables[3] != null && y >= getHeight() - getPaddingBottom() - drawables[3].getBounds().height()) {
			return DrawableClickListener.DrawablePosition.BOTTOM;
		}
		return null;
	}
}
