/*
 * Contract for one link in an event chain: handle the event, say whether to stop, forward it, and
 * set the next link.
 */
package com.dalleto.webrtc.ui.receiver.dispatch;

import android.content.Context;
import android.content.Intent;

public interface EventDispatcher {
    void handleEvent(Context context, Intent intent);

    boolean preventDispatch();

    EventDispatcher disptachEvent(Context context, Intent intent);

    void registerEventDispatcher(EventDispatcher dispatcher);
}
