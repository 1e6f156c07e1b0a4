/*
 * Runs the audio/video meeting screen. It reads the room id and the invited users from the launch
 * intent, then builds the user, control, role and HUD fragments. It logs in through
 * WebRTCServiceHelper and answers the service's NotifyListener callbacks (login result, joins,
 * breaks, leaves, track add and remove, room attributes, speaking levels) by updating those
 * fragments and the shared user status manager. Base-class timers report back through the handle*
 * hooks to show tips, retry the login or hang up. When the call goes to the background it uses
 * picture-in-picture or a float window, depending on platform support. Hanging up normally runs
 * through onCallHangUp, disconnectAndExist and disconnect, and finish then logs out and releases
 * the SDK.
 */
package com.dalleto.webrtc.ui.activity.migration;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.dalleto.webrtc.R;
import com.dalleto.webrtc.service.manager.UserStatusManager;
import com.dalleto.webrtc.service.sdk.bean.LoginResultBean;
import com.dalleto.webrtc.service.sdk.bean.RoomStatusBean;
import com.dalleto.webrtc.service.sdk.bean.SpeakerBean;
import com.dalleto.webrtc.service.sdk.bean.UserStatusBean;
import com.dalleto.webrtc.service.sdk.interfaces.NotifyListener;
import com.dalleto.webrtc.service.sdk.service.WebRTCServiceHelper;
import com.dalleto.webrtc.ui.base.activity.BaseVideoActivity;
import com.dalleto.webrtc.ui.base.activity.common.BaseActivity;
import com.dalleto.webrtc.ui.bean.PeerConnectionBean;
import com.dalleto.webrtc.ui.bean.UserInfo;
import com.dalleto.webrtc.ui.bean.WUser;
import com.dalleto.webrtc.ui.fragment.ControlFragment;
import com.dalleto.webrtc.ui.fragment.HudFragment;
import com.dalleto.webrtc.ui.fragment.RoleFragment;
import com.dalleto.webrtc.ui.fragment.migration.UserFragmentMigration;
import com.dalleto.webrtc.ui.listener.callback.IRoleControl;
import com.dalleto.webrtc.ui.listener.callback.MainCallBack;
import com.dalleto.webrtc.ui.listener.callback.OnCallEvents;
import com.dalleto.webrtc.ui.listener.callback.OnClickSureListener;
import com.dalleto.webrtc.utils.UserStateUtils;
import com.dalleto.webrtc.utils.WUserComparator;
import com.dalleto.webrtc.utils.constant.BroadCastConstant;
import com.dalleto.webrtc.utils.device.audio.AppRTCAudioManager;
import com.dalleto.webrtc.utils.helper.ActivityOperateHelper;
import com.dalleto.webrtc.utils.helper.FloatWindowHelper;
import com.dalleto.webrtc.utils.helper.LoggerHelper;
import com.dalleto.webrtc.utils.helper.PictureInPictureHelper;
import com.dalleto.webrtc.utils.helper.ScreenShareStatusHelper;
import com.dalleto.webrtc.utils.helper.ShowLockedHelper;
import com.dalleto.webrtc.utils.manager.PictureInPictureByGroundManager;
import com.dalleto.webrtc.utils.manager.PopWindowManager;
import com.snail.MediaSdkApi.Render;
import com.snail.protosdk.NetStatusReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 音视频会议界面管控的主界面
 */
public abstract class VideoActivityMigration extends BaseVideoActivity implements OnCallEvents, MainCallBack, IRoleControl, NotifyListener {
    /**
     * 隐藏或拓展 ControlFragment
     * <p>
     * 以便屏幕尽可能少的遮挡
     */
    private boolean callControlFragmentVisible = true;
    /**
     * container view for control fragment and call stats
     */
    protected FrameLayout call_fragment_container;
    /**
     * Holds the local mute, camera, speaker and screen-share switches. Much of this class treats
     * its getters (getStreamState, getScreenStatus, getImageState) as the source of truth for
     * local media. It is created in initView, which runs before initPeerConnection in initShow.
     */
    protected ControlFragment controlFragment;
    /**
     * 主界面
     */
    protected UserFragmentMigration userFragment;
    /**
     * 角色切换
     */
    protected RoleFragment roleFragment;
    /**
     * HUD
     */
    protected HudFragment hudFragment;
    /**
     * 是否是第一次共享
     */
    private boolean isFirstScreen_Lg = true;
    public static boolean isBackHome;
    /**
     * 是否需要进入画中画
     */
    public static String isOpen;
    /**
     * Static reference to the current instance. It is set on every onPause and cleared in
     * onDestroySource, so it stays null until the first pause.
     */
    public static Activity mContxt;
    /**
     * 图形捕捉是否开启
     */
    private boolean isCapture = false;
    /**
     * 屏幕共享授权结果
     */
    private Intent mediaProjectionPermissionResultData;
    /**
     * 根节点布局
     */
    protected LinearLayout contentShow;
    /**
     * 房间id
     */
    protected String roomId;
    /**
     * 消息聊天
     */
    protected String chatJid;
    /**
     * 内容区域
     */
    protected ViewGroup view_chat_content;
    /**
     * 是否处于画中画
     */
    protected boolean pictureInPictureMode;
    /**
     * 启动参数
     */
    private Intent initData;
    /**
     * The invited users from the launch intent, with the local user inserted at index 0 by
     * initIntentData. refreshSearchMemberIMInfos appends members it has looked up. disconnect
     * clears the list and sets it to null, which is why several readers check for null.
     */
    private List<UserInfo> remoteUserInfos = new ArrayList<>();
    /**
     * Set from room-mode updates. onRoomStatus sets it for any screen-mode room, while onSuccess
     * sets it only when the sharer is not the local user.
     */
    protected boolean remoteScreenState;
    /**
     * Id of the user whose shared screen the room reports, or null in video mode. The float
     * window, picture-in-picture and configuration changes use it as their first choice of focus
     * user. They fall back to the local user in group calls and to the other party in two-person
     * calls.
     */
    private String remoteScreenId;
    /**
     * 顶部视频区域
     */
    private View topTitlePlaceHolder;
    /**
     * 底部菜单区域
     */
    private View bottomTitlePlaceHolder;
    /**
     * 是否恢复音视频状态
     */
    protected boolean iceConnected;
    /**
     * 是否结束Activity
     */
    private boolean isError;
    /**
     * 连接中
     */
    private boolean isConnected;
    /**
     * activity是否激活
     */
    private boolean activityRunning;
    /**
     * activity是否销毁
     */
    private boolean isDestory;
    /**
     * 网络断开标志
     */
    private boolean isNetworkFlag = true;
    /**
     * 尝试重连的次数
     */
    private int tryNetworkCount = 0;
    /**
     * 重连标志
     */
    private boolean isRetryLogin;
    /**
     * 是否正在进行多人会议
     */
    protected boolean isFirst;
    /**
     * 是否需要向两人聊天的远端用户端发送AV网络状态
     */
    private boolean isSendAV;
    /**
     * 两人会议对方断线 等待挂断标志
     */
    private boolean isBroken_P2P;
    /**
     * P2P聊天对发数据量,防止多次发送数据
     */
    protected int p2pSend = 0;
    /**
     * 浮窗
     */
    private boolean isFloatWindow;
    /**
     * 当前是否有activity交互
     */
    private boolean isActivityRunning = false;
    /**
     * 当前SDK状态 true false
     */
    public String sdkState = null;
    /**
     * 是否显示HUD 数据统计(音视频获取主分辨率和发送主低分辨率)
     */
    private boolean isHudShow = true;
    /**
     * 是否被结束
     */
    private boolean isExit = true;
    /**
     * 加入远端失败
     */
    protected boolean isFail = false;
    /**
     * 重连机制
     */
    private boolean isPermitRetryConnected = false;
    /**
     * 是否触发挂断事件
     */
    protected boolean isSendDestroy = true;
    /**
     * 当前订阅状态
     */
    private String cameraOderState = "";
    /**
     * 订阅状态
     */
    private String oldorders = "";
    /**
     * 挂断  是否允许进入画中画
     */
    public boolean isPermitPIP = false;

    /**
     * Besides returning the layout, marks the activity as running and not destroyed. onStop,
     * disconnect and disconnectAndExist flip these flags later, and onPause and onStop check
     * isDestory before opening picture-in-picture or a float window.
     */
    @Override
    protected int layoutXml() {
        activityRunning = true;
        isDestory = false;
        return R.layout.activity_call_combine;
    }

    /**
     * Receives the formatted elapsed-time text and shows it as the control bar subtitle. On each
     * call it also rebroadcasts the room's user count. Nothing happens until controlFragment
     * exists, and the broadcast is skipped while the status manager is unavailable.
     */
    @Override
    protected void handleTimer(String timerHit) {
        if (null != controlFragment) {
            controlFragment.updateSubTitle(timerHit);
            if (null != WebRTCServiceHelper.getInstance().requireUserStatusManager()) {
                sendBroadRoomCountUpdate(WebRTCServiceHelper.getInstance().requireUserStatusManager().getUserCountInRoom());
            }
        }
    }

    /**
     * Chooses the warning shown before an overflow fires. Tag 2 is the no-network overflow started
     * in handleBroadcastEvent. Otherwise a login retry shows the reconnecting tip, and a
     * two-person call that has not started shows the time-out tip. A group call that has not
     * started shows nothing, and a started call (isFirst) shows the reconnecting tip.
     */
    @Override
    protected void handleOverflowTips(int tag) {
        if (tag == 2) {
            logAndToast(getString(R.string.webrtc_fragment_no_network));
        } else if (isRetryLogin) {
            logAndToast(getString(R.string.webrtc_retry_reconnecting_tips));
        } else if (!isFirst) {
            if (!isGroupChat()) {
                //2人聊天环境下
                logAndToast(getString(R.string.video_connect_time_out_tips));
            }
        } else {
            logAndToast(getString(R.string.webrtc_retry_reconnecting_tips));
        }
    }

    @Override
    protected void handleOverflow(int tag) {
        // Tag 2 comes from startOverflowHandler(2) when connectivity was lost. If
        // handleBroadcastEvent set the network flag back to true before the overflow fired, the
        // layout stays online and nothing else happens.
        if (tag == 2) {
            //网络异常 进行刷新
            if (isNetworkFlag) {
                return;
            }
            // Menus, retry counters, pop-ups, the progress dialog and the overflow timer are all
            // cleared first. That way nothing from the online state stays on screen once
            // updateNetWork(false) switches both fragments to the offline look.
            collapseMoreMenu();
            clearRetryCount();
            stopCountHandler();
            PopWindowManager.getInstance(this).dismiss();
            dismissProgress();
            stopOverflowHandler();
            //切换布局
            updateNetWork(false);
        } else {
            // Any other tag is a connection time-out. A started call (isFirst) or any two-person
            // call hangs up. A group call hangs up if the refresh pop-up is still showing or if it
            // never connected. If it has connected before, only the overflow timer is stopped.
            LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "---------------------------------溢出挂断----------------------------------------------");
            //超时挂断
            if (isFirst) {
                onCallHangUp();
            } else {
                //两人会议
                if (!isGroupChat()) {
                    onCallHangUp();
                } else {
                    //多人会议
                    if (PopWindowManager.getInstance(this).isShow()) {
                        //溢出的刷新弹窗挂断操作
                        onCallHangUp();
                    } else {
                        //判断是否连接过
                        if (isConnected) {
                            stopOverflowHandler();
                        } else {
                            LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "---------------------------------重连溢出挂断----------------------------------------------");
                            onCallHangUp();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void handleCountOverFlow() {
        // The retry window has run out. If the session had connected, isPermitRetryConnected lets
        // the next onLoginOut log in again. If it never connected, the call ends through
        // reportError.
        clearRetryCount();
        stopCountHandler();
        if (isConnected) {
            isPermitRetryConnected = true;
        } else {
            reportError(getString(R.string.webrtc_retry_timeout));
        }
    }

    @Override
    protected void handleCountOverFlowTips() {
        logAndToast(getString(R.string.webrtc_retry_waiting));
    }

    /**
     * True means the last connectivity broadcast found an available network. It starts true and
     * handleBroadcastEvent keeps it current. onCallHangUp reads it through isNetWorkStatus and
     * isShowNetWork.
     */
    @Override
    protected boolean isNetWorkStatus() {
        return isNetworkFlag;
    }

    @Override
    public void updateControlWindow(boolean speaker) {
        if (null != controlFragment) {
            controlFragment.updateSpeakerState(speaker);
        }
    }

    /**
     * The message codes come from this class: nextStep posts 1, and onFirstFrame posts 3 for the
     * local user and 4 for remote users. The local render callback in onSuccess also posts 3. Code
     * 2 closes the pop-up and then logs in again, like code 1.
     */
    @Override
    protected void handleMessageInternal(Message msg) {
        switch (msg.what) {
            case 1:
                //初始化登录
                loginInternal();
                break;
            case 2:
                //获取配置失败 重新登录
                PopWindowManager.getInstance(this).dismiss();
                LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "---------------------------------获取配置失败挂断----------------------------------------------");
                loginInternal();
                break;
            case 3:
                //刷新用户
                String refreshUid = (String) msg.obj;
                LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "刷新用户: " + refreshUid + " 是否为本地用户: " + WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(refreshUid));
                PeerConnectionBean peerConnection = userFragment.memberOperatorHelper.searchUserBean(refreshUid);
                userFragment.changeUserTipAndImageState(refreshUid, peerConnection.getTips(), !controlFragment.getStreamState().contains("v"));
                break;
            case 4:
                //刷新远端用户
                String currentCameraUid = (String) msg.obj;
                LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "刷新远端用户: " + currentCameraUid);
                userFragment.changeUserTipAndImageState(currentCameraUid, "", false);
                if (isFloatWindow && Objects.equals(remoteScreenId, currentCameraUid)) {
                    FloatWindowHelper.getInstance().show(currentCameraUid, !controlFragment.getScreenStatus());
                }
                break;
        }
    }

    @Override
    public void onFirstFrame(String uid) {
        LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "获取用户显示画面第一帧: " + uid + " 是否本地用户： " + WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(uid));
        sendMessage(!WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(uid) ? 4 : 3,
                uid);
        if (!WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(uid)) {
            if (null != userFragment) {
                userFragment.dismissProgress();
                if (isNeedDissmisProgress) {
                    this.dismissProgress();
                }
            }
        }
    }

