/*
 * Tests backup to and restore from the account's PC client through the IM SDK's file transfer,
 * with PcTransfer holding the PC side. received() logs a second client in as u2001 and waits until
 * its text is in the local database. The tests then drive BackupActivity and RestoreActivity,
 * checking their titles, the backup state in SpUserUtils and the bytes PcTransfer keeps. Starting
 * a screen again with "msg_action_key" selects one of its later steps.
 */
package com.snail.jj.block.backup;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.contacts.Session;
import com.snail.jj.chatsdk.ChatLoginManager;
import com.snail.jj.chatsdk.ImSession;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.upload.BackupZipMaker;
import com.snail.jj.utils.Base64Tools;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.xmpp.XmppTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import server.ImServerClient;
import server.PcTransfer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 9 (backup): the chat database to the account's PC client and back, through the SDK's file
 * transfer (the stand-in IM server keeps the PC side). ChatObserver's transfer callbacks only keep the
 * speed, so nothing opens these screens and no "done" step follows a transfer: the screens
 * are opened here as the missing starter would, with the step in "msg_action_key".
 */
@RunWith(RobolectricTestRunner.class)
public class PcBackupTest {
    /**
     * ME is the logged-in user, BOB the sender of the backed-up message.
     */
    private static final String ME = ImSession.ME;
    private static final String BOB = "u2001";
    /**
     * The second client is kept in a field so close() shuts it after each test.
     */
    private ImServerClient bob;

    @After
    public void close() {
        if (bob != null) {
            bob.close();
        }
    }

    private static String title(android.app.Activity a) {
        return ((TextView) a.findViewById(R.id.title)).getText().toString();
    }

    /** A message from u2001, stored in the chat database. */
    private String received() throws Exception {
        bob = new ImServerClient("im.workchat.example", 9876, 3000);
        // Logs in as u2001 with a token the server Store issues for that user, on device "PC".
        bob.login(BOB, Store.get().login(Store.get().user(BOB)), "PC");
        String id = UUID.randomUUID().toString();
        // The text travels Base64-encoded; the other arguments are left zero or empty.
        bob.message(id, ME, 0, 0, "", "", 0, 0, Base64Tools.encode("备份前的消息"));
        // Waits until the message is stored under the sender's chat with this id.
        Session.until(() -> MySqlFactory.getInstance().getChatManager().queryMessageBeanByMessageId(BOB, id) != null);
        return id;
    }

    @Test
    public void backupSendsTheChatDatabaseToThePc() throws Exception {
        ImSession.start();
        received();
        BackupActivity backup = Session.start(BackupActivity.class, new Intent(Session.app(), BackupActivity.class));
        assertEquals(backup.getString(R.string.backup_restore_t1), title(backup));

        // Compared by reference below, so the wait ends once PcTransfer holds a different array
        // than before the click.
        byte[] before = PcTransfer.file(ME);
        backup.findViewById(R.id.btn_next).performClick();
        Session.until(() -> PcTransfer.file(ME) != null && PcTransfer.file(ME) != before);
        Session.until(() -> title(backup).startsWith(backup.getString(R.string.backup_restore_t3)));
        // "B2" is the stored backup state once the transfer step is reached.
        assertEquals("B2", SpUserUtils.getInstance().getBackupState());
        // once the transfer reports back, the backup screen shows its speed
        Intent again = new Intent(Session.app(), BackupActivity.class).putExtra("msg_action_key", 2);
        String none = backup.getString(R.string.backup_restore_t3) + "0B/s";
        Session.until(() -> !none.equals(title(Session.start(BackupActivity.class, again))));

        // The zip must hold the database as entry SelfDb/SnailOA_<user>.db. The |= keeps found
        // true once any entry matches.
        String db = "SelfDb/SnailOA_" + ME + ".db";
        boolean found = false;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(PcTransfer.file(ME)))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                found |= db.equals(e.getName());
            }
        }
        assertTrue(db + " not in the backup", found);
    }

    @Test
    public void leavingTheBackupUnstartedTellsThePcItIsRefused() {
        ImSession.start();
        BackupActivity backup = Session.start(BackupActivity.class, new Intent(Session.app(), BackupActivity.class));
        // Taken before pressing back, so a refusal left by an earlier run does not count.
        String before = PcTransfer.refused(ME);
        backup.onBackPressed();
        assertTrue(backup.isFinishing());
        Session.until(() -> PcTransfer.refused(ME) != null && !PcTransfer.refused(ME).equals(before));
    }

    @Test
    public void backupWithoutTheImSessionShowsTheFailure() {
        ImSession.start();
        // Logging out of both chat layers leaves no IM session, so the next click ends in the
        // error hint and state "B3".
        XmppTools.getInstance().chatLogout();
        ChatLoginManager.getInstance().logoutByUser();
        BackupActivity backup = Session.start(BackupActivity.class, new Intent(Session.app(), BackupActivity.class));
        backup.findViewById(R.id.btn_next).performClick();

        TextView hint = backup.findViewById(R.id.hint);
        Session.until(() -> backup.getString(R.string.backup_restore_err).equals(hint.getText().toString()));
        assertEquals("B3", SpUserUtils.getInstance().getBackupState());
    }

    @Test
    public void restoreFetchesThePcCopyAndCopiesItsMessagesBack() throws Exception {
        ImSession.start();
        String id = received();
        byte[] before = PcTransfer.file(ME);
        // Makes a backup directly through BackupZipMaker, with a main-looper handler, without the
        // backup screen.
        BackupZipMaker.getInstance().initUpload(new Handler(Looper.getMainLooper()));
        Session.until(() -> PcTransfer.file(ME) != null && PcTransfer.file(ME) != before);
        // The message is deleted so that its return proves the restore copied it back.
        MySqlFactory.getInstance().getChatManager().deleteRowByMessageID(BOB, id, 0);
        assertNull(MySqlFactory.getInstance().getChatManager().queryMessageBeanByMessageId(BOB, id));

        RestoreActivity restore = Session.start(RestoreActivity.class, new Intent(Session.app(), RestoreActivity.class));
        assertEquals(restore.getString(R.string.backup_restore_title1), title(restore));
        restore.findViewById(R.id.btn_next).performClick();
        // The fetched copy is written to APP_PATH/restore/android_record.zip. read gives null
        // while the file cannot be read, so the wait keeps polling until the bytes equal
        // PcTransfer's.
        File zip = new File(Constants.Files.APP_PATH + "/restore/android_record.zip");
        Session.until(() -> zip.exists() && Arrays.equals(PcTransfer.file(ME), read(zip)));
        Session.until(() -> title(restore).startsWith(restore.getString(R.string.backup_restore_title2)));

        // Step 3 resumes the restore on a new screen, which then imports the fetched zip.
        RestoreActivity resume = Session.start(RestoreActivity.class,
                new Intent(Session.app(), RestoreActivity.class).putExtra("msg_action_key", 3));
        assertEquals(resume.getString(R.string.backup_restore_title3), title(resume));
        resume.findViewById(R.id.btn_next).performClick();
        Session.until(() -> resume.getString(R.string.backup_restore_title5).equals(title(resume)));
        Session.until(() -> MySqlFactory.getInstance().getChatManager().queryMessageBeanByMessageId(BOB, id) != null);
        // The restored row must carry the original text.
        assertEquals("备份前的消息", MySqlFactory.getInstance().getChatManager().queryMessageBeanByMessageId(BOB, id).getContent());
    }

    /**
     * Returns null on any read failure so polling callers retry instead of failing.
     */
    private static byte[] read(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (Exception e) {
            return null;
        }
    }
}
