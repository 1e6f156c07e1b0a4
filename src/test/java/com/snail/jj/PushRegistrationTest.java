package com.snail.jj;

import android.content.Intent;

import com.brivirix.push.jpush.JPushUtil;
import com.google.gson.JsonElement;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.contacts.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Push: the SDK started with the app gives a registration id, which reaches the server once the
 * user has logged in and the main screen is connected.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Test
    public void theRegistrationIdReachesTheServerAfterLogin() {
        String id = JPushUtil.getRegistrationID(app);
        assertFalse(id.isEmpty());
        assertEquals(id, JPushUtil.getRegistrationID(app));

        Intent main = Session.login();
        Robolectric.buildActivity(MainFragmentActivity.class, main).setup();

        // the server keeps the last token per user (an earlier run may have left another one)
        String token = null;
        for (int i = 0; i < 500 && !id.equals(token); i++) {
            Session.idle(20);
            JsonElement saved = server.Store.get().settings("u1001", "push").get("token");
            token = saved == null ? null : saved.getAsString();
        }
        assertEquals(id, token);
        assertEquals(app.getPackageName(), server.Store.get().settings("u1001", "push").get("packageName").getAsString());
    }
}
