/*
 * Moves the application between foreground and background with a Robolectric activity and checks
 * the services and notifications that follow. The app's started and stopped service intents are
 * read from the shadow application in order, and the test itself creates the services and gives
 * them start commands. The first test walks from front to back with screen sharing on, then to the
 * front again; the second starts and stops the meeting service. NotificationHelper's cached
 * instance is cleared before each test, and the screen share state is turned off after each.
 */
package com.snail.jj.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dalleto.webrtc.utils.helper.ScreenShareStatusHelper;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.contacts.Session;
import com.snail.jj.notification.NotificationHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app going to the background and back (ActivityLifeCycleListener): keep-alive and
 * JJNotificationService's background work, then everything cleared in front; and the meeting
 * notification service while a meeting runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ForegroundBackgroundTest {

    /**
     * Keep-alive service, named by class name only and loaded by reflection in startService.
     */
    private static final String ALIVE_SERVICE = "com.tortetro.alive.AliveService";
    /**
     * Activity that notification tap intents are expected to open.
     */
    private static final String GUIDE = "com.snail.jj.block.login.ui.GuideActivity";

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        // NotificationHelper keeps the application of an earlier test
        Field instance = NotificationHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        // Sharing is switched off again, so later tests do not start with it on.
        ScreenShareStatusHelper.getInstance().updateScreenShareState(false);
    }

    @Test
    public void backgroundKeepsTheAppAliveAndShowsTheShareNoticeAndForegroundClearsAll() {
        // Setting up an activity brings the app to the front, which starts JJNotificationService
        // with a foreground intent.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        Intent front = nextService(JJNotificationService.class.getName());
        assertTrue(app.isForeground());
        // Every stopped-service record is drained, so the check after restart reads only the stop
        // that comes on return.
        while (shadowOf(app).getNextStoppedService() != null) {
            // the start stops keep-alive, which is not running yet
        }

        // Pausing and stopping the only activity sends the app to the background, which starts
        // both the keep-alive service and JJNotificationService again.
        screen.pause().stop();
        assertFalse(app.isForeground());
        Intent alive = nextService(ALIVE_SERVICE);
        Intent back = nextService(JJNotificationService.class.getName());

        // keep-alive: an ongoing notification that brings the app back
        android.app.Service keepAlive = startService(alive);
        // The keep-alive service runs in the foreground with a quiet-channel notification carrying
        // the app name and the running text, whose tap opens GUIDE.
        Notification running = shadowOf(keepAlive).getLastForegroundNotification();
        assertEquals(NotificationHelper.CHANNEL_QUIET, running.getChannelId());
        assertEquals(app.getString(R.string.app_snail_name), running.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_running), running.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(GUIDE, shadowOf(running.contentIntent).getSavedIntent().getComponent().getClassName());

        // in the background while sharing the screen: a notice that opens the meeting
        ScreenShareStatusHelper.getInstance().updateScreenShareState(true);
        // The background intent is delivered with start id 1, and the service goes to the
        // foreground on the quiet channel.
        ServiceController<JJNotificationService> service =
                Robolectric.buildService(JJNotificationService.class, back).create().startCommand(0, 1);
        assertEquals(NotificationHelper.CHANNEL_QUIET,
                shadowOf(service.get()).getLastForegroundNotification().getChannelId());
        Notification share = null;
        // Polls up to 200 times, 20 ms each, for the notification with id 0, which must be the
        // share notice.
        for (int i = 0; i < 200 && share == null; i++) {
            Session.idle(20);
            share = shadowOf(nm).getNotification(0);
        }
        assertNotNull(share);
        assertEquals(app.getString(R.string.notification_screen_share_running), share.extras.getString(Notification.EXTRA_TEXT));
        // FLAG_NO_CLEAR keeps the notice from being removed when notifications are cleared by the
        // user.
        assertTrue((share.flags & Notification.FLAG_NO_CLEAR) != 0);
        assertEquals("com.snail.jj.block.chat.videoconference.VideoChattingActivity",
                shadowOf(share.contentIntent).getSavedIntent().getComponent().getClassName());

        // back in front: keep-alive stops, the foreground state and every notification go
        screen.restart();
        assertTrue(app.isForeground());
        // The first stop recorded since the drain above must be the keep-alive service.
        assertEquals(ALIVE_SERVICE, shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The new foreground intent goes to the same service instance, as start id 2.
        service.withIntent(nextService(JJNotificationService.class.getName())).startCommand(0, 2);
        // Polls until every notification is gone or 200 passes have run.
        for (int i = 0; i < 200 && !shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            Session.idle(20);
        }
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        // The type extra tells the two intents apart: 0 for foreground and 1 for background.
        assertEquals(0, front.getIntExtra("JJNotificationService_type", -1));
        assertEquals(1, back.getIntExtra("JJNotificationService_type", -1));
    }

    @Test
    public void aMeetingKeepsItsOngoingNotificationUntilItStops() {
        // start() only asks for the service; the test creates it from the recorded intent.
        MeetingNotifyService.start();
        ServiceController<MeetingNotifyService> meeting =
                Robolectric.buildService(MeetingNotifyService.class, nextService(MeetingNotifyService.class.getName())).create();
        // create() alone is enough for the foreground notification to be set.
        Notification n = shadowOf(meeting.get()).getLastForegroundNotification();
        assertEquals(NotificationHelper.CHANNEL_MEETING, n.getChannelId());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(app.getString(R.string.notification_meeting_content), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(GUIDE, shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The meeting channel must exist with low importance.
        assertEquals(NotificationManager.IMPORTANCE_LOW, nm.getNotificationChannel(NotificationHelper.CHANNEL_MEETING).getImportance());

        MeetingNotifyService.stop();
        // stop() asks for the service to stop; destroy is then run by hand, after which foreground
        // mode ends and no notification remains under the id R.string.app_name.
        assertEquals(MeetingNotifyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        meeting.destroy();
        assertTrue(shadowOf(meeting.get()).isForegroundStopped());
        assertNull(shadowOf(nm).getNotification(R.string.app_name));
    }

    /**
     * Loads the service class named in the intent, creates it and gives it one start command with
     * start id 1; an unknown class name fails the test.
     */
    private android.app.Service startService(Intent intent) {
        try {
            Class<? extends android.app.Service> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(android.app.Service.class);
            return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next service the app started with the given class, skipping others. */
    private Intent nextService(String className) {
        // Fails the test instead of returning null, so callers can use the intent directly.
        Intent next = Looping.nextService(app, className);
        if (next == null) {
            throw new AssertionError("not started: " + className);
        }
        return next;
    }


}
