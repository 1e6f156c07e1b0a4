package com.snail.jj;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brivirix.push.jpush.JPushUtil;
import com.google.gson.JsonElement;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.login.ui.LoginActivity;
import com.snail.jj.service.Looping;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push: the SDK started with the app gives a registration id, which reaches the server once the
 * user has logged in and the main screen is connected.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server.StubServer.ensureStarted();
        SpUtils.mSpUtils = null;
        SpUtils.getInstance().init(app);
        SpUserUtils.resetSpUserUtils();
        SpUtils.getInstance().setProtocol(true);
        SpUtils.getInstance().put("key_bland_show", true, true);
    }

    @Test
    public void theRegistrationIdReachesTheServerAfterLogin() {
        String id = JPushUtil.getRegistrationID(app);
        assertFalse(id.isEmpty());
        assertEquals(id, JPushUtil.getRegistrationID(app));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_number)).setText("13800000001");
        ((EditText) login.findViewById(R.id.account_passwoed)).setText("123456");
        login.findViewById(R.id.login).performClick();
        Intent main = waitForStart(MainFragmentActivity.class);
        Robolectric.buildActivity(MainFragmentActivity.class, main).setup();

        // the server keeps the last token per user (an earlier run may have left another one)
        String token = null;
        for (int i = 0; i < 500 && !id.equals(token); i++) {
            Looping.idle(20);
            JsonElement saved = server.Store.get().settings("u1001", "push").get("token");
            token = saved == null ? null : saved.getAsString();
        }
        assertEquals(id, token);
        assertEquals(app.getPackageName(), server.Store.get().settings("u1001", "push").get("packageName").getAsString());
    }

    private Intent waitForStart(Class<? extends Activity> target) {
        for (int i = 0; i < 1000; i++) {
            Looping.idle(20);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && target.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
        }
        throw new AssertionError("not started: " + target.getSimpleName());
    }

}
