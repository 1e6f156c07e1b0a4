/*
 * Keeps a process-wide set of listeners that are told about confirmed picks. Registration adds to
 * the set and unregistration removes from it. performListener passes each listener the picked list
 * and then its size.
 */
package com.snail.jj.block.contacts.pick;

import androidx.annotation.NonNull;

import com.snail.jj.block.contacts.pick.listener.OnPickListener;
import com.snail.jj.db.organi.test.EmpFriBean;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 点击确定添加的监听
 */
public class PickListenerManager {
    private static PickListenerManager instance;
    /**
     * A HashSet, so registering the same listener twice keeps one entry, and the notification
     * order is unspecified.
     */
    private Set<OnPickListener> listeners;

    private PickListenerManager() {
        listeners = new HashSet<>(2);
    }

    public static PickListenerManager getInstance() {
        if (instance == null) {
            synchronized (PickListenerManager.class) {
                if (instance == null) {
                    instance = new PickListenerManager();
                }
            }
        }
        return instance;
    }

    public void registerListener(OnPickListener pickListener) {
        if (pickListener != null) {
            listeners.add(pickListener);
        }
    }

    public void unregisterListener(OnPickListener pickListener) {
        if (pickListener != null && listeners.contains(pickListener)) {
            listeners.remove(pickListener);
        }
    }

    /**
     * Each listener receives the list first and then its count.
     */
    protected void performListener(@NonNull List<EmpFriBean> data) {
        for (OnPickListener listener : listeners) {
            listener.notifyDateChange(data);
            listener.notifyPickDateCount(data.size());
        }
    }
}
