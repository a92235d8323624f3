/*
 * Robolectric tests of DateSliderView built from attributes (layout v_date_slider, 15-minute
 * steps) inside a plain Activity. The helpers find the slider's dateSliderContainer, tap its + and
 * - Buttons by label, and read the label from the container's second child. The listener records
 * each change as HH:mm. The tests cover stepping, clamping to the min and max, the required
 * layoutID attribute, and the time surviving save and restore.
 */
package uk.co.beldanor.lib.view.dateslider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.beldanor.lib.R;

@RunWith(RobolectricTestRunner.class)
public class DateSliderViewTest {

    private Activity activity;
    private DateSliderView slider;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        slider = slider();
        activity.setContentView(slider);
        // Set after construction; heard later holds only the tap results, so setInitialTime is
        // expected not to notify the listener.
        slider.setOnTimeChangeListener(c -> heard.add(hhmm(c)));
    }

    private DateSliderView slider() {
        return new DateSliderView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.layoutID, "@layout/v_date_slider")
                .addAttribute(R.attr.minuteInterval, "15").build());
    }

    private static Calendar at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the seconds and millis, and the date is fixed, so the weekday in the
        // label is known.
        c.clear();
        c.set(2024, Calendar.MAY, 3, hour, minute);
        return c;
    }

    private static String hhmm(Calendar c) {
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    private ViewGroup container(DateSliderView v) {
        return v.findViewById(R.id.dateSliderContainer);
    }

    private void tap(String label) {
        ViewGroup c = container(slider);
        for (int i = 0; i < c.getChildCount(); i++) {
            // Taps every Button whose text equals label, so two buttons with the same label would
            // both fire.
            if (c.getChildAt(i) instanceof Button b && label.contentEquals(b.getText())) {
                b.performClick();
            }
        }
    }

    private String shown(DateSliderView v) {
        // Relies on the layout placing the date and time TextView at index 1 of the container.
        return ((TextView) container(v).getChildAt(1)).getText().toString();
    }

    @Test
    public void showsTimeAndUserStepsItByIntervalTellingListener() {
        slider.setInitialTime(at(10, 0));
        assertEquals("Fri 3 May 10:00", shown(slider));
        tap("+");
        tap("+");
        tap("-");
        assertEquals(List.of("10:15", "10:30", "10:15"), heard);
        assertEquals("10:15", hhmm(slider.getTime()));
        assertEquals("Fri 3 May 10:15", shown(slider));
    }

    @Test
    public void staysInsideMinAndMax() {
        slider.setMinTime(at(10, 0));
        slider.setMaxTime(at(10, 20));
        // A start time before the minimum is clamped up to 10:00 and is not reported.
        slider.setInitialTime(at(9, 0));
        assertEquals("10:00", hhmm(slider.getTime()));
        tap("-");
        tap("+");
        tap("+");
        tap("+");
        // Trace: - at 10:00 would give 9:45, below the minimum, so nothing happens; + gives 10:15;
        // the next + would give 10:30 and stops at 10:20; the last + is already at the max and
        // reports nothing.
        assertEquals(List.of("10:15", "10:20"), heard);
        // Lowering the max below the current time pulls the time down to 10:10, which is off the
        // 15-minute grid.
        slider.setMaxTime(at(10, 10));
        assertEquals("Fri 3 May 10:10", shown(slider));
    }

    @Test
    public void missingLayoutIdThrows() {
        // Only minuteInterval is given, so the constructor must fail before any view exists.
        RuntimeException e = assertThrows(RuntimeException.class, () -> new DateSliderView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.minuteInterval, "15").build()));
        assertTrue(e.getMessage().endsWith("not specified for DateSliderView"));
    }

    @Test
    public void keepsTimeOverSaveAndRestore() {
        // Hierarchy state is keyed by view id, so the saved and the restored slider need the same
        // id.
        slider.setId(1);
        slider.setInitialTime(at(10, 0));
        tap("+");
        SparseArray<Parcelable> state = new SparseArray<>();
        slider.saveHierarchyState(state);

        // A fresh slider with no initial time; restoring must bring back 10:15 and redraw the
        // label.
        DateSliderView restored = slider();
        restored.setId(1);
        restored.restoreHierarchyState(state);
        assertEquals("10:15", hhmm(restored.getTime()));
        assertEquals("Fri 3 May 10:15", shown(restored));
    }
}
