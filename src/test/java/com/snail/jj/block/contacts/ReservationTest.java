/*
 * Exercises the voice meeting booking screen end to end. The first test fills the subject, moves
 * the start time a year ahead through the date dialog's year wheel, picks the audio type, adds one
 * member by feeding back a picker result, and submits. The second test books a meeting, opens the
 * meeting assistant's chat and taps the creator's cancel button in the invitation notice. It reads
 * the server store's appointments object directly and waits for it to empty once the cancel has
 * been handled. Submit stays disabled until subject, time, type and a member are all set.
 */
package com.snail.jj.block.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.snail.jj.R;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.contacts.ui.activity.SelectContactActivity;
import com.snail.jj.chatsdk.ImSession;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.reservation.ReservationMeetingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: booking a voice meeting: subject, start time, type, submit to the server; cancelling it from its notice. */
@RunWith(RobolectricTestRunner.class)
public class ReservationTest {

    @Test
    public void bookAVoiceMeeting() {
        // The main screen intent that login returns is not started, since only the booking screen
        // is needed.
        Session.login();
        ReservationMeetingActivity booking = Session.start(ReservationMeetingActivity.class,
                new Intent(Session.app(), ReservationMeetingActivity.class));
        TextView submit = booking.findViewById(R.id.tv_reservation_submit);
        // Nothing is filled in yet, so submit is off.
        assertFalse(submit.isEnabled());

        ((EditText) booking.findViewById(R.id.et_reservation_meeting_name)).setText("周会");
        booking.findViewById(R.id.tv_start_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // next year, through the year wheel
        NumberPicker year = wheel((ViewGroup) picker.getWindow().getDecorView());
        // The wheel's change listener is called directly, raising the value by one to move the
        // chosen year forward, because setValue on a NumberPicker does not notify the listener.
        shadowOf(year).getOnValueChangeListener().onValueChange(year, year.getValue(), year.getValue() + 1);
        Session.click(picker.getWindow().getDecorView(), "确定");
        String time = ((TextView) booking.findViewById(R.id.tv_start_time)).getText().toString();
        // For a run in year Y the shown time must begin with Y+1; the message argument prints the
        // actual text if it doesn't.
        assertTrue(time, time.startsWith(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1)));
        booking.findViewById(R.id.view_audio).performClick();
        assertTrue(booking.findViewById(R.id.view_audio).isSelected());
        // Subject, time and type alone leave submit disabled, since a member is still missing.
        assertFalse(submit.isEnabled());

        // a member, as the contact picker hands it back
        ArrayList<EmpFriBean> picked = new ArrayList<>();
        // The member is read from the friend cache that the login filled, taking the first entry
        // for the id.
        picked.add(FriEntCache.getInstance().getFriEmpMsgById("u1003").get(0));
        Intent data = new Intent().putParcelableArrayListExtra("select_contact_param_key", picked);
        ((GridView) booking.findViewById(R.id.gv_reservation_member)).performItemClick(null, 0, 0);
        // The add cell starts the picker, but the picker is not run: its start intent serves as
        // the request, and the member list comes back with the same result code the picker returns
        // in PickerTest.
        shadowOf(booking).receiveResult(Session.waitForStart(SelectContactActivity.class), 2001, data);
        // Submit turns on only once the returned member has been handled.
        Session.until(submit::isEnabled);

        submit.performClick();
        // Finishing is the test's sign that the submit went through.
        Session.until(booking::isFinishing);
    }

    @Test
    public void theCreatorCancelsABookedMeetingFromTheMeetingAssistantsNotice() {
        ImSession.login();
        // The start time is written into its view directly, far in the future, skipping the date
        // dialog used in the first test.
        ReservationMeetingActivity booking = Session.start(ReservationMeetingActivity.class,
                new Intent(Session.app(), ReservationMeetingActivity.class));
        ((TextView) booking.findViewById(R.id.tv_start_time)).setText("2099-06-01 10:00");
        ((EditText) booking.findViewById(R.id.et_reservation_meeting_name)).setText("评审会");
        ArrayList<EmpFriBean> picked = new ArrayList<>();
        picked.add(FriEntCache.getInstance().getFriEmpMsgById("u1003").get(0));
        ((GridView) booking.findViewById(R.id.gv_reservation_member)).performItemClick(null, 0, 0);
        shadowOf(booking).receiveResult(Session.waitForStart(SelectContactActivity.class), 2001,
                new Intent().putParcelableArrayListExtra("select_contact_param_key", picked));
        TextView submit = booking.findViewById(R.id.tv_reservation_submit);
        Session.until(submit::isEnabled);
        submit.performClick();
        Session.until(booking::isFinishing);
        // The test later waits on this same object's size dropping to 0 after the cancel.
        JsonObject booked = server.Store.get().settings("server", "appointments");
        assertEquals(1, booked.size());

        // the meeting assistant's notice of it, with the creator's cancel button
        Activity chat = Session.start(ChatDetailPresenter.goToChatDetail("s_f84d705ae09f475d9343623e350fef42", "会议助手", 0));
        ListView list = chat.findViewById(R.id.lv_chat);
        // The notice row and its visible cancel button may show up on different looper turns, so
        // both are awaited together.
        Session.until(() -> Session.text(list, "会议邀请") != null && shown(list, R.id.metting_cancel) != null);
        shown(list, R.id.metting_cancel).performClick();
        Session.until(() -> booked.size() == 0);
        // the server's cancel notice closes the booked one: no more cancel or edit
        Session.until(() -> Session.text(list, "会议已取消") != null && shown(list, R.id.metting_cancel) == null);
        // Once the meeting is cancelled, the edit button must be gone too, not only the cancel
        // button.
        assertTrue(shown(list, R.id.metting_edit) == null);
    }

    /** The first shown view with the id in the list's rows, or null. */
    private static View shown(ListView list, int id) {
        // Called only for its side effect: Session.text measures and lays out the list at 1080 by
        // 4000 pixels so the child rows below are current. Its result is ignored.
        Session.text(list, "");
        // Only laid-out children are searched, so a row outside the 4000-pixel layout would not be
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null && v.getVisibility() == View.VISIBLE) {
                return v;
            }
        }
        return null;
    }

    /**
     * Depth-first search over the children in order for the first NumberPicker, returning null if
     * there is none. The test takes the date dialog's first picker to be its year wheel.
     */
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
