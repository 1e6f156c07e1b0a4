/*
 * Wraps one PeerManeger media session behind the ClientOperator calls and turns its callbacks into
 * NotifyListener events. initSDK must run first, because it checks the inputs, sets up the global
 * manager and creates peerManeger with this object as both camera and media event sink. login then
 * sets the user attributes and joins a room. Most outgoing calls map app user ids to session
 * client ids through the shared UserStatusManager, and Notify maps them back while keeping that
 * manager's roles and ban lists current. Speaking events are batched in a map and flushed on the
 * main looper every 500 ms until loginOut. releaseSDK tears down the instance and then the global
 * manager.
 */
package com.dalleto.webrtc.service.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.google.gson.Gson;
import com.dalleto.webrtc.service.manager.UserStatusManager;
import com.dalleto.webrtc.service.sdk.bean.LoginResultBean;
import com.dalleto.webrtc.service.sdk.bean.RoomStatusBean;
import com.dalleto.webrtc.service.sdk.bean.SpeakerBean;
import com.dalleto.webrtc.service.sdk.bean.UserStatusBean;
import com.dalleto.webrtc.service.sdk.helper.LogOperatorHelper;
import com.dalleto.webrtc.service.sdk.helper.SharedPreferencesHelper;
import com.dalleto.webrtc.service.sdk.interfaces.CameraListener;
import com.dalleto.webrtc.service.sdk.interfaces.ClientOperator;
import com.dalleto.webrtc.service.sdk.interfaces.NotifyListener;
import com.dalleto.webrtc.service.sdk.service.WebRTCConfigHelper;
import com.dalleto.webrtc.service.sdk.service.WebRTCServiceHelper;
import com.dalleto.webrtc.service.sdk.service.listener.CameraResumeListener;
import com.dalleto.webrtc.ui.bean.UserInfo;
import com.dalleto.webrtc.ui.bean.WUser;
import com.dalleto.webrtc.utils.TimeDownUtil;
import com.dalleto.webrtc.utils.helper.LoggerHelper;
import com.snail.MediaSdkApi.LoginResult;
import com.snail.MediaSdkApi.MediaEvents;
import com.snail.MediaSdkApi.PeerManeger;
import com.snail.MediaSdkApi.Render;
import com.snail.MediaSdkApi.RenderActionApi;
import com.snail.MediaSdkApi.TAppLogin;
import com.snail.MediaSdkApi.TLoginAttr;
import com.snail.MediaSdkApi.TRoomAttr;
import com.snail.MediaSdkApi.TUserAttr;
import com.snail.protosdk.NetStatusReport;
import com.snail.protosdk.obj_stream;
import com.snail.protosdk.obj_user;
import com.snail.protosdk.object_recv_msg;
import com.snail.protosdk.object_speaking;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The same instance is both the outward ClientOperator and the inward target for PeerManeger
 * camera and media callbacks, which is why initSDK passes this twice to the PeerManeger
 * constructor.
 */
public class ClientSDK implements ClientOperator, PeerManeger.CameraEvents, MediaEvents {
    private final String TAG = ClientSDK.class.getSimpleName();
    private UserInfo userInfo;
    private NotifyListener notifyListener;
    private CameraListener cameraListener;
    private CameraResumeListener cameraResumeListener;
    private PeerManeger peerManeger;
    private Context mContext;
    /**
     * Set by onCameraClosed and cleared by resumeImageCapture, so capture is restarted at most
     * once per close.
     */
    private boolean isOtherInUse;
    /**
     * User id of the single remote peer in P2P rooms, set through toClient from the login result
     * or a join event and cleared in releaseSDK; while it is empty, sendMedia and pauseMedia do
     * nothing in P2P mode.
     */
    private String toClientId;
    /**
     * Becomes true when the countdown finishes and the room is switched to multi-party; the next
     * leave event (status 3) is then swallowed once, and a remote first frame clears it.
     */
    private boolean isP2P_Mutli;
    /**
     * Only created in login when b_p2pflag is set; started on a peer join and cancelled on a
     * remote first frame or a relogin start.
     */
    private TimeDownUtil timeDownUtil;
    /**
     * Countdown length handed to TimeDownUtil; together with the note in onFinish it is 12 seconds
     * expressed in milliseconds.
     */
    private final int downCounter = 12000;

    /**
     * Moves -1 to 0 on the first successful login, then adds 1 on each later success; a failure
     * sets -2 if still at -1, otherwise -3. A success after -2 gives -1, which still counts as a
     * relogin when logged.
     */
    private int isReLogin = -1;//登录次数统计， -1 未登录 0 正常登录 大于0为重连 -2 第一次失败 -3 断网重连失败
    /**
     * Self-reposting flush task; null means no loop is running, which lets startLoop create a new
     * one after loginOut.
     */
    private Runnable speakerNotifyRunnable;
    /**
     * Latest SpeakerBean per key since the last flush; a newer event for the same key replaces the
     * older one.
     */
    private Map<String, SpeakerBean> speakerWaitNotifyMap = new HashMap<>();
    /**
     * Lock shared by notifySpeaker on the callback thread and the flush task on the main thread,
     * so the map is never read and written at once.
     */
    private Object block = new Object();

    /**
     * Bound to the main looper, so speaker flushes reach the listener on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Starts LogOperatorHelper with the context before anything else and takes the server address
     * from WebRTCConfigHelper.
     */
    @Override
    public void initSDK(Context context, UserInfo userInfo, NotifyListener notifyListener) throws Exception {
        LogOperatorHelper.getInstance().initContext(context);
        initSDK(context, WebRTCConfigHelper.getInstance().getWebrtc_address(), userInfo, notifyListener);
    }

