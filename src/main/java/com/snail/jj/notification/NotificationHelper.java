/*
 * Builds the app's Notification objects and manages its notification channels. getNotification
 * maps the disturb mode and the sound and vibration settings to one of four channel ids. On
 * Android 8.0 and later, that channel is created on first use and carries the sound, vibration and
 * lights; on older versions the builder sets them instead. It also hands out increasing
 * notification ids, builds a quiet notification and an ongoing meeting notification, deletes
 * channels and opens the system notification settings.
 */
package com.snail.jj.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.utils.DateUtil;

import java.util.List;

public class NotificationHelper extends ContextWrapper {

    /**
     * Once a channel exists, the system keeps its sound, vibration and importance. Changing these
     * settings only takes effect under a new id or after the channel is deleted.
     */
    public static final String CHANNEL_QUIET = "jj_notification_default";
    public static final String CHANNEL_NORMAL = "jj_notification_normal";
    public static final String CHANNEL_SOUND = "jj_notification_sound";
    public final static String CHANNEL_VIBRATION = "jj_notification_vibration"; //震动
    public final static String CHANNEL_MEETING = "jj_notification_meeting"; //会议

    private NotificationManager manager;
    private static NotificationHelper instance;

    private NotificationHelper() {
        super(MyApplication.getInstance());
    }

