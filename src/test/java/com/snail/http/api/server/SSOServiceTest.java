package com.snail.http.api.server;

import android.os.Looper;

import com.google.gson.Gson;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.login.util.ErrorUtil;
import com.snail.jj.net.product.bean.BaseLoginBean;
import com.snail.jj.net.product.bean.SSOLoginBean;
import com.snail.jj.net.product.bean.SSOLoginErrorBean;
import com.snail.jj.utils.Base64Tools;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone sign-in (GET oa/ticket) through SSOService and Novate against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SSOServiceTest {

    @BeforeClass
    public static void startServer() {
        server.StubServer.ensureStarted();
    }

    /** Signs in the way LoginActivity does for a password: type 2, the Base64 password as verifyCode. */
    public static String signIn(String mobile, String password) throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        SSOService.registerSingIn(mobile, "", "2", Base64Tools.encode(password), null, null, null, null,
                new ResultStringSubscriber(MyApplication.getInstance()) {
                    @Override
                    public void onSuccess(String result) {
                        body.set(result);
                    }

                    @Override
                    public void onError(com.tamic.novate.Throwable e) {
                        error.set(e);
                    }
                });
        long end = System.currentTimeMillis() + 15000;
        while (body.get() == null && error.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (error.get() != null) {
            throw new AssertionError("request failed", error.get());
        }
        assertNotNull("no answer", body.get());
        return body.get();
    }

    @Test
    public void goodPasswordGivesTicketAndUser() throws Exception {
        String json = signIn("13800000003", "123456");
        Gson gson = new Gson();
        assertEquals("success", gson.fromJson(json, BaseLoginBean.class).getCode());
        SSOLoginBean.MessageBean message = gson.fromJson(json, SSOLoginBean.class).getMessage();
        assertEquals("u1003", message.getUser().getSUserId());
        assertEquals("13800000003", message.getUser().getSMobile());
        assertFalse(message.getTicket().isEmpty());
    }

    @Test
    public void wrongPasswordAndUnknownAccountGetTheirMessages() throws Exception {
        Gson gson = new Gson();
        SSOLoginErrorBean wrong = gson.fromJson(signIn("13800000003", "654321"), SSOLoginErrorBean.class);
        assertEquals("-2", wrong.getCode());
        assertEquals(MyApplication.getInstance().getString(R.string.login_error_3), ErrorUtil.getErrorMessage(wrong));

        SSOLoginErrorBean unknown = gson.fromJson(signIn("13912345678", "123456"), SSOLoginErrorBean.class);
        assertEquals("-6", unknown.getCode());
        assertEquals(MyApplication.getInstance().getString(R.string.login_error_4), ErrorUtil.getErrorMessage(unknown));
    }
}