    @Override
    public void onSDKStatus(boolean status) {
        // Stored as the string 'true' or 'false', and sdkState() reads the initial null as
        // 'false'. When it is 'true', onAddVideoTrack creates no Render, onRemoveVideoTrack
        // detaches nothing and onStatistics skips the HUD.
        this.sdkState = status + "";
    }

    @Override
    public void onSuccess(LoginResultBean loginResultBean) {
        // Clears the failure flag set by onFailed. The progress dialog is closed here only outside
        // layout 0; in layout 0 it is left for onFirstFrame or wrapOrderSignal to close.
        isFail = false;
        if (userFragment.getLayoutMode() != 0) {
            dismissProgress();
        }
        // Resetting the stored subscription string means wrapOrderSignal's equality check cannot
        // skip the first subscription after this login.
        oldorders = "";
        //非回话重连会触发到onSuccess
        if (!isFirst) {
            // This block runs while isFirst is still false, which means before the call has been
            // marked as started. In a group call, the user who invited others takes back the
            // master room attribute and the anchor role.
            if (isInviteOther() && isGroupChat()) {
                //更新房间属性  主持人无论退出还是掉线 再重连都必须设置成管理员
                WebRTCServiceHelper.getInstance().updateRoomAttr("master", WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId());
                //更新本地状态为管理员
                WebRTCServiceHelper.getInstance().requireUserStatusManager().updateUserRole(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId(), UserStatusManager.WEBRTC_MEMBER_ROLE_ANCHOR);
            }
            // When the invitation list holds someone besides the local user, the local id is
            // removed and the invitations go out. This happens only if the login result lists one
            // user, so rejoining a room that already has members does not invite them again.
            if (isInviteOther() && !isFirst) {
                //邀请成员
                List<String> addMemberInfos = new ArrayList<>(getMemberIds(remoteUserInfos));
                //去掉自己
                addMemberInfos.remove(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId());
                //房间内只有自己时才发送邀请
                if (loginResultBean.getwUserList().size() == 1) {
                    loginVideoServer(addMemberInfos);
                }
            }
            // A group call counts as started from its first login. A two-person call sets isFirst
            // only in onAdded, when the other party joins.
            if (isGroupChat()) {
                isFirst = true;
            }
        }
        //上报房间信息
        reportRoom(roomId, WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId(), false);
        // The login succeeded, so the retry and connection flags are reset. A dialog left open by
        // reconnecting is closed only if tryNetworkCount shows that a failure was counted.
        isRetryLogin = false;
        isConnected = true;
        //正在重连则关闭
        if (tryNetworkCount != 0) {
            if (isWindowDialogExist()) {
                dismissDialog();
            }
        }
        //连接成功后  同步全局的顺序
        if (userFragment != null && !isGroupChat() && loginResultBean.getwUserList().size() > 1) {
            // In a two-person call where the login result already lists both parties, the tiles
            // are reordered at once instead of waiting for onAdded.
            userFragment.personListByOrder();
        }
        //关闭弹窗
        PopWindowManager.getInstance(this).dismiss();
        tryNetworkCount = 0;
        iceConnected = true;
        // Marks the local user as added, so the 'online/total' title counter includes them.
        updateRoomMembers(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId(), null, null, UserStatusManager.WEBRTC_MEMBER_STATUS_ADD);
        LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "-------------------------onConnected-------------------------");
        //多人会议连接开始，启动定时器，防止异常退出定时器没有关闭
        if (isGroupChat()) {
            // Server chats (ids starting 's_') skip the add-state broadcast. Group calls start the
            // call timer and stop the overflow and retry-count timers now that the connection
            // exists.
            if (!isServerChat(chatJid)) {
                sendBroadcastAddState();
            }
            this.startTimer();
            stopOverflowHandler();
            stopCountHandler();
        } else {
            // In a two-person call that had already started, a new login counts as broken until
            // the peer's track or join arrives. Unless onAdded or onAddVideoTrack clears
            // isBroken_P2P within 10 * 1000 ms (10 s), the call hangs up.
            if (isFirst) {
                //2人登录成功后都需要有AV才代表双方都互通
                isBroken_P2P = true;
                this.runOnUiThreadCurrent(() -> {
                    if (isBroken_P2P) {
                        this.onCallHangUp();
                    }
                }, 10 * 1000);
            }
        }
        //视频正在进行  控制条代表控制条显示 可点击
        if (null != controlFragment) {
            controlFragment.videoMettingState(true);
        }
        if (userFragment != null) {
            userFragment.setListClikable(true);
        }
        List<WUser> users = loginResultBean.getwUserList();
        LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "人员列表: " + new Gson().toJson(users));
        // The refuse list is stored in the status manager. The matching WUser entries also get
        // status 4 before they are sorted and inserted, so those members come out with that
        // status.
        List<String> refuseList = loginResultBean.getRefuses();
        WebRTCServiceHelper.getInstance().requireUserStatusManager().updateRefuseUsers(refuseList);
        //拒绝的用户标记为拒绝状态
        if (refuseList != null && !refuseList.isEmpty()) {
            for (String refuseUserId : refuseList) {
                for (WUser wUser : users) {
                    if (refuseUserId.equals(wUser.getUserId())) {
                        wUser.setStatus(4);
                        break;
                    }
                }
            }
        }
        // Sorting with WUserComparator fixes the order in which tiles are inserted. In a
        // two-person call, two or more users means the peer is present, so isSendAV asks
        // onAddVideoTrack to send the local media state when the peer's track appears.
        if (users.size() > 1) {
            //按照用户类型排序
            Collections.sort(users, new WUserComparator());
            LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "人员列表 排序后 : " + new Gson().toJson(users));
            if (!isGroupChat()) {
                isSendAV = true;
            }
        }
        // Users that the status manager does not yet know are collected here. They are looked up
        // together after the loop, through searchMemberInfos.
        List<String> noFindRemoteInfos = new ArrayList<>();
        //遍历人员列表
        this.handleList(users, (BaseActivity.ListHandler<WUser>) (date, wUser) -> {
            // A null medias value is treated as an empty string before it reaches the UI.
            String medias = wUser.getMedias() == null ? "" : wUser.getMedias();
            String userId = wUser.getUserId();
            String remoteName = wUser.getName();
            String headImgUrl = wUser.getHeaderUrl();
            int isOnline = UserStateUtils.userManagerStatus(wUser);
            String tips = UserStateUtils.userTips(this, wUser);
            String state = UserStateUtils.onlineState(wUser);
            if (!WebRTCServiceHelper.getInstance().requireUserStatusManager().isUsersExistInRoom(userId)) {
                //房间内未找到的用户 稍后查询信息
                noFindRemoteInfos.add(userId);
            }
            // Each room user is inserted into or updated in the user fragment, and then its
            // status, name and avatar URL are pushed to the status manager. The name and avatar
            // are stored only when both are present.
            userFragment.insertOrChangedUser(userId, tips, medias, state, null, true, false);
            //刷新在线状态
            updateRoomMembers(userId, remoteName, headImgUrl, isOnline);
            return 1;
        });
        if (noFindRemoteInfos.size() > 0) {
            searchMemberInfos(noFindRemoteInfos);
        }
        LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", " 房间属性：" + loginResultBean.getRoomMode() + " 共享UserId: " + loginResultBean.getSharedId() + " 房间号: " + roomId);
        // The local tile is inserted last, with a callback that receives the texture for local
        // capture. Capture starts only while isCapture is false, and the projection result is
        // passed only when screen sharing is on. Later callbacks just repost message 3 to refresh
        // the local tile when getImageState is false. Group calls also resend the local media
        // state.
        if (null != this.userFragment) {
            //更新本地用户流状态
            String localMedia = controlFragment.getStreamState();
            this.userFragment.insertOrChangedUser(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId(),
                    getString(R.string.webrtc_login_success), localMedia, "user_online", (id, texture) -> {
                        LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "开启捕捉状态: " + isCapture);
                        if (!isCapture) {
                            this.isCapture = WebRTCServiceHelper.getInstance().startMediaCapture(texture, controlFragment.getImageSwitchState(),
                                    controlFragment.getScreenStatus() ? mediaProjectionPermissionResultData : null);
                        } else {
                            if (!controlFragment.getImageState()) {
                                sendMessage(3,
                                        WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId(), true);
                            }
                        }
                        if (isGroupChat()) {
                            sendMediaNetwork();
                        }
                    }, localMedia.contains("v"), false);
            //本地桌面共享
            if (controlFragment.getScreenStatus() && isGroupChat()) {
                sendMediaNetwork();
            }
            // In layout 0 the users of the current page are subscribed right after login. isChange
            // true allows the loading spinner.
            if (userFragment.getLayoutMode() == 0) {
                wrapOrderSignal(true, userFragment.getCurrentPage());
            }
        }
        //浮窗或画中画的数据同步
        if (!PictureInPictureHelper.isSupportPictureInPicture(this)) {
            if (isFloatWindow) {
                FloatWindowHelper.getInstance().show(
                        !isGroupChat() ? this.userFragment.memberOperatorHelper.getOtherUserId() :
                                TextUtils.isEmpty(remoteScreenId) ? WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId() : remoteScreenId,
                        !controlFragment.getScreenStatus()
                );
            }
        } else {
            // When already in picture-in-picture, the focus is the sharer, then the local user in
            // group calls, then the other party. The layout switches to that user's screen view
            // unless the local user is sharing, and the controls stay hidden.
            if (PictureInPictureHelper.pictureInPicture(this)) {
                String targetUserId = !TextUtils.isEmpty(remoteScreenId) ? remoteScreenId : isGroupChat() ? WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId() : this.userFragment.memberOperatorHelper.getOtherUserId();
                if (!controlFragment.getScreenStatus()) {
                    this.switchRemoteMode(targetUserId, "screen");
                }
                this.toggleFragment(false);
            }
        }
        //多人会议同步角色和禁音禁用状态
        if (isGroupChat()) {
            // Group calls sync the role and the audio and video ban lists carried in the login
            // result.
            if (loginResultBean.isAnchorUpdate()) {
                //角色更新变更
                this.userFragment.changeUserRole(WebRTCServiceHelper.getInstance().requireUserStatusManager().getAnchor());
            }
            if (loginResultBean.isAbandonAudioUpdate()) {
                //禁音状态更新
                boolean isAbdancAudio = WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonAudio(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId());
                //非管理员且在禁音列表中 则禁音并禁止点击
                if (null != controlFragment && isAbdancAudio
                        && !WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor()
                        && !WebRTCServiceHelper.getInstance().requireUserStatusManager().isManager()) {
                    // A plain member on the audio ban list is forced to muted and cannot unmute.
                    // Anchors and managers keep control even if they are listed.
                    this.controlFragment.updateMuteCheck(true);
                    this.controlFragment.updateMuteClick(false);
                }
                // setMuted stores the opposite of ban membership. The update flag is then cleared,
                // and the speaking badges are recomputed against the previous ban list.
                WebRTCServiceHelper.getInstance().requireUserStatusManager().setMuted(!WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonAudio(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId()));
                WebRTCServiceHelper.getInstance().requireUserStatusManager().setAbandonAudioUpdate(false);
                //禁言名单刷新
                this.refreshAbandonAudios(WebRTCServiceHelper.getInstance().requireUserStatusManager().getAbandonAudiosPre(), WebRTCServiceHelper.getInstance().requireUserStatusManager().getAbandonAudios());
            }
            if (loginResultBean.isAbandonVideoUpdate()) {
                //画面禁用状态更新
                boolean isAbdanc = WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonVideo(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId());
                //非管理员且在禁用列表中 则关闭画面并禁止点击
                if (null != controlFragment && isAbdanc
                        && !WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor()
                        && !WebRTCServiceHelper.getInstance().requireUserStatusManager().isManager()) {
                    // This mirrors the audio case. A banned plain member has the camera forced
                    // closed, and its button is locked.
                    this.controlFragment.updateCameraCheck(true);
                    this.controlFragment.updateCameraClick(false);
                }
                // setCamera stores the opposite of ban membership, and the video update flag is
                // cleared.
                WebRTCServiceHelper.getInstance().requireUserStatusManager().setCamera(!WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonVideo(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId()));
                WebRTCServiceHelper.getInstance().requireUserStatusManager().setAbandonVideoUpdate(false);
            }
        }
        //房间模式的更新
        if (loginResultBean.getRoomMode().equals("video")) {
            //视频模式（无屏幕共享）
            this.isFirstScreen_Lg = false;
            // Video mode clears any remote-share state. If the local control bar still has sharing
            // on, the room is set back to screen mode and local sharing resumes through
            // onSwtichCaptureMode.
            this.remoteScreenState = false;
            this.remoteScreenId = null;
            //本地正在共享 则恢复共享模式
            if (this.controlFragment.getScreenStatus()) {
                this.isFirstScreen_Lg = true;
                this.remoteScreenState = false;
                this.remoteScreenId = null;
                WebRTCServiceHelper.getInstance().updateRoomAttr("mode", "screen");
                if (null != controlFragment) {
                    controlFragment.switchModeControl(true);
                }
                this.onSwtichCaptureMode(true);
            }
        } else if (loginResultBean.getRoomMode().equals("screen")) {
            //如果共享的是本地用户则UI走本地切换逻辑 如果是远程则 切换到远端共享画面
            if (!loginResultBean.getSharedId().equals(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId())) {
                // Screen mode shared by someone else: the sharer is recorded, the layout switches
                // to their screen and the control bar's mode switch is disabled.
                this.remoteScreenState = true;
                this.remoteScreenId = loginResultBean.getSharedId();
                this.switchRemoteMode(loginResultBean.getSharedId(), loginResultBean.getRoomMode());
                //UI正在显示远端桌面共享
                if (null != controlFragment) {
                    controlFragment.updateSwitchModeStatus(false);
                }
            } else {
                //本地共享 恢复本地桌面共享
                this.remoteScreenState = false;
                // Screen mode shared by the local user: remote-share state is cleared and local
                // sharing resumes. Unlike the video branch, the room mode attribute is not
                // rewritten.
                this.remoteScreenId = null;
                this.isFirstScreen_Lg = true;
                if (null != controlFragment) {
                    controlFragment.switchModeControl(true);
                }
                this.onSwtichCaptureMode(true);
            }
        }
    }

    @Override
    public void onFailed(LoginResultBean loginResultBean) {
        // Any login failure drops the connection flags and sets isFail. Error code 10003 ends the
        // call with the unsupported message and returns before the retry count is raised.
        iceConnected = false;
        isConnected = false;
        isFail = true;
        if (10003 == loginResultBean.getCode()) {
            reportError(getString(R.string.webrtc_login_failed_unsupport));
            return;
        }
        //服务器登录失败
        if (!isFirst) {
            // Before the call has started (isFirst false), a failure ends the call through
            // reportError and marks the local tile as failed to join. In every case
            // tryNetworkCount grows, so the next onSuccess closes the retry dialog.
            reportError(getString(R.string.webrtc_login_failed));
            userFragment.insertOrChangedUser(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId(), getString(R.string.webrtc_login_add_failed),
                    controlFragment.getStreamState(), "wait_join", null, true, false);
        }
        tryNetworkCount++;
        PopWindowManager.getInstance(this).dismiss();
    }

    @Override
    public void onStatistics(NetStatusReport netStatusReport) {
        // Skipped when sdkState() is 'true'. Otherwise the report goes to the HUD, which exists
        // only when isHudShow was true in initView.
        if ("true".equals(sdkState())) {
            return;
        }
        //如果打开HUD显示数据统计
        if (isHudShow) {
            if (null != hudFragment) {
                hudFragment.updateDataInfos(netStatusReport);
            }
        }
    }

    //新加入的人员通知,等待加入状态
    @Override
    public void onWaitting(UserStatusBean statusBean) {
        // Registers the user as waiting and shows the waiting tip. Group calls outside layout 0
        // also reorder the list, using the refused state instead when the status manager still has
        // the user on its refuse list.
        updateRoomMembers(statusBean.getUserId(), statusBean.getName(), statusBean.getHeaderUrl(), UserStatusManager.WEBRTC_MEMBER_STATUS_WATING);
        this.userFragment.insertOrChangedUser(statusBean.getUserId(), getString(R.string.webrtc_login_waiting),
                statusBean.getMediaState(), "wait_join", null, true, false);
        // 多人的情况下强制更新列表
        if (isGroupChat()) {
            if (null != this.userFragment && this.userFragment.getLayoutMode() != 0) {
                String userStatus = WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalRefuse(statusBean.getUserId()) ? "user_refuse" : "wait_join";
                this.userFragment.refreshUserOrder(statusBean.getUserId(), statusBean.getMediaState(), userStatus, this.userFragment.memberOperatorHelper.searchUserBean(statusBean.getUserId()).getTips(), true);
            }
        }
    }

    @Override
    public void onAdded(UserStatusBean statusBean) {
        // Registers the user as online with name and avatar, and shows the login-success tip.
        updateRoomMembers(statusBean.getUserId(), statusBean.getName(), statusBean.getHeaderUrl(), UserStatusManager.WEBRTC_MEMBER_STATUS_ADD);
        this.userFragment.insertOrChangedUser(statusBean.getUserId(), getString(R.string.webrtc_login_success), statusBean.getMediaState(),
                "user_online", null, true, false);
        //1V1情况 远端用户加入
        if (!WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId().equals(statusBean.getUserId()) && !isGroupChat()) {
            // A remote peer has joined a two-person call. Tiles are reordered, the local media
            // state is sent, isFirst marks the call as started, and the connect time-out and retry
            // timers stop. isSendAV is cleared because the state was just sent.
            if (null != userFragment) {
                userFragment.personListByOrder();
                //两人网络状态发送
                this.sendMediaNetwork();
                isSendAV = false;
                if (!isFirst) {
                    isFirst = true;
                }
                stopOverflowHandler();
                stopCountHandler();
            }
        }
        if (isGroupChat()) {
            //界面刷新
            if (null != userFragment && userFragment.getLayoutMode() != 0) {
                this.userFragment.refreshUserOrder(statusBean.getUserId(), statusBean.getMediaState(), "user_online",
                        this.userFragment.memberOperatorHelper.searchUserBean(statusBean.getUserId()).getTips(), true);
            }
        }
        //界面有变化 需要重新订阅
        if (null != userFragment && userFragment.getLayoutMode() == 0) {
            //如果在当前界面
            if (this.userFragment.isClientInCurrentPagebyExist(statusBean.getUserId())) {
                // In layout 0, a new subscription is needed only if the joined user is on the page
                // being shown. isChange false keeps the loading spinner hidden.
                wrapOrderSignal(false, userFragment.getCurrentPage());
            }
        }
        // Cancels a pending 10-second hang-up started by onSuccess or onBroken.
        isBroken_P2P = false;
        //如果成功  则在拒绝列表中去掉
        WebRTCServiceHelper.getInstance().requireUserStatusManager().updateRefuseUsers(statusBean.getUserId(), false);
        //管理员需要同步服务器存储的拒绝列表
        if (WebRTCServiceHelper.getInstance().requireUserStatusManager().localIsController() && isGroupChat()) {
            // In a group call, a controller pushes the refuse list to the server so that the
            // removal just made is stored there too.
            WebRTCServiceHelper.getInstance().requireUserStatusManager().updateServerRefuses();
        }
    }

    // 人员断线通知
    @Override
    public void onBroken(UserStatusBean statusBean) {
        // Marks the user as broken with the disconnected tip. isSendAV makes the next remote track
        // in a two-person call resend the local media state.
        updateRoomMembers(statusBean.getUserId(), statusBean.getName(), statusBean.getHeaderUrl(), UserStatusManager.WEBRTC_MEMBER_STATUS_BROKEN);
        this.userFragment.insertOrChangedUser(statusBean.getUserId(), getString(R.string.webrtc_login_disconnected), statusBean.getMediaState(),
                "user_net_broken", null, true, false);
        isSendAV = true;
        if (isGroupChat() && this.userFragment.getLayoutMode() != 0) {
            this.userFragment.refreshUserOrder(statusBean.getUserId(), statusBean.getMediaState(), "user_net_broken",
                    this.userFragment.memberOperatorHelper.searchUserBean(statusBean.getUserId()).getTips(), true);
        } else if (!isGroupChat()) {
            //非本地用户断线  延时挂断本地用户
            if (!WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId().equals(statusBean.getUserId())) {
                LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "---------------------------------单人其他人断线----------------------------------------------");
                // In a two-person call, the peer's break starts a 10 s (10 * 1000 ms) timer. It
                // hangs up unless onAdded, onLeaved or onAddVideoTrack clears isBroken_P2P first.
                // iceConnected is set so that disconnect can report RESULT_OK.
                iceConnected = true;
                isBroken_P2P = true;
                this.runOnUiThreadCurrent(() -> {
                    if (isBroken_P2P) {
                        this.onCallHangUp();
                    }
                }, 10 * 1000);
            }
        }
        //界面有变化 需要重新订阅
        if (null != userFragment && userFragment.getLayoutMode() == 0) {
            //如果在当前界面
            if (this.userFragment.isClientInCurrentPagebyExist(statusBean.getUserId())) {
                wrapOrderSignal(false, userFragment.getCurrentPage());
            }
        }
    }

    //人员离开通知
    @Override
    public void onLeaved(UserStatusBean statusBean) {
        // Marks the user as left and cancels a pending hang-up from a break.
        updateRoomMembers(statusBean.getUserId(), statusBean.getName(), statusBean.getHeaderUrl(), UserStatusManager.WEBRTC_MEMBER_STATUS_LEAVE);
        this.userFragment.insertOrChangedUser(statusBean.getUserId(), getString(R.string.webrtc_login_leave), statusBean.getMediaState(),
                "user_left", null, true, false);
        isBroken_P2P = false;
        if (isGroupChat() && this.userFragment.getLayoutMode() != 0) {
            this.userFragment.refreshUserOrder(statusBean.getUserId(), statusBean.getMediaState(), "user_left",
                    getString(R.string.webrtc_login_leave), true);
        }
        if (!WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(statusBean.getUserId())) {
            if (!isGroupChat()) {
                LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "---------------------------------单人其他人离开挂断----------------------------------------------");
                // A remote peer leaving a two-person call ends it right away. isSendDestroy is
                // cleared, and iceConnected is set so the result is RESULT_OK unless an error was
                // reported.
                iceConnected = true;
                isSendDestroy = false;
                onCallHangUp();
            }
        }
        //界面有变化 需要重新订阅
        if (userFragment.getLayoutMode() == 0 && userFragment.isClientInCurrentPagebyExist(statusBean.getUserId())) {
            // Only layout 0 subscribes by page, and only a change on the page being shown needs a
            // new subscription.
            wrapOrderSignal(false, userFragment.getCurrentPage());
        }
    }

    // 远端流添加通知
    @Override
    public void onAddVideoTrack(String userId) {
        // Attaches a render for the user's incoming video. The user fragment's spinner is
        // dismissed first.
        this.userFragment.dismissProgress();
        PeerConnectionBean peerBean = userFragment.memberOperatorHelper.searchUserBean(userId);
        // The render is created the first time it is needed. When sdkState() is 'true', the bean
        // is given null instead of a Render.
        if (peerBean.getRenderView() == null) {
            peerBean.setCurRender("true".equals(this.sdkState()) ? null : new Render(this));
        }
        // Any earlier binding of this surface is removed before it is added again for userId.
        if (!"true".equals(this.sdkState())) {
            WebRTCServiceHelper.getInstance().removeRender((SurfaceView) peerBean.getCurRender());
        }
        LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", " 远端添加流 onAddVideoTrack : userId:" + userId + " " + peerBean.getName());
        WebRTCServiceHelper.getInstance().addRender(userId, (SurfaceView) peerBean.getCurRender());
        // The tile shows the loading tip with its overlay until onFirstFrame posts message 4,
        // which clears them.
        userFragment.changeUserTipAndImageState(userId, getString(R.string.webrtc_load_waiting), true);
        peerBean.getCurRender().needNtfFirstFrame();
        // In a two-person call with a known sharer, the view goes back to the sharer's screen.
        // This happens only while isExit is still true (it starts true and onRoomStatus clears it)
        // and layout 2 is shown.
        if (!isGroupChat() && !TextUtils.isEmpty(remoteScreenId)) {
            if (this.isExit && this.userFragment.getLayoutMode() == 2) {
                this.switchRemoteMode(remoteScreenId, "screen");
            }
        }
        // The send requested by onSuccess or onBroken happens here, when a remote track arrives in
        // a two-person call. The connect timers stop and the hang-up from a break is cancelled.
        if (!WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(userId) && !isGroupChat() && isSendAV) {
            this.sendMediaNetwork();
            stopOverflowHandler();
            stopCountHandler();
            isSendAV = false;
            isBroken_P2P = false;
        }
        // In a two-person call without local sharing, the float window follows the user whose
        // track arrived. This applies only when picture-in-picture is unsupported and the activity
        // is in float-window mode.
        if (!isGroupChat() && null != controlFragment && !controlFragment.getScreenStatus()) {
            //不支持画中画时 使用浮窗
            if (isFloatWindow && !PictureInPictureHelper.isSupportPictureInPicture(this)) {
                FloatWindowHelper.getInstance().show(userId, !controlFragment.getScreenStatus());
            }
        }
        // p2pSend makes this run once per call. The first remote track in a two-person call closes
        // the pop-up and starts the call timer, and disconnect resets p2pSend to 0.
        if (!isGroupChat() && p2pSend <= 0) {
            PopWindowManager.getInstance(this).dismiss();
            this.startTimer();
            p2pSend++;
        }
    }

    // 远端流移除通知
    @Override
    public void onRemoveVideoTrack(String userId) {
        // Renders are detached only for users still in the room and only when sdkState() is not
        // 'true'. The render's OpenGL resources are released after it is removed from the SDK.
        LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "远端流移除 onRemoveVideoTrack : userId:" + userId);
        if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isUsersExistInRoom(userId)) {
            if (!"true".equals(this.sdkState())) {
                PeerConnectionBean userEntry = userFragment.memberOperatorHelper.searchUserBean(userId);
                if (userEntry != null) {
                    WebRTCServiceHelper.getInstance().removeRender((SurfaceView) userEntry.getCurRender());
                    //OpenGL销毁
                    userEntry.getCurRender().ReleaseOpenGL();
                }
            }
        }
    }

    //房间状态通知
    @Override
    public void onRoomStatus(RoomStatusBean roomStatusBean) {
        // Applies a room attribute update from the server. A missing or non-screen mode clears
        // remoteScreenState and remoteScreenId.
        String roomMode = roomStatusBean.getRoomMode();
        String sharedId = roomStatusBean.getUserId();
        //区分是本地用户还是远方用户共享
        this.remoteScreenState = "screen".equals(roomMode);
        this.remoteScreenId = this.remoteScreenState ? sharedId : null;
        // Group calls sync the role and the ban lists. On an anchor change the mute and camera
        // buttons are unlocked first, and the ban updates below lock them again if needed.
        if (isGroupChat()) {
            if (roomStatusBean.isAnchorUpdate()) {
                //角色更新变更
                this.userFragment.changeUserRole(WebRTCServiceHelper.getInstance().requireUserStatusManager().getAnchor());
                if (null != controlFragment) {
                    controlFragment.updateMuteClick(true);
                    controlFragment.updateCameraClick(true);
                }
            }
            if (roomStatusBean.isAbandonAudioUpdate()) {
                //禁音状态更新
                //判断用户本身是否在禁言列表中  如果是 则会禁言
                boolean isAbdancAudio = WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonAudio(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId());
                // The mute box changes only when it disagrees with the ban. Example: banned and
                // not muted means mute is checked. Not banned and muted means mute is unchecked
                // and the media state resent.
                if (null != controlFragment) {
                    if (!isAbdancAudio && controlFragment.getMuteState()) {
                        this.controlFragment.updateMuteCheck(false);
                        this.sendMediaNetwork();
                    }
                    if (isAbdancAudio && !controlFragment.getMuteState()) {
                        this.controlFragment.updateMuteCheck(true);
                    }
                    if (!WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor() && !WebRTCServiceHelper.getInstance().requireUserStatusManager().isManager()) {
                        //非管理员 本身在禁言列表中则禁止点击
                        this.controlFragment.updateMuteClick(!isAbdancAudio);
                    }
                }
                WebRTCServiceHelper.getInstance().requireUserStatusManager().setAbandonAudioUpdate(false);
                //禁言名单刷新
                List<String> lastAbanAudios = new ArrayList<>(WebRTCServiceHelper.getInstance().requireUserStatusManager().getAbandonAudios());
                this.refreshAbandonAudios(WebRTCServiceHelper.getInstance().requireUserStatusManager().getAbandonAudiosPre(), lastAbanAudios);
            }
            if (roomStatusBean.isAbandonVideoUpdate()) {
                //画面禁用状态更新
                //判断用户本身是否在禁用列表中  如果是 则关闭画面
                boolean isAbdanc = WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonVideo(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId());
                // This mirrors the audio case, using isCloseCapture. Leaving the video ban
                // unchecks the camera box and resends the state, and entering it checks the box.
                if (null != controlFragment) {
                    if (!isAbdanc && controlFragment.isCloseCapture()) {
                        this.controlFragment.updateCameraCheck(false);
                        this.sendMediaNetwork();
                    }
                    if (isAbdanc && !controlFragment.isCloseCapture()) {
                        this.controlFragment.updateCameraCheck(true);
                    }
                    if (!WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor() && !WebRTCServiceHelper.getInstance().requireUserStatusManager().isManager()) {
                        //非管理员 本身在禁用列表中则禁止点击
                        this.controlFragment.updateCameraClick(!isAbdanc);
                    }
                }
                WebRTCServiceHelper.getInstance().requireUserStatusManager().setAbandonVideoUpdate(false);
            }
        }
        // isExit false records that a room status has arrived. onAddVideoTrack uses it to decide
        // whether to return to a shared screen.
        this.isExit = false;
        // 他人发起分享 本地必须走UI切换
        if (!TextUtils.isEmpty(roomMode) && !Objects.equals(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId(), sharedId)) {
            // When a mode change comes from another user, the layout switches here. The control
            // bar's mode switch is disabled while they share a screen. Local changes are handled
            // by the local share and stop paths.
            if (null != controlFragment) {
                //当他人分享的时候  控制条  关闭切换事件
                controlFragment.updateSwitchModeStatus(!roomMode.equals("screen"));
            }
            switchRemoteMode(sharedId, roomMode);
        }
        //浮窗或画中画的数据同步
        if (!PictureInPictureHelper.isSupportPictureInPicture(this)) {
            // Float-window sync: the focus is the sharer, then the local user in group calls, then
            // the other party. Picture-in-picture uses the same order below.
            if (isFloatWindow) {
                FloatWindowHelper.getInstance().show(
                        !TextUtils.isEmpty(this.remoteScreenId) ? this.remoteScreenId : isGroupChat() ? (WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId()) :
                                this.userFragment.memberOperatorHelper.getOtherUserId(), !controlFragment.getScreenStatus()
                );
            }
        } else {
            // When in picture-in-picture, the layout moves to the focus user's screen view unless
            // the local user is sharing, and the controls stay hidden.
            if (PictureInPictureHelper.pictureInPicture(this)) {
                String targetUserId = !TextUtils.isEmpty(this.remoteScreenId) ? this.remoteScreenId : isGroupChat() ? WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId() : this.userFragment.memberOperatorHelper.getOtherUserId();
                if (!controlFragment.getScreenStatus()) {
                    this.switchRemoteMode(targetUserId, "screen");
                }
                this.toggleFragment(false);
            }
        }

        // The refuse list from the room status replaces the manager's list. Each refused user is
        // shown with the refused state and reordered.
        List<String> refreshRefuses = roomStatusBean.getRefuse();
        WebRTCServiceHelper.getInstance().requireUserStatusManager().updateRefuseUsers(refreshRefuses);
        //拒绝的用户更新为拒绝状态
        if (refreshRefuses != null && !refreshRefuses.isEmpty()) {
            for (String refuseUserId : refreshRefuses) {
                this.userFragment.insertOrChangedUser(refuseUserId, getString(R.string.webrtc_login_refresh), "",
                        "user_refuse", null, true, false);
                this.userFragment.refreshUserOrder(refuseUserId, "",
                        "user_refuse",
                        this.userFragment.memberOperatorHelper.searchUserBean(refuseUserId).getTips(),
                        true);
            }
        }
    }

    @Override
    public void onUserStatus(UserStatusBean statusBean) {
        // Reacts only to a camera change: the 'v' in the new media string is compared with the
        // UI's stored media for the user. Example: stored 'av' and new 'a' means the camera
        // closed, so the tile is refreshed.
        String userId = statusBean.getUserId();
        if (statusBean.getMediaState() != null) {
            boolean isOpenCamera = statusBean.getMediaState().contains("v");
            boolean isSeUserOpen = this.userFragment.memberOperatorHelper.getUserMediaAttrs(userId).contains("v");
            if (null != this.userFragment && (isOpenCamera != isSeUserOpen)) {
                // On the shown page in layout 0, the tile is refreshed and the subscription
                // resent. Elsewhere the tile shows the closed-image tip when the camera turned
                // off, and otherwise keeps its current tip.
                if (this.userFragment.getLayoutMode() == 0 && this.userFragment.isClientInCurrentPagebyExist(statusBean.getUserId())) {
                    this.userFragment.refreshUserOrder(statusBean.getUserId(), statusBean.getMediaState(), this.userFragment.memberOperatorHelper.searchUserBean(statusBean.getUserId()).getOnlineState(),
                            getString(R.string.webrtc_close_image), true);
                    wrapOrderSignal(false, userFragment.getCurrentPage());
                } else {
                    this.userFragment.refreshUserOrder(statusBean.getUserId(), statusBean.getMediaState(), this.userFragment.memberOperatorHelper.searchUserBean(statusBean.getUserId()).getOnlineState(),
                            !isOpenCamera ? getString(R.string.webrtc_close_image) : this.userFragment.memberOperatorHelper.searchUserBean(statusBean.getUserId()).getTips(), !isOpenCamera);
                }
            }
        }
    }

    @Override
    public void onConnectionLost() {
        // Stops all timers and resets the stored subscription. The anchor is offered a confirm
        // dialog that leaves without handing over the role. Other users get an error whose text
        // depends on whether the network is available.
        oldorders = "";
        isConnected = false;
        stopOverflowHandler();
        clearRetryCount();
        stopCountHandler();
        if (null != WebRTCServiceHelper.getInstance().requireUserStatusManager() && WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor()) {
            showSureDialog(getString(R.string.webrtc_retry_more), result -> disconnectAndExist(false), true);
            return;
        }
        if (isNetworkFlag) {
            //网络连接可用 返回提示
            reportError(getString(R.string.webrtc_connect_abnormal));
        } else {
            reportError(getString(R.string.webrtc_retry_more));
        }
    }

    // 重连提示
    @Override
    public void onReLoginWaitting() {
        // Shows the retry loading UI and marks a retry as in progress, so handleOverflowTips shows
        // the reconnecting tip.
        oldorders = "";
        retryNetworkLoading();
        isRetryLogin = true;
        isConnected = false;
    }

    // 重连
    @Override
    public void onReLogin() {
        oldorders = "";
        isRetryLogin = true;
        isConnected = false;
        // Each reconnect attempt raises the retry count. The count handler restarts while the
        // count is below 9. Once it reaches 9, the call ends with the too-many-retries error.
        updateRetryCount();
        if (requireRetryCount() < 9) {
            startCountHandler();
        } else {
            reportError(getString(R.string.webrtc_retry_more));
        }
    }

    @Override
    public void onAsynlogined() {
        // The service has reported a login elsewhere. The stored subscription is reset, the
        // loading UI is shown, and the call ends with the webrtc_login_other message.
        oldorders = "";
        isConnected = false;
        retryNetworkLoading();
        reportError(getString(R.string.webrtc_login_other));
    }

    @Override
    public void onLoginOut() {
        // Logs in again only if handleCountOverFlow allowed it for a session that had connected.
        // The permission is used up, the retry count is reset and the count timer restarts before
        // the login.
        oldorders = "";
        isConnected = false;
        //允许重连时 重新登录
        if (this.isPermitRetryConnected) {
            this.isPermitRetryConnected = false;
            clearRetryCount();
            startCountHandler();
            loginInternal();
        }
    }

    @Override
    public void onCurrentSpeaking(Map<String, SpeakerBean> map) {
        // Speaking levels are processed only in layout 0.
        if (userFragment.getLayoutMode() == 0) {
            Map<String, SpeakerBean> prevMap = userFragment.memberOperatorHelper.getSpeakerBeanMap();
            boolean needRefile = false;
            for (Map.Entry<String, SpeakerBean> entry : map.entrySet()) {
                PeerConnectionBean bean = userFragment.memberOperatorHelper.searchUserBean(entry.getKey());
                if (bean != null && bean.getSpeaking() >= 0) {
                    // Volume is turned into a level by dividing by 4 and rounding up. Example:
                    // volume 9 gives 9 / 4 = 2 with remainder 1, so level 3. Volume 8 gives 2, and
                    // volume 0 gives 0. Beans at -1, which refreshAbandonAudios sets for
                    // audio-banned users, are skipped.
                    int speak = entry.getValue().getVolume() / 4 + (entry.getValue().getVolume() % 4 > 0 ? 1 : 0);
                    if (bean.getSpeaking() != speak) {
                        bean.setSpeaking(speak);
                        needRefile = true;
                    }
                }
                if (needRefile) {
                    needRefile = false;
                    // Only the changed row is notified, with payload 20. The flag is then reset so
                    // that each entry is judged on its own.
                    userFragment.getCurrentFragment()
                            .notifyItemChanged(userFragment.memberOperatorHelper.searchUserBeanIndex(bean.getUserId()), Integer.valueOf(20));
                }
                // Removing the current speakers from the previous map leaves only the users who
                // have stopped talking.
                prevMap.remove(entry.getKey());
            }

            // Users who spoke last time but not now drop to level 0. Beans already at 0 or -1 are
            // left alone.
            for (Map.Entry<String, SpeakerBean> entry : prevMap.entrySet()) {
                PeerConnectionBean bean = userFragment.memberOperatorHelper.searchUserBean(entry.getKey());
                if (bean != null && bean.getSpeaking() > 0) {
                    bean.setSpeaking(0);
                    needRefile = true;
                }
                if (needRefile) {
                    needRefile = false;
                    userFragment.getCurrentFragment()
                            .notifyItemChanged(userFragment.memberOperatorHelper.searchUserBeanIndex(bean.getUserId()), Integer.valueOf(20));
                }
            }
            // The new map becomes the previous map for the next call.
            userFragment.memberOperatorHelper.setSpeakerBeanMap(map);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "onWindowFocusChanged....................." + this.isActivityRunning);
        // The system UI is hidden again each time the window regains focus.
        this.isActivityRunning = true;
        if (hasFocus) {
            this.hideSystemUI();
        }
    }

    // 执行主流程
    @Override
    protected void nextStep() {
        // The start-up order matters. Intent data is read before initShow builds members and
        // fragments from it. The overflow timer starts before login, so a login that never answers
        // still times out. Login (message 1) is posted through the placeholder view so that it
        // runs after the views are attached. initData keeps the first intent, so later calls reuse
        // it.
        LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "------------------------------------onCreate------------------------------------");
        this.retryNetworkLoading();
        iceConnected = false;
        initData = initData == null ? getIntent() : initData;
        initIntentData(initData);
        //检查权限
        this.checkPermissions();
        startOverflowHandler();
        initShow(initData);
        this.topTitlePlaceHolder.post(() -> sendMessage(requireMessage(1)));
    }

    /**
     * Reads the room id, the local UserInfo and the invited users from the extras. A missing or
     * empty room id finishes the activity with RESULT_CANCELED and returns before remoteUserInfos
     * or chatJid are set.
     */
    private void initIntentData(Intent intent) {
        //房间号
        roomId = intent.getStringExtra("org.appspot.apprtc.ROOMID");
        //获取本地用户信息
        UserInfo userInfo = (UserInfo) intent.getSerializableExtra("org.appspot.apprtc.client.to.user.local");
        //刷新用户信息
        WebRTCServiceHelper.getInstance().refreshUserState(userInfo);
        //检查房间号是否有效
        if (roomId == null || roomId.length() == 0) {
            logAndToast(getString(R.string.missing_url));
            LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "Incorrect room ID in intent!");
            setResult(RESULT_CANCELED);
            fixedFinish();
            return;
        }
        //获取邀请的成员信息
        List<UserInfo> remotes = (List<UserInfo>) intent.getSerializableExtra("org.appspot.apprtc.client.to.user.remote");
        // Example: invitees [A, B] and local user L give [L, A, B]. No invitees give [L].
        remoteUserInfos.clear();
        if (null != remotes && remotes.size() > 0) {
            remoteUserInfos.addAll(remotes);
        }
        //本地用户放在首位
        remoteUserInfos.add(0, userInfo);

        // chatJid decides between group and two-person behaviour in isGroupChat.
        chatJid = intent.getStringExtra("org.appspot.apprtc.chat.jid");
    }

    /**
     * 初始化界面和SDK
     */
    private void initShow(Intent intent) {
        // Every listed participant starts as waiting, so the title counter shows the invited total
        // before login. The SDK is initialised only after the fragments are committed in
        // initControl, and then startCameraCall runs.
        if (null != remoteUserInfos) {
            for (UserInfo user : this.remoteUserInfos) {
                updateRoomMembers(user.getUserId(), user.getUserName(), user.getUserIconUrl(), UserStatusManager.WEBRTC_MEMBER_STATUS_WATING);
            }
        }
        //初始化浮窗布局
        FloatWindowHelper.getInstance().init(this, intent, true);
        this.initView();

        this.initControl(intent);
        //连接SDK
        this.initPeerConnection();

        startCameraCall();
    }

    @Override
    protected void initView() {
        // Only looks up views and creates the fragment instances; initControl attaches them. The
        // HUD exists only when isHudShow is true, which is why later HUD calls check for null.
        view_chat_content = findViewById(R.id.view_chat_content);

        topTitlePlaceHolder = findViewById(R.id.title_place_holder);
        bottomTitlePlaceHolder = findViewById(R.id.bottom_title_place_holder);
        contentShow = findViewById(R.id.content_show);
        call_fragment_container = findViewById(R.id.call_fragment_container);

        userFragment = new UserFragmentMigration();
        controlFragment = new ControlFragment();
        roleFragment = new RoleFragment();
        if (isHudShow) {
            hudFragment = new HudFragment();
        }
    }

    private void initControl(Intent intent) {
        // The control fragment receives the launch extras as its arguments. The HUD gets the same
        // extras plus DISPLAY_HUD=true, or a new Bundle if there are no extras. The role fragment
        // is added hidden and opened by toggleRoleLayers. commitAllowingStateLoss lets the commit
        // go through even after the state was saved.
        controlFragment.setArguments(intent.getExtras());

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.content_fragment, userFragment, "CallPhoneGroupFragment");
        ft.add(R.id.call_fragment_container, controlFragment, "CallFragment");
        this.toggleFragmentState(ft, userFragment, true);
        this.toggleFragmentState(ft, controlFragment, true);
        if (isHudShow) {
            Bundle hubBundle = intent.getExtras();
            if (hubBundle == null) {
                hubBundle = new Bundle();
            }
            hubBundle.putBoolean("org.appspot.apprtc.DISPLAY_HUD", true);
            hudFragment.setArguments(hubBundle);
            ft.add(R.id.call_fragment_container, hudFragment);
            this.toggleFragmentState(ft, hudFragment, true);
        }
        ft.add(R.id.call_fragment_container, roleFragment, "RoleControlFragment");
        this.toggleFragmentState(ft, roleFragment, false);

        ft.commitAllowingStateLoss();
    }

    private void initPeerConnection() {
        WebRTCServiceHelper.getInstance().init(getApplicationContext(), null, this);
    }

    //连接服务器 加入房间
    private void loginInternal() {
        // Joins roomId with the control bar's current media string. Any exception during login
        // finishes the activity instead of being passed up.
        try {
            WebRTCServiceHelper.getInstance().login(roomId, false, true, true, controlFragment.getStreamState());
        } catch (Exception ex) {
            LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "----------------------------登录崩溃---------------------------");
            fixedFinish();
        }
    }

    @Override
    public void onControlFragmentCreate() {
        // Runs once the control fragment is ready. Invitees are marked waiting again so its title
        // counter includes them, and the audio route follows the fragment's speaker state.
        LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "-------------------------onControlFragmentCreate-----------------------");
        if (null != remoteUserInfos) {
            for (int i = 0; i < remoteUserInfos.size(); i++) {
                updateRoomMembers(remoteUserInfos.get(i).getUserId(), null, null, UserStatusManager.WEBRTC_MEMBER_STATUS_WATING);
            }
        }
        if (null != controlFragment) {
            this.selectAudioDevice(controlFragment.getSpeakerState() ? AppRTCAudioManager.AudioDevice.SPEAKER_PHONE : AppRTCAudioManager.AudioDevice.EARPIECE);
        }
    }

    @Override
    protected void onResume() {
        // Keeps the screen from locking while the call is in front. Without picture-in-picture
        // support, coming back hides the float window, and tiles are refreshed if the window was
        // showing a user.
        super.onResume();
        ShowLockedHelper.preventLockActivity(this, true);
        //不支持画中画时 回到前台关闭浮窗
        if (!PictureInPictureHelper.isSupportPictureInPicture(this)) {
            if (isFloatWindow) {
                updateRoomMembers(null, null, null, -1);
                String uid = FloatWindowHelper.getInstance().getCurrentUserId();
                FloatWindowHelper.getInstance().hide();
                isFloatWindow = false;
                if (null != userFragment && !TextUtils.isEmpty(uid)) {
                    userFragment.refreshUserInfos();
                }
            }
        }
        //非屏幕共享时 恢复画面捕捉
        if (WebRTCServiceHelper.getInstance().isBind() && !controlFragment.getScreenStatus()) {
            // Camera capture resumes only while bound to the service and not screen sharing.
            WebRTCServiceHelper.getInstance().resumeImageCapture();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Picture-in-picture is entered when leaving the foreground if the platform supports it,
        // the activity is not already in it, not destroyed and not sharing. An empty isOpen means
        // no instruction. 'true' is a request from onNewIntent and is used up here, and any other
        // value skips picture-in-picture.
        mContxt = this;
        ShowLockedHelper.preventLockActivity(this, false);
        if (!isDestory && PictureInPictureHelper.isSupportPictureInPicture(this)) {
            if (!PictureInPictureHelper.pictureInPicture(this)) {
                boolean isNotParms = TextUtils.isEmpty(isOpen);
                LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "当前是否需要进入画中画 ： " + isOpen);
                if (isNotParms) {
                    if (!controlFragment.getScreenStatus()) {
                        pictureInPictureMode = PictureInPictureHelper.enterPictureInPicture(this);
                    }
                } else {

                    if (isOpen.equals("true")) {
                        if (!controlFragment.getScreenStatus()) {
                            pictureInPictureMode = PictureInPictureHelper.enterPictureInPicture(this);
                        }
                        isOpen = null;
                    }

                }
            }
        }
    }

    //onPause后onStop
    @Override
    public void onStop() {
        // Going to the background without hanging up switches to float-window mode. Without
        // picture-in-picture support, the window shows the sharer, the local user in group calls,
        // or the other party. While sharing, an empty float window (null, false) is shown. With
        // picture-in-picture support, only the sharing case uses the float window.
        super.onStop();
        activityRunning = false;
        LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "------------onStop-------------");
        //未销毁时切到后台 显示浮窗
        if (!isDestory) {
            this.isFloatWindow = true;
            if (!PictureInPictureHelper.isSupportPictureInPicture(this)) {
                if (!controlFragment.getScreenStatus()) {
                    FloatWindowHelper.getInstance().show(!TextUtils.isEmpty(remoteScreenId) ? remoteScreenId :
                            isGroupChat() ? (WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId()) :
                                    userFragment.memberOperatorHelper.getOtherUserId(), !controlFragment.getScreenStatus());
                } else {
                    FloatWindowHelper.getInstance().show(null, false);
                }
            } else {
                if (controlFragment.getScreenStatus())
                    FloatWindowHelper.getInstance().show(null, false);
            }
        }
    }

    @Override
    public void onStart() {
        // Back in front, the activity counts as running again. updateRoomMembers with a null id
        // and -1 refreshes only the title counter.
        super.onStart();
        LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "--------------onStart------------------");
        activityRunning = true;
        isDestory = false;
        //启动为了刷新页面的状态
        updateRoomMembers(null, null, null, -1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "--------------onNewIntent----------------");
        // Reads the picture-in-picture request extra into the static isOpen, which onPause reads
        // too.
        isOpen = intent.getStringExtra("webrtc.activity.picture");
        // A 'true' request while the activity is stopped is checked against
        // PictureInPictureByGroundManager. If that manager is open, the activity returns to the
        // previous one, enters picture-in-picture (or hides the float window while sharing) and
        // clears the manager's flag. Otherwise the request is dropped.
        if (PictureInPictureHelper.isSupportPictureInPicture(this) && !TextUtils.isEmpty(isOpen) && isOpen.equals("true") && !activityRunning) {
            if (!PictureInPictureHelper.pictureInPicture(this)) {
                if (PictureInPictureByGroundManager.getInstance().isOpen()) {
                    backPreActivity(this);
                    if (!controlFragment.getScreenStatus()) {
                        pictureInPictureMode = PictureInPictureHelper.enterPictureInPicture(this);
                    } else {
                        FloatWindowHelper.getInstance().hide();
                    }
                    PictureInPictureByGroundManager.getInstance().setOpen(false);
                } else {
                    isOpen = null;
                }
            }
            updateRoomMembers(null, null, null, -1);
        } else {
            // Any other intent clears the manager flag. While sharing, it also hides the float
            // window because the full screen is back.
            PictureInPictureByGroundManager.getInstance().setOpen(false);

            //屏幕共享中切回 隐藏浮窗
            if (controlFragment.getScreenStatus()) {
                FloatWindowHelper.getInstance().hide();
            }
            updateRoomMembers(null, null, null, -1);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the role layer if it is showing. Otherwise the call keeps running.
        // Without picture-in-picture support, the app returns to the previous activity when
        // floating is allowed, or else moves the task back. With support, it enters
        // picture-in-picture (or shows the float window while sharing) and returns.
        if (getFragmentManager().findFragmentByTag("RoleControlFragment").isVisible()) {
            toggleFragment(roleFragment, false);
            return;
        }
        this.sendBroadcastRefresh();
        sendBroadRoomCountUpdate(WebRTCServiceHelper.getInstance().requireUserStatusManager().getUserCountInRoom());
        //返回时 根据是否支持画中画 进入浮窗或画中画
        if (!PictureInPictureHelper.isSupportPictureInPicture(this)) {
            if (FloatWindowHelper.getInstance().isOpenFloatted()) {
                backPreActivity(this);
            } else {
                moveTaskToBack(true);
            }
        } else {
            if (!PictureInPictureHelper.pictureInPicture(this)) {
                if (!controlFragment.getScreenStatus()) {
                    pictureInPictureMode = PictureInPictureHelper.enterPictureInPicture(this);
                } else {
                    FloatWindowHelper.getInstance().show(null, false);
                }
                backPreActivity(this);
            }
        }
        if (null != roleFragment) {
            toggleFragment(roleFragment, false);
        }
    }

    @Override
    public void onDestroySource() {
        LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "------------onDestroy-------------");
        // Clears the static reference, hangs up if still bound to the service, and disposes the
        // helper. If onCallHangUp only opens the role layer here, the helper is still disposed.
        mContxt = null;
        if (WebRTCServiceHelper.getInstance().isBind()) onCallHangUp();
        WebRTCServiceHelper.getInstance().disposed();
        dismissProgress();
    }

    @Override
    public boolean isDestroy() {
        return this.isDestroyed();
    }

    // 切换呼叫控制片段可见性
    private void toggleCallControlFragmentVisibility() {
        // Does nothing until the control fragment is added. Flipping callControlFragmentVisible
        // also flips isFullScreen(), and the top and bottom placeholders collapse with it.
        if (!controlFragment.isAdded()) {
            return;
        }
        // Show/hide call control fragment
        callControlFragmentVisible = !callControlFragmentVisible;

        //切换状态栏显示
        controlFragment.changeControlAreaStatus(callControlFragmentVisible);
        topTitlePlaceHolder.setVisibility(callControlFragmentVisible ? View.VISIBLE : View.GONE);
        bottomTitlePlaceHolder.setVisibility(callControlFragmentVisible ? View.VISIBLE : View.GONE);
    }

    //用户挂断事件  如果本地是主播且房间有其他在线用户 则显示转让主持人
    @Override
    public void onCallHangUp() {
        // In a group call, an anchor with other members online and a working network must hand
        // over the role first. The role layer opens in member-select mode, and leaving then
        // happens from onRoleControlMove. Every other case leaves at once.
        if (isGroupChat() && WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor() && WebRTCServiceHelper.getInstance().requireUserStatusManager().isUsersOnlineInRoom() && isNetWorkStatus()) {
            this.toggleRoleLayers(true, RoleFragment.ROLE_MEMBER_SELECT);
            return;
        }
        disconnectAndExist(false);
    }

    public void disconnectAndExist(boolean isForFloat) {
        // Posts the teardown to the UI thread: broadcasts the exit, disconnects and finishes. It
        // marks the activity destroyed so onPause and onStop open neither picture-in-picture nor a
        // float window, and resets the screen-share state. isForFloat true stops disconnect from
        // returning to the previous activity when picture-in-picture is supported.
        this.runOnUiThreadCurrent(() -> {
            sendBroadcastExist();
            this.disconnect(isForFloat);
            activityRunning = false;
            isDestory = true;
            PopWindowManager.getInstance(this).dispose();
            ScreenShareStatusHelper.getInstance().updateScreenShareState(false);

            //释放浮窗
            if (!PictureInPictureHelper.isSupportPictureInPicture(this))
                FloatWindowHelper.getInstance().dispose();
        });
    }

    @Override
    public void onCameraSwitch(boolean camera) {
        // When getCameraStatus is false, the medias attribute is resent, and an active share sets
        // the room back to video mode. The capture then toggles between sources 1 and 2. If it is
        // on neither, the camera argument picks 1 for true and 2 for false.
        if (!this.controlFragment.getCameraStatus()) {
            WebRTCServiceHelper.getInstance().updateUserAttr("medias", this.controlFragment.getStreamState());
        }
        if (this.controlFragment.getScreenStatus()) {
            WebRTCServiceHelper.getInstance().updateRoomAttr("mode", "video");
        }
        if (WebRTCServiceHelper.getInstance().requireMediaCapture() == 1) {
            WebRTCServiceHelper.getInstance().switchMediaCapture(2, null);
        } else if (WebRTCServiceHelper.getInstance().requireMediaCapture() == 2) {
            WebRTCServiceHelper.getInstance().switchMediaCapture(1, null);
        } else {
            WebRTCServiceHelper.getInstance().switchMediaCapture(camera ? 1 : 2, null);
        }
        //切换后 重新发送本地流状态
        if (null != controlFragment && controlFragment.isCloseCapture() && controlFragment.getStreamStateInWebRTC() != -1) {
            WebRTCServiceHelper.getInstance().sendMedia(controlFragment.getStreamStateInWebRTC(), true);
        }
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the screen-capture permission that startScreenCapture(1) asks for.
        switch (requestCode) {
            case 8:
                LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "-----------");
                break;

            case 1:
                //屏幕共享授权
                if (resultCode != Activity.RESULT_OK) {
                    this.logAndToast(getString(R.string.video_screen_capture_refuse_tips));
                    contentShow.setVisibility(View.VISIBLE);
                    this.switchRemoteMode(null, "video");
                    this.controlFragment.screenMode(false);
                    return;
                }
                // The permission result is kept, so onSwtichCaptureMode and swtichModeInternal
                // reuse it instead of asking again. Capture then switches to source 3 with this
                // data.
                mediaProjectionPermissionResultData = data;
                if (controlFragment.getScreenStatus()) {
                    WebRTCServiceHelper.getInstance().updateRoomAttr("mode", "screen");
                }
                this.switchRemoteMode(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId(), "screen");
                this.controlFragment.screenMode(true);
                contentShow.setVisibility(View.GONE);
                WebRTCServiceHelper.getInstance().switchMediaCapture(3, data);
                break;
            case 2000:
                //选择联系人结果
                if (2001 == resultCode) {
                    LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "选择结果:" + new Gson().toJson(data.getParcelableArrayListExtra("select_contact_param_key")));
                    addMembers(data);
                }
                LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "-----------");
                break;
        }
    }

    //自己同步模式切换流
    @Override
    public boolean onSwtichCaptureMode(boolean isNeedResponse) {
        // Starts local screen sharing. Without a stored permission result, the permission is
        // requested and handleActivityResult continues the work. Otherwise the room mode becomes
        // screen, the layout shows the local user and capture switches to source 3. In a group
        // call where someone else is sharing, a confirm dialog must be accepted first. The
        // argument is returned unchanged.
        if (this.isRemoteScreen()) {
            if (isGroupChat()) {
                contentShow.setVisibility(View.GONE);
                showSureWindow(getString(R.string.webrtc_switch_tips), giveup -> {
                    if (giveup) {
                        if (null == mediaProjectionPermissionResultData) {
                            this.startScreenCapture(1);
                        } else {
                            WebRTCServiceHelper.getInstance().updateRoomAttr("mode", "screen");
                            this.switchRemoteMode(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId(), "screen");
                            this.controlFragment.screenMode(true);
                            WebRTCServiceHelper.getInstance().switchMediaCapture(3, mediaProjectionPermissionResultData);
                        }
                    }
                });
            } else {
                contentShow.setVisibility(View.GONE);
                if (null == mediaProjectionPermissionResultData) {
                    this.startScreenCapture(1);
                } else {
                    WebRTCServiceHelper.getInstance().updateRoomAttr("mode", "screen");
                    this.switchRemoteMode(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId(), "screen");
                    this.controlFragment.screenMode(true);
                    WebRTCServiceHelper.getInstance().switchMediaCapture(3, mediaProjectionPermissionResultData);
                }
            }
        } else {
            contentShow.setVisibility(View.GONE);
            if (null == mediaProjectionPermissionResultData) {
                this.startScreenCapture(1);
            } else {
                WebRTCServiceHelper.getInstance().updateRoomAttr("mode", "screen");
                this.switchRemoteMode(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId(), "screen");
                this.controlFragment.screenMode(true);
                WebRTCServiceHelper.getInstance().switchMediaCapture(3, mediaProjectionPermissionResultData);
            }
        }
        return isNeedResponse;
    }

    @Override
    public void onClosedScreenCapture() {
        // Stops local sharing. The room goes back to video mode, and capture returns to source 2
        // or 1 from getCameraStatus, the same mapping as swtichModeInternal.
        WebRTCServiceHelper.getInstance().updateRoomAttr("mode", "video");
        if (null != controlFragment)
            WebRTCServiceHelper.getInstance().switchMediaCapture(!this.controlFragment.getCameraStatus() ? 2 : 1, null);
        if (this.isFirstScreen_Lg) {
            this.isFirstScreen_Lg = false;
        }
        contentShow.setVisibility(View.VISIBLE);
        switchRemoteMode(null, "video");
        this.controlFragment.screenMode(false);
    }

    @Override
    public void onBackPrePager() {
        this.onBackPressed();
    }

    @Override
    public void onCaputureState(boolean onlyStop) {
        //画面切换 开启关闭
        WebRTCServiceHelper.getInstance().pauseCapture(onlyStop);
        LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", " 画面状态: " + (onlyStop ? " 关闭" : " 开启"));
        // Local media string: 'a' when not muted, plus 'v' when getImageState is false. Example:
        // unmuted with getImageState false gives 'av'. Muted with getImageState true gives ''.
        String newStreamState = (this.controlFragment.getMuteState() ? "" : "a") + (!this.controlFragment.getImageState() ? "v" : "");
        WebRTCServiceHelper.getInstance().pauseMedia(2, onlyStop);
        WebRTCServiceHelper.getInstance().updateUserAttr("medias", newStreamState);
        // A user on the video ban list who toggles the picture also updates their own ban entry
        // and republishes banVideo as a comma-separated list. The local tile then shows the
        // closed-image tip while stopped.
        if (null != userFragment) {
            //本地用户在禁用画面列表中
            if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonVideo(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId())) {
                //更新本地禁用画面状态
                WebRTCServiceHelper.getInstance().requireUserStatusManager().updateAbandonVideo(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId(), !onlyStop);
                //同步房间属性
                WebRTCServiceHelper.getInstance().updateRoomAttr("banVideo",
                        WebRTCServiceHelper.getInstance().requireUserStatusManager().toStringAbandonVideo(","));
            }
            //界面刷新的更新
            this.userFragment.refreshUserOrder(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId(), newStreamState,
                    userFragment.memberOperatorHelper.searchUserBean(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId()).getOnlineState(),
                    onlyStop ? getString(R.string.webrtc_close_image) : userFragment.memberOperatorHelper.searchUserBean(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId()).getTips(), onlyStop);
        }
    }

    /**
     * 根据禁音禁用状态提示用户
     *
     * @param deniedType 操作类型 1为语音 0、2、3、4为画面
     */
    @Override
    public void onAvoidOpenImage(int deniedType) {
        // Picks the message for a blocked action, and layout 2 always uses the remote-recording
        // text. For type 1, an audio-banned user gets the ban text and anyone else an empty text.
        // For the picture types, the ban text comes first. Otherwise the text is empty when
        // getImageState is false, and the default text when it is true.
        String baseTs = "当前画面已关闭,请开启画面再操作!!!!";
        if (null != userFragment) {
            if (userFragment.getLayoutMode() == 2) {
                baseTs = "远端正在录屏,请等待远端关闭录屏再重试!!!!";
            } else {
                boolean localLowAudio = WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonAudio(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId());
                boolean localLowVideo = WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonVideo(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId());
                switch (deniedType) {
                    case 1:
                        baseTs = localLowAudio ? "您的语音已被管理员禁用!!!!" : "";
                        break;
                    case 0:
                    case 2:
                    case 3:
                    case 4:
                        if (localLowVideo) {
                            baseTs = "您的视频画面已被管理员禁用!!!!";
                        } else if (!controlFragment.getImageState()) {
                            baseTs = "";
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        showSureDialog(baseTs, null, false);
    }

    @Override
    public void onAddMembers() {
        // Runs only for group calls. In a chat that is not a server chat, the current group
        // members are preselected. isPermitPIP is cleared before the contact picker opens.
        if (isGroupChat()) {
            List<String> selected = new ArrayList<>();
            //非服务会话 获取群成员
            if (!isServerChat(chatJid)) {
                List<String> chatJids = new ArrayList<>();
                chatJids.add(chatJid);
                List<UserInfo> users = searchMemberIMInfos(chatJids);
                for (int i = 0; i < users.size(); i++) {
                    selected.add(users.get(i).getUserId());
                }
            }
            //进入其他activity 不允许进入画中画
            this.isPermitPIP = false;
            startThirdActivity("com.snail.jj", "com.snail.jj.block.contacts.ui.activity.SelectContactActivity", selected);
        }
    }

    @Override
    public void onMuteState(boolean off) {
        // Builds the same media string as onCaputureState. A banned user toggling the microphone
        // updates their own ban entry and republishes banAudio. Turning the microphone off routes
        // audio to the earpiece. While isAbandonAudio holds, the local speaking badge is set to
        // -1.
        String newStreamState = (this.controlFragment.getMuteState() ? "" : "a") + (!this.controlFragment.getImageState() ? "v" : "");
        WebRTCServiceHelper.getInstance().pauseMedia(1, off);
        WebRTCServiceHelper.getInstance().updateUserAttr("medias", newStreamState);
        if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonAudio(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId())) {
            //更新本地禁音状态
            WebRTCServiceHelper.getInstance().requireUserStatusManager().updateAbandonAudio(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId(), !off);
            //同步房间属性
            WebRTCServiceHelper.getInstance().updateRoomAttr("banAudio",
                    WebRTCServiceHelper.getInstance().requireUserStatusManager().toStringAbandonAudio(","));
        }
        //关麦 使用听筒
        if (off)
            this.selectAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
        if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isAbandonAudio()) {
            //如果状态是禁音  关闭波浪
            userFragment.memberOperatorHelper.searchUserBean(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId()).setSpeaking(-1);
            userFragment.getCurrentFragment()
                    .notifyItemChanged(userFragment.memberOperatorHelper.searchUserBeanIndex(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId()));
        }
    }

    //音频声道
    @Override
    public void onSpeakerOn(boolean speakerOn) {
        this.selectAudioDevice(speakerOn ? AppRTCAudioManager.AudioDevice.SPEAKER_PHONE : AppRTCAudioManager.AudioDevice.EARPIECE);
    }

    @Override
    public void onFullScreenMode(boolean isFullScreen) {
        // The argument is not used. A group call in layout 1 goes to layout 0; any other case
        // returns to the previous layout, focused on the other user.
        if (isGroupChat() && (this.userFragment.getLayoutMode() == 1)) {
            this.userFragment.showFragement(0, null);
        } else {
            personChangeMode(this.userFragment.memberOperatorHelper.getOtherUserId());
        }
    }

    private void disconnect(boolean isForFloat) {
        // Turns every state flag off and frees audio. It records the result, which is RESULT_OK
        // only if iceConnected is set and no error was reported. It then stops the call timer and
        // resets p2pSend.
        activityRunning = false;
        isConnected = false;
        this.isExit = true;
        isDestory = true;
        AudioDeviceDisposed();
        setResult(iceConnected && !isError ? RESULT_OK : RESULT_CANCELED);
        callTimer();
        if (null != this.remoteUserInfos) {
            this.remoteUserInfos.clear();
        }
        // remoteUserInfos becomes null here; getRemoteUserInfos, getRemoteUserInfo and
        // refreshSearchMemberIMInfos all handle that.
        this.remoteUserInfos = null;
        this.p2pSend = 0;
        // Without picture-in-picture support, the activity returns to the previous one only if
        // floating is allowed. With support, it returns unless the call came from the float-window
        // path.
        if (!PictureInPictureHelper.isSupportPictureInPicture(this)) {
            if (FloatWindowHelper.getInstance().isOpenFloatted()) {
                backPreActivity(this);
            }
        } else {
            if (!isForFloat)
                backPreActivity(this);
        }
        FloatWindowHelper.getInstance().dispose();
        disposedWebViewActivity();
        this.fixedFinish();
    }

    @Override
    public void finish() {
        LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "资源释放前.....................");
        // Each finish of this activity logs out and releases the SDK first, then resets isCapture
        // and isFirst.
        exitSDK();
        LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "资源释放后.....................");
        isCapture = false;
        isFirst = false;
        super.finish();
    }

    private void exitSDK() {
        WebRTCServiceHelper.getInstance().loginOut();
        // 退出媒体服务
        WebRTCServiceHelper.getInstance().releaseSDK();
    }

    private void disconnectWithErrorMessage(String errorMessage) {
        // A stopped activity cannot show the dialog, so it hangs up at once. Otherwise the hang-up
        // waits for the user to confirm the message.
        if (!this.activityRunning) {
            this.onCallHangUp();
        } else {
            showSureDialog(errorMessage, (result) -> this.onCallHangUp(), true);
        }
    }

    private void reportError(String errorMessage) {
        // Runs on the UI thread and acts only on the first error. isError blocks later reports and
        // makes disconnect return RESULT_CANCELED.
        this.runOnUiThreadCurrent(() -> {
            if (!isError) {
                isError = true;
                this.disconnectWithErrorMessage(errorMessage);
            }
        });
    }

    private void searchMemberInfos(List<String> roomIds) {
        if (roomIds != null && roomIds.size() > 0) {
            this.handleSearchMemberInfos(roomIds);
        }
    }

    private void loginVideoServer(List<String> addMemberInfos) {
        this.handleSendInviteIMMesssage(addMemberInfos);
    }

    private void handleSearchMemberInfos(List<String> roomIds) {
        refreshSearchMemberIMInfos(searchMemberIMInfos(roomIds));
    }

    protected void refreshSearchMemberIMInfos(List<UserInfo> userInfos) {
        // Users not yet known are appended to remoteUserInfos, which is created again if
        // disconnect set it to null. Users without a tile are skipped. Tiles whose name is
        // STRANGER keep their text; others get the user's description and keep their closed-image
        // state.
        if (null != userInfos && userInfos.size() > 0) {
            for (UserInfo userInfo : userInfos) {
                //把查询到的用户加入远端列表
                if (getRemoteUserInfo(userInfo.getUserId()) == null) {
                    if (remoteUserInfos == null) {
                        remoteUserInfos = new ArrayList<>();
                    }
                    remoteUserInfos.add(userInfo);
                }
                if (userFragment.memberOperatorHelper.searchUserBean(userInfo.getUserId()) == null) continue;
                if (!userInfo.getUserName().equals(BroadCastConstant.STRANGER)) {
                    boolean remoteUserOpen = userFragment.memberOperatorHelper.searchUserBean(userInfo.getUserId()).isClosedImageState();
                    userFragment.changeOrRemoveUser(userInfo.getUserId(), userInfo.getUserDescription(), null, remoteUserOpen);
                }
            }
        }
    }

    private void handleSendInviteIMMesssage(List<String> addMemberInfos) {
        refreshInviteMemberInfos(handleSendIMMessage(addMemberInfos));
    }

    //邀请成员后 刷新成员状态并通知服务器
    protected void refreshInviteMemberInfos(List<UserInfo> userInfos) {
        // For each invited user, the refuse entry is removed, and remote users already in the room
        // show the waiting tip. Group calls then push the refuse list to the server, and the
        // service adds the members.
        if (null != userInfos && userInfos.size() > 0) {
            List<String> inviteMemberInfos = new ArrayList<>();
            for (UserInfo userInfo : userInfos) {
                inviteMemberInfos.add(userInfo.getUserId());
                //从拒绝名单移除
                WebRTCServiceHelper.getInstance().requireUserStatusManager().updateRefuseUsers(userInfo.getUserId(), false);
                String userId = userInfo.getUserId();
                if (null != WebRTCServiceHelper.getInstance().requireUserStatusManager()
                        && WebRTCServiceHelper.getInstance().requireUserStatusManager().isUsersExistInRoom(userId)
                        && !WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(userId)) {
                    userFragment.insertOrChangedUser(userId, getString(R.string.webrtc_login_waiting), "", "", null, true, false);
                }
            }
            if (inviteMemberInfos.size() > 0) {
                if (this.isGroupChat()) {
                    //群聊时同步服务器拒绝列表
                    WebRTCServiceHelper.getInstance().requireUserStatusManager().updateServerRefuses();
                }
                this.inviteOrKickMember(true, userInfos);
            }
        }
    }

    @Override
    @Nullable
    public UserInfo getLocalUserInfos() {
        // Falls back to the account info when the status manager has no local user.
        UserInfo userInfo = WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserInfo();
        if (userInfo == null) {
            userInfo = this.getAccountUserInfo();
        }
        return userInfo;
    }

    @Nullable
    @Override
    public List<UserInfo> getRemoteUserInfos() {
        // Never returns an empty list. With no remote info, a new list holding only the local user
        // is returned.
        return this.remoteUserInfos == null || this.remoteUserInfos.size() == 0 ? new ArrayList<UserInfo>() {{
            {
                add(getLocalUserInfos());
            }
        }} : this.remoteUserInfos;
    }

    @Override
    @Nullable
    public UserInfo getRemoteUserInfo(String userId) {
        // Searches by id in order. Returns null when the id is absent or after disconnect.
        if (remoteUserInfos != null) {
            for (int i = 0; i < remoteUserInfos.size(); i++) {
                if (remoteUserInfos.get(i).getUserId().equals(userId))
                    return remoteUserInfos.get(i);
            }
        }
        return null;
    }

    @Override
    // 用户是否已不在房间中
    public boolean isLeaveMember(String userId) {
        // Returns false when the status manager is unavailable.
        return WebRTCServiceHelper.getInstance().requireUserStatusManager() != null && !WebRTCServiceHelper.getInstance().requireUserStatusManager().isUsersExistInRoom(userId);
    }

    @Override
    public boolean isControlWindowReady() {
        return this.controlFragment != null;
    }

    @Override
    public void updateControlFullScreenState(boolean isFullScreen) {
        this.controlFragment.updateFullScreenState(isFullScreen);
        this.controlFragment.updateFullScreenVisbility(isFullScreen ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateFullScreenButtonVisbility(boolean isVisible) {
        this.controlFragment.updateFullScreenVisbility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public String sdkState() {
        // Callers compare the result with 'true' as a string. A null or empty value reads as
        // 'false'.
        return TextUtils.isEmpty(sdkState) ? "false" : sdkState;
    }

    @Override
    public void switchCallControlFragmentVisibility() {
        this.toggleCallControlFragmentVisibility();
    }

    @Override
    public boolean isCallControlFragmentVisibility() {
        return this.callControlFragmentVisible;
    }

    // 是否全屏状态
    @Override
    public boolean isFullScreen() {
        return !this.callControlFragmentVisible;
    }

    // 是否有屏幕共享状态
    @Override
    public boolean isScreenState() {
        return this.controlFragment.getScreenStatus();
    }

    @Override
    public boolean isRemoteScreen() {
        // True only in a group call where someone other than the local user is sharing.
        return !TextUtils.isEmpty(this.remoteScreenId) && !WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(this.remoteScreenId) && isGroupChat();
    }

    @Override
    public String remoteUserId() {
        return remoteScreenId;
    }

    @Override
    public void enterChattingDetail() {
        this.enterChattingDetail(this.chatJid);
    }

    @Override
    public void enterChattingDetail(String jid) {
    }

    @Override
    public boolean isMoreCollapse() {
        return this.controlFragment.isMoreMenuShow();
    }

    @Override
    public void collapseMoreMenu() {
        this.controlFragment.collapseMoreMenu();
    }

    // 获取当前订阅列表
    @Override
    public String orderPre() {
        // The last subscription string sent by wrapOrderSignal, or empty after a login or
        // connection event has reset it.
        return oldorders;
    }

    // 更新人员在线状态
    private void updateRoomMembers(String userId, String userName, String openUrl, int onlineState) {
        // A null id or -1 skips the status update, and the name and avatar are stored only when
        // both are present. The title then shows 'online/total', e.g. '3/5', and the online count
        // is broadcast. Calling with (null, null, null, -1) refreshes only the counter.
        if (!TextUtils.isEmpty(userId) && onlineState != -1) {
            WebRTCServiceHelper.getInstance().requireUserStatusManager().refreshUserStatus(userId, onlineState, true);
        }
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(openUrl)) {
            WebRTCServiceHelper.getInstance().requireUserStatusManager().refreshUserInfo(userId, userName, openUrl);
        }
        if (null != this.controlFragment) {
            int onlineCount = WebRTCServiceHelper.getInstance().requireUserStatusManager().getUserCountInRoomByOnline();
            this.controlFragment.updateTitle(onlineCount + "/" + WebRTCServiceHelper.getInstance().requireUserStatusManager().getUserCount());
            this.sendBroadRoomCountUpdate(onlineCount);
        }
    }

    // 比对是否为本地用户
    @Override
    public boolean isLocalUser(String userId) {
        // Returns true when there is no status manager.
        if (null != WebRTCServiceHelper.getInstance().requireUserStatusManager()) {
            return WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(userId);
        }
        return true;
    }

    // 模式切换,视频模式与桌面模式
    // 如果是我的共享模式则更新capture和UI 否则 则更新UI
    private void switchRemoteMode(String earlyUserId, String mode) {
        // A null or empty mode does nothing. For 'screen', if the local share toggle is on,
        // capture switches first through swtichModeInternal, and then layout 2 focuses on the
        // given user. For 'video', layout 3 is left as it is. Otherwise the previous layout comes
        // back, or layout 2 while in picture-in-picture.
        if (TextUtils.isEmpty(mode)) return;
        if (mode.equals("screen")) {
            if (this.controlFragment.getScreenStatus()) {
                this.swtichModeInternal();
                if (null != controlFragment) {
                    controlFragment.switchModeControl(controlFragment.getScreenStatus());
                }
            }
            if (null != this.userFragment) {
                this.userFragment.showFragement(2, earlyUserId);
            }
        } else if (mode.equals("video")) {
            if (null != this.userFragment && this.userFragment.getLayoutMode() == 3) {
                return;
            }
            this.userFragment.showFragement(!pictureInPictureMode ? this.userFragment.getPreLayoutMode() : 2, earlyUserId);
        }
    }

    //人人模式的切换
    private void personChangeMode(String userId) {
        this.userFragment.showFragement(this.userFragment.getPreLayoutMode(), userId);
    }

    private void swtichModeInternal() {
        // Requests the screen permission when the local toggle is on and no result is stored.
        // Otherwise capture switches to source 2 when getCameraStatus is false and to 1 when it is
        // true.
        contentShow.setVisibility(View.VISIBLE);
        //本地共享且未授权时 申请屏幕共享授权 否则切回摄像头
        if (controlFragment.getScreenStatus() && null == mediaProjectionPermissionResultData) {
            this.startScreenCapture(1);
        } else {
            WebRTCServiceHelper.getInstance().switchMediaCapture(!controlFragment.getCameraStatus() ? 2 : 1, null);
        }
    }

    @Override
    public List<UserInfo> getRemoteUsersByControl() {
        return this.remoteUserInfos;
    }

    @Override
    public void updateFullScreenState(boolean isFullScreen) {
        if (null != this.controlFragment)
            this.controlFragment.updateFullScreenState(isFullScreen);
    }

    @Override
    public void updateFullScreenVisbility(int visbility) {
        if (null != this.controlFragment) {
            this.controlFragment.updateFullScreenVisbility(visbility);
        }
    }

    @Override
    public boolean isShowNetWork() {
        return isNetWorkStatus();
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    // 调用人数更新
    private void inviteOrKickMember(boolean isAdd, List<UserInfo> users) {
        WebRTCServiceHelper.getInstance().addMember(users, isAdd);
    }

    @Override
    public void wrapOrderSignal(boolean isChange, List<String> localorders) {
        // The local user is removed from the list in place, so the caller's list changes too.
        int index = localorders.indexOf(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId());
        if (index >= 0) {
            localorders.remove(index);
        }
        // When a dismissal is pending and nobody is left to subscribe, no first frame will arrive
        // to close the dialog, so it closes here.
        if (isNeedDissmisProgress && localorders.size() == 0) {
            dismissProgress();
        }
        // 订阅字符串格式  uuid_video;uuid_audio 或 uuid
        StringBuilder ordersB = new StringBuilder();
        for (int i = 0; i < localorders.size(); i++) {
            String deviceId = WebRTCServiceHelper.getInstance().requireUserStatusManager().requireUserId(localorders.get(i));
            if (!TextUtils.isEmpty(deviceId)) {
                if (ordersB.length() > 0) {
                    ordersB.append(";");
                }
                //布局模式不为0和3时  分别订阅视频和音频
                if (userFragment.getLayoutMode() != 0 && userFragment.getLayoutMode() != 3) {
                    ordersB.append(deviceId).append("_video").append(";").append(deviceId).append("_audio");
                } else {
                    ordersB.append(deviceId);
                }
            }
        }
        // An unchanged string is not sent again, which is why the login and reconnect paths reset
        // oldorders to ''.
        if (oldorders.equals(ordersB.toString())) {
            return;
        }
        //如果订阅的userList 大于0 则显示loading
        if (localorders.size() > 0) {
            // The loading spinner is shown only in layout 0, when someone is subscribed, the
            // change was marked as a page change and no dismissal is pending. After this, the old
            // string's tiles are reset before the new ones get the loading overlay.
            if (null != userFragment && this.userFragment.getLayoutMode() == 0) {
                //任务在执行的时候 不显示
                if (!isNeedDissmisProgress && isChange) {
                    userFragment.showProgress();
                }
            }
        }
        //更新旧数据状态
        updateOrdersLayout(oldorders, false);
        //更新新数据状态
        updateOrdersLayout(ordersB.toString(), true);
        // The string is stored before it is sent, so orderPre returns the same string that
        // orderUser received.
        oldorders = ordersB.toString();
        WebRTCServiceHelper.getInstance().orderUser(ordersB.toString());
        LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "订阅列表： " + oldorders);
    }

    //更新订阅列表
    private void updateOrdersLayout(String ordersBefore, boolean isSub) {
        // Splits on ';', skips '_audio' parts and strips '_video', then turns each part back into
        // a user id through requireUserId(part + '___'). An unresolved part returns from the
        // method, so the rest of the string is skipped. Example: 'dA_video;dA_audio' checks dA
        // once.
        String[] areas = ordersBefore.split(";");
        for (String area : areas) {
            //去除符号，只检测uuid
            if (area.contains("_video")) {
                area = area.replace("_video", "");
            } else if (area.contains("_audio")) {
                continue;
            }
            if (!TextUtils.isEmpty(area)) {
                String areaid = WebRTCServiceHelper.getInstance().requireUserStatusManager().requireUserId(area + "___");
                if (TextUtils.isEmpty(areaid)) {
                    return;
                }
                // A newly subscribed user gets a new first-frame request and the loading overlay,
                // until onFirstFrame clears it.
                if (isSub) {
                    //显示遮罩
                    PeerConnectionBean bean = this.userFragment.memberOperatorHelper.searchUserBean(areaid);
                    if (bean != null) {
                        //重新请求第一帧通知
                        if (bean.getCurRender()!=null) {
                            bean.getCurRender().needNtfFirstFrame();
                        }
                    }
                    userFragment.changeUserTipAndImageState(areaid, getString(R.string.webrtc_load_waiting), true);
                } else {
                    //如果在远端列表中 才有刷新的必要
                    if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isUsersExistInRoom(areaid)) {
                        if (userFragment.getLayoutMode() == 1 || userFragment.getLayoutMode() == 2) {
                            return;
                        }
                        String currentMediaState = userFragment.memberOperatorHelper.searchUserBean(areaid).getTips();
                        String localMedia = controlFragment.getStreamState();
                        int cameraStatus = WebRTCServiceHelper.getInstance().requireUserStatusManager().isLocalUser(areaid) && localMedia.contains("v") ? 0 : 1;
                        this.userFragment.changeOrRemoveUser(areaid, !TextUtils.isEmpty(currentMediaState) ? currentMediaState : getString(R.string.webrtc_close_image), null, !isGroupChat() && cameraStatus == 0 ? false : true);
                    }
                }
            }
        }
    }

    private void updateNetWork(boolean netState) {
        if (null != controlFragment) {
            controlFragment.updateNetWork(netState);
        }
        if (null != userFragment)
            userFragment.updateNetWork(netState);
    }

    @Override
    public boolean isGroupChat() {
        // A chat id starting 'group_' or 's_' means a group call, and a missing or empty id means
        // a two-person call. Example: 's_10' is both a group and a server chat, while 'group_7' is
        // a group only.
        LoggerHelper.getInstance().log(Log.INFO, "房间号是否为空: " + TextUtils.isEmpty(chatJid) + "页面是否销毁： " + activityRunning);
        if (!TextUtils.isEmpty(chatJid)) {
            return isGroupChat(chatJid);
        }
        return false;
    }

    public boolean isGroupChat(String chatJid) {
        return chatJid.startsWith("group_") || isServerChat(chatJid);
    }

    public boolean isServerChat(String chatJid) {
        return chatJid.startsWith("s_");
    }

    /**
     * Another user has refused. A two-person call ends. A group call records the refusal locally
     * and on the server and updates the counter, and in both cases the tile is marked refused.
     */
    public void handleRemoteUser(String senderUUID) {
        if (!isGroupChat()) {
            //2人聊天
            onCallHangUp();
        } else {
            //加入拒绝名单
            WebRTCServiceHelper.getInstance().requireUserStatusManager().updateRefuseUsers(senderUUID, true);
            //同步服务器拒绝列表
            WebRTCServiceHelper.getInstance().requireUserStatusManager().updateServerRefuses();
            //刷新成员状态
            updateRoomMembers(senderUUID, null, null, UserStatusManager.WEBRTC_MEMBER_STATUS_REFUSE);
        }
        //添加拒绝状态
        userFragment.insertOrChangedUser(senderUUID, getString(R.string.webrtc_login_refresh), "", "user_refuse", null, true, false);
        userFragment.refreshUserOrder(senderUUID, "", "user_refuse",
                userFragment.memberOperatorHelper.searchUserBean(senderUUID).getTips(), true);
    }

    @Override
    protected void handleBroadcastEvent(Intent intent) {
        // Only connectivity changes are handled. With no active or available network, overflow tag
        // 2 starts and the flag is cleared, and handleOverflow(2) later shows the offline layout
        // only if the flag is still false. Mobile, Wi-Fi and Ethernet set the flag and restore the
        // online look. Other network types leave it unchanged.
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(Objects.requireNonNull(intent.getAction()))) {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
                LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "无网络");
                startOverflowHandler(2);
                isNetworkFlag = false;
                return;
            }
            switch (activeNetworkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    //移动网络
                    isNetworkFlag = true;
                    updateNetWork(true);
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "WIFI网络");
                    isNetworkFlag = true;
                    //wifi网络
                    updateNetWork(true);
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    LoggerHelper.getInstance().log(Log.DEBUG, "WebRTCActivity", "网线连接");
                    isNetworkFlag = true;
                    updateNetWork(true);
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The focus user follows the same order as onRoomStatus: the sharer, then the local user
        // in group calls, then the other party.
        String foucsUserId = !TextUtils.isEmpty(this.remoteScreenId) ? this.remoteScreenId : isGroupChat() ? WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId() : this.userFragment.memberOperatorHelper.getOtherUserId();
        // Entering picture-in-picture shows layout 2 for that user after 200 ms. Leaving it
        // restores the video layout unless sharing, and brings the activity forward if it is in
        // the background.
        if (this.pictureInPictureMode) {
            this.runOnUiThreadCurrent(new Runnable() {
                @Override
                public void run() {
                    userFragment.showFragement(2, foucsUserId);
                }
            }, 200);
        } else {
            //退出画中画 恢复视频布局
            if (!controlFragment.getScreenStatus()) {
                this.switchRemoteMode(null, "video");
            }
            if (ActivityOperateHelper.isBackground(this)) {
                ActivityOperateHelper.startActivityByBackground(this, FloatWindowHelper.getActivityContxtPath(), true);
            }
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        // In picture-in-picture the controls are hidden, and while sharing the whole control
        // container is hidden too. isOpen is cleared because the request has been carried out. On
        // exit both come back and the tiles are refreshed.
        this.pictureInPictureMode = isInPictureInPictureMode;
        if (isInPictureInPictureMode) {
            if (controlFragment.getScreenStatus()) {
                call_fragment_container.setVisibility(View.GONE);
            }
            //画中画不显示控制区域
            this.toggleFragment(false);
            isOpen = null;
        } else {
            if (controlFragment.getScreenStatus()) {
                call_fragment_container.setVisibility(View.VISIBLE);
            }
            this.toggleFragment(true);
            userFragment.refreshUserInfos();
        }
    }

    @Override
    public void toggleRoleLayers(boolean isOpen, int reqType) {
        // The request type is applied only when opening. The control container is raised 10 ms
        // later so the role layer is drawn above the content.
        if (isOpen) {
            this.roleFragment.updateType(reqType);
        }
        this.toggleFragment(this.roleFragment, isOpen);
        if (isOpen && call_fragment_container != null) {
            this.runOnUiThreadCurrent(() -> call_fragment_container.bringToFront(), 10);
        }
    }

    @Override
    public void updateUserRole(String mainerId) {
        if (null != userFragment)
            userFragment.changeUserRole(mainerId);
    }

    @Override
    public void onRoleControlMove(String userId, int reqType) {
        // Asks the user to confirm handing the anchor role to userId, with text that depends on
        // whether they are online. On confirm, a manager first loses manager status and the
        // manager attribute is republished. The target then becomes anchor and master, and the
        // local user leaves. Cancel only closes the layer.
        controlAnchorMove(String.format(getString(WebRTCServiceHelper.getInstance().requireUserStatusManager().isUserOnlineInRoom(userId) ? R.string.role_transfer_online : R.string.role_transfer_offline),
                WebRTCServiceHelper.getInstance().requireUserStatusManager().searchUserInRoom(userId).getUserName()), new OnClickSureListener() {
            @Override
            public void onSure(Object reqObject) {
                //关闭fragment
                toggleRoleLayers(false, reqType);
                //如果目标用户是管理员 先取消其管理员身份
                if (WebRTCServiceHelper.getInstance().requireUserStatusManager().isManager(userId)) {
                    WebRTCServiceHelper.getInstance().requireUserStatusManager().updateManager(userId, false);
                    //更新房间属性
                    WebRTCServiceHelper.getInstance().updateRoomAttr("manager", WebRTCServiceHelper.getInstance().requireUserStatusManager().toStringManagers(","));
                }
                WebRTCServiceHelper.getInstance().requireUserStatusManager().updateUserRole(userId, UserStatusManager.WEBRTC_MEMBER_ROLE_ANCHOR);
                WebRTCServiceHelper.getInstance().updateRoomAttr("master", userId);
                disconnectAndExist(false);
            }

            @Override
            public void onCancel(Object reqObject) {
                toggleRoleLayers(false, reqType);
            }
        });
    }

    // 刷新音视频禁用状态 0为音频 其他为视频
    @Override
    public void onRefreshMediaState(int type, boolean isClosed) {
        // Type 0 is audio and any other type is video. The box is checked first, and clicks are
        // locked for banned plain members. The box is unchecked again when isMuted or isCamera
        // held and the local user is not banned. The update flag is set around the change, and the
        // media attribute is resent at the end.
        if (type == 0) {
            WebRTCServiceHelper.getInstance().requireUserStatusManager().setAbandonAudioUpdate(true);
            boolean isCs = WebRTCServiceHelper.getInstance().requireUserStatusManager().isMuted();
            boolean isAbdancAudio = WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonAudio(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId());
            if (null != controlFragment) {
                controlFragment.updateMuteCheck(true);
                if (!WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor() && !WebRTCServiceHelper.getInstance().requireUserStatusManager().isManager()) {
                    //非管理员 本身在禁言列表中则禁止点击
                    controlFragment.updateMuteClick(!isAbdancAudio);
                }
            }
            if (isCs) {
                if (!WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonAudio(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId())) {
                    controlFragment.updateMuteCheck(false);
                }
            }
            WebRTCServiceHelper.getInstance().requireUserStatusManager().setAbandonAudioUpdate(false);
        } else {
            WebRTCServiceHelper.getInstance().requireUserStatusManager().setAbandonVideoUpdate(true);
            boolean isCs = WebRTCServiceHelper.getInstance().requireUserStatusManager().isCamera();
            boolean isAbdanc = WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonVideo(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId());
            if (null != controlFragment) {
                controlFragment.updateCameraCheck(true);
                if (!WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor() && !WebRTCServiceHelper.getInstance().requireUserStatusManager().isManager()) {
                    controlFragment.updateCameraClick(!isAbdanc);
                }
            }
            if (isCs) {
                if (!WebRTCServiceHelper.getInstance().requireUserStatusManager().isContainLocalAbandonVideo(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId())) {
                    controlFragment.updateCameraCheck(false);
                }
            }
            WebRTCServiceHelper.getInstance().requireUserStatusManager().setAbandonVideoUpdate(false);
        }
        WebRTCServiceHelper.getInstance().updateUserAttr("medias", controlFragment.getStreamState());
    }

    /**
     * Shows/hides auxiliary fragments at the bottom of the screen
     * Currently, this includes the control fragment and, while screen sharing, the user fragment.
     */

    public void toggleFragment(boolean showFragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // While sharing, the content area and the user fragment are hidden or shown together with
        // the controls.
        if (this.controlFragment.getScreenStatus()) {
            //桌面共享时同时切换内容区域
            view_chat_content.setVisibility(showFragment ? View.VISIBLE : View.GONE);
            this.toggleFragmentState(ft, userFragment, showFragment);
        }
        this.toggleFragmentState(ft, controlFragment, showFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Shows/hides chat content and its containers
     * This method should be used to hide or show the chat container
     * and does not impact other fragments at the bottom of the screen
     */

    @Override
    public void toggleContentFragment(boolean showFragment) {
        view_chat_content.setVisibility(showFragment ? View.VISIBLE : View.GONE);
        this.toggleFragment(userFragment, showFragment);
    }

    // 发送本地网络状态
    private void sendMediaNetwork() {
        // A value of -1 means there is no media state to send.
        int currentState = controlFragment.getStreamStateInWebRTC();
        if (currentState == -1) return;
        WebRTCServiceHelper.getInstance().sendMedia(currentState, true);
    }

    //是否邀请了其他用户
    private boolean isInviteOther() {
        // True when the list holds someone besides the local user. Example: [L] gives false, [L,
        // A] gives true, [] gives false, and [A] alone gives true.
        return remoteUserInfos.size() != 0 && (remoteUserInfos.size() != 1
                || !Objects.equals(remoteUserInfos.get(0).getUserId(), WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId()));
    }

    /**
     * 禁言名单计算
     *
     * @param lastAbdancAudios 上次禁音名单
     * @param newAbdancAudios  最新禁音名单
     **/
    private void refreshAbandonAudios(List<String> lastAbdancAudios, List<String> newAbdancAudios) {
        //遍历新列表
        for (String earlyAbdancAudio : newAbdancAudios) {
            // Example: previous [A, B] and new [B, C]. In layout 0, B and C get level -1, and [A]
            // is left and goes back to level 0. The list passed as lastAbdancAudios loses entries
            // along the way.
            if (userFragment.getLayoutMode() == 0) {
                PeerConnectionBean speakerBean = userFragment.memberOperatorHelper.searchUserBean(earlyAbdancAudio);
                if (null != speakerBean && speakerBean.getSpeaking() != -1) {
                    //标记为禁音
                    speakerBean.setSpeaking(-1);
                    userFragment.getCurrentFragment()
                            .notifyItemChanged(userFragment.memberOperatorHelper.searchUserBeanIndex(earlyAbdancAudio));
                }
            }
            //新列表与旧列表对比 剩下的代表被取消禁音的人
            lastAbdancAudios.remove(earlyAbdancAudio);
        }
        //被取消禁音的人
        for (String ohterAbdancAudio : lastAbdancAudios) {
            PeerConnectionBean speakerBean = userFragment.memberOperatorHelper.searchUserBean(ohterAbdancAudio);
            if (null != speakerBean && speakerBean.getSpeaking() == -1) {
                speakerBean.setSpeaking(0);
                userFragment.getCurrentFragment()
                        .notifyItemChanged(userFragment.memberOperatorHelper.searchUserBeanIndex(ohterAbdancAudio));
            }
        }
        //保留禁音列表
        WebRTCServiceHelper.getInstance().requireUserStatusManager().setAbandonAudiosPre(WebRTCServiceHelper.getInstance().requireUserStatusManager().getAbandonAudios());
    }
}
