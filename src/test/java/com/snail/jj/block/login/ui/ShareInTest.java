package com.snail.jj.block.login.ui;

import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.chat.ui.ChatTransmitActivity;
import com.snail.jj.sharepage.SharePageActivity;
import com.snail.jj.xmpp.bean.MessageBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.snail.jj.block.contacts.Session.idle;
import static com.snail.jj.block.login.ui.LoginFlowTest.submit;
import static com.snail.jj.block.login.ui.LoginFlowTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: another app shares a link to the app while nobody is logged in; after the login it is forwarded.
 * Shared again while logged in, it goes straight to the forward screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareInTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        FreshInstall.pastIntro(app);
    }

    @Test
    public void sharedLinkReachesTheForwardScreenThroughLoginAndTheMainScreenAndDirectlyOnceLoggedIn() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        send.setClipData(ClipData.newPlainText("share", "周报 https://www.example.com/week"));
        ResolveInfo target = app.getPackageManager().resolveActivity(send, 0);
        assertEquals(SharePageActivity.class.getName(), target.activityInfo.name);
        send.setClassName(app, target.activityInfo.name);

        SharePageActivity share = Robolectric.buildActivity(SharePageActivity.class, send).setup().get();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, waitForStart(share, GuideActivity.class)).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, waitForStart(guide, LoginActivity.class)).setup().get();
        Intent toMain = submit(login, "13800000001", "123456", MainFragmentActivity.class);

        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, toMain).setup().get();
        idle(100);
        MessageBean item = waitForStart(main, ChatTransmitActivity.class).getParcelableExtra("key_chat_transmit_item");
        assertEquals("tran_text", item.getType());
        assertEquals("https://www.example.com/week", item.getContent());

        share = Robolectric.buildActivity(SharePageActivity.class, send).setup().get();
        item = waitForStart(share, ChatTransmitActivity.class).getParcelableExtra("key_chat_transmit_item");
        assertEquals("https://www.example.com/week", item.getContent());
    }
}
