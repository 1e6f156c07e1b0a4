/*
 * Keeps the head of a static dispatcher chain, and each registration becomes the new head.
 */
package com.dalleto.webrtc.ui.receiver.dispatch;

import android.content.Context;
import android.content.Intent;

public final class DefaltDispatcher {
    private static EventDispatcher rootEventDispatcher;

    public static void registerDispatacher(EventDispatcher eventDispatcher) {
        // Registering A and then B gives the chain B then A, so the newest dispatcher runs first.
        // The first registration gets a null next link.
        if (rootEventDispatcher == null) {
            eventDispatcher.registerEventDispatcher(null);
        } else {
            eventDispatcher.registerEventDispatcher(rootEventDispatcher);
        }
        rootEventDispatcher = eventDispatcher;
    }

    public static void dispatchEvent(Context context, Intent intent) {
        if (rootEventDispatcher != null) {
            rootEventDispatcher.disptachEvent(context, intent);
        }
    }
}
