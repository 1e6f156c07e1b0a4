/*
 * Covers the Mine tab and the own-profile edit page. The first test opens the tab from the main
 * screen and follows its QR code, settings and head links. It then edits the signature through the
 * own profile and checks the change in the cache and, after a direct onResume, on the tab. The
 * second test picks a gallery image and plays the crop screen by writing a JPEG to the output it
 * was given. It then checks that the server stored an avatar under the user's path and that the
 * cache mirrors its path and MD5.
 */
package com.snail.jj.block.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.snail.jj.R;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.contacts.ui.activity.ContactDetailActivity;
import com.snail.jj.block.friend.MyCaptureActivity;
import com.snail.jj.block.main.MainViewpager;
import com.snail.jj.block.personal.ui.activity.PersonSetupActivity;
import com.snail.jj.block.personal.ui.activity.SystemSetupActivity;
import com.snail.jj.block.personal.ui.fragment.MineFragment;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the Mine tab, the own profile with its edit page and avatar, my QR code and the way into settings. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @Test
    public void mineTabLeadsToProfileQrCodeAndSettingsAndShowsAnEditedSignature() {
        MainFragmentActivity main = Session.start(MainFragmentActivity.class, Session.login());
        main.findViewById(R.id.tab_mine).performClick();
        Session.idle(200);
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        Fragment mine = ((MainViewpager) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertEquals(MineFragment.class, mine.getClass());
        View view = mine.getView();
        assertNotNull(Session.text(view, "张伟"));
        // The name is there at once, but the signature is only waited for.
        Session.until(() -> Session.text(view, "今天也要加油") != null);

        view.findViewById(R.id.mine_qrcode).performClick();
        Session.waitForStart(MyCaptureActivity.class);
        view.findViewById(R.id.mine_setting).performClick();
        Session.waitForStart(SystemSetupActivity.class);
        // Each link is checked only by the start of its target activity. The head must open the
        // user's own profile, with ME under emp_id_key.
        view.findViewById(R.id.mine_head).performClick();
        Intent profile = Session.waitForStart(ContactDetailActivity.class);
        assertEquals(Session.ME, profile.getStringExtra("emp_id_key"));

        // the own profile opens the edit page; a saved signature reaches the server and the tab
        ContactDetailActivity detail = Session.start(ContactDetailActivity.class, profile);
        // On one's own profile, personal_part1 opens the edit page.
        detail.findViewById(R.id.personal_part1).performClick();
        PersonSetupActivity setup = Session.start(Session.waitForStart(PersonSetupActivity.class));
        ((EditText) setup.findViewById(R.id.personal_sign)).setText("周末加班");
        setup.findViewById(R.id.save).performClick();
        // Saving must update the signature in the cached employee record for ME, and then the edit
        // page must finish.
        Session.until(() -> "周末加班".equals(FriEntCache.getInstance().getFriEmpMsgById(Session.ME).get(0).getCSign()));
        Session.until(setup::isFinishing);

        // onResume is called directly so the tab reloads the profile and shows the new signature.
        mine.onResume();
        assertNotNull(Session.text(view, "周末加班"));
    }

    @Test
    public void aPhotoFromTheGalleryIsCroppedUploadedAndBecomesTheOwnAvatar() throws Exception {
        // the app's file paths keep the storage root of the process's first test, as a phone keeps
        // its own: this test's storage, and the file provider's cached roots, are that one again
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.Files.APP_PATH).getParentFile().toPath());
        // FileProvider keeps its path roots in the static sCache map. Clearing it by reflection
        // forces the roots to be rebuilt from the storage directory set above.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Session.login();
        shadowOf(Session.app()).grantPermissions(Manifest.permission.CAMERA);
        PersonSetupActivity setup = Session.start(PersonSetupActivity.class, new Intent(Session.app(), PersonSetupActivity.class));
        // The camera badge is visible before the upload and must be gone at the end.
        assertEquals(View.VISIBLE, setup.findViewById(R.id.iv_camera).getVisibility());

        setup.findViewById(R.id.photo_layout).performClick();
        // The chooser dialog's options are searched through its window's decor view for the
        // gallery label.
        Session.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), setup.getString(R.string.gallery));
        Intent pick = shadowOf(setup).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result is a media content URI, after which the screen must start the crop
        // request.
        shadowOf(setup).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        // the system crop screen writes the square picture where it is told to
        Intent crop = shadowOf(setup).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // (given as the file provider's address: its "external" root is the storage directory)
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI's path starts with /external/, the provider root for the storage
        // directory. For example, /external/a/b.jpg maps to a/b.jpg under that directory.
        File cropped = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            // The crop result is a 750 by 750 JPEG at quality 90. The result intent below carries
            // no data, so the screen must read the file it named.
            Bitmap.createBitmap(750, 750, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(setup).receiveResult(crop, Activity.RESULT_OK, null);

        Session.until(() -> server.Store.get().user(Session.ME).avatar != null);
        String avatar = server.Store.get().user(Session.ME).avatar;
        // The stored path must start with /avatar/ followed by ME; the actual path is the failure
        // message.
        assertTrue(avatar, avatar.startsWith("/avatar/" + Session.ME + "/"));
        Session.until(() -> avatar.equals(FriEntCache.getInstance().getFriEmpMsgById(Session.ME).get(0).getSAvatar()));
        EmpFriBean me = FriEntCache.getInstance().getFriEmpMsgById(Session.ME).get(0);
        // The cached MD5 must equal the one the server recorded for the upload.
        assertEquals(server.Store.get().user(Session.ME).avatarMd5, me.getSAvatarmd5());
        Session.until(() -> setup.findViewById(R.id.iv_camera).getVisibility() == View.GONE);
    }
}
