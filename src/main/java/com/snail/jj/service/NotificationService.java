/*
 * Base class for services that keep a non-dismissible status notification showing the unread
 * count. onCreate fetches the NotificationManager that updateServiceNotification needs, so
 * subclasses must call super.onCreate first. updateServiceNotification picks the click target by
 * comparing the content text with the screen-share string, then reposts notification 0, replacing
 * the previous one.
 */
package com.snail.jj.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.block.chat.videoconference.VideoChattingActivity;
import com.snail.jj.notification.NotificationHelper;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.OfficeFormUnCheckCountCache;

public abstract class NotificationService extends Service {

    public static final String TAG = "NotificationService";

    private NotificationManager mNotificationManager;
    private Notification mNotification;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent.
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i("ME", "NotificationService oncreate");
        addNotificationMGR();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void addNotificationMGR() {
        mNotificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * 更新通知栏
     *
     * @param content 通知栏显示的内容
     */
    protected void updateServiceNotification(String content) {
        String title = MyApplication.getInstance().getString(R.string.app_snail_name);
        // Unread chats plus unchecked office forms; for example, 3 chats and 2 forms give a badge
        // number of 5.
        int unreadCount = MessageListStatisCache.getInstance().getAllUnReadCount()
                + OfficeFormUnCheckCountCache.getFormUnReadCount();

        PendingIntent pendingIntent;
        // content must not be null. Only text equal to the screen-share string opens the meeting
        // screen; any other text opens the launcher screen.
        if (content.equals(MyApplication.getInstance().getString(R.string.notification_screen_share_running))) {
            //跳转到视频会议界面
            pendingIntent = PendingIntent.getActivity(MyApplication.getInstance(), 0,
                    getVideoMetting(), PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            //跳转到应用主页面
            pendingIntent = PendingIntent.getActivity(MyApplication.getInstance(), 0,
                    getDefaultIntent(), 0);
        }
        mNotification = NotificationHelper.getInstance().getNotification(unreadCount, "", title, content, pendingIntent, "1", false, false);
        //这个设置使得通知栏不可被手动清除
        mNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        // Id 0 is reused each time, so each update replaces the earlier notification instead of
        // adding another.
        mNotificationManager.notify(0, mNotification);
    }

    /**
     * 通知栏点击跳转到正在共享屏幕的视频会议界面
     */
    public Intent getVideoMetting() {
        // Targets the meeting activity by class name with a fixed action; the picture extra is
        // added only while VideoChattingActivity.mContxt is set.
        Intent intent = new Intent();
        intent.setClassName(MyApplication.getInstance().getPackageName(), "com.snail.jj.block.chat.videoconference.VideoChattingActivity");
        intent.setAction("com.dalleto.webrtc.video.metting");
        if (VideoChattingActivity.mContxt != null) {
            intent.putExtra("webrtc.activity.picture", "false");
        }
        return intent;
    }

    /**
     * 通知栏点击跳转到应用主页面
     *
     * @return 跳转到应用主页面
     */
    private Intent getDefaultIntent() {
        // Uses the same action, category and flags as a launcher tap, so an existing task is
        // brought forward rather than a second one started.
        Intent intent = new Intent();
        intent.setClassName(MyApplication.getInstance().getPackageName(), "com.snail.jj.block.login.ui.GuideActivity");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }
}
