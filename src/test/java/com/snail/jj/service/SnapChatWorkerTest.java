/*
 * Tests the cleanup of burn-after-read messages. Three snap messages are inserted into a chat id
 * unique to the run. Two are marked read, one just past SnapChatWorker.DURING_TIME ago and one an
 * hour ago, and the worker is started. The test then polls the database until only the recent one
 * is still listed. tearDown cancels the worker and destroys its singleton, so a later test gets a
 * new instance.
 */
package com.snail.jj.service;

import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.manager.SnapChatDbManager;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.SpUtils;
import com.snail.jj.xmpp.bean.SnapChatBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Burn-after-read cleanup: messages read more than 24 hours ago are deleted, newer ones stay.
 */
@RunWith(RobolectricTestRunner.class)
public class SnapChatWorkerTest {

    @After
    public void tearDown() {
        // The worker is cancelled before the singleton is destroyed.
        SnapChatWorker.getInstance().cancel();
        SnapChatWorker.destroy();
    }

    @Test
    public void messagesReadOverADayAgoAreDeleted() throws Exception {
        SpUtils.mSpUtils = null;
        SpUtils.getInstance().init(RuntimeEnvironment.getApplication());
        AccountUtils.saveAccountName("u1001");
        // The nanoTime suffix keeps rows left by other runs in the same database out of this chat.
        String chat = "snap" + System.nanoTime() + "@im.workchat.example";
        SnapChatDbManager snaps = MySqlFactory.getInstance().getSnapChatManager();
        snaps.insert(Arrays.asList(snap(chat, "old"), snap(chat, "recent"), snap(chat, "unread")));
        long now = System.currentTimeMillis();
        // Read times are epoch milliseconds as strings: "old" is DURING_TIME plus one minute ago,
        // just past the cutoff, and "recent" is one hour ago.
        snaps.setMessageRead(chat, "old", String.valueOf(now - SnapChatWorker.DURING_TIME - 60_000));
        snaps.setMessageRead(chat, "recent", String.valueOf(now - 60 * 60_000));
        // The expected list leaves out "unread", so only messages with a read time are listed
        // before the worker runs.
        assertEquals(Arrays.asList("old", "recent"), readIn(chat));

        SnapChatWorker.getInstance().start();
        // Polls for up to 250 × 20 ms, about 5 s, while more than one read message remains.
        for (int i = 0; i < 250 && readIn(chat).size() > 1; i++) {
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("recent"), readIn(chat));
    }

    private static SnapChatBean snap(String chat, String id) {
        SnapChatBean bean = new SnapChatBean();
        bean.setChatId(chat);
        bean.setMessageId(id);
        return bean;
    }

    /** Ids of the chat's read snap messages, in insertion order. */
    private static List<String> readIn(String chat) {
        List<String> ids = new ArrayList<>();
        for (SnapChatBean bean : MySqlFactory.getInstance().getSnapChatManager().queryAllMessage()) {
            if (chat.equals(bean.getChatId())) {
                ids.add(bean.getMessageId());
            }
        }
        return ids;
    }
}
