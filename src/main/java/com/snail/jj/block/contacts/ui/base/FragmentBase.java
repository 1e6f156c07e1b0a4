/*
 * Fragment base that takes part in Messenger dispatch while attached: it keeps the host activity
 * in mActivity and registers in onAttach, then unregisters in onDetach; subclasses override
 * onHandleMessage to claim messages.
 */
package com.snail.jj.block.contacts.ui.base;

import android.app.Activity;
import android.os.Message;

import androidx.fragment.app.Fragment;

/**
 * BaseFragment for Fragments of this APP<P></P>
 *
 */
public class FragmentBase extends Fragment implements IMessageHandler {
    protected Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        Messenger.getInstance().registerHandler(this);
    }

    @Override
    public void onDetach() {
        Messenger.getInstance().unregisterHandler(this);
        super.onDetach();
    }

    protected void sendMessage(Message msg) {
        Messenger.getInstance().sendMessage(msg);
    }

    @Override
    public boolean onHandleMessageOnFL(Message msg) {
        return onHandleMessage(msg);
    }

    /**
     * Returning false lets Messenger offer the message to the next registered handler.
     */
    public boolean onHandleMessage(Message msg) {
        return false;
    }
}