    public static NotificationHelper getInstance() {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns early if the channel already exists, so edits below do not reach installs that
     * created it before. The quiet and meeting channels get low importance; every other id gets
     * high importance.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @SuppressLint("WrongConstant")
    public void createNotificationChannel(String channelId) {
        NotificationChannel notificationChannel = getManager().getNotificationChannel(channelId);
        if (notificationChannel != null) {
            return;
        }

        // Vibration pattern of a 0 ms wait, then 400 ms of vibration.
        long[] VIBRATE = new long[]{0, 400};
        Uri musicUri = Uri.parse("android.resource://" + MyApplication.getInstance().getPackageName()
                + "/raw/office");

        String name = MyApplication.getInstance().getString(R.string.app_snail_name);
        String description;

        int importance = NotificationManager.IMPORTANCE_HIGH;
        if (CHANNEL_QUIET.equals(channelId) || CHANNEL_MEETING.equals(channelId)) {
            importance = NotificationManager.IMPORTANCE_LOW;
        }
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setShowBadge(true);
        // Quiet and meeting channels have no lights, vibration or sound. Vibration has green light
        // and vibration. Sound has green light and the raw office sound. Any other id gets all
        // three.
        switch (channelId) {
            case CHANNEL_QUIET:
                description = MyApplication.getInstance().getResources().getString(R.string.notification_quiet);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setVibrationPattern(new long[0]);
                channel.setSound(null, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                break;
            case CHANNEL_MEETING:
                description = MyApplication.getInstance().getResources().getString(R.string.notification_meeting);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setVibrationPattern(new long[0]);
                channel.setSound(null, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                break;
            case CHANNEL_VIBRATION:
                description = MyApplication.getInstance().getResources().getString(R.string.notification_vibrate);
                channel.enableLights(true);
                channel.setLightColor(Color.GREEN);
                channel.enableVibration(true);
                channel.setVibrationPattern(VIBRATE);
                channel.setSound(null, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                break;
            case CHANNEL_SOUND:
                description = MyApplication.getInstance().getResources().getString(R.string.notification_sound);
                channel.enableLights(true);
                channel.setLightColor(Color.GREEN);
                channel.enableVibration(false);
                channel.setVibrationPattern(new long[0]);
                channel.setSound(musicUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                break;
            default:
                description = MyApplication.getInstance().getResources().getString(R.string.notification_normal);
                channel.enableLights(true);
                channel.setLightColor(Color.GREEN);
                channel.setSound(musicUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                channel.enableVibration(true);
                channel.setVibrationPattern(VIBRATE);
        }
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setDescription(description);

        getManager().createNotificationChannel(channel);
    }

    /**
     * Used only below Android 8.0, where sound, vibration and lights are set on the builder
     * because there are no channels.
     */
    private NotificationCompat.Builder getNormalNotificationBuild(String channelId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.getInstance(), channelId);


        builder.setAutoCancel(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(CHANNEL_QUIET.equals(channelId) ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_HIGH)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(getSmallIcon());


        // This URI names the raw resource by its numeric id, while the channel code names it by
        // type and name. Both android.resource forms point to the same file.
        Uri musicUri = Uri.parse("android.resource://" + MyApplication.getInstance().getPackageName()
                + "/" + R.raw.office);

        long[] VIBRATE = new long[]{0, 400};
        int channelIndex;
        // Trace: meeting gives 0 and quiet gives 1, both silent with no vibration. Sound gives 2,
        // vibration gives 3, and normal or any unknown id gives 4, which uses sound, lights and
        // vibration.
        switch (channelId) {
            case NotificationHelper.CHANNEL_QUIET:
                channelIndex = 1;
                break;
            case NotificationHelper.CHANNEL_MEETING:
                channelIndex = 0;
                break;
            case NotificationHelper.CHANNEL_SOUND:
                channelIndex = 2;
                break;
            case NotificationHelper.CHANNEL_VIBRATION:
                channelIndex = 3;
                break;
            case NotificationHelper.CHANNEL_NORMAL:
            default:
                channelIndex = 4;
                break;
        }

        switch (channelIndex) {
            case 0:
            case 1:
                builder.setSound(null)
                        .setVibrate(new long[0]);
                break;
            case 2:
                builder.setSound(musicUri)
                        .setLights(Color.GREEN, 300, 1000)
                        .setVibrate(new long[0]);
                break;
            case 3:
                builder.setSound(null)
                        .setLights(Color.GREEN, 300, 1000)
                        .setVibrate(VIBRATE);
                break;
            case 4:
            default:
                builder.setSound(musicUri)
                        .setLights(Color.GREEN, 300, 1000)
                        .setVibrate(VIBRATE);
                break;
        }

        return builder;
    }

    public Notification getNotification(int unReadCount, String tickerMsg, String title, String str, PendingIntent pendingIntent,
                                        String disturbSetting, boolean hasSound, boolean hasVibration) {

        // "1" is always quiet, "2" is quiet only when DateUtil reports night time, and any other
        // value is never quiet. A null setting throws.
        boolean isQuiet = disturbSetting.equals("1") ? true
                : (disturbSetting.equals("2") ? (DateUtil.isTimeInDisturbNight() ? true : false) : false);
        String channelId;
        // Trace: mode "0" with sound on and vibration off gives CHANNEL_SOUND. Both on gives
        // NORMAL, and both off gives QUIET. The meeting channel is never chosen here.
        if (isQuiet || (!hasSound && !hasVibration)) {
            channelId = NotificationHelper.CHANNEL_QUIET;
        } else {
            if (hasSound && hasVibration) {
                channelId = NotificationHelper.CHANNEL_NORMAL;
            } else {
                if (hasSound) {
                    channelId = NotificationHelper.CHANNEL_SOUND;
                } else {
                    channelId = NotificationHelper.CHANNEL_VIBRATION;
                }
            }
        }

        NotificationCompat.Builder notificationBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(channelId);
            notificationBuilder = new NotificationCompat.Builder(MyApplication.getInstance(), channelId);
        } else {
            notificationBuilder = getNormalNotificationBuild(channelId);
        }

        // These common fields override the ones from getNormalNotificationBuild on older versions,
        // so priority ends up high even on the quiet channel. On 8.0 and later, channel importance
        // governs instead.
        notificationBuilder.setAutoCancel(true)
                .setOngoing(false)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(NotificationManager.IMPORTANCE_HIGH)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(getSmallIcon())
                .setTicker(tickerMsg)
                .setContentTitle(title)
                .setContentText(str)
                .setContentIntent(pendingIntent);

        return notificationBuilder.build();
    }

    @SuppressLint("WrongConstant")
    public Notification getQuietNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(CHANNEL_QUIET);
            builder = new Notification.Builder(MyApplication.getInstance(), CHANNEL_QUIET);
        } else {
            builder = new Notification.Builder(MyApplication.getInstance());
        }

        builder.setAutoCancel(true)
                .setOngoing(false)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(MyApplication.getInstance().getString(R.string.app_snail_name))
                .setSmallIcon(getSmallIcon());
        return builder.build();
    }

    /**
     * Ongoing and not auto-cancelled, so it stays until cancelled in code. A tap starts the named
     * guide activity with the launcher's main action and category.
     */
    public Notification getMeetingNotification() {
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(CHANNEL_MEETING);
            builder = new Notification.Builder(MyApplication.getInstance(), CHANNEL_MEETING);
        } else {
            builder = new Notification.Builder(MyApplication.getInstance());
        }
        Intent backIntent = new Intent();
        backIntent.setClassName(MyApplication.getInstance().getPackageName(), "com.snail.jj.block.login.ui.GuideActivity");
        backIntent.setAction(Intent.ACTION_MAIN);
        backIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        builder.setAutoCancel(false)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(MyApplication.getInstance().getString(R.string.app_snail_name))
                .setContentText(MyApplication.getInstance().getResources().getString(R.string.notification_meeting_content))
                .setContentIntent(PendingIntent.getActivity(MyApplication.getInstance(), 0, backIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setSmallIcon(getSmallIcon());
        return builder.build();
    }


    /**
     * Posts without a tag, so it never replaces the tagged notifications from BaseNotification,
     * even when the ids are equal.
     */
    public void notify(int notifyId, Notification notification) {
        getManager().notify(notifyId, notification);
    }

    /**
     * Created on first use and reused afterwards.
     */
    public NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    /**
     * Removes every channel the app owns on 8.0 and later. The next getNotification recreates the
     * one it needs with the current settings. Below 8.0 it does nothing.
     */
    public void deleteAllChannel() {
        NotificationManager notificationManager = getManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> channels = notificationManager.getNotificationChannels();
            for (NotificationChannel channel : channels) {
                String channelId = channel.getId();
                notificationManager.deleteNotificationChannel(channelId);
            }
        }
    }


    /**
     * Only ids starting with "jj_notification_channel_" are removed. None of the five current
     * channel ids match that prefix.
     */
    public void deleteOldChannel() {
        NotificationManager notificationManager = getManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> channels = notificationManager.getNotificationChannels();
            for (NotificationChannel channel : channels) {
                String channelId = channel.getId();
                if (channelId.startsWith("jj_notification_channel_")) {
                    notificationManager.deleteNotificationChannel(channelId);
                }
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a non-activity
     * context.
     */
    public void goToNotificationSettings() {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Opens the settings page of a single channel, which exists only on Android 8.0 and later.
     */
    public void goToNotificationSettings(String channelId) {
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Starts at 1 and is incremented before it is returned, so the first id handed out is 2, then
     * 3 and so on.
     */
    private int notifyId = 1;

    public int getNotifyId() {
        notifyId += 1;
        return notifyId;
    }

    /**
     * Clears JJNotificationManager's id map as well, so no stored tag still points at an id the
     * counter will hand out again.
     */
    public void resetNotifyId() {
        notifyId = 1;
        JJNotificationManager.getInstance().clear();
    }

    public int getSmallIcon() {
        return R.mipmap.icon_logo;
    }

}
