/*
 * Stand-in for Novate's config.ConfigLoader (library not served): holds the application context
 * that the first Novate.Builder was given.
 */
package com.tamic.novate.config;

import android.content.Context;

public final class ConfigLoader {

    private static Context context;

    private ConfigLoader() {
    }

    public static void init(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static Context getContext() {
        return context;
    }
}
