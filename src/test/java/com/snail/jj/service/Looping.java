package com.snail.jj.service;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the background jobs' tests: the main looper and the services the app started. */
public final class Looping {

    private Looping() {
    }

    /** Lets the main looper run for the given time, so that work on other threads can come back. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(ms / 2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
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
