/*
 * Activity base that joins the app-wide Messenger dispatch while it is alive, registering in
 * onCreate and leaving in onDestroy; subclasses override onHandleMessage to claim the messages
 * they want.
 */
package com.snail.jj.block.contacts.ui.base;

import android.os.Bundle;
import android.os.Message;

import com.snail.jj.block.BaseFragmentActivity;

/**
 * BaseFragmentActivity of whole APP<P></P>
 *
 */
public class ActivityBase extends BaseFragmentActivity implements IMessageHandler{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Messenger.getInstance().registerHandler(this);
    }

    @Override
    protected void onDestroy() {
        // Leaving the handler list here keeps the Messenger from holding and calling a destroyed
        // activity.
        Messenger.getInstance().unregisterHandler(this);
        super.onDestroy();
    }

    public void sendMessage(Message msg) {
        Messenger.getInstance().sendMessage(msg);
    }

    @Override
    public boolean onHandleMessageOnFL(Message msg) {
        return onHandleMessage(msg);
    }

    public boolean onHandleMessage(Message msg) {
        return false;
    }
}
