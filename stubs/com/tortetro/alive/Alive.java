/*
 * Stand-in for the keep-alive library (com.tortetro.alive), which no registry serves. A plain
 * stand-in: register() starts AliveService, which shows a foreground notification with the
 * configured channel, icon, title, content and tap intent; unregister() stops it. The
 * library's other tricks (silent background music, restart after a crash) are not rebuilt:
 * their switches are only kept.
 */
package com.tortetro.alive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class Alive {

    private static final Alive INSTANCE = new Alive();

    PendingIntent pendingIntent;
    String channelId;
    int smallIcon;
    String title;
    String content;
    boolean debug;
    boolean backgroundMusicEnabled;
    boolean crashRestartUIEnabled;

    public static Alive getInstance() {
        return INSTANCE;
    }

    public Alive setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
        return this;
    }

    public Alive isDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public Alive setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public Alive setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public Alive setTitle(String title) {
        this.title = title;
        return this;
    }

    public Alive setContent(String content) {
        this.content = content;
        return this;
    }

    public Alive setBackgroundMusicEnabled(boolean enabled) {
        this.backgroundMusicEnabled = enabled;
        return this;
    }

    public Alive setCrashRestartUIEnabled(boolean enabled) {
        this.crashRestartUIEnabled = enabled;
        return this;
    }

    public void register(Context context) {
        Intent intent = new Intent(context, AliveService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public void unregister(Context context) {
        context.stopService(new Intent(context, AliveService.class));
    }
}
