/*
 * One link in a chain of responsibility: it handles the event itself and then forwards it to the
 * next link unless preventDispatch asks to stop.
 */
package com.dalleto.webrtc.ui.receiver.dispatch;

import android.content.Context;
import android.content.Intent;

public abstract class BaseEventDispatcher implements EventDispatcher {
    private EventDispatcher next;

    @Override
    public EventDispatcher disptachEvent(Context context, Intent intent) {
        // The own handler always runs first. preventDispatch is consulted only when a next link
        // exists, and null is returned when the chain ends here.
        handleEvent(context, intent);
        if (next != null) {
            boolean isPrevent = preventDispatch();
            if (!isPrevent) {
                next.disptachEvent(context, intent);
                return next;
            }
        }
        return null;
    }

    @Override
    public void registerEventDispatcher(EventDispatcher dispatcher) {
        next = dispatcher;
    }
}
