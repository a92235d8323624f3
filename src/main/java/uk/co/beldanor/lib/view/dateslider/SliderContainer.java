/*
 * Keeps the current time between optional min and max times, shows it in the middle child and
 * moves it with the first and third children. The buttons, setMinTime and setMaxTime all pass
 * through setTime, which clamps the time and redraws the text. Only the buttons notify the
 * listener. setTime writes to the text view found in onFinishInflate, so it needs the layout to be
 * inflated first.
 */
package uk.co.beldanor.lib.view.dateslider;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Holds the time selected in a {@link DateSliderView}, kept between the min and max time.
 *
 * Its children, in order: a "-" button, the text showing the time and a "+" button; the buttons
 * move the time by minuteInterval minutes.
 */
public class SliderContainer extends LinearLayout {

    /**
     * Told the new time each time the user changes it
     */
    public interface OnTimeChangeListener {
        void onTimeChange(Calendar time);
    }

    protected Calendar mTime = Calendar.getInstance();
    protected Calendar mMinTime;
    protected Calendar mMaxTime;
    protected int mMinuteInterval = 1;
    protected OnTimeChangeListener mListener;
    protected TextView mText;

    public SliderContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mText = (TextView) getChildAt(1);
        getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(-1);
            }
        });
        getChildAt(2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(1);
            }
        });
        // Shows the initial time, clamped by any min and max already set.
        setTime(mTime);
    }

    /**
     * Move the time by sign * minuteInterval minutes and tell the listener if it changed
     */
    private void step(int sign) {
        Calendar old = mTime;
        // Works on a copy, so old keeps the previous value for the comparison below.
        Calendar c = (Calendar) old.clone();
        c.add(Calendar.MINUTE, sign * mMinuteInterval);
        setTime(c);
        // At a bound the clamp returns the same time, so a press that cannot move it stays silent.
        // For example, with an interval of 15 at the max time, adding 15 minutes is clamped back
        // to the max and the listener is not told.
        if (mListener != null && mTime.compareTo(old) != 0) {
            mListener.onTimeChange(mTime);
        }
    }

    public void setMinuteInterval(int minuteInterval) {
        mMinuteInterval = minuteInterval;
    }

    public void setOnTimeChangeListener(OnTimeChangeListener listener) {
        mListener = listener;
    }

    /**
     * Set the time, moved inside the min and max, and show it
     */
    public void setTime(Calendar c) {
        if (mMinTime != null && c.before(mMinTime)) {
            // Below the minimum, the min Calendar object itself is stored, not a copy.
            c = mMinTime;
        }
        if (mMaxTime != null && c.after(mMaxTime)) {
            c = mMaxTime;
        }
        mTime = c;
        mText.setText(DateFormat.format("EEE d MMM HH:mm", c));
    }

    public void setMinTime(Calendar c) {
        mMinTime = c;
        setTime(mTime);
    }

    public void setMaxTime(Calendar c) {
        mMaxTime = c;
        setTime(mTime);
    }

    public Calendar getTime() {
        return mTime;
    }
}
