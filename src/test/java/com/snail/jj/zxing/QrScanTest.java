/*
 * Tests two QR routes of MipcaActivityCapture by feeding one crafted preview frame to the shadow
 * camera. show fires the preview surface's callbacks and reads the camera resolution and the crop
 * box. It then builds an NV21 frame with the QR pixels as luma, rotated into the sensor's
 * landscape layout, and delivers it through the camera's preview callback. One test takes the code
 * shown on another account's own QR page and expects the friend detail page for that account. The
 * other encodes an invitation code and expects registration to open with it.
 */
package com.snail.jj.zxing;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.snail.jj.R;
import com.snail.jj.block.contacts.Session;
import com.snail.jj.block.friend.AddFriendsActivity;
import com.snail.jj.block.friend.FriendDetailActivity;
import com.snail.jj.block.friend.MyCaptureActivity;
import com.snail.jj.block.login.ui.LoginActivity;
import com.snail.jj.block.login.ui.register.RegisterActivity;
import com.snail.jj.block.oa.snail.ui.MipcaActivityCapture;
import com.snail.jj.db.organi.test.FriendsBean;
import com.snail.jj.zxing.camera.CameraManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The QR scan routes of MipcaActivityCapture with a QR image in front of the camera: the frame goes
 * through the decode thread, and the decoded text picks the route.
 * (Web login confirm and OA sign-in: ScanWebLoginTest, OfficeScreensTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    @Before
    public void setUp() {
        // Camera permission is granted before any capture screen starts, so the camera can be
        // opened.
        shadowOf(Session.app()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void scanningAColleaguesOwnQrCodeOffersToAddThem() throws Exception {
        // 王芳 shows her own QR code
        Session.login("13800000003", "123456");
        MyCaptureActivity mine = Session.start(MyCaptureActivity.class, new Intent(Session.app(), MyCaptureActivity.class));
        // The image view's bitmap is the QR code the screen shows; its pixels are copied out while
        // that account is logged in.
        Bitmap code = ((BitmapDrawable) ((ImageView) mine.findViewById(R.id.iv_my_capture)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());

        // 张伟, not her friend, scans it from the add-friends page
        Session.login();
        AddFriendsActivity add = Session.start(AddFriendsActivity.class, new Intent(Session.app(), AddFriendsActivity.class));
        add.findViewById(R.id.view_scan_search).performClick();
        // The click only requests the start; the recorded intent is taken and the activity is
        // started with it.
        MipcaActivityCapture capture = Session.start(MipcaActivityCapture.class, Session.waitForStart(MipcaActivityCapture.class));
        show(capture, pixels, code.getWidth(), code.getHeight());

        Intent detail = Session.waitForStart(FriendDetailActivity.class);
        FriendsBean friend = detail.getParcelableExtra("key_add_friend_bean");
        // The detail page must carry u1003, the account whose code was shown.
        assertEquals("u1003", friend.getSUserId());
        assertTrue(capture.isFinishing());
    }

    @Test
    public void scanningAnInvitationCodeOnTheLoginPageOpensRegistrationWithIt() throws Exception {
        // The login screen is built directly without Session.login, so the stub server is started
        // here.
        server.StubServer.ensureStarted();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_invitation).performClick();
        MipcaActivityCapture capture = Session.start(MipcaActivityCapture.class, Session.waitForStart(MipcaActivityCapture.class));
        BitMatrix matrix = new QRCodeWriter().encode("845120", BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int i = 0; i < pixels.length; i++) {
            // BitMatrix.get takes (x, y), so x = i % 200 is the column and y = i / 200 the row;
            // set modules become opaque black, others opaque white.
            pixels[i] = matrix.get(i % 200, i / 200) ? 0xff000000 : 0xffffffff;
        }
        show(capture, pixels, 200, 200);

        Intent register = Session.waitForStart(RegisterActivity.class);
        assertEquals("845120", register.getStringExtra("key_invitation_code"));
        // The registration intent also carries the fixed verification extra "zc_key".
        assertEquals("zc_key", register.getStringExtra("key_verification_code"));
        assertTrue(capture.isFinishing());
    }

    /**
     * The surface comes up, the camera opens, and its next preview frame shows the image (ARGB pixels)
     * in the middle of the scan box. The sensor's frames are landscape: the decoder turns them upright.
     */
    private static void show(MipcaActivityCapture capture, int[] pixels, int w, int h) throws Exception {
        SurfaceView preview = capture.findViewById(R.id.capture_preview);
        SurfaceHolder holder = preview.getHolder();
        // Each registered callback gets surfaceCreated, which is what brings the camera up.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        CameraManager cameraManager = capture.getCameraManager();
        // The camera resolution is the sensor's frame size, in landscape.
        Point sensor = cameraManager.getCameraResolution();
        int width = sensor.x;
        int height = sensor.y;
        Rect box = capture.getCropRect();
        // left and top place the image's top-left corner so the image is centred on the crop box,
        // in upright coordinates.
        int left = box.centerX() - w / 2;
        int top = box.centerY() - h / 2;
        // An NV21 frame is a width × height luma plane followed by a half-size interleaved chroma
        // plane, hence 3/2.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xff);
        // White luma everywhere, and chroma at 0x80, which carries no colour.
        Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                int rgb = pixels[r * w + c];
                // Luma is the plain mean of R, G and B: black gives 0 and white gives 255.
                int luma = ((rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff)) / 3;
                // upright pixel (col, row) is sensor pixel (row, height - 1 - col)
                frame[(top + r) + (height - 1 - (left + c)) * width] = (byte) luma;
            }
        }
        // The camera is held in a private field; it is read by reflection so its shadow can
        // deliver the frame.
        Field field = CameraManager.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        shadowOf((Camera) field.get(cameraManager)).invokePreviewCallback(frame);
        // The idle gives the decode thread's result time to reach the activity before the caller
        // looks for the next screen.
        Session.idle(100);
    }
}
