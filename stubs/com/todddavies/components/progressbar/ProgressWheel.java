// Stand-in for the ProgressWheel view (com.todddavies progressbar): a rim circle, a progress arc of 0..360 degrees and centred text.
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {
	private final Paint rim = new Paint(Paint.ANTI_ALIAS_FLAG), bar = new Paint(Paint.ANTI_ALIAS_FLAG),
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF box = new RectF();
	private int progress;
	private String text = "";

	/**
	 * The attributes go to View only: colours, stroke widths and text size are fixed here, while
	 * the library's ProgressWheel reads them from XML attributes.
	 */
	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float d = getResources().getDisplayMetrics().density;
		rim.setStyle(Paint.Style.STROKE);
		rim.setStrokeWidth(4 * d);
		rim.setColor(0xFFDDDDDD);
		bar.setStyle(Paint.Style.STROKE);
		bar.setStrokeWidth(4 * d);
		bar.setColor(0xFF333333);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(20 * d);
		textPaint.setColor(0xFF000000);
	}

	public void setText(String text) {
		this.text = text;
		postInvalidate();
	}

	/** Degrees of arc, 0..360. */
	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	/** One degree more, back to 0 after a full turn. */
	public void incrementProgress() {
		if (++progress > 360) {
			progress = 0;
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
		float cy = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
		float r = Math.min(cx - getPaddingLeft(), cy - getPaddingTop()) - rim.getStrokeWidth() / 2;
		box.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawCircle(cx, cy, r, rim);
		canvas.drawArc(box, -90, progress, false, bar);
		canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
	}
}
