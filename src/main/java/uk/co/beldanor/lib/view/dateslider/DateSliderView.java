package uk.co.beldanor.lib.view.dateslider;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.util.Calendar;

import uk.co.beldanor.lib.R;

/**
 * This is a slider view that takes the date time input from the user. It is implemented as {@link android.widget.FrameLayout}.
 *
 * Uses {@link uk.co.beldanor.lib.view.dateslider.SliderContainer} underlying
 *
 */
public class DateSliderView extends FrameLayout {


    protected int minuteInterval;
    protected Calendar mInitialTime;
    protected Calendar minTime;
    protected Calendar maxTime;
    protected int mLayoutID;
    protected SliderContainer mContainer;

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public DateSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The TypedArray is recycled in the finally block, so it is released even when the
        // missing-layout exception below is thrown.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DateSliderView, 0, 0);
        int layoutID;

        try {
            // A default of -1 marks a missing layoutID attribute; the constructor then throws, so
            // this view cannot be built without it.
            layoutID = a.getResourceId(R.styleable.DateSliderView_layoutID, -1);
            minuteInterval = a.getInt(R.styleable.DateSliderView_minuteInterval, 1);

            if (layoutID < 0) {
                throw new RuntimeException("Layou Id is not specified for " + getClass().getSimpleName());
            }
        } finally {
            a.recycle();
        }
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        LayoutInflater li = ((Activity) getContext()).getLayoutInflater();
        // Attaching to this FrameLayout makes the inflated layout its child; it must contain a
        // SliderContainer with id dateSliderContainer for the lookup below.
        li.inflate(layoutID, this, true);


        // Round the initial time to the nearest minute interval
        if (minuteInterval > 1 && mInitialTime != null) {
            int minutes = mInitialTime.get(Calendar.MINUTE);
            int diff = (minutes + minuteInterval / 2) / minuteInterval * minuteInterval - minutes;
            mInitialTime.add(Calendar.MINUTE, diff);
        }


        mContainer = (SliderContainer) findViewById(R.id.dateSliderContainer);
        mContainer.setMinuteInterval(minuteInterval);
    }

    /**
     * Set Callback
     *
     * @param onTimeChangeListener
     */
    public void setOnTimeChangeListener(SliderContainer.OnTimeChangeListener onTimeChangeListener) {
        mContainer.setOnTimeChangeListener(onTimeChangeListener);
    }

    /**
     * Set InitialTime
     *
     * @param pInitialTime
     */
    public void setInitialTime(Calendar pInitialTime) {
        // Same slider update as setTime, but the value is also kept in mInitialTime.
        mInitialTime = pInitialTime;
        mContainer.setTime(mInitialTime);
    }

    /**
     * Set min Date for this slider
     *
     * @param pMinTime
     */
    public void setMinTime(Calendar pMinTime) {
        minTime = pMinTime;
        // A null bound is stored here but not passed on, so the container keeps whatever bound it
        // had before.
        if (minTime != null) {
            mContainer.setMinTime(minTime);
        }
    }


    /**
     * Set max Date for this slider
     *
     * @param pMaxTime
     */
    public void setMaxTime(Calendar pMaxTime) {
        maxTime = pMaxTime;
        if (maxTime != null) {
            mContainer.setMaxTime(maxTime);
        }
    }

    public void setTime(Calendar c) {
        mContainer.setTime(c);
    }

    /**
     * On Save Instance State
     *
     * @return Bundle
     */
    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = new Bundle();

        // Restore casts the state back to Bundle and reads these same two keys; they must stay in
        // step.
        bundle.putParcelable("parent_state", super.onSaveInstanceState());
        bundle.putSerializable("time", this.getTime());
        return bundle;
    }

    /**
     * On Restore Instance State
     *
     * @param pState
     */
    @Override
    protected void onRestoreInstanceState(Parcelable pState) {
        Bundle bundle = (Bundle) pState;
        super.onRestoreInstanceState(bundle.getParcelable("parent_state"));

        Calendar c = (Calendar) bundle.getSerializable("time");
        // With no saved time, the slider keeps its current value.
        if (c != null) {
            mInitialTime = c;
            mContainer.setTime(mInitialTime);
        }


    }

    /**
     * Get Time
     *
     * @return the time currently selected in the slider
     */
    public Calendar getTime() {
        return mContainer.getTime();
    }
}
