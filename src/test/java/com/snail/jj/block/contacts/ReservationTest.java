package com.snail.jj.block.contacts;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.contacts.ui.activity.SelectContactActivity;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.reservation.ReservationMeetingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: booking a voice meeting: subject, start time, type, submit to the server. */
@RunWith(RobolectricTestRunner.class)
public class ReservationTest {

    @Test
    public void bookAVoiceMeeting() {
        Session.login();
        ReservationMeetingActivity booking = Session.start(ReservationMeetingActivity.class,
                new Intent(Session.app(), ReservationMeetingActivity.class));
        TextView submit = booking.findViewById(R.id.tv_reservation_submit);
        assertFalse(submit.isEnabled());

        ((EditText) booking.findViewById(R.id.et_reservation_meeting_name)).setText("周会");
        booking.findViewById(R.id.tv_start_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // next year, through the year wheel
        NumberPicker year = wheel((ViewGroup) picker.getWindow().getDecorView());
        shadowOf(year).getOnValueChangeListener().onValueChange(year, year.getValue(), year.getValue() + 1);
        Session.click(picker.getWindow().getDecorView(), "确定");
        String time = ((TextView) booking.findViewById(R.id.tv_start_time)).getText().toString();
        assertTrue(time, time.startsWith(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1)));
        booking.findViewById(R.id.view_audio).performClick();
        assertTrue(booking.findViewById(R.id.view_audio).isSelected());
        assertFalse(submit.isEnabled());

        // a member, as the contact picker hands it back
        ArrayList<EmpFriBean> picked = new ArrayList<>();
        picked.add(FriEntCache.getInstance().getFriEmpMsgById("u1003").get(0));
        Intent data = new Intent().putParcelableArrayListExtra("select_contact_param_key", picked);
        ((GridView) booking.findViewById(R.id.gv_reservation_member)).performItemClick(null, 0, 0);
        shadowOf(booking).receiveResult(Session.waitForStart(SelectContactActivity.class), 2001, data);
        Session.until(submit::isEnabled);

        submit.performClick();
        Session.until(booking::isFinishing);
    }

    private static NumberPicker wheel(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof NumberPicker) {
                return (NumberPicker) child;
            }
            if (child instanceof ViewGroup) {
                NumberPicker found = wheel((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
