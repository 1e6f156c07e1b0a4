/*
 * Uses the activity manager's running-task list to tell whether a given activity class or this
 * app's package is on top, to bring the app's task forward, and to start an activity from a
 * context that is not an activity. Each check reads only the first task or tasks that
 * getRunningTasks returns, so every result depends on what the platform chooses to report to this
 * app.
 */
package com.dalleto.webrtc.utils.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.List;

public class ActivityOperateHelper {
    /**
     * 判断指定的Activity是否在前台运行
     *
     * @param context 上下文
     * @return true为在前台运行，false为未在前台运行
     */
    public static boolean isForeground(Activity context) {
        return isForeground(context, context.getClass().getName());
    }

    /**
     * Returns false for a null context or an empty class name. Otherwise it compares the full
     * class name with the top activity of the first running task, so a different activity from the
     * same package gives false.
     */
    public static boolean isForeground(Activity context, String className) {
        if (context == null || TextUtils.isEmpty(className))
            return false;

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName()))
                return true;
        }

        return false;
    }

    /**
     * True only when the top task's top activity belongs to another package. An empty task list
     * gives false, so that case counts as not in the background.
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            return !topActivity.getPackageName().equals(context.getPackageName());
        }
        return false;
    }

    /**
     * Makes up to four attempts (judgeTime counts 3, 2, 1, 0) and stops at the first one that
     * finds the app's task already first.
     */
    public static boolean runningForegroundToApp(Context context) {
        boolean isFront = false;
        int judgeTime = 3;
        while (!isFront && judgeTime >= 0) {
            isFront = isRunningForegroundToApp(context);
            judgeTime--;
        }
        return isFront;
    }

    /**
     * Scans up to 20 tasks for the first one whose base activity is in this package and asks to
     * move it to the front. The result is true only if that task was at index 0 in the list read
     * before the move. With no match, tag stays -1 and the result is false.
     */
    private static boolean isRunningForegroundToApp(Context context) {
        int tag = -1;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> appTask = am.getRunningTasks(20);
        for (ActivityManager.RunningTaskInfo info : appTask) {
            if (!info.baseActivity.getPackageName().equals(context.getPackageName()))
                continue;
            tag = appTask.indexOf(info);
            am.moveTaskToFront(info.id, ActivityManager.MOVE_TASK_WITH_HOME);
            break;
        }
        return tag == 0;
    }

    /**
     * 后台启动页面
     *
     * @param context    context上下文
     * @param isPicture  是否是画中画
     * @param targetPath 目的路径
     */
    public static void startActivityByBackground(Context context, String targetPath, boolean isPicture) {
        Intent intent = new Intent();
        intent.putExtra("webrtc.activity.picture", isPicture + "");
        intent.setClassName(context.getPackageName(), targetPath);
        intent.setAction("com.dalleto.webrtc.video.metting");
        // NEW_TASK is needed because the launch goes through the application context, not an
        // activity. The picture flag travels as the string "true" or "false".
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }
}
