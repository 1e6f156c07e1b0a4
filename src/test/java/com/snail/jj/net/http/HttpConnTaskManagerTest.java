/*
 * Uploads a file just over 10 MiB through HttpConnTaskManager and waits for the completion
 * callback. It then downloads the path the server returned and compares it byte for byte with what
 * was written. The callback is registered on the shared manager only for this test and removed
 * once the wait ends.
 */
package com.snail.jj.net.http;

import android.os.Looper;

import com.snail.jj.MyApplication;
import com.snail.jj.base.AppUrl;
import com.snail.jj.net.http.bean.HttpEntity;
import com.snail.jj.net.http.bean.request.RequestUpload;
import com.snail.jj.net.http.bean.result.ResultUpload;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.SpUserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chunked upload (10 MiB blocks to IMFileServer/.../breakpoint) as UploadLogWorker starts it,
 * then the stored file fetched back from the download port.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpConnTaskManagerTest {

    @Test
    public void fileOfTwoChunksUploadsAndDownloadsIntact() throws Exception {
        server.StubServer.ensureStarted();
        // The request's user id and the preferences initialised below are taken from this account.
        AccountUtils.saveAccountName("u1003");
        SpUserUtils.getInstance().destroy();
        SpUserUtils.getInstance().init(MyApplication.getInstance().getApplicationContext());

        // 10 * 1024 * 1024 + 4321 = 10490081 bytes: one full 10 MiB block plus a second block of
        // 4321 bytes, so both a full and a short chunk are sent.
        byte[] data = new byte[10 * 1024 * 1024 + 4321];
        // Fixed seed, so the content is the same on every run.
        new Random(7).nextBytes(data);
        File file = new File(MyApplication.getInstance().getCacheDir(), "im_log.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }

        AtomicReference<HttpEntity> done = new AtomicReference<>();
        // Only complete matters here; progress and cancel are left empty.
        HttpCallback callback = new HttpCallback() {
            @Override
            public void progress(int rate, HttpEntity entity) {
            }

            @Override
            public void complete(HttpEntity entity) {
                done.set(entity);
            }

            @Override
            public void cancel(HttpEntity entity) {
            }
        };
        HttpConnTaskManager.getInstance().addHttpCallback(callback);
        RequestUpload request = new RequestUpload();
        HttpEntity entity = request.getHttpEntity();
        // The result's base key is the file path, set before the request fields are filled.
        entity.getResult().setBaseKey(file.getAbsolutePath());
        request.userId = AccountUtils.getAccountName();
        request.uploadFile = file.getAbsolutePath();
        HttpConnTaskManager.getInstance().start(entity);

        // Waits at most 30 seconds, idling the main looper and sleeping 20 ms per pass.
        long end = System.currentTimeMillis() + 30000;
        while (done.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Removed before the assertions, so a failure does not leave this callback on the
        // singleton.
        HttpConnTaskManager.getInstance().removeCallback(callback);
        assertNotNull("upload did not complete", done.get());
        ResultUpload result = (ResultUpload) done.get().getResult();
        // Both the HTTP status and the state in the reply must count as success.
        assertTrue(result.isHttpSuccessed() && result.isStateSuccessed());

        // The download URL is built from the path the upload reply carried; reading stops when
        // read returns 0 or -1.
        HttpURLConnection conn = (HttpURLConnection) new URL(AppUrl.getDownloadUrl(result.getFileUploadPath())).openConnection();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) {
                got.write(buf, 0, n);
            }
        }
        assertArrayEquals(data, got.toByteArray());
    }
}
