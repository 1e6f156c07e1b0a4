package com.snail.jj.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusProviderTest {

    private final Receiver receiver = new Receiver();

    public static class Receiver {
        SnapChatEvent event;
        Thread thread;

        @Subscribe
        public void onSnapChat(SnapChatEvent e) {
            event = e;
            thread = Thread.currentThread();
        }
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(receiver);
    }

    @Test
    public void postFromBackgroundThreadIsDeliveredOnMainThread() throws Exception {
        BusProvider.getInstance().register(receiver);
        Thread worker = new Thread(() -> BusProvider.getInstance().post(new SnapChatEvent("jid@im", "burn_1")));
        worker.start();
        worker.join();
        // not delivered on the worker thread
        assertNull(receiver.event);

        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(receiver.event);
        assertEquals("burn_1", receiver.event.msgId);
        assertEquals(Looper.getMainLooper().getThread(), receiver.thread);
    }

    @Test
    public void postOnMainThreadIsDeliveredAtOnce() {
        BusProvider.getInstance().register(receiver);
        BusProvider.getInstance().post(new SnapChatEvent("jid@im", "m2"));
        assertEquals("m2", receiver.event.msgId);
    }
}
