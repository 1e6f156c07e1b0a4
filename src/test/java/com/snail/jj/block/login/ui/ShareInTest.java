package com.snail.jj.block.login.ui;

import android.app.Application;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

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

import java.io.ByteArrayInputStream;
import java.io.File;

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
        // The shared text has words before the link; the asserts below expect the forwarded
        // content to be the link alone.
        send.setClipData(ClipData.newPlainText("share", "周报 https://www.example.com/week"));
        // Resolving through the package manager proves the manifest routes a text/plain
        // ACTION_SEND to the share page. The class name is then set so buildActivity gets an
        // explicit intent.
        ResolveInfo target = app.getPackageManager().resolveActivity(send, 0);
        assertEquals(SharePageActivity.class.getName(), target.activityInfo.name);
        send.setClassName(app, target.activityInfo.name);

        SharePageActivity share = Robolectric.buildActivity(SharePageActivity.class, send).setup().get();
        // Nobody is signed in yet, so the share page hands off to the guide, and the guide to
        // login.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, waitForStart(share, GuideActivity.class)).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, waitForStart(guide, LoginActivity.class)).setup().get();
        Intent toMain = submit(login, "13800000001", "123456", MainFragmentActivity.class);

        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, toMain).setup().get();
        // Gives the main screen time to act on the share it received through the login chain
        // before the forward screen is looked for.
        idle(100);
        MessageBean item = waitForStart(main, ChatTransmitActivity.class).getParcelableExtra("key_chat_transmit_item");
        // A shared link is forwarded as a text item of type "tran_text".
        assertEquals("tran_text", item.getType());
        assertEquals("https://www.example.com/week", item.getContent());

        // The same intent again, now signed in: no guide or login in between.
        share = Robolectric.buildActivity(SharePageActivity.class, send).setup().get();
        item = waitForStart(share, ChatTransmitActivity.class).getParcelableExtra("key_chat_transmit_item");
        assertEquals("https://www.example.com/week", item.getContent());
    }

    @Test
    public void sharedFileWhoseDisplayNameHasAFolderIsCopiedIntoTheCache() {
        Uri shared = Uri.parse("content://com.example.sharing/1");
        Robolectric.setupContentProvider(SharingApp.class, "com.example.sharing");
        // Robolectric's content resolver serves these bytes for the shared uri, so the app can
        // copy the file; the provider itself supplies only the metadata.
        shadowOf(app.getContentResolver()).registerInputStream(shared, new ByteArrayInputStream("%PDF-1.4".getBytes()));
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf");
        send.setClipData(ClipData.newRawUri("share", shared));
        send.setClassName(app, SharePageActivity.class.getName());

        SharePageActivity share = Robolectric.buildActivity(SharePageActivity.class, send).setup().get();
        // This test has no sign-in, so the item rides on the intent to the guide.
        MessageBean item = waitForStart(share, GuideActivity.class).getParcelableExtra("key_chat_transmit_item");
        // The display name "Documents/report.pdf" becomes cache/report.pdf: the folder part is
        // dropped and only the last segment is used as the file name.
        assertEquals(new File(app.getCacheDir(), "report.pdf").getAbsolutePath(), item.getUrl());
    }

    /** Another app's provider: a file without a local path whose display name carries a folder. */
    public static class SharingApp extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query gets one row carrying only DISPLAY_NAME, whatever uri, projection or
            // selection is passed.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"Documents/report.pdf"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "application/pdf";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
