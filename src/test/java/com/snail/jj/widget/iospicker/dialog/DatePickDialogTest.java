/*
 * Tests that dragging the minute wheel by one row and submitting hands "HH:mm" to the picker
 * callback. drag sends a down event, ten moves and an up event through dispatchTouchEvent. The
 * moves are spread 500 ms apart, so the wheel sees a slow drag rather than a fling. The test idles
 * the main looper after showing the dialog and after the drag, then compares the wheel positions
 * with the submitted string.
 */
package com.snail.jj.widget.iospicker.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.snail.jj.R;
import com.snail.jj.widget.iospicker.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** the web form's time picker: dragging a wheel picks the next value, submit hands it to the page */
@RunWith(RobolectricTestRunner.class)
public class DatePickDialogTest {

    private static void drag(View wheel, float dy) {
        // One timestamp serves as the downTime of every event in the gesture.
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            // slow moves: a drag, not a fling
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500L, MotionEvent.ACTION_MOVE, x, y + dy * i / steps, 0));
        }
        // The up event comes 500 ms after the last move, at the full offset.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + (steps + 1) * 500L, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void draggingTheMinuteWheelUpByOneRowPicksTheNextMinute() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> picked = new ArrayList<>();
        DatePickDialog pick = new DatePickDialog(activity, 1);
        // Each submitted value is added to picked.
        pick.setTimePickerInterface(picked::add);
        pick.showDialog();
        // Idling the main looper lays out the dialog, so the wheels have real heights.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView hour = dialog.findViewById(R.id.time);
        WheelView minute = dialog.findViewById(R.id.min);
        int startMinute = minute.getCurrentItem();
        // Assumes seven visible rows: a wheel 280 px high gives 40 px rows.
        int rowHeight = minute.getHeight() / 7;

        // A negative dy moves the finger up by one row, which should advance the minute wheel by
        // one.
        drag(minute, -rowHeight);
        shadowOf(Looper.getMainLooper()).idle();

        // The modulo wraps the expected value, so a wheel on 59 should end on 0.
        assertEquals((startMinute + 1) % 60, minute.getCurrentItem());
        dialog.findViewById(R.id.tv_submit).performClick();
        assertEquals(1, picked.size());
        // Two-digit hour and minute: hour 9 and minute 5 give "09:05".
        assertEquals(String.format("%02d:%02d", hour.getCurrentItem(), (startMinute + 1) % 60), picked.get(0));
    }
}