    /**
     * All three checks throw before any field is assigned, so a failed call leaves earlier state
     * untouched; InitManager has to run before the PeerManeger constructor.
     */
    @Override
    public void initSDK(Context context, String serviceUrl, UserInfo userInfo, NotifyListener notifyListener) throws Exception {
        if (context == null) {
            throw new Exception("context 必传项");
        }
        if (TextUtils.isEmpty(serviceUrl)) {
            throw new Exception("服务地址 必传项");
        }
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId())) {
            throw new Exception("用户id 必传项");
        }
        // Runs only after validation passes, so rejected input produces no log status check.
        LogOperatorHelper.getInstance().checkLastestStatus();
        this.mContext = context;
        this.userInfo = userInfo;
        this.notifyListener = notifyListener;
        LoggerHelper.getInstance().log(Log.DEBUG, TAG, "初始化 服务器地址: " + serviceUrl);
        // The auth key is trimmed, so stray whitespace in the configured key is not passed on.
        PeerManeger.InitManager(context.getApplicationContext(), WebRTCConfigHelper.getInstance().getWebrtc_auth_key().trim());
        peerManeger = new PeerManeger(false, false, this, this);
        // The connection mode is 1 when the configured type equals "INDEX" and 2 for any other
        // value, including null.
        peerManeger.SetURL(serviceUrl, Objects.equals(WebRTCConfigHelper.getInstance().getWebrtc_type(), "INDEX") ? 1 : 2);
        peerManeger.enableVoiceTFLite(WebRTCConfigHelper.getInstance().isWebrtc_model_noise());
    }

    /**
     * Short form: video support off and no initial medias attribute.
     */
    @Override
    public void login(String roomId, boolean b_p2pflag, boolean b_orderflag, boolean b_supportOfflines, boolean b_notifyflag, boolean b_relogin) {
        login(roomId, b_p2pflag, false, b_orderflag, b_supportOfflines, b_notifyflag, b_relogin,null);
    }

    @Override
    public void login(String roomId, boolean b_p2pflag, boolean b_supportVideo, boolean b_orderflag,
                      boolean b_supportOfflines, boolean b_notifyflag, boolean b_relogin,String medias) {
        // A configured room number of "AUTO" keeps the caller's roomId; any other configured value
        // replaces it, so with "8001" configured every login goes to room 8001.
        roomId = Objects.equals(WebRTCConfigHelper.getInstance().getWebrtc_room_number(), "AUTO")
                ? roomId : WebRTCConfigHelper.getInstance().getWebrtc_room_number();
        // The effective room id is stored before login so it can be read later even if login
        // throws.
        SharedPreferencesHelper.getInstance().putString("metting_room_id", roomId);
        TLoginAttr loginAttr = new TLoginAttr();
        loginAttr.setB_p2pflag(b_p2pflag);//单人转多人模式
        loginAttr.setB_orderflag(b_orderflag);//可定观看，可定说话
        loginAttr.setB_supportOfflines(b_supportOfflines);
        loginAttr.setB_supportVideo(b_supportVideo);
        loginAttr.setB_notifyflag(b_notifyflag);//发送说话状态
        loginAttr.setB_relogin(b_relogin);//离线时重login
        // Only when P2P-to-multi is requested is the countdown prepared; it is not started here
        // but when a peer joins.
        if (b_p2pflag) {//监听单人转多人
            timeDownUtil = new TimeDownUtil(downCounter) {
                @Override
                public void onTick(long millisUntilFinished) {
                LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------------------------------------onTick------------------------------------" + millisUntilFinished);
                }

                @Override
                public void onFinish() {
                LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------------------------------------onFinish------------------------------------");
                // Sets isP2P_Mutli next, so the leave event produced by the switch is not reported
                // as a real departure.
                peerManeger.SetRoomAttr("p2p", "0");//播放时间超过12秒，转多人
                isP2P_Mutli = true;
                }
            };
        }
        SharedPreferencesHelper.getInstance().putBoolean("metting_type", b_supportVideo);
        try {
            // Attributes are set before Login so they go out with it; isCurr false resolves to an
            // empty client id in updateUserAttr, and null values become "".
            updateUserAttr(false, "n", userInfo.getUserName());
            updateUserAttr(false, "i", userInfo.getUserIconUrl());
            updateUserAttr(false, "c", userInfo.getChatId());
            // The medias attribute is sent only when the caller supplies a non-empty value.
            if(!TextUtils.isEmpty(medias)){
                updateUserAttr(false,"medias",medias);
            }
            // Login is asynchronous; its result comes back as a type 1 event in Notify.
            peerManeger.Login(userInfo.getUserId(), roomId, loginAttr);
            LogOperatorHelper.getInstance().saveLogFilePath("key_need_upload_log_webrtc", peerManeger.GetLogFilePathName());
            LogOperatorHelper.getInstance().registerBugMessage(roomId);
        } catch (Exception e) {
            notifyListener.onFinished(501, e.getMessage());
        }
    }

    /**
     * Stops the speaker loop as well as logging out; nulling the runnable lets startLoop build a
     * fresh one after the next login.
     */
    @Override
    public void loginOut() {
        peerManeger.Logout();
        handler.removeCallbacks(speakerNotifyRunnable);
        speakerNotifyRunnable = null;
    }

    /**
     * Releases the instance before the global manager, the reverse of initSDK, and clears the P2P
     * peer so a later session does not reuse it.
     */
    @Override
    public void releaseSDK() {
        peerManeger.Release();
        PeerManeger.ReleaseManager();
        toClientId = null;
        LogOperatorHelper.getInstance().logMettingState(3);
        LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------------------------------------房间号:------------------------------------" + SharedPreferencesHelper.getInstance().getString("metting_type_log"));
    }

    /**
     * A null or empty value is sent as "" through stringFormat.
     */
    @Override
    public void updateRoomAttr(String key, String value) {
        Log.e(TAG, "key: " + key + " mode: " + value);
        peerManeger.SetRoomAttr(key, stringFormat(value));
    }

    /**
     * isCurr true targets the local user's client id; false passes "" because requireClientId
     * returns "" for empty input.
     */
    @Override
    public void updateUserAttr(boolean isCurr, String key, String value) {
        peerManeger.SetUserAttr(requireClientId(isCurr ? userInfo.getUserId() : ""), key, stringFormat(value));
    }

    /**
     * Returns false if initSDK has not run. The view must also implement RenderActionApi, or the
     * cast throws; the first local frame is reported under the local user id.
     */
    @Override
    public boolean startMediaCapture(SurfaceView localRender, int type, Intent data) {
        if(peerManeger == null) return false;
        return peerManeger.StartLocalCapture((RenderActionApi) localRender, type, data, () -> notifyListener.onFirstFrame(userInfo.getUserId()));
    }

    @Override
    public void switchMediaCapture(int type, Intent data) {
        peerManeger.switchCameraCapture(type, data);
    }

    @Override
    public int requireMediaCapture() {
        return peerManeger.getCurrentCapture();
    }

    /**
     * In P2P mode media goes only to the resolved peer and is skipped while no peer is known; in
     * multi-party mode the target is null.
     */
    @Override
    public void sendMedia(int media, boolean isSend) {
        if (peerManeger.IsP2P()) {
            if(!TextUtils.isEmpty(toClientId)){
                peerManeger.AVSend(isSend, media, requireClientId(toClientId));
            }
        } else {
            peerManeger.AVSend(isSend, media, null);
        }
    }

    /**
     * A media value of 2 pauses the outgoing stream through AVPauseSend; any other value toggles
     * microphone mute instead. The P2P branch again does nothing until a peer is known.
     */
    @Override
    public void pauseMedia(int media, boolean isPause) {
        if (peerManeger.IsP2P()) {
            if(!TextUtils.isEmpty(toClientId)){
                if (media == 2) {
                    peerManeger.AVPauseSend(isPause, media, requireClientId(toClientId));
                } else {
                    peerManeger.SetMicrophoneMute(isPause);
                }
            }
        } else {
            if (media == 2) {
                peerManeger.AVPauseSend(isPause, media, null);
            } else {
                peerManeger.SetMicrophoneMute(isPause);
            }
        }
    }

    /**
     * If the view's context implements CameraResumeListener it is kept, so onCameraClosed can
     * notify it later.
     */
    @Override
    public void addRender(String userId, SurfaceView remoteRender) {
        if (remoteRender.getContext() instanceof CameraResumeListener) {
            this.cameraResumeListener = (CameraResumeListener) remoteRender.getContext();
        }
        // The user id is mapped to a client id; the first remote frame cancels the P2P countdown,
        // so rendering within 12 seconds keeps the call one-to-one.
        peerManeger.setRender(requireClientId(userId), (RenderActionApi) remoteRender, () -> {
            if (timeDownUtil != null) {
                timeDownUtil.cancel();
                isP2P_Mutli = false;
            }
            notifyListener.onFirstFrame(userId);//多人会议首帧渲染
            LogOperatorHelper.getInstance().updateRemoteUserOrderState(userId, true, System.currentTimeMillis() / 1000);//首帧渲染完成
        });
    }

    /**
     * The view must implement Render for this cast.
     */
    @Override
    public void removeRender(SurfaceView remoteRender) {
        peerManeger.removeRender((Render) remoteRender);
    }

    /**
     * Nothing happens unless isMustLogin is true. Each member gets three attributes queued, with
     * null values sent as "", and one CommitParticipants after the loop sends them all.
     */
    @Override
    public void addMember(List<UserInfo> members, boolean isMustLogin) {
        if (isMustLogin) {
            for (int i = 0; i < members.size(); i++) {
                UserInfo userInfo = members.get(i);
                peerManeger.AddParticipants(userInfo.getUserId(), "c", stringFormat(userInfo.getChatId()));
                peerManeger.AddParticipants(userInfo.getUserId(), "n", stringFormat(userInfo.getUserName()));
                peerManeger.AddParticipants(userInfo.getUserId(), "i", stringFormat(userInfo.getUserIconUrl()));

                // The local status manager is updated only when WebRTCServiceHelper has one.
                UserStatusManager userStatusManager = WebRTCServiceHelper.getInstance().requireUserStatusManager();
                if(userStatusManager != null){
                    if(userStatusManager.isUsersExistInRoom(userInfo.getUserId())){
                        // An existing entry only gets its chat id updated; a new member is first
                        // registered as waiting so the following lookup finds an entry.
                        userStatusManager.searchUserStatusByUserId(userInfo.getUserId()).setChatJid(userInfo.getChatId());
                    } else {
                        userStatusManager.refreshUserStatus(userInfo.getUserId(), null, UserStatusManager.WEBRTC_MEMBER_STATUS_WATING,userInfo.getUserName(), userInfo.getUserIconUrl(), true);
                        userStatusManager.searchUserStatusByUserId(userInfo.getUserId()).setChatJid(userInfo.getChatId());
                    }
                }
            }
            peerManeger.CommitParticipants();
        }
    }

    /**
     * Ids are passed to RemoveParticipant as given, without requireClientId, and a single commit
     * follows the loop.
     */
    @Override
    public void removeMembers(List<String> userIds) {
        for (String userId : userIds) {
            peerManeger.RemoveParticipant(userId);
        }
        peerManeger.CommitParticipants();
    }

    @Override
    public void removeMember(String userId) {
        peerManeger.RemoveParticipant(userId);
        peerManeger.CommitParticipants();
    }

    @Override
    public void orderUser(List<String> users, boolean isHightLevel) {

    }

    /**
     * Maps each ";"-separated user id to a client id and keeps any "_video" or "_audio" suffix.
     * For example "u1_video;u2" becomes "c1_video;c2", where c1 and c2 are the looked-up client
     * ids.
     */
    @Override
    public void orderUser(String clientIds) {
        if (!TextUtils.isEmpty(clientIds)) {
            // split drops trailing empty pieces, so "a;b;" gives two entries; empty pieces in the
            // middle are skipped by the check below.
            String[] originalClientIdArr = clientIds.split(";");
            String targetClientId = "";
            for (int i = 0; i < originalClientIdArr.length; i++) {
                String originalClientId = originalClientIdArr[i];
                if(!TextUtils.isEmpty(originalClientId)){
                    // The suffix is stripped before the lookup and added back after it, since the
                    // lookup works on bare user ids.
                    if (originalClientId.contains("_video")) {
                        originalClientId = originalClientId.replace("_video", "");
                        targetClientId += requireClientId(originalClientId.trim()) + "_video";
                        // Video and plain entries are added to the remote order log; audio-only
                        // entries are not.
                        LogOperatorHelper.getInstance().addRemoteUserOrderState(originalClientId,
                                WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor(originalClientId), true);//添加远端参与者队列
                    } else if (originalClientId.contains("_audio")) {
                        originalClientId = originalClientId.replace("_audio", "");
                        targetClientId += requireClientId(originalClientId.trim()) + "_audio";
                    } else {
                        targetClientId += requireClientId(originalClientId.trim());
                        LogOperatorHelper.getInstance().addRemoteUserOrderState(originalClientId,
                                WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor(originalClientId), true);//添加远端参与者队列
                    }
                    // A separator follows every kept entry except the last array element, so
                    // "a;;b" becomes "ca;cb".
                    if (i != originalClientIdArr.length - 1) {
                        targetClientId += ";";
                    }
                }
            }
            clientIds = targetClientId;
        }
        // An empty or null argument skips the mapping and is passed to OrderSteam unchanged.
        peerManeger.OrderSteam(clientIds);
    }

    @Override
    public void sendMsg(String targetId, String msg, int type, String extendMsg) {
        // The target is mapped to a client id, and null text or extension is sent as "".
        peerManeger.SendMSG(requireClientId(targetId), type, stringFormat(msg), stringFormat(extendMsg));
    }

    @Override
    public void sendMsg(String targetId, String msgTxt) {
        // The type argument is the message length, so "hi" is sent with type 2; the extension is
        // null and becomes "" in the four-argument overload.
        sendMsg(targetId, stringFormat(msgTxt), stringFormat(msgTxt).length(), null);
    }

    @Override
    public void enableDenoise(boolean isEnable) {
        peerManeger.enableVoiceTFLite(isEnable);
    }

    /**
     * Acts only after onCameraClosed has set isOtherInUse. A pause followed by an unpause restarts
     * capture, and clearing the flag makes repeated calls do nothing.
     */
    @Override
    public void resumeImageCapture() {
        if(isOtherInUse) {
            peerManeger.PauseCapture(true);
            peerManeger.PauseCapture(false);
            isOtherInUse = false;
        }
    }

    @Override
    public void pauseCapture(boolean isPause) {
        peerManeger.PauseCapture(isPause);
    }

    /**
     * Sets the local user's system attribute "ntf_speak" to "1" or "0"; Notify calls it with true
     * after each successful login.
     */
    @Override
    public void orderSpeakers(boolean isOrder) {
        peerManeger.SetUserSysAttr(requireClientId(userInfo.getUserId()), "ntf_speak", isOrder ? "1" : "0");
    }

    private void toClient(String userId) {
        this.toClientId = userId;
    }

    /**
     * Each camera callback below logs and forwards to cameraListener only when one is set.
     */
    @Override
    public void onCameraError(String error) {
        LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------------------------------------onCameraError------------------------------------");
        if (cameraListener != null) {
            cameraListener.onCameraError(error);
        }
    }

    @Override
    public void onCameraDisconnected() {
        LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------------------------------------onCameraDisconnected------------------------------------");
        if (cameraListener != null) {
            cameraListener.onCameraDisconnected();
        }
    }

    @Override
    public void onCameraFreezed(String error) {
        LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------------------------------------onCameraFreezed------------------------------------");
        if (cameraListener != null) {
            cameraListener.onCameraFreezed(error);
        }
    }

    @Override
    public void onCameraOpening(String cameraName) {
        LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------------------------------------onCameraOpening------------------------------------");
        if (cameraListener != null) {
            cameraListener.onCameraOpening(cameraName);
        }
    }

    @Override
    public void onFirstFrameAvailable() {
        LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------------------------------------onFirstFrameAvailable------------------------------------");
        if (cameraListener != null) {
            cameraListener.onFirstFrameAvailable();
        }
    }

    /**
     * Besides forwarding, the close is passed to the CameraResumeListener kept by addRender, and
     * isOtherInUse is set so resumeImageCapture will restart capture.
     */
    @Override
    public void onCameraClosed() {
        LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------------------------------------onCameraClosed------------------------------------");
        if (cameraListener != null) {
            cameraListener.onCameraClosed();
        }
        if (cameraResumeListener != null) {
            cameraResumeListener.onCameraResume();
        }
        isOtherInUse = true;
    }

    /**
     * Dispatches on the event type. Without a listener it returns at once, so events before
     * initSDK also skip every status manager and log update.
     */
    @Override
    public void Notify(int type, Object data) {
        if (notifyListener == null) return;
        if (type == 1) {//登录结果
            // A result code of 0 means success; any other code goes to the failure branch with
            // only the code set.
            LoginResult loginResult = (LoginResult) data;
            boolean isSuccess = false;
            if (loginResult.getLoginRes() == 0) {//用户登录成功
                isSuccess = true;
            }
            LoginResultBean loginResultBean = new LoginResultBean();
            loginResultBean.setCode(loginResult.getLoginRes());
            if (isSuccess) {
                // Each user in the result is stored in the status manager and copied into a WUser
                // for the listener.
                int totalCount = loginResult.getUserAttrs().size();
                List<WUser> wUsers = new ArrayList<>();
                for (int i = 0; i < totalCount; i++) {
                    obj_user user = loginResult.getUserAttrs().getItem(i);//用户列表
                    WUser wUser = new WUser();
                    String userId = user.getClientKey();//成员id
                    String clientId = user.getClientId();
                    int status = user.getStatus();//成员状态
                    String chatId = user.GetKey("c");//对方的orgid
                    String name = user.GetKey("n");//成员名字
                    String iconUrl = user.GetKey("i");//成员头像URL
                    String mediaState = user.GetKey("medias");//成员音视频状态
                    // The local user is stored with the session's own id from getMyCsid instead of
                    // the member entry's client id.
                    if (userId.equals(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId())) {
                        WebRTCServiceHelper.getInstance().requireUserStatusManager().refreshUserStatus(userId, loginResult.getMyCsid(), status, name, iconUrl, true);
                    } else {
                        WebRTCServiceHelper.getInstance().requireUserStatusManager().refreshUserStatus(userId, clientId, status, name, iconUrl, true);
                    }
                    if (!TextUtils.isEmpty(chatId)) {//chatId存在，则成员对象中存储chatId信息
                        WebRTCServiceHelper.getInstance().requireUserStatusManager().searchUserStatusByUserId(userId).setChatJid(chatId);
                    }

                    wUser.setChatId(chatId);
                    wUser.setUserId(userId);
                    wUser.setClientId(clientId);
                    wUser.setStatus(status);
                    wUser.setName(name);
                    wUser.setHeaderUrl(iconUrl);
                    // The local user gets empty medias. In P2P mode each remote user becomes the
                    // peer, so the last remote entry in the list wins.
                    if (userInfo.getUserId().equals(userId)) {
                        wUser.setMedias("");
                    } else {
                        wUser.setMedias(mediaState);
                        if (peerManeger.IsP2P()) {
                            toClient(userId);
                        }
                    }
                    wUsers.add(wUser);
                }
                loginResultBean.setwUserList(wUsers);
                // Room attributes are read only on success; missing keys leave their fields unset.
                String mode = loginResult.getRoomAttrs().getKeyValue("mode");
                String sharedId = loginResult.getRoomAttrs().getKeyValue("shared");
                String anchorId = loginResult.getRoomAttrs().getKeyValue("master");//主播id
                String managers = loginResult.getRoomAttrs().getKeyValue("manager");//管理员
                String banVideo = loginResult.getRoomAttrs().getKeyValue("banVideo");//禁言视频用户
                String banAudio = loginResult.getRoomAttrs().getKeyValue("banAudio");//禁言音频用户
                String refusal = loginResult.getRoomAttrs().getKeyValue("refusal");//拒绝发言用户

                loginResultBean.setRoomMode(mode);
                if (!TextUtils.isEmpty(anchorId)) {
                    WebRTCServiceHelper.getInstance().requireUserStatusManager().updateUserRole(anchorId, UserStatusManager.WEBRTC_MEMBER_ROLE_ANCHOR);//更新主播
                    loginResultBean.setAnchor(anchorId);
                    loginResultBean.setAnchorUpdate(true);
                }
                if (!TextUtils.isEmpty(managers)) {
                    // Comma-separated, so "a,b" marks two managers, and each one's role is
                    // updated.
                    String[] managerArr = managers.split(",");
                    loginResultBean.setManagers(managerArr);
                    WebRTCServiceHelper.getInstance().requireUserStatusManager().updateManagers(managerArr);
                    for (int i = 0; i < loginResultBean.getManagers().length; i++) {
                        WebRTCServiceHelper.getInstance().requireUserStatusManager().updateUserRole(loginResultBean.getManagers()[i], UserStatusManager.WEBRTC_MEMBER_ROLE_MANAGER);//更新管理员
                    }
                    loginResultBean.setManagerUpdate(true);
                }
                if (!TextUtils.isEmpty(banAudio)) {
                    String[] banAudios = banAudio.split(",");
                    WebRTCServiceHelper.getInstance().requireUserStatusManager().updateAbandonAudio(banAudios);//更新禁言音频用户
                    loginResultBean.setAbandonAudioUpdate(true);
                    WebRTCServiceHelper.getInstance().requireUserStatusManager().setAbandonAudioUpdate(true);
                }
                if (!TextUtils.isEmpty(banVideo)) {
                    String[] banVideos = banVideo.split(",");
                    WebRTCServiceHelper.getInstance().requireUserStatusManager().updateAbandonVideo(banVideos);//更新禁言视频用户
                    loginResultBean.setAbandonVideoUpdate(true);
                    WebRTCServiceHelper.getInstance().requireUserStatusManager().setAbandonVideoUpdate(true);
                }
                if (!TextUtils.isEmpty(refusal)) {
                    List<String> refusalList = Arrays.asList(refusal.split(","));
                    loginResultBean.setRefuses(refusalList);
                }

                // The shared stream's client id is mapped back to a user id, falling back to the
                // raw id.
                loginResultBean.setSharedId(requireUserId(sharedId));

                // Updates the login counter before logging, so the first success is logged as a
                // normal login and later ones as relogins.
                if (isReLogin == -1) {
                    isReLogin = 0;
                } else {
                    isReLogin++;
                }
                LogOperatorHelper.getInstance().logMettingState(0);
                LogOperatorHelper.getInstance().updateUserLoginState(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId(), WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor(), true, isReLogin != 0);//记录用户登录、重登录成功
                LoggerHelper.getInstance().log(Log.DEBUG, TAG, "登录状态数据: " + new Gson().toJson(loginResultBean));
                LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------------------------------------onSuccess------------------------------------");
                notifyListener.onSuccess(loginResultBean);
                // Speaking notifications are requested after onSuccess, once per successful login
                // or relogin.
                orderSpeakers(true);
            } else {
                LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------------------------------------onFailed------------------------------------");
                // A failure before any success becomes -2; one after a success becomes -3, which
                // marks the log entry as a failed relogin.
                if (isReLogin == -1) {
                    isReLogin = -2;
                } else {
                    isReLogin = -3;
                }
                LogOperatorHelper.getInstance().updateUserLoginState(WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId(), WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor(), false, isReLogin == -3);//记录用户登录、重登录失败
                notifyListener.onFailed(loginResultBean);
            }
        } else if (type == 2 || type == 60) {//房间信息
            LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------------------------------------MediaEvents.ntf_setroom_attr------------------------------------");
            TRoomAttr tRoomAttr = (TRoomAttr) data;
            String mode = tRoomAttr.getVluses().get("mode");//房间模式 像直播、多人会议、一对一
            // In P2P mode the shared id is the client id of the first online user, which requires
            // that list to be non-empty; otherwise it comes from the "shared" attribute.
            String shareId = peerManeger.IsP2P() ? WebRTCServiceHelper.getInstance().requireUserStatusManager().getUsersInRoomByOnline().get(0).getClientId() : tRoomAttr.getVluses().get("shared");//共享流id
            String anchorId = tRoomAttr.getVluses().get("master");//主播id
            String managers = tRoomAttr.getVluses().get("manager");//管理员
            String banVideo = tRoomAttr.getVluses().get("banVideo");//禁言视频用户
            String banAudio = tRoomAttr.getVluses().get("banAudio");//禁言音频用户
            String refusal = tRoomAttr.getVluses().get("refusal");//拒绝发言用户
            String p2p = tRoomAttr.getVluses().get("p2p");//单人转多人模式标识
            if(!TextUtils.isEmpty(p2p)){
                LoggerHelper.getInstance().log(Log.DEBUG, TAG, "单人转多人: " + p2p);
            }
            RoomStatusBean roomStatusBean = new RoomStatusBean();
            roomStatusBean.setRoomMode(mode);
            roomStatusBean.setUserId(requireUserId(shareId));//共享流用户id
            // When the anchor changes, the previous anchor is demoted to normal before the new one
            // is promoted.
            if (!TextUtils.isEmpty(anchorId)) {
                String previous = WebRTCServiceHelper.getInstance().requireUserStatusManager().getAnchor();
                if (!Objects.equals(previous, anchorId)) {
                    WebRTCServiceHelper.getInstance().requireUserStatusManager().updateUserRole(previous, UserStatusManager.WEBRTC_MEMBER_ROLE_NORMAL);//去除旧的主播
                }
                WebRTCServiceHelper.getInstance().requireUserStatusManager().updateUserRole(anchorId, UserStatusManager.WEBRTC_MEMBER_ROLE_ANCHOR);//更新主播
                roomStatusBean.setAnchorUpdate(true);
            }
            // A null check rather than an empty check, so an empty attribute still runs: "" splits
            // to [""], and all previous managers are demoted.
            if (managers != null) {
                String[] managerArr = managers.split(",");
                List<String> previous = WebRTCServiceHelper.getInstance().requireUserStatusManager().getManager();
                boolean isManagerBefore = WebRTCServiceHelper.getInstance().requireUserStatusManager().isManager();
                // Example: previous [a,b] and new "b,c" leave [a], so a is demoted while b and c
                // are set as managers.
                previous.removeAll(Arrays.asList(managerArr));//剩下的为不再是管理员的成员
                for (int i = 0; i < managerArr.length; i++) {
                    WebRTCServiceHelper.getInstance().requireUserStatusManager().updateUserRole(managerArr[i], UserStatusManager.WEBRTC_MEMBER_ROLE_MANAGER);
                }
                for (int i = 0; i < previous.size(); i++) {
                    WebRTCServiceHelper.getInstance().requireUserStatusManager().updateUserRole(previous.get(i), UserStatusManager.WEBRTC_MEMBER_ROLE_NORMAL);//去除旧的管理员
                }
                WebRTCServiceHelper.getInstance().requireUserStatusManager().updateManagers(managerArr);//更新管理员
                boolean isManagerAfter = WebRTCServiceHelper.getInstance().requireUserStatusManager().isManager();
                // The flag reports only whether the local user's own manager status changed.
                roomStatusBean.setManagerUpdate(isManagerAfter != isManagerBefore);
            }
            // The bean's flag reports whether the ban list itself changed, while the status
            // manager's flag reports whether the local user's own ban state changed.
            if (banAudio != null) {
                boolean isAbandonAudioBefore = WebRTCServiceHelper.getInstance().requireUserStatusManager().isAbandonAudio();
                String[] banAudios = banAudio.split(",");

                boolean isAbandonAudioPre = false;//禁言音频成员列表是否有变化
                List<String> previous = WebRTCServiceHelper.getInstance().requireUserStatusManager().getAbandonAudiosPre();
                // Compared before updateAbandonAudio, so the earlier list is still available to
                // attach to the bean.
                if (!isEquals(Arrays.asList(banAudios), previous)) {
                    roomStatusBean.setAbandonAudioPre(previous);
                    isAbandonAudioPre = true;
                }
                WebRTCServiceHelper.getInstance().requireUserStatusManager().updateAbandonAudio(banAudios);//添加禁言音频成员
                boolean isAbandonAudioAfter = WebRTCServiceHelper.getInstance().requireUserStatusManager().isAbandonAudio();
                roomStatusBean.setAbandonAudioUpdate(isAbandonAudioPre);
                WebRTCServiceHelper.getInstance().requireUserStatusManager().setAbandonAudioUpdate(isAbandonAudioAfter != isAbandonAudioBefore);
                LoggerHelper.getInstance().log(Log.DEBUG, TAG, "banAudio_: " + banAudio);
            }
            // Unlike audio, both flags here report only the local user's ban state change, and no
            // earlier list is attached.
            if (banVideo != null) {
                boolean isAbandonVideoBefore = WebRTCServiceHelper.getInstance().requireUserStatusManager().isAbandonVideo();
                String[] banVideos = banVideo.split(",");
                WebRTCServiceHelper.getInstance().requireUserStatusManager().updateAbandonVideo(banVideos);//更新禁言视频成员
                boolean isAbandonVideoAfter = WebRTCServiceHelper.getInstance().requireUserStatusManager().isAbandonVideo();
                WebRTCServiceHelper.getInstance().requireUserStatusManager().setAbandonVideoUpdate(isAbandonVideoAfter != isAbandonVideoBefore);
                roomStatusBean.setAbandonVideoUpdate(isAbandonVideoAfter != isAbandonVideoBefore);
            }
            // An empty attribute gives an empty list, so a cleared refusal list reaches the
            // listener, while a missing one leaves it unset.
            if (refusal != null) {
                if("".equals(refusal)){
                    roomStatusBean.setRefuse(new ArrayList<>());
                } else {
                    List<String> refusalList = Arrays.asList(refusal.split(","));
                    roomStatusBean.setRefuse(refusalList);
                }
            }
            LoggerHelper.getInstance().log(Log.DEBUG, TAG, "房间属性: " + new Gson().toJson(roomStatusBean));
            notifyListener.onRoomStatus(roomStatusBean);
        } else if(type == 61){//用户属性
            LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------------------------------------MediaEvents.ntf_setuser_attr------------------------------------");
            TUserAttr tUserAttr = (TUserAttr) data;
            UserStatusBean userStatusBean = new UserStatusBean();
            String userId = tUserAttr.getStrClientId();
            // The event carries a client id, which is mapped back to a user id for the listener.
            userStatusBean.setUserId(requireUserId(userId));
            String mediaState = tUserAttr.getVluses().get("medias");
            userStatusBean.setMediaState(mediaState);
            String chatId = tUserAttr.getVluses().get("c");//对方的orgid
            // The chat id is saved only when present; the lookup expects the user to be in the
            // status manager already.
            if(!TextUtils.isEmpty(chatId)){
                WebRTCServiceHelper.getInstance().requireUserStatusManager().searchUserStatusByUserId(userStatusBean.getUserId()).setChatJid(chatId);
            }
            notifyListener.onUserStatus(userStatusBean);
        } else if (type == 250){//新增流
            LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------------------------------------MediaEvents.ntf_add_stream------------------------------------");
            obj_stream stream = (obj_stream) data;
            // Only the audio stream type is treated as audio; any other type is reported as a
            // video track.
            if(stream.streamtype() == obj_stream.STREAM_TYPE_AUDIO){
                notifyListener.onAddAudioTrack(requireUserId(stream.getClientID()));
            } else {
                notifyListener.onAddVideoTrack(requireUserId(stream.getClientID()));
            }
        } else if (type == 251){//移除流
            LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------------------------------------MediaEvents.ntf_remove_stream------------------------------------");
            obj_stream stream = (obj_stream) data;
            if(stream.streamtype() == obj_stream.STREAM_TYPE_AUDIO){
                notifyListener.onRemoveAudioTrack(requireUserId(stream.getClientID()));
            } else {
                notifyListener.onRemoveVideoTrack(requireUserId(stream.getClientID()));
            }
        } else if(type == 52){//用户加入信息
            // Join and state changes share this event; the member is refreshed in the status
            // manager before the status value picks which listener method runs.
            obj_user user = (obj_user) data;
            String userId = user.getClientKey();
            String clientId = user.getClientId();
            int status = user.getStatus();
            String mediaState = user.GetKey("medias");
            // A missing medias value becomes "", so the listener never gets null.
            mediaState = TextUtils.isEmpty(mediaState) ? "" : mediaState;
            String name = user.GetKey("n");//成员名字
            String iconUrl = user.GetKey("i");//成员头像url
            UserStatusBean userStatusBean = new UserStatusBean();
            userStatusBean.setUserId(userId);
            userStatusBean.setName(name);
            userStatusBean.setHeaderUrl(iconUrl);
            userStatusBean.setMediaState(mediaState);
            userStatusBean.setStatus(status);
            WebRTCServiceHelper.getInstance().requireUserStatusManager().refreshUserStatus(userId, clientId, status, name, iconUrl, true);//刷新成员信息
            if(status == 0){
                LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------------------------------------onWaitting------------------------------------");
                notifyListener.onWaitting(userStatusBean);
            } else if(status == 1){
                // In P2P mode the joining user becomes the peer and the countdown starts unless it
                // has already finished.
                if (peerManeger.IsP2P()) {
                    toClient(userId);
                    if(timeDownUtil != null && !timeDownUtil.isFinish()){
                        timeDownUtil.start();
                    }
                }
                LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------------------------------------onAdded------------------------------------");
                notifyListener.onAdded(userStatusBean);
                LogOperatorHelper.getInstance().updateRemoteUserState(userId, WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor(userId), false, false);//记录远端用户连接状态
            } else if(status == 2){
                LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------------------------------------onBroken------------------------------------");
                notifyListener.onBroken(userStatusBean);
                LogOperatorHelper.getInstance().updateRemoteUserState(userId, WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor(userId), true, false);//记录远端用户连接断连重连状态
            } else if(status == 3){//人员离开，单人转多人期间收到时不处理
                LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------------------------------------onLeaved------------------------------------");
                LogOperatorHelper.getInstance().updateRemoteUserState(userId, WebRTCServiceHelper.getInstance().requireUserStatusManager().isAnchor(userId), false, true);//记录远端用户离开状态
                // Right after the switch to multi-party the first leave is swallowed and the flag
                // reset, so only later leaves are reported.
                if (isP2P_Mutli) {
                    isP2P_Mutli = false;
                } else {
                    notifyListener.onLeaved(userStatusBean);
                }
            } else if(status == 4){
                notifyListener.onRemoveWatting(userStatusBean);
            }
        } else if(type == 50){//网络断开
            LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------------------------------------MediaEvents.ntf_netlost------------------------------------");
            SharedPreferencesHelper.getInstance().putMettingLogStatus("链接丢失");//房间日志状态
            LogOperatorHelper.getInstance().completeListener(7, "链接丢失");
            notifyListener.onConnectionLost();
        } else if(type == 51){//异地登录
            LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------------------------------------MediaEvents.ntf_asynlogined------------------------------------");
            SharedPreferencesHelper.getInstance().putMettingLogStatus("异地登录");//房间日志状态
            LogOperatorHelper.getInstance().completeListener(8, "异地登录");
            notifyListener.onAsynlogined();
        }else if (type == 49) {//开始重新登录
            LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------------------------------------MediaEvents.ntf_relogin_begin------------------------------------");
            // The countdown is cancelled only while the call is still one-to-one; after the switch
            // it has already finished.
            if (timeDownUtil != null && !isP2P_Mutli) {
                timeDownUtil.cancel();
            }
            // The payload must be an Integer here, or the cast throws.
            int status = (int) data;
            SharedPreferencesHelper.getInstance().putMettingLogStatus("重新登录状态码:" + status);//房间日志状态
            LogOperatorHelper.getInstance().completeListener(5, "重新登录状态码:" + status);


            notifyListener.onReLogin();
        } else if (type == 48) {//重新登录等待
            LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------------------------------------MediaEvents.ntf_relogin_waiting------------------------------------");
            SharedPreferencesHelper.getInstance().putMettingLogStatus("重新登录等待");//房间日志状态
            LogOperatorHelper.getInstance().completeListener(6, "重新登录等待");
            notifyListener.onReLoginWaitting();
        } else if (type == 63) {//收到消息
            LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------------------------------------MediaEvents.ntf_recv_msg------------------------------------");
            object_recv_msg msg = (object_recv_msg) data;
            String msTxt = msg.strData;
            String targetId = msg.strToken;
            // The sender's client id is mapped back to a user id, and strToken is passed on as the
            // target.
            notifyListener.onMessage(requireUserId(msg.strClientID), msTxt, targetId);
        } else if (type == 6) {//退出登录
            LoggerHelper.getInstance().log(Log.DEBUG, TAG, "------------------------------------MediaEvents.resp_logout------------------------------------");
            notifyListener.onLoginOut();
        } else if (type == 64) {//RY 或者 CIM
            TAppLogin appLogin = (TAppLogin) data;
            notifyListener.onSDKStatus(appLogin.IsRongYun());
        } else if (type == 260) {//网络状态统计
            notifyListener.onStatistics((NetStatusReport) data);
        } else if (type == 41) {//说话状态
            // Speaking events are not forwarded one by one but batched by notifySpeaker.
            object_speaking speaking = (object_speaking)data;
            notifySpeaker(new SpeakerBean(requireUserId(speaking.strClientID), speaking.iVolume));
        }
    }


    /**
     * Looks up the client id for a user id and falls back to the input when the lookup is empty,
     * so an unknown "u9" is sent as "u9"; null or empty input skips the lookup.
     */
    private String requireClientId(String userId) {
        String webRTCClientId = TextUtils.isEmpty(userId) ? "" : WebRTCServiceHelper.getInstance().requireUserStatusManager().requireUserId(userId);
        LoggerHelper.getInstance().log(Log.DEBUG, "webrtc clientId: " + webRTCClientId);
        return !TextUtils.isEmpty(webRTCClientId) ? webRTCClientId : userId;
    }

    private String requireUserId(String clientId) {
        // The lookup key is the client id with "___" appended, so "abc" is looked up as "abc___";
        // an empty result falls back to the raw client id.
        String userId = TextUtils.isEmpty(clientId) ? "" : WebRTCServiceHelper.getInstance().requireUserStatusManager().requireUserId(clientId + "___");
        LoggerHelper.getInstance().log(Log.DEBUG, "webrtc clientId: " + userId);
        return !TextUtils.isEmpty(userId) ? userId : clientId;
    }

    /**
     * Turns null and "" into "", so the SDK calls never get null strings.
     */
    private String stringFormat(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }

    /**
     * Stores under the lock and makes sure the flush loop is running; within one window only the
     * latest bean per key is kept.
     */
    private void notifySpeaker(SpeakerBean speakerBean){
        synchronized (block){
            speakerWaitNotifyMap.put(speakerBean.getChtaJid(), speakerBean);
            startLoop();
        }
    }

    /**
     * Starts at most one loop; later calls return while the runnable exists.
     */
    private void startLoop(){
        if(speakerNotifyRunnable != null) return;
        speakerNotifyRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (block){
                    if(notifyListener != null){
                        // The listener gets a copy, so the clear below does not empty the map it
                        // was handed; an empty map is delivered on ticks with no speech.
                        notifyListener.onCurrentSpeaking(new HashMap<>(speakerWaitNotifyMap));
                    }
                    speakerWaitNotifyMap.clear();
                    // Reposting keeps the loop alive every 500 ms until loginOut removes the
                    // callback.
                    handler.postDelayed(this, 500);
                }
            }
        };
        handler.post(speakerNotifyRunnable);
    }

    /**
     * Set-like comparison that ignores order and duplicates, so [a,b] equals [b,a,a]; if either
     * list is null it returns true, so no change is reported.
     */
    private boolean isEquals(List<String> list1, List<String> list2){
        if (list1 != null && list2 != null) {
            return list1.containsAll(list2) && list2.containsAll(list1);
        }
        return true;
    }
}
