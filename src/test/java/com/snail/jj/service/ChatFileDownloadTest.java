/*
 * Uploads random bytes to the server with a hand-built multipart request and writes the first
 * third of them where an interrupted download would have left them. It then starts a
 * RequestDownload through HttpConnTaskManager. The manager only asks for DownloadService to be
 * started, so the test picks that start intent from the shadow application and runs the service
 * itself. A callback registered in setUp and removed in tearDown collects progress rates and
 * completed entities, and the test checks the finished file and the reported rates.
 */
package com.snail.jj.service;

import android.content.Intent;
import android.os.Environment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.snail.jj.MyApplication;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.contacts.Session;
import com.snail.jj.net.http.HttpCallback;
import com.snail.jj.net.http.HttpConnTaskManager;
import com.snail.jj.net.http.bean.HttpEntity;
import com.snail.jj.net.http.bean.request.RequestDownload;
import com.snail.jj.net.http.bean.result.ResultDownload;
import com.snail.jj.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A chat file downloaded through DownloadService: it resumes after the bytes an earlier attempt
 * left, and its progress and completion reach the chat through ChatFileDownloadReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFileDownloadTest {

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * Every rate the manager reports, in order, across all its tasks.
     */
    private final List<Integer> progress = new ArrayList<>();
    /**
     * Every completed entity; the test finds its own by base key.
     */
    private final List<HttpEntity> completed = new ArrayList<>();
    private final HttpCallback callback = new HttpCallback() {
        @Override
        public void progress(int rate, HttpEntity entity) {
            progress.add(rate);
        }

        @Override
        public void complete(HttpEntity entity) {
            completed.add(entity);
        }

        @Override
        public void cancel(HttpEntity entity) {
        }
    };

    @Before
    public void setUp() {
        server.StubServer.ensureStarted();
        // External storage is reported as mounted, with its StatFs registered at 100000 blocks in
        // total, free and available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        HttpConnTaskManager.getInstance().addHttpCallback(callback);
    }

    @After
    public void tearDown() {
        HttpConnTaskManager.getInstance().removeCallback(callback);
    }

    @Test
    public void anInterruptedChatFileResumesAndReachesTheChat() throws Exception {
        // 300000 random bytes from a fixed seed.
        byte[] data = new byte[300_000];
        new Random(7).nextBytes(data);
        String url = AppUrl.getDownloadUrl(upload(data));
        // The key joins a chat id, the group separator constant and a message id made unique with
        // nanoTime, so no result from an earlier run can match.
        String key = "u1002@im.workchat.example" + Constants.CHAT_GROUP_AT_SPACE + "m" + System.nanoTime();

        // an earlier attempt stopped after the first 100000 bytes
        File dir = new File(Constants.Files.APP_FILES_PATH);
        assertTrue(dir.isDirectory() || dir.mkdirs());
        // The partial file is named from url.hashCode() plus ".download" in APP_FILES_PATH and
        // holds bytes 0 to 99999.
        try (OutputStream out = new FileOutputStream(new File(dir, url.hashCode() + ".download"))) {
            out.write(data, 0, 100_000);
        }

        HttpEntity entity = new RequestDownload(url).getHttpEntity();
        // The base key is set before start, and completion is matched on it below.
        entity.getResult().setBaseKey(key);
        HttpConnTaskManager.getInstance().start(entity);
        // Started services are taken in order and skipped until one carries the download service
        // action; null means none was left.
        Intent command = shadowOf(app).getNextStartedService();
        while (command != null && !"com.snail.service.ACTION_DOWNLOAD_SERVICE".equals(command.getAction())) {
            command = shadowOf(app).getNextStartedService();
        }
        assertNotNull(command);
        // Created and given one start command with start id 1, because Robolectric does not run
        // started services by itself.
        Robolectric.buildService(DownloadService.class, command).create().startCommand(0, 1);

        HttpEntity done = null;
        // At most 500 passes of 20 ms, about 10 seconds, each idling and then scanning every
        // completed entity for this key.
        for (int i = 0; i < 500 && done == null; i++) {
            Session.idle(20);
            for (HttpEntity e : completed) {
                if (key.equals(e.getResult().getBaseKey())) {
                    done = e;
                }
            }
        }
        assertNotNull(done);
        assertEquals(200, done.getResult().getHttpCode());
        File file = new File(((ResultDownload) done.getResult()).getLocalFilePath());
        // The local file must hold all 300000 bytes: the kept first part and the downloaded rest.
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        // progress counted from the resumed part on
        assertTrue(progress.toString(), !progress.isEmpty() && progress.get(0) < 100);
        for (int rate : progress) {
            // 100000 of 300000 bytes are already present, so a rate over the whole file is at
            // least 100000 * 100 / 300000 = 33 once downloading resumes; any rate from 1 to 32
            // would mean counting restarted at zero.
            assertTrue(progress.toString(), rate == 0 || rate >= 33);
        }
    }

    /** Puts the bytes on the stand-in file server the way the app uploads, returns their path. */
    private static String upload(byte[] data) throws Exception {
        // The boundary is made unique per call with nanoTime.
        String boundary = "bg" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Form fields are sent before the file: sign carries the boundary, fileLength the full
        // size and startIndex 0, so the whole file goes in one request.
        String[][] fields = {{"sign", boundary}, {"fileLength", String.valueOf(data.length)}, {"startIndex", "0"},
                {"fileExtName", "bin"}};
        for (String[] f : fields) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // The file part comes last, named uploadFile, followed by the closing boundary with its
        // two trailing dashes.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"uploadFile\"; filename=\"a.bin\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(data);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));

        HttpURLConnection c = (HttpURLConnection) new URL(AppUrl.getUploadUrl()).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            body.writeTo(out);
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                reply.write(buf, 0, n);
            }
            // The reply is read in full and parsed as JSON; only its fileUploadPath is returned.
            JsonObject o = JsonParser.parseString(reply.toString("UTF-8")).getAsJsonObject();
            return o.get("fileUploadPath").getAsString();
        }
    }

}
