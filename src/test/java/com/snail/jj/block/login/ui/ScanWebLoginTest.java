/*
 * Signs in on the phone and passes a decoded QR result straight to
 * MipcaActivityCapture.handleDecode, without using the camera. It checks that the QrLogin: prefix
 * leads to ScanLoginActivity, carrying the rest of the text as its token. Confirming there makes
 * the server record the web login under that token for the signed-in account, u1001.
 */
package com.snail.jj.block.login.ui;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.snail.jj.R;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.oa.snail.ui.MipcaActivityCapture;
import com.snail.jj.block.scan.login.ScanLoginActivity;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A web page's login QR code scanned by the signed-in app, then confirmed on ScanLoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScanWebLoginTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        FreshInstall.pastIntro(app);
        // Granting the camera permission lets the capture screen set up without a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void confirmingAScannedWebLoginSignsTheWebPageIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, "13800000001", "123456", MainFragmentActivity.class);

        Intent scan = new Intent(app, MipcaActivityCapture.class)
                .putExtra("key_scan_type", MipcaActivityCapture.TYPE_SCAN_ADD_FRIEND);
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
        capture.handleDecode(new Result("QrLogin:web-42", null, null, BarcodeFormat.QR_CODE), null);
        Intent confirm = waitForStart(capture, ScanLoginActivity.class);
        assertEquals("web-42", confirm.getStringExtra(ScanLoginActivity.KEY_TEMP_TOKEN));

        ScanLoginActivity page = Robolectric.buildActivity(ScanLoginActivity.class, confirm).setup().get();
        // Calls the confirm handler directly, with no view passed in.
        page.scanLogin(null);
        // Polls up to 300 rounds of 20 ms for the page to finish after the server answers.
        for (int i = 0; i < 300 && !page.isFinishing(); i++) {
            idle(20);
        }
        assertTrue(page.isFinishing());
        assertEquals("u1001", server.Store.get().settings("server", "qrLogins").get("web-42").getAsString());
    }
}
