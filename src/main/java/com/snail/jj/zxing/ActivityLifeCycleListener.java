/*
 * Counts started activities to tell when the app moves between foreground and background, and acts
 * only on those transitions. On the first start after none it resets notification ids, drops the
 * keep-alive registration, sends a foreground intent to the notification service, may reopen the
 * video conference screen and reconnects chat. On the last stop it registers keep-alive, sends a
 * background intent and may set up pop handling. Each resume also retries the chat connection if
 * it is down, and stops that leave one or zero activities update the video screen's back-home
 * flag.
 */
package com.snail.jj.zxing;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.dalleto.webrtc.utils.helper.PictureInPictureHelper;
import com.dalleto.webrtc.utils.manager.PictureInPictureByGroundManager;
import com.dalleto.webrtc.utils.notch.DeviceTools;
import com.snail.jj.MyApplication;
import com.snail.jj.block.chat.videoconference.VideoChattingActivity;
import com.snail.jj.chatsdk.ChatClientManager;
import com.snail.jj.chatsdk.ChatLoginManager;
import com.snail.jj.net.pop.PopManagerHelper;
import com.snail.jj.notification.NotificationHelper;
import com.snail.jj.service.JJNotificationService;
import com.snail.jj.utils.AccountUtils;
import com.tortetro.jjchatsdk.ChatProxy;
import com.umeng.analytics.MobclickAgent;

public class ActivityLifeCycleListener implements Application.ActivityLifecycleCallbacks
{
    final String TAG = ActivityLifeCycleListener.class.getSimpleName();

    /**
     * Starts true before any activity starts, and changes only when refCount moves between 0 and
     * 1.
     */
    private boolean isForeground = true;
    /**
     * Activities started but not yet stopped; for example A started (1), B started (2), A stopped
     * (1) still counts as foreground.
     */
    private int refCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        Log.i(TAG, "onActivityCreated " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        Log.i(TAG, "onActivityStarted " + activity.getClass().getSimpleName());
        refCount++;
        // Equals 1 only when rising from 0, so this runs once per return to the foreground and not
        // for each new screen.
        if (refCount == 1)
        {
            isForeground = true;
            // 回到前台将计数清空
            NotificationHelper.getInstance().resetNotifyId();

            // unregisterAlive
            MyApplication.getInstance().unregisterAlive();


            // On API 26 and above the service is started with startForegroundService, which
            // expects it to call startForeground soon after; older versions use startService with
            // the same intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                MyApplication.getInstance().startForegroundService(JJNotificationService.newIntent(JJNotificationService.TYPE_APP_FOREGROUND));
            } else
            {
                MyApplication.getInstance().startService(JJNotificationService.newIntent(JJNotificationService.TYPE_APP_FOREGROUND));
            }

            // 视频会议仍在进行时重新打开视频界面
            if (VideoChattingActivity.mContxt != null && null == VideoChattingActivity.isOpen) {
                PictureInPictureByGroundManager.getInstance().setOpen(true);
                Intent intent = new Intent(activity,VideoChattingActivity.class);
                intent.putExtra("webrtc.activity.picture","true");
                activity.startActivity(intent);
            } else {
                VideoChattingActivity.isOpen = null;
            }

            // 重新登录
            if (MyApplication.getInstance().isMainActivityStart())
            {
                if (AccountUtils.isLoginConflict())
                {
                    ChatLoginManager.getInstance().postConnectionFailed("kick out 1111");
                }
                else
                {
                    ChatLoginManager.getInstance().postReconnect(0);
                }
            }

        }
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        Log.i(TAG, "onActivityResumed " + activity.getClass().getSimpleName());
        MobclickAgent.onResume(activity);

        // Runs on every resume, not just on transitions, so a dropped connection is retried
        // whenever any screen comes back, unless a login conflict exists.
        if (MyApplication.getInstance().isMainActivityStart())
        {
            if (ChatClientManager.getInstance().getStatus() != ChatProxy.ENetStatusConnected && !AccountUtils.isLoginConflict())
            {
                Log.i(TAG, "onActivityResumed start connect IM+=========");
                // The state is marked disconnected before the reconnect is posted with 0.
                ChatLoginManager.getInstance().setDisConnectedState();
                ChatLoginManager.getInstance().postReconnect(0);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        MobclickAgent.onPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        Log.i(TAG, "onActivityStopped" + activity.getClass().getSimpleName());
        refCount--;
        // Reaching 0 means the last visible activity stopped, so the app is now in the background.
        if (refCount == 0)
        {
            isForeground = false;

            // Keep-alive registration is skipped on devices that DeviceTools reports as Huawei or
            // MIUI.
            if (!DeviceTools.isHuaWei() && !DeviceTools.isMiui())
            {

                // registerAlive
                MyApplication.getInstance().registerAlive();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                MyApplication.getInstance().startForegroundService(JJNotificationService.newIntent(JJNotificationService.TYPE_APP_BACKGROUND));
            } else
            {
                MyApplication.getInstance().startService(JJNotificationService.newIntent(JJNotificationService.TYPE_APP_BACKGROUND));
            }

            // Pop setup runs only when reLoginByGray returns false.
            if (!ChatLoginManager.getInstance().reLoginByGray())
            {
                PopManagerHelper.getInstance().initPop();
            }
        }
        // With picture-in-picture support, the video screen enters it when one activity is still
        // started and the result is stored in isBackHome; without support, isBackHome is set true
        // only once none remain.
        if (refCount == 1 || refCount == 0){
            VideoChattingActivity mVideoChattingActivity = (VideoChattingActivity) MyApplication.getInstance().isExitInCache(VideoChattingActivity.class);
            if (mVideoChattingActivity != null) {
                if (PictureInPictureHelper.isSupportPictureInPicture(mVideoChattingActivity)) {
                    // 是否回到主页面
                    if (refCount == 1) {
                        VideoChattingActivity.isBackHome = PictureInPictureHelper.pictureInPicture(mVideoChattingActivity);
                    }
                } else {
                    if (refCount == 0) {
                        VideoChattingActivity.isBackHome = true;
                    }
                }
            }

        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
        Log.i(TAG, "onActivitySaveInstanceState" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        Log.i(TAG, "onActivityDestroyed" + activity.getClass().getSimpleName());
    }

    /**
     * Returns true before any activity has started, since the field starts true.
     */
    public boolean isForeground()
    {
        return isForeground;
    }
}
