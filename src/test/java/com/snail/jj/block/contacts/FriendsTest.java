/*
 * Exercises the friend flows against the test server: a search by phone number, incoming requests
 * that are accepted or refused, the phone book screen, a remark on a friend, and the drag
 * behaviour of a friend row. Incoming requests are set up by requestShown, which logs in, waits
 * for the IM connection and posts a notify call before opening the new-friends list. Outcomes are
 * checked in the UI, in the client caches FriendCache and FriOperateCache, and in server.Store.
 * The phone book is the PhoneBook provider registered under the contacts authority; it answers
 * every query with three fixed entries.
 */
package com.snail.jj.block.contacts;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.chatsdk.ChatLoginManager;
import com.snail.jj.block.contacts.presenter.ContactDetailPresenter;
import com.snail.jj.block.contacts.ui.activity.ContactDetailActivity;
import com.snail.jj.block.contacts.ui.activity.MyFriendsActivity;
import com.snail.jj.block.friend.AddFriendsActivity;
import com.snail.jj.block.friend.AddressListActivity;
import com.snail.jj.block.friend.FriendDetailActivity;
import com.snail.jj.block.friend.NewFriendsActivity;
import com.snail.jj.block.friend.SearchFriendActivity;
import com.snail.jj.db.cache.FriOperateCache;
import com.snail.jj.db.cache.FriendCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: friends: find a friend by number, send a request, accept or refuse an incoming one, the phone book. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @Test
    public void searchByNumberOpensTheFriendsProfile() {
        Session.login();
        AddFriendsActivity add = Session.start(AddFriendsActivity.class, new Intent(Session.app(), AddFriendsActivity.class));
        add.findViewById(R.id.view_number_search).performClick();
        SearchFriendActivity search = Session.start(Session.waitForStart(SearchFriendActivity.class));
        EditText input = search.findViewById(R.id.search_input_text);
        input.setText("13900000001");
        // The search runs on the Enter key. For this number it must open the profile of u2001
        // under emp_id_key.
        input.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent profile = Session.waitForStart(ContactDetailActivity.class);
        assertEquals("u2001", profile.getStringExtra("emp_id_key"));
    }

    /**
     * 张伟 logs in (the main screen connects him to the IM); the sender's client sends a friend request as
     * JJService.operateFriend does, and the IM brings it to his new-friends list. Returns the list's rows.
     */
    private static View requestShown(String sender, String message) throws Exception {
        // Starting the login intent runs the main screen, which opens the IM connection. Waiting
        // for the connection ensures the pushed request can arrive.
        Session.start(Session.login());
        Session.until(() -> ChatLoginManager.getInstance().isIMConnected());
        // The sender must not already be a friend, so that accepting or refusing changes something
        // the tests can observe.
        assertFalse(FriendCache.getInstance().isFriend(sender));
        JsonObject request = new JsonObject();
        request.addProperty("sender", sender);
        request.addProperty("receiver", Session.ME);
        request.addProperty("type", 1);
        request.addProperty("content", message);
        // The server must answer 200 to the notify post. The request then travels over the IM, so
        // the list is opened and the test waits until the message text appears.
        assertEquals(200, Session.post(AppUrl.getBaseUrlOrg() + "/friends/notify.wn", request));
        NewFriendsActivity list = Session.start(NewFriendsActivity.class, new Intent(Session.app(), NewFriendsActivity.class));
        // The rows live in the ListView held inside the pull-to-refresh wrapper, not in the
        // wrapper itself.
        View rows = ((PullToRefreshListView) list.findViewById(R.id.lv_add_friend)).getRefreshableView();
        Session.until(() -> Session.text(rows, message) != null);
        return rows;
    }

    @Test
    public void aColleaguesRequestIsAcceptedFromTheNewFriendsList() throws Exception {
        View rows = requestShown("u1003", "我是王芳");
        // Accept is clicked by its label within the rows; both the local friend cache and the
        // server-side friendship must follow.
        Session.click(rows, Session.app().getString(R.string.ct_accept));
        Session.until(() -> FriendCache.getInstance().isFriend("u1003"));
        assertTrue(server.Store.get().areFriends("u1001", "u1003"));
    }

    @Test
    public void aRefusedRequestLeavesTheSenderAStranger() throws Exception {
        View rows = requestShown("u1004", "我是刘洋");
        // the request opens its card; 忽略 there refuses it
        Session.click(rows, "我是刘洋");
        FriendDetailActivity card = Session.start(Session.waitForStart(FriendDetailActivity.class));
        card.findViewById(R.id.btn_ignore).performClick();
        // A refusal must remove the sender from ME's pending friendRequests on the server and
        // record an ignore operation locally. The row must then show the ignore label, and neither
        // side may hold a friendship.
        Session.until(() -> !server.Store.get().settings(Session.ME, "friendRequests").has("u1004"));
        Session.until(() -> "ignore".equals(FriOperateCache.getInstance().getOperateBeanByUserId("u1004").getOperate()));
        Session.until(() -> Session.text(rows, Session.app().getString(R.string.add_friend_ignore)) != null);
        assertFalse(FriendCache.getInstance().isFriend("u1004"));
        assertFalse(server.Store.get().areFriends("u1001", "u1004"));
    }

    @Test
    public void thePhoneBookShowsFriendsAndAddsAnAppUser() {
        // PhoneBook is registered under the contacts authority and the contacts permissions are
        // granted before login, so the address list's query reaches the fixed entries.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        shadowOf(Session.app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Session.login();
        NewFriendsActivity friends = Session.start(NewFriendsActivity.class, new Intent(Session.app(), NewFriendsActivity.class));
        friends.findViewById(R.id.add_address_header).performClick();
        AddressListActivity book = Session.start(Session.waitForStart(AddressListActivity.class));
        ListView list = book.findViewById(R.id.country_lvcountry);
        Session.until(() -> Session.text(list, "钱明") != null);
        // 孙丽 is already a friend; the others can be added
        assertEquals(View.VISIBLE, row(list, "孙丽").findViewById(R.id.tv_already_add).getVisibility());
        assertEquals(View.GONE, row(list, "孙丽").findViewById(R.id.tv_add).getVisibility());

        // a number that has no account
        ShadowToast.reset();
        // This number has no account, so the add ends in the no-user toast. The toast's text is
        // read from tv_toast_message in its custom view.
        row(list, "路人").findViewById(R.id.tv_add).performClick();
        String noUser = book.getString(R.string.login_no_user);
        Session.until(() -> ShadowToast.getLatestToast() != null && noUser.equals(((TextView) ShadowToast.getLatestToast()
                .getView().findViewById(R.id.tv_toast_message)).getText().toString()));

        // 钱明 uses the app: his card sends the request
        row(list, "钱明").findViewById(R.id.tv_add).performClick();
        Intent card = Session.waitForStart(FriendDetailActivity.class);
        // An app user's add button opens the friend card in search mode (s_is_search is true). The
        // verification message typed on the card is what the server stores.
        assertTrue(card.getBooleanExtra("s_is_search", false));
        FriendDetailActivity add = Session.start(card);
        ((EditText) add.findViewById(R.id.et_verification_message)).setText("我是张伟");
        add.findViewById(R.id.btn_add_friend).performClick();
        // On the server, the request lands in u3001's friendRequests, keyed by the sender ME with
        // the message as its value.
        Session.until(() -> server.Store.get().settings("u3001", "friendRequests").has(Session.ME));
        assertEquals("我是张伟", server.Store.get().settings("u3001", "friendRequests").get(Session.ME).getAsString());
    }

    @Test
    public void aFriendsRemarkNamesHerInTheFriendsList() {
        Session.login();
        ContactDetailActivity profile = Session.start(ContactDetailActivity.class, ContactDetailPresenter.goToPersonDetail("u2001"));
        Session.until(() -> Session.text(profile.findViewById(R.id.activity_contact_detail_content), "孙丽") != null);
        profile.findViewById(R.id.remark1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.search_input_text)).setText("丽姐");
        dialog.findViewById(R.id.btn_ensure).performClick();
        // The remark is checked through the friend cache, looked up by the friend's phone number.
        Session.until(() -> "丽姐".equals(FriendCache.getInstance().getFriendInfoByPhone("13900000001").getSRemark()));

        MyFriendsActivity friends = Session.start(MyFriendsActivity.class, new Intent(Session.app(), MyFriendsActivity.class));
        ListView list = friends.findViewById(R.id.country_lvcountry);
        // The friends list then shows the remark followed by the real name in parentheses.
        Session.until(() -> Session.text(list, "丽姐(孙丽)") != null);
    }

    @Test
    public void aShortRightwardDragLeavesAFriendsRowClosed() {
        Session.login();
        // Waiting for u2001 to be cached as a friend ensures the list has at least one row to
        // drag.
        Session.until(() -> FriendCache.getInstance().isFriend("u2001"));
        MyFriendsActivity friends = Session.start(MyFriendsActivity.class, new Intent(Session.app(), MyFriendsActivity.class));
        ListView list = friends.findViewById(R.id.country_lvcountry);
        // A one-element array, so the lambda can keep the first row's scroll view once it is
        // found.
        HorizontalScrollView[] row = new HorizontalScrollView[1];
        Session.until(() -> {
            for (int i = 0; i < list.getChildCount() && row[0] == null; i++) {
                row[0] = list.getChildAt(i).findViewById(R.id.group_chat_item_hsv);
            }
            return row[0] != null;
        });
        // a finger that drifts a few pixels to the right, past the touch slop, on a closed row
        int slop = ViewConfiguration.get(friends).getScaledTouchSlop();
        // With a slop of 8, for example, x goes 100, 110, 118, 123. The first move already passes
        // the slop, and the whole drag is 23 px to the right, with events 20 ms apart.
        float[] xs = {100, 102 + slop, 110 + slop, 115 + slop};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            row[0].dispatchTouchEvent(MotionEvent.obtain(0, i * 20, actions[i], xs[i], 30, 0));
        }
        // After idling, the row's parent is drawn once into a 1x1 bitmap so the scroll animation
        // can step. A row that stays closed ends at scrollX 0.
        Session.idle(500);
        // the row's scroll animation moves when the list item is drawn
        ((View) row[0].getParent()).draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        assertEquals(0, row[0].getScrollX());
    }

    /**
     * Climbs from the label view to the list's direct child, the whole row, so views beside the
     * label, such as the add buttons, can be found in it. The name must be shown: a null label
     * fails on the first getParent call.
     */
    private static View row(ListView list, String name) {
        View view = Session.text(list, name);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The phone's address book: name and number of each entry. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the uri, projection, selection and sort order, and returns the same three rows
         * each time. The numbers come dashed, spaced and plain; the first normalises to
         * 13900000001, the friend's number, which the screen must mark as already added.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.DATA});
            cursor.addRow(new Object[]{"孙丽", "139-0000 0001"});
            cursor.addRow(new Object[]{"钱明", "137 0000 0001"});
            cursor.addRow(new Object[]{"路人", "13600000009"});
            return cursor;
        }

        /**
         * No types or writes are offered: getType and insert return null, and delete and update
         * return 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
