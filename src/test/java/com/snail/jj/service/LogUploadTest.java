/*
 * Tests the daily log upload and the usage event service against the test server. When the
 * account's "app" settings carry today's date under needUploadLog, logging in schedules one work
 * tagged with the account. On an unmetered network that work starts SaveLogIntentService once per
 * log file, passing a URL the file's text can be read from, and the service records each upload in
 * the server's logs. On a metered network the work stays enqueued. setUp rebuilds the preference
 * singletons and clears the static WorkManager, tracker and upload manager instances, so each test
 * starts with its own application.
 */
package com.snail.jj.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dalleto.webrtc.service.sdk.helper.LogOperatorHelper;
import com.snail.jj.MyApplication;
import com.snail.jj.block.contacts.Session;
import com.snail.jj.net.http.HttpConnTaskManager;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log upload (UploadLogWorker through WorkManager, then SaveLogIntentService) while the server's
 * flag asks for logs, and the usage event records of EventRecordIntentService.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    /**
     * The Robolectric application, cast so the test can call uploadLogWork directly.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * Today's date in yyyy-MM-dd form, in the default time zone; the same string is written as the
     * server flag and expected back in key_need_upload_log_time.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void setUp() throws Exception {
        // The stub server is started before any preference or login step that may reach it.
        server.StubServer.ensureStarted();
        // Nulling the static instance makes getInstance build a fresh SpUtils, which init then
        // binds to this test's application.
        SpUtils.mSpUtils = null;
        SpUtils.getInstance().init(app);
        AccountUtils.saveAccountName("u1001");
        // SpUserUtils is rebuilt after the account name is stored, so it is created while u1001 is
        // the saved account.
        SpUserUtils.resetSpUserUtils();
        SpUserUtils.getInstance().init(app);
        // WorkManager and its network tracker keep the application of an earlier test: start
        // them afresh from this one
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            // Setting both static WorkManagerImpl fields to null makes the next
            // WorkManager.getInstance initialise again for the current application.
            Field f = WorkManagerImpl.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        Trackers.setInstance(null);
        // and the upload manager keeps the screens of earlier tests among its listeners
        Field uploads = HttpConnTaskManager.class.getDeclaredField("instance");
        uploads.setAccessible(true);
        // With the static instance nulled, the next use of HttpConnTaskManager creates a new one
        // with no listeners.
        uploads.set(null, null);
    }

    @Test
    public void theWorkerUploadsTodaysLogOnWifiAndReportsItsAddress() throws Exception {
        File log = new File(Constants.Files.CHAT_SDK_LOG_PATH, "imLogNew.txt");
        // Passes if the directory already exists or mkdirs creates it.
        assertTrue(log.getParentFile().isDirectory() || log.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(log)) {
            // The nanoTime suffix makes the content differ on each run, so a match proves this
            // run's file was read.
            out.write(("im log " + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
        }
        // and a meeting's log, whose path the meeting SDK keeps in its own preferences
        File rtcLog = new File(log.getParentFile(), "ProtoSdklog");
        String rtcText = "rtc log " + System.nanoTime();
        try (FileOutputStream out = new FileOutputStream(rtcLog)) {
            out.write(rtcText.getBytes(StandardCharsets.UTF_8));
        }
        // The helper is given the context before the path is saved under its key.
        LogOperatorHelper.getInstance().initContext(app);
        LogOperatorHelper.getInstance().saveLogFilePath("key_need_upload_log_webrtc", rtcLog.getAbsolutePath());
        // the server asks for today's log; the login's settings download brings the flag
        Session.resetServer();
        // The flag is written after resetServer, so the settings that the login downloads already
        // carry it.
        askForTodaysLog();
        useNetwork(ConnectivityManager.TYPE_WIFI);
        Session.login();
        // Waits until exactly one work tagged u1001 exists; calling uploadLogWork again must not
        // enqueue a second one.
        Session.until(() -> works().size() == 1);
        app.uploadLogWork();
        assertEquals(1, works().size());

        Intent save = null;
        List<String> sent = new ArrayList<>();
        // Polls at most 1500 rounds of Session.idle(20). Each round takes the next
        // SaveLogIntentService start, keeps the first one in save, and downloads the text behind
        // its URL. The loop stops once the meeting log's text has been seen.
        for (int i = 0; i < 1500 && !sent.contains(rtcText); i++) {
            Session.idle(20);
            Intent next = Looping.nextService(app, SaveLogIntentService.class.getName());
            if (next != null) {
                save = save == null ? next : save;
                try (InputStream in = new URL(next.getStringExtra(SaveLogIntentService.KEY_LOG_URL)).openStream()) {
                    sent.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        }
        assertNotNull(save);
        assertTrue(sent.toString(), sent.contains(rtcText));
        // A finished upload stores today's date, which marks today's request as handled.
        assertEquals(today, SpUserUtils.getInstance().get("key_need_upload_log_time", ""));
        String url = save.getStringExtra(SaveLogIntentService.KEY_LOG_URL);
        assertTrue(url, url.startsWith("http"));

        // Robolectric only records started services, so the first save intent is run by hand here.
        Robolectric.buildService(SaveLogIntentService.class, save).create().startCommand(0, 1);
        JsonObject saved = null;
        // Polls for an uploadLogs entry whose viewURL equals the URL handed to the service.
        for (int i = 0; i < 1500 && saved == null; i++) {
            Session.idle(20);
            saved = lastLog("uploadLogs", "viewURL", url);
        }
        assertNotNull(saved);
        assertEquals("u1001", saved.get("userId").getAsString());

        // on a later day the next run, a new worker, sends the logs again: each is saved once
        SpUserUtils.getInstance().put("key_need_upload_log_time", "", true);
        // No component has an empty class name, so this drains every start still queued; leftovers
        // from the first run are not counted below.
        Looping.nextService(app, "");
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(UploadLogWorker.class));
        List<String> urls = new ArrayList<>();
        // Stops once two distinct URLs have been seen. The exact count of 2 then shows that no log
        // was handed to the service twice.
        for (int i = 0; i < 1500 && new HashSet<>(urls).size() < 2; i++) {
            Session.idle(20);
            for (Intent next; (next = Looping.nextService(app, SaveLogIntentService.class.getName())) != null; ) {
                urls.add(next.getStringExtra(SaveLogIntentService.KEY_LOG_URL));
            }
        }
        assertEquals(urls.toString(), 2, urls.size());
    }

    @Test
    public void noWorkIsScheduledUntilTheServerAsksAndTheWorkNeedsAnUnmeteredNetwork() throws Exception {
        // A mobile network is metered, so it does not meet the work's network constraint.
        useNetwork(ConnectivityManager.TYPE_MOBILE);
        Session.login();
        // The first login downloads settings without the flag; a stored settings time above zero
        // shows the download happened.
        Session.until(() -> SpUserUtils.getInstance().getAppSettingTime() > 0);
        assertTrue(works().isEmpty());

        // the server asks; a week on, the next login downloads the settings again
        askForTodaysLog();
        // Zeroing the stored open time lets the next login download the settings again, as the
        // comment above describes.
        SpUserUtils.getInstance().saveAppOpenTime(0L);
        Session.login();
        Session.until(() -> works().size() == 1);
        List<WorkInfo> work = works();
        // the phone network is metered: the work waits
        Session.idle(500);
        // After 500 idle ms the work is still ENQUEUED and the date key is still empty, so nothing
        // ran and nothing was uploaded.
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app).getWorkInfoById(work.get(0).getId()).get().getState());
        assertEquals("", SpUserUtils.getInstance().get("key_need_upload_log_time", ""));
    }

    @Test
    public void aUsageEventIsRecordedOnTheServer() {
        Intent intent = EventRecordIntentService.newIntent("u1001", EventRecordIntentService.OperatorInfoType.TYPE_JJ_USER_ID,
                EventRecordIntentService.EventId.EVENT_VOICE_CONFERENCE);
        // The count taken beforehand lets the loop detect the new entry even if earlier tests left
        // events behind.
        int before = count("events");
        Robolectric.buildService(EventRecordIntentService.class, intent).create().startCommand(0, 1);
        // Polls for up to 500 rounds of 20 ms until the events array grows.
        for (int i = 0; i < 500 && count("events") == before; i++) {
            Session.idle(20);
        }
        JsonObject event = lastLog("events", "OperatorId", "u1001");
        assertNotNull(event);
        // The server entry must carry 25 as the event id for EVENT_VOICE_CONFERENCE, and the
        // platform type "android".
        assertEquals(25, event.get("EventId").getAsInt());
        assertEquals("android", event.get("PlateformType").getAsString());
    }

    private void askForTodaysLog() {
        // Adds the flag to the stored "app" settings of u1001.
        server.Store.get().settings("u1001", "app").addProperty("needUploadLog", today);
    }

    private List<WorkInfo> works() {
        try {
            // Blocks on the future. Checked exceptions become AssertionError so the method can be
            // called inside Session.until lambdas.
            return WorkManager.getInstance(app).getWorkInfosByTag("u1001").get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void useNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a connected active network of the given type on the shadow ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static int count(String name) {
        JsonObject logs = server.Store.get().settings("server", "logs");
        // Returns 0 when the server has no array under that name yet.
        return logs.has(name) ? logs.getAsJsonArray(name).size() : 0;
    }

    /** The server's latest log entry of that kind whose field has the value, or null. */
    private static JsonObject lastLog(String name, String field, String value) {
        JsonObject logs = server.Store.get().settings("server", "logs");
        if (!logs.has(name)) {
            return null;
        }
        JsonArray entries = logs.getAsJsonArray(name);
        // Scans from the end, so the newest matching entry wins when several share the value.
        for (int i = entries.size() - 1; i >= 0; i--) {
            JsonElement e = entries.get(i).getAsJsonObject().get(field);
            if (e != null && value.equals(e.getAsString())) {
                return entries.get(i).getAsJsonObject();
            }
        }
        return null;
    }


}
