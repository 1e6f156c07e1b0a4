/*
 * Drives the meeting booking screen and the contact picker together under Robolectric. The
 * booking's add cell starts the picker, and the test walks the organization tree down to two
 * people and confirms. The picker's result code and intent are then read off its shadow and handed
 * to the booking screen's shadow with receiveResult, because no result passes between the two
 * activities here on its own. Every wait goes through Session.until, which polls the main looper
 * in 20 ms steps.
 */
package com.snail.jj.block.contacts;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.contacts.ui.activity.SelectContactActivity;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.reservation.ReservationMeetingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the contact picker, opened by the meeting booking, returns the picked people to it. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    @Test
    public void pickTwoColleaguesFromTheDirectoryAndHandThemBack() {
        // from the main screen, which also signs in to the chat server the picker needs
        Session.start(MainFragmentActivity.class, Session.login());
        ReservationMeetingActivity booking = Session.start(ReservationMeetingActivity.class,
                new Intent(Session.app(), ReservationMeetingActivity.class));
        GridView members = booking.findViewById(R.id.gv_reservation_member);
        // no one yet: only the add cell
        assertEquals(1, members.getAdapter().getCount());
        // Position 0 is the add cell while the grid is empty. Its click should start the picker,
        // which waitForStart takes from the started-activity queue, dropping any other starts
        // queued before it.
        members.performItemClick(null, 0, 0);
        Intent pick = Session.waitForStart(SelectContactActivity.class);
        // The booking must pass 1007 under this key; the test checks only the value.
        assertEquals(1007, pick.getIntExtra("msg_action_key", 0));

        SelectContactActivity picker = Session.start(SelectContactActivity.class, pick);
        Session.click(picker.findViewById(R.id.select_contact_content), "蜗牛示例科技有限公司");
        // The enterprise row's click brings in the organization list later, so the list is looked
        // up only once it exists.
        Session.until(() -> picker.findViewById(R.id.organization_structure_list) != null);
        ListView list = picker.findViewById(R.id.organization_structure_list);
        // Each level's rows appear only after the previous click has been handled, so the row text
        // is awaited before clickRow, which would otherwise get a null view.
        Session.until(() -> Session.text(list, "研发部") != null);
        clickRow(list, "研发部");
        Session.until(() -> Session.text(list, "移动开发组") != null);
        clickRow(list, "移动开发组");
        Session.until(() -> Session.text(list, "王芳") != null);
        clickRow(list, "王芳");
        // The second person is in the same group as the first, so no wait is needed before this
        // click.
        clickRow(list, "赵磊");
        TextView ok = picker.findViewById(R.id.select_contact_bottom_ok);
        // The OK label carries the selection count, so with two people picked it must equal the
        // string formatted with 2.
        assertEquals(picker.getString(R.string.select_contact_size_ok, 2), ok.getText().toString());
        ok.performClick();
        Session.until(picker::isFinishing);
        assertEquals(2001, shadowOf(picker).getResultCode());
        Intent data = shadowOf(picker).getResultIntent();
        ArrayList<EmpFriBean> picked = data.getParcelableArrayListExtra("select_contact_param_key");
        assertEquals(2, picked.size());

        // The picker's own start intent serves as the request, and its result code and data are
        // passed on unchanged.
        shadowOf(booking).receiveResult(pick, 2001, data);
        Session.until(() -> members.getAdapter().getCount() == 4);
        // 王芳, 赵磊, the add and the delete cell
        assertEquals(4, members.getAdapter().getCount());
        assertEquals(String.format(booking.getString(R.string.reservation_meeting_members_count), 2),
                ((TextView) booking.findViewById(R.id.tv_reservation_member_count)).getText().toString());
    }

    /**
     * Clicks a list row by the text it shows, as a tap would. Session.text lays out the list and
     * finds the TextView, and the loop climbs to the ancestor that is a direct child of the list.
     * The list's item click then runs with that row's position and id, and the 100 ms idle lets
     * work posted by the click run.
     */
    private static void clickRow(ListView list, String text) {
        TextView view = Session.text(list, text);
        android.view.View row = view;
        while (row.getParent() != list) {
            row = (android.view.View) row.getParent();
        }
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Session.idle(100);
    }

}
