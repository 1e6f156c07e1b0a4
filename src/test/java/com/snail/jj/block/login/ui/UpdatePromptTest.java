/*
 * Tests the version check the main screen runs against the server. It edits the server's "version"
 * document: puts the signed-in user in the gray list and sets the gray version number. It starts
 * the main screen twice. First with a number equal to the installed version, where no update may
 * be flagged. Then with a higher one, where UpdateDialogActivity must start with the offered
 * UpdateInfo. Pressing update in that dialog must file one DownloadManager request for the
 * document's fileUrl and show zero progress.
 */
package com.snail.jj.block.login.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.contacts.Session;
import com.snail.jj.block.login.bean.UpdateInfo;
import com.snail.jj.block.login.download.AppDownLoadManage;
import com.snail.jj.chatsdk.ChatLoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the main screen asks the server for a newer version and prompts for the update, only when it is newer. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

    @Test
    public void aNewerServerVersionPromptsAndUpdateNowDownloadsIt() {
        Intent main = Session.login();
        // The test changes the server's answer by editing this JSON in place, so later requests
        // see the new values.
        JsonObject gray = server.Store.get().doc("version").getAsJsonObject().getAsJsonObject("gray");
        // Only users listed in the gray section are offered its version, so the signed-in user is
        // added.
        gray.getAsJsonArray("users").add(Session.ME);
        // the installed 1.0.0 as the server writes it (1.0) is no update: no prompt once it has answered
        gray.addProperty("versionNo", 1.0);
        Session.start(MainFragmentActivity.class, main);
        // The gray address being set is taken as the sign that the server has answered. Without
        // this wait, the assert below could pass before the check ran.
        Session.until(() -> ChatLoginManager.getInstance().getsGrayIpPort() != null);
        assertFalse(MyApplication.getInstance().isAppNeedUpdate());

        // the server offers its gray test version 3.1 to this user; the app is 1.0.0
        gray.addProperty("versionNo", 3.1);
        Session.start(MainFragmentActivity.class, main);

        // The prompt's intent carries the server's offer under "key_must_update"; its version is
        // compared with a small tolerance because it is a double.
        Intent prompt = Session.waitForStart(UpdateDialogActivity.class);
        UpdateInfo info = prompt.getParcelableExtra("key_must_update");
        assertEquals(3.1, info.getSVersionNo(), 0.0001);
        UpdateDialogActivity dialog = Session.start(UpdateDialogActivity.class, prompt);
        assertEquals(dialog.getString(R.string.update_prompt_title), dialog.getActionBar().getTitle().toString());
        TextView content = dialog.findViewById(R.id.update_content);
        assertEquals(dialog.getString(R.string.update_content), content.getText().toString());
        // An optional update: the plain update button shows and the must-update one stays hidden.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.app_update_btn).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.app_must_update_btn).getVisibility());

        dialog.findViewById(R.id.update_ensure).performClick();
        Session.idle(50);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) dialog.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request must be queued after the click; its id is the one AppDownLoadManage
        // recorded, which links the request to the app's own bookkeeping.
        assertEquals(1, downloads.getRequestCount());
        long id = AppDownLoadManage.getInstance().getsLastDownloadId();
        assertEquals(gray.get("fileUrl").getAsString(), shadowOf(downloads.getRequest(id)).getUri().toString());
        // After the click the button is disabled and the content text turns into the progress
        // line, completed label plus "0%".
        assertFalse(dialog.findViewById(R.id.update_ensure).isEnabled());
        assertEquals(dialog.getString(R.string.completeed) + "0%", content.getText().toString());
    }
}
