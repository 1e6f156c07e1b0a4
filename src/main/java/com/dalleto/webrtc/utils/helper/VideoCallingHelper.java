package com.dalleto.webrtc.utils.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dalleto.webrtc.ui.bean.UserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 描述: 视频通话过程的中间帮助,简单封装了
 */
public class VideoCallingHelper {

    /**
     * 启动通话界面
     *
     * @param activity 当前activity
     * @param cls      要启动的通话activity
     * @param chatJid  当前选中的chatJid
     * @param url      房间ID，为空时不启动
     */
    public static void callWake(Activity activity, Class cls, String chatJid, String url, UserInfo localCallInfo, List<UserInfo> remoteUserInfos, int videoCallRequestCode) {
        // Delegates with copyvideoExtras false and a null videoIntent, so no extras are copied
        // from another intent.
        callWake(activity, cls, chatJid, url, localCallInfo, remoteUserInfos, false, null,videoCallRequestCode);
    }

    /**
     * The slots shift here: callType goes in the chatJid slot and chatJid in the room ID slot, so
     * nothing starts when chatJid is null or empty.
     */
    public static void callWakeGroup(Activity activity, Class cls, String callType, String chatJid, UserInfo localCallInfo, List<UserInfo> remoteUserInfos, int videoCallRequestCode) {
        callWake(activity, cls, callType, chatJid, localCallInfo, remoteUserInfos, false, null, videoCallRequestCode);
    }

    /**
     * 启动通话界面
     *
     * @param activityToStart   Activity used to start the call screen
     * @param cls               要启动的通话activity
     * @param chatJid           当前选中的chatJid
     * @param url               房间ID，为空时不启动
     * @param copyvideoExtras   Try to extract extra parameters which are related to video calls.
     * @param videoCallRequestCode Code to track the request.
     */
    public static void callWake(Activity activityToStart, Class<? extends Activity> cls, String chatJid, String url, UserInfo localCallInfo, List<UserInfo> remoteUserInfos, boolean copyvideoExtras, Intent videoIntent, int videoCallRequestCode) {
        callPhone(activityToStart, cls, chatJid, url, localCallInfo, remoteUserInfos, copyvideoExtras, videoIntent,videoCallRequestCode);
    }

    /**
     * 启动通话界面
     *
     * @param activityToStart   Activity used to start the call screen
     * @param cls               要启动的通话activity
     * @param chatJid           当前选中的chatJid
     * @param url               房间ID，为空时不启动
     * @param copyvideoExtras   Try to extract extra parameters which are related to video calls.
     * @param videoCallRequestCode 请求码
     */
    private static void callPhone(Activity activityToStart, Class<? extends Activity> cls, String chatJid, String url, UserInfo localCallInfo, List<UserInfo> remoteUserInfos, boolean copyvideoExtras, Intent videoIntent, int videoCallRequestCode) {
        // A null or empty room ID returns quietly: no activity starts and no result will arrive
        // for videoCallRequestCode.
        if (validateUrl(url)) {
            Intent intent = new Intent(activityToStart, cls);
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.putExtra("org.appspot.apprtc.ROOMID", url);
            intent.putExtra("org.appspot.apprtc.chat.jid", chatJid);

            // 远近端用户信息
            intent.putExtra("org.appspot.apprtc.client.to.user.local", localCallInfo);
            // 改成序列化之后的
            intent.putExtra("org.appspot.apprtc.client.to.user.remote", (Serializable) remoteUserInfos);

            // When copyvideoExtras is true, videoIntent must not be null or the hasExtra call
            // throws NullPointerException. Each extra is copied only if present, so absent keys
            // stay absent instead of becoming null or 0.
            if (copyvideoExtras) {
                if (videoIntent.hasExtra("org.appspot.apprtc.VIDEO_FILE_AS_CAMERA")) {
                    String videoFileAsCamera = videoIntent.getStringExtra("org.appspot.apprtc.VIDEO_FILE_AS_CAMERA");
                    intent.putExtra("org.appspot.apprtc.VIDEO_FILE_AS_CAMERA", videoFileAsCamera);
                }

                if (videoIntent.hasExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE")) {
                    String saveRemoteVideoToFile = videoIntent.getStringExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE");
                    intent.putExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE", saveRemoteVideoToFile);
                }

                if (videoIntent.hasExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH")) {
                    // hasExtra already passed, so the 0 default is used only if the stored value
                    // is not an int.
                    int videoOutWidth = videoIntent.getIntExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH", 0);
                    intent.putExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH", videoOutWidth);
                }

                if (videoIntent.hasExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT")) {
                    int videoOutHeight = videoIntent.getIntExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT", 0);
                    intent.putExtra("org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT", videoOutHeight);
                }
            }
            // The result comes back to activityToStart with videoCallRequestCode.
            activityToStart.startActivityForResult(intent, videoCallRequestCode);
        }
    }

    /**
     * 校验房间ID是否非空
     *
     * @param url 房间ID
     * @return 非空时返回true
     */
    private static boolean validateUrl(String url) {
        // Null and "" are rejected; a whitespace-only ID such as " " passes.
        return (!TextUtils.isEmpty(url));

    }
}
