/*
 * App-wide singleton that delivers messages and runnables on the main thread. sendMessage queues a
 * Message on a main-looper handler. When it runs, each registered IMessageHandler is offered the
 * message in registration order until one returns true, and an unclaimed message is logged as an
 * error.
 */
package com.snail.jj.block.contacts.ui.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.snail.jj.utils.Logger;

import java.util.ArrayList;

/**
 * Messenger of whole APP<P></P>
 *
 */
public class Messenger {
    private static final String TAG = "Messenger";
    private static Messenger ourInstance = new Messenger();

    public static Messenger getInstance() {
        return ourInstance;
    }

    private Handler mFLHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleFLMessage(msg);
        }
    };

    /**
     * The list has no locking; ActivityBase and FragmentBase change it from lifecycle callbacks,
     * which run on the main thread where dispatch also runs.
     */
    private ArrayList<IMessageHandler> mMessageHandlers = new ArrayList<IMessageHandler>();

    public void init() {
        Logger.i(TAG, "start ...");
    }

    /**
     * Null and duplicate registrations are ignored, so each handler is offered a message at most
     * once.
     */
    public void registerHandler(IMessageHandler handler) {
        if (handler != null && !mMessageHandlers.contains(handler)) {
            mMessageHandlers.add(handler);
        }
    }

    public void unregisterHandler(IMessageHandler handler) {
        if (handler != null && mMessageHandlers.contains(handler)) {
            mMessageHandlers.remove(handler);
        }
    }

    public void sendMessage(Message msg) {
        sendMessageToFL(msg);
    }

    public void sendMessageToFL(Message msg) {
        mFLHandler.sendMessage(msg);
    }

    public void post(Runnable runnable) {
        postToFL(runnable);
    }

    public void postToFL(Runnable runnable) {
        mFLHandler.post(runnable);
    }

    private void handleFLMessage(Message msg) {
        boolean isHandled = false;
        for (int i = 0; i < mMessageHandlers.size(); i++) {
            if (mMessageHandlers.get(i).onHandleMessageOnFL(msg)) {
                isHandled = true;
                break;
            }
        }
        if (!isHandled) {
            Logger.e(TAG, "Message[0x" + Integer.toHexString(msg.what)
                    + "] NOT handled on UI thread: " + msg);
        }
    }
}
