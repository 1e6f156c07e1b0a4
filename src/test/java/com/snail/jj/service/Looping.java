package com.snail.jj.service;

import android.app.Application;
import android.content.Intent;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the background jobs' tests: the services the app started. */
public final class Looping {

    private Looping() {
    }

    /** The next service the app started with the given class, skipping others; null if none. */
    public static Intent nextService(Application app, String className) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent() != null && className.equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }
}
