/*
 * Posts new-message notifications with the app in the background and checks them through
 * Robolectric's shadow notification manager. setUp clears the cached singletons and preferences so
 * they are built on this test's application, stores u1001 as the account, and leaves one activity
 * paused and stopped. Two tests receive real messages from another IM client and wait for the
 * notification. The other two call notifyNewMessage directly and check which channel is used, or
 * that nothing is posted, as preference keys change. Notifications are told apart by their text.
 */
package com.snail.jj.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.snail.jj.MyApplication;
import com.snail.jj.block.contacts.Session;
import com.snail.jj.chatsdk.ImSession;
import com.snail.jj.utils.Base64Tools;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import server.ImServerClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A chat message that arrives while the app is in the background: the notification it posts,
 * the chat a tap opens, and the user's tip, do-not-disturb, sound and vibration settings.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMessageNotificationTest {

    /**
     * Chat id passed to notifyNewMessage as both the chat and its tag in the direct calls.
     */
    private static final String CHAT = "u1002@im.workchat.example";
    /**
     * Account of the sending client; the tap intent of its notifications carries it as its data
     * Uri.
     */
    private static final String CHEN = "u1005";

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // the singletons keep the application of an earlier test
        forget(NotificationHelper.class);
        forget(JJNotificationManager.class);
        // SpUtils is reset through its public field rather than by forget(), then initialised on
        // this application.
        SpUtils.mSpUtils = null;
        SpUtils.getInstance().init(app);
        // Saved before SpUserUtils is reset and initialised, so the per-user preferences are this
        // account's.
        AccountUtils.saveAccountName("u1001");
        SpUserUtils.resetSpUserUtils();
        SpUserUtils.getInstance().init(app);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // the user opened a screen and left the app
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
    }

    @Test
    public void afterAFreshLoginABackgroundMessagePostsANotificationThatOpensTheChat() throws Exception {
        // as after an install: the login screen is the first started, so the manager is built before the login
        forget(JJNotificationManager.class);
        ImSession.login();
        // the user leaves the app
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(a);
        }
        ImServerClient chen = ImSession.client(CHEN);
        try {
            // The body is Base64-encoded before it is sent; the other arguments are zeros and
            // empty strings.
            chen.message(UUID.randomUUID().toString(), Session.ME, 0, 0, "", "", 0, 0, Base64Tools.encode("明天上午九点开会"));
            // Waits until the first notification appears; the client is closed even if the wait
            // fails.
            Session.until(() -> !notifications.getAllNotifications().isEmpty());
        } finally {
            chen.close();
        }

        // only() fails unless exactly one notification was posted.
        Notification n = only();
        // The expected text is the sender's display name, a colon, then the decoded message.
        assertEquals("陈静:明天上午九点开会", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(NotificationHelper.CHANNEL_NORMAL, n.getChannelId());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // The tap intent carries the sender account as its data, and starting it must open a
        // screen that shows the sender's name.
        assertEquals(Uri.parse(CHEN), open.getData());
        Activity chat = Session.start(open);
        assertNotNull(Session.text(chat.getWindow().getDecorView(), "陈静"));
    }

    @Test
    public void withoutDetailsTheNotificationCountsTheChatsApartFromTheMessages() throws Exception {
        ImSession.login();
        // Details are turned off before the messages arrive, so the notification summarises
        // instead of showing message text.
        SpUserUtils.getInstance().put("key_show_news_detail", false, true);
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(a);
        }
        ImServerClient chen = ImSession.client(CHEN);
        try {
            chen.message(UUID.randomUUID().toString(), Session.ME, 0, 0, "", "", 0, 0, Base64Tools.encode("一"));
            chen.message(UUID.randomUUID().toString(), Session.ME, 0, 0, "", "", 0, 0, Base64Tools.encode("二"));
            // Two messages can produce more than one notification, so the wait is for one whose
            // text ends with the two-message count rather than for the first.
            Session.until(() -> notifications.getAllNotifications().stream()
                    .anyMatch(n -> String.valueOf(n.extras.getString(Notification.EXTRA_TEXT)).endsWith("2条消息")));
        } finally {
            chen.close();
        }
        // The summary, counting one contact and two messages, still opens that contact's chat.
        assertEquals(Uri.parse(CHEN), shadowOf(posted("1个联系人给您发了2条消息").contentIntent).getSavedIntent().getData());
    }

    @Test
    public void doNotDisturbAndTheSoundSettingsChooseTheChannel() {
        // Do-not-disturb on, value "1", gives the quiet channel.
        SpUserUtils.getInstance().put("key_message_disturb", "1", true);
        JJNotificationManager.getInstance().notifyNewMessage(CHAT, "一", CHAT, false);
        assertEquals(NotificationHelper.CHANNEL_QUIET, posted("一").getChannelId());

        // With do-not-disturb off ("0") and the tone off, the vibration channel is chosen.
        SpUserUtils.getInstance().put("key_message_disturb", "0", true);
        SpUserUtils.getInstance().put("key_warning_tone", false, true);
        JJNotificationManager.getInstance().notifyNewMessage(CHAT, "二", CHAT, false);
        assertEquals(NotificationHelper.CHANNEL_VIBRATION, posted("二").getChannelId());

        // Tone back on with vibration off gives the sound channel; each message has its own text,
        // so posted() finds the right one among those already posted.
        SpUserUtils.getInstance().put("key_warning_tone", true, true);
        SpUserUtils.getInstance().put("key_vibration_tip", false, true);
        JJNotificationManager.getInstance().notifyNewMessage(CHAT, "三", CHAT, false);
        assertEquals(NotificationHelper.CHANNEL_SOUND, posted("三").getChannelId());
    }

    @Test
    public void nothingIsPostedWithTipsOffInFrontOrForANewMutedChat() {
        // With tips off, no notification is posted while the app is in the background.
        SpUserUtils.getInstance().put("key_news_tip", false, true);
        JJNotificationManager.getInstance().notifyNewMessage(CHAT, "一", CHAT, false);
        assertTrue(notifications.getAllNotifications().isEmpty());

        SpUserUtils.getInstance().put("key_news_tip", true, true);
        // With tips on again, a call with tag "muted-tag" and true as its last argument still
        // posts nothing.
        JJNotificationManager.getInstance().notifyNewMessage(CHAT, "二", "muted-tag", true);
        assertTrue(notifications.getAllNotifications().isEmpty());

        // A newly set-up activity brings the app to the front, where nothing is posted either.
        Robolectric.buildActivity(Activity.class).setup();
        JJNotificationManager.getInstance().notifyNewMessage(CHAT, "三", CHAT, false);
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    private Notification only() {
        List<Notification> all = notifications.getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    /**
     * Returns the first notification whose text equals the given one exactly, and fails the test
     * if none does.
     */
    private Notification posted(String text) {
        for (Notification n : notifications.getAllNotifications()) {
            if (text.equals(n.extras.getString(Notification.EXTRA_TEXT))) {
                return n;
            }
        }
        throw new AssertionError("not posted: " + text);
    }

    /**
     * Clears the private static field named "instance" by reflection, so the next getInstance call
     * builds the singleton anew; a class without that field throws NoSuchFieldException.
     */
    static void forget(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
