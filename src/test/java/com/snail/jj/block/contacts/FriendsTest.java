package com.snail.jj.block.contacts;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.view.View;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.chatsdk.ChatLoginManager;
import com.snail.jj.block.contacts.ui.activity.ContactDetailActivity;
import com.snail.jj.block.friend.AddFriendsActivity;
import com.snail.jj.block.friend.NewFriendsActivity;
import com.snail.jj.block.friend.SearchFriendActivity;
import com.snail.jj.db.cache.FriendCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 6: friends: find a friend by number, send a request, accept an incoming one. */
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
        input.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent profile = Session.waitForStart(ContactDetailActivity.class);
        assertEquals("u2001", profile.getStringExtra("emp_id_key"));
    }

    @Test
    public void aColleaguesRequestIsAcceptedFromTheNewFriendsList() throws Exception {
        // the main screen connects 张伟 to the IM
        Session.start(Session.login());
        Session.until(() -> ChatLoginManager.getInstance().isIMConnected());
        assertFalse(FriendCache.getInstance().isFriend("u1003"));
        // 王芳's client sends the request as JJService.operateFriend does; the IM brings it to 张伟
        JsonObject request = new JsonObject();
        request.addProperty("sender", "u1003");
        request.addProperty("receiver", Session.ME);
        request.addProperty("type", 1);
        request.addProperty("content", "我是王芳");
        assertEquals(200, Session.post(AppUrl.getBaseUrlOrg() + "/friends/notify.wn", request));
        NewFriendsActivity list = Session.start(NewFriendsActivity.class, new Intent(Session.app(), NewFriendsActivity.class));
        View rows = ((PullToRefreshListView) list.findViewById(R.id.lv_add_friend)).getRefreshableView();
        Session.until(() -> Session.text(rows, "我是王芳") != null);
        Session.click(rows, Session.app().getString(R.string.ct_accept));
        Session.until(() -> FriendCache.getInstance().isFriend("u1003"));
        assertTrue(server.Store.get().areFriends("u1001", "u1003"));
    }
}
