/*
 * Drives a colleague's profile screen under Robolectric: each step starts from a click and is
 * confirmed on the screen or in the app's caches. Both tests log in, open the profile for u1003
 * and wait for her name in the body before touching anything else, so later lookups find filled
 * views. The first test runs the action-bar star, the remark dialog, the add-friend icon and the
 * message button in that order. The message button comes last because it finishes the activity.
 * The second test checks the dial intent and the extra passed to the voice call.
 */
package com.snail.jj.block.contacts;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.audio.activity.AudioVoiceActivity;
import com.snail.jj.block.contacts.cache.FrequentCache;
import com.snail.jj.block.contacts.presenter.ContactDetailPresenter;
import com.snail.jj.block.contacts.ui.activity.ContactDetailActivity;
import com.snail.jj.block.friend.FriendDetailActivity;
import com.snail.jj.db.cache.FriEntCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: a colleague's profile: frequent star, remark, add friend, message, call. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailTest {

    @Test
    public void starRemarkAddFriendAndMessage() {
        Session.login();
        ContactDetailActivity activity = Session.start(ContactDetailActivity.class,
                ContactDetailPresenter.goToPersonDetail("u1003"));
        View body = activity.findViewById(R.id.activity_contact_detail_content);
        Session.until(() -> Session.text(body, "王芳") != null);

        // The star is the actionbar_menu_img_phone view. It starts unselected for a colleague who
        // is not yet frequent, and it must turn selected once FrequentCache records u1003.
        View star = activity.findViewById(R.id.actionbar_menu_img_phone);
        assertFalse(star.isSelected());
        star.performClick();
        Session.until(() -> FrequentCache.getInstance().isFreqUser("u1003"));
        assertTrue(star.isSelected());

        activity.findViewById(R.id.remark1).performClick();
        // The remark dialog is taken as the latest dialog shown, so its text field and confirm
        // button are looked up inside the dialog, not in the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.search_input_text)).setText("芳芳");
        dialog.findViewById(R.id.btn_ensure).performClick();
        Session.until(() -> Session.text(body, "芳芳") != null);
        // The new remark must appear in the rendered body and in the first cached employee record
        // for u1003.
        assertEquals("芳芳", FriEntCache.getInstance().getFriEmpMsgById("u1003").get(0).getSRemark());

        activity.findViewById(R.id.actionbar_menu_img).performClick();
        Intent add = Session.waitForStart(FriendDetailActivity.class);
        assertNotNull(add);

        // Messaging finishes the profile, which is why this click is the last step; the 100 ms of
        // idle time lets the finish happen before the check.
        activity.findViewById(R.id.contact_detail_message).performClick();
        Session.idle(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theNumberIsDialledAndTheVoiceButtonCallsTheColleague() {
        Session.login();
        // RECORD_AUDIO is granted before the activity starts, so the voice step below does not
        // stop at a permission request.
        shadowOf(Session.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ContactDetailActivity activity = Session.start(ContactDetailActivity.class,
                ContactDetailPresenter.goToPersonDetail("u1003"));
        View body = activity.findViewById(R.id.activity_contact_detail_content);
        Session.until(() -> Session.text(body, "王芳") != null);

        // the phone book has no other number of hers: her own is dialled at once, by the dialer
        activity.findViewById(R.id.telephone).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Spaces are stripped before the comparison, so a number formatted as 138 0000 0003 still
        // equals tel:13800000003.
        assertEquals("tel:13800000003", dial.getDataString().replace(" ", ""));

        activity.findViewById(R.id.contact_detail_voice).performClick();
        Intent call = Session.waitForStart(AudioVoiceActivity.class);
        // The call screen receives the colleague's id under key_chat_jid, and unlike messaging,
        // the profile stays open.
        assertEquals("u1003", call.getStringExtra("key_chat_jid"));
        assertFalse(activity.isFinishing());
    }
}
