/*
 * Only a user stored by refreshUserState reaches the SDK set-up: the two-argument initSDK, and
 * init, which calls it, build a new ClientSDK with localUser, so refreshUserState, or an initSDK
 * overload taking a UserInfo, must come first. ClientSDK is never given the screen's listener but
 * the relay field, which reads notifyListener at each event, so a later initSDK or disposed()
 * redirects or silences events without touching the SDK. Every forwarding method checks clientSDK
 * first and does nothing, or returns false or -1, when no SDK is set up. Control beans leave
 * through sendMessage and come back through relay.onMessage into onControlMessage.
 */
package com.dalleto.webrtc.service.sdk.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dalleto.webrtc.service.manager.BugMessageManager;
import com.dalleto.webrtc.service.manager.UserStatusManager;
import com.dalleto.webrtc.service.sdk.ClientSDK;
import com.dalleto.webrtc.service.sdk.bean.LoginResultBean;
import com.dalleto.webrtc.service.sdk.bean.RoomStatusBean;
import com.dalleto.webrtc.service.sdk.bean.SpeakerBean;
import com.dalleto.webrtc.service.sdk.bean.UserStatusBean;
import com.dalleto.webrtc.service.sdk.interfaces.NotifyListener;
import com.dalleto.webrtc.service.sdk.service.listener.ServiceListener;
import com.dalleto.webrtc.service.sdk.service.protocol.IWebRTCService;
import com.dalleto.webrtc.ui.bean.ControlUserBean;
import com.dalleto.webrtc.ui.bean.UserInfo;
import com.dalleto.webrtc.utils.helper.LoggerHelper;
import com.snail.protosdk.NetStatusReport;

import java.util.List;
import java.util.Map;

/**
 * The one entry the meeting screens use: it sets up a ClientSDK for the local user, keeps the
 * shared UserStatusManager, and hands the SDK events on to the screen's NotifyListener. Control
 * messages between members (a request to speak and its answer) travel as SDK messages of their
 * own type and are kept in the UserStatusManager instead of reaching the screen's chat.
 */
public class WebRTCServiceHelper implements IWebRTCService {
    private static final String TAG = "WebRTCServiceHelper";
    /** Message type of a ControlUserBean sent with sendMessage. */
    public static final String MSG_TYPE_CONTROL = "webrtc_control";

    /**
     * Created lazily by getInstance; volatile so that the double-checked lock there hands other
     * threads a fully built object.
     */
    private static volatile WebRTCServiceHelper instance;

    /**
     * Bound to the main looper, so listener callbacks posted through it run on the UI thread
     * whatever thread init is called on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created on first use by requireUserStatusManager and dropped by disposed(); kept control
     * requests are stored here.
     */
    private UserStatusManager userStatusManager;
    /**
     * Set by refreshUserState and read by the two-argument initSDK when it builds the ClientSDK.
     */
    private UserInfo localUser;
    /**
     * Null before set-up, after a failed init and after disposed(); each forwarding method checks
     * it.
     */
    private ClientSDK clientSDK;
    /**
     * The screen's listener; relay looks it up at each event, so replacing or clearing it takes
     * effect from the next event on.
     */
    private NotifyListener notifyListener;
    /**
     * Set true only by a successful init; a failed init, releaseSDK and disposed() clear it.
     */
    private boolean bind;

    /**
     * The unsynchronised first check keeps later calls lock-free; the second check inside the lock
     * stops two threads that both saw null from each making a helper.
     */
    public static WebRTCServiceHelper getInstance() {
        if (instance == null) {
            synchronized (WebRTCServiceHelper.class) {
                if (instance == null) {
                    instance = new WebRTCServiceHelper();
                }
            }
        }
        return instance;
    }

    @Override
    public UserStatusManager requireUserStatusManager() {
        // Lazy creation, so after disposed() the next call starts a new, empty manager instead of
        // returning null.
        if (userStatusManager == null) {
            userStatusManager = new UserStatusManager();
        }
        return userStatusManager;
    }

    @Override
    public void refreshUserState(UserInfo userInfo) {
        // Must run before the two-argument initSDK, which hands localUser to ClientSDK; the same
        // user also updates the shared manager.
        localUser = userInfo;
        requireUserStatusManager().updateUserInfos(userInfo);
    }

    @Override
    public boolean isBind() {
        return bind;
    }

    @Override
    public void initSDK(Context context, NotifyListener callback) throws Exception {
        // Stored before the SDK is created so that any event ClientSDK raises during its set-up
        // already finds the listener through relay.
        notifyListener = callback;
        clientSDK = new ClientSDK();
        // ClientSDK receives relay, not callback, so every event passes through this helper's
        // MSG_TYPE_CONTROL routing.
        clientSDK.initSDK(context, localUser, relay);
    }

    /**
     * Sets the SDK up for the user given to refreshUserState; a failure is reported through
     * onFinished, so nothing is thrown. The listener hears onStart once the SDK is ready.
     */
    @Override
    public void init(Context context, ServiceListener listener, NotifyListener callback) {
        try {
            initSDK(context, callback);
            // bind turns true only after initSDK returns without throwing; onStart is posted and
            // runs later on the main thread.
            bind = true;
            if (listener != null) {
                mainHandler.post(listener::onStart);
            }
        } catch (Exception e) {
            LoggerHelper.getInstance().log(Log.DEBUG, TAG, "init failed: " + e.getMessage());
            // On failure the half-built SDK is dropped, the error text goes to callback.onFinished
            // with code 500 on the calling thread, and onDisconnected is posted to the main
            // thread.
            bind = false;
            clientSDK = null;
            if (callback != null) {
                callback.onFinished(500, e.getMessage());
            }
            if (listener != null) {
                mainHandler.post(listener::onDisconnected);
            }
        }
    }

    @Override
    public void init(Context context, Class sign, ServiceListener callback) {
        // The sign class is not used; the listener already in notifyListener is passed on, so
        // events stay with the screen that last set one, or go nowhere if none did.
        init(context, callback, notifyListener);
    }

    @Override
    public void init(Context context, String pkgServiceName, ServiceListener listener, NotifyListener callback) {
        // pkgServiceName is not used; this is the same set-up as the three-argument init.
        init(context, listener, callback);
    }

    @Override
    public void disposed() {
        // Only references are dropped: ClientSDK gets no loginOut or releaseSDK call here.
        // Afterwards every forwarding method does nothing, relay drops events, and the next
        // requireUserStatusManager builds a new manager.
        bind = false;
        clientSDK = null;
        notifyListener = null;
        userStatusManager = null;
        localUser = null;
    }

    @Override
    public void initSDK(Context context, UserInfo userInfo, NotifyListener callBack) throws Exception {
        // Storing the user first is what lets the two-argument initSDK pass it to ClientSDK.
        refreshUserState(userInfo);
        initSDK(context, callBack);
    }

    @Override
    public void initSDK(Context context, String mettingId, UserInfo userInfo, NotifyListener callBack) throws Exception {
        refreshUserState(userInfo);
        notifyListener = callBack;
        // Same order as the two-argument initSDK, but the meeting id goes to ClientSDK through its
        // own overload.
        clientSDK = new ClientSDK();
        clientSDK.initSDK(context, mettingId, userInfo, relay);
    }

    // login(roomId, p2p, supportVideo, order, medias): offline members, speaking notices and relogin on.
    @Override
    public void login(String roomId, boolean p2p, boolean supportVideo, boolean order, String medias) {
        if (clientSDK != null) {
            clientSDK.login(roomId, p2p, supportVideo, order, true, true, true, medias);
        }
    }

    @Override
    public void login(String roomId, boolean p2p, boolean supportVideo, String medias) {
        // order defaults to true; the five-argument login adds the remaining fixed switches.
        login(roomId, p2p, supportVideo, true, medias);
    }

    @Override
    public void loginOrderMode(String roomId, boolean p2p, boolean supportVideo, boolean supportOfflines, boolean order, String medias) {
        if (clientSDK != null) {
            // Unlike the five-argument login, supportOfflines comes from the caller here; notify
            // and relogin stay on.
            clientSDK.login(roomId, p2p, supportVideo, order, supportOfflines, true, true, medias);
        }
    }

    @Override
    public void login(String roomId, boolean p2p, boolean order, boolean supportOfflines, boolean notify, boolean relogin) {
        if (clientSDK != null) {
            // Goes to the ClientSDK overload that takes neither supportVideo nor medias.
            clientSDK.login(roomId, p2p, order, supportOfflines, notify, relogin);
        }
    }

    @Override
    public void login(String roomId, boolean p2p, boolean supportVideo, boolean order, boolean supportOfflines, boolean notify, boolean relogin, String medias) {
        if (clientSDK != null) {
            clientSDK.login(roomId, p2p, supportVideo, order, supportOfflines, notify, relogin, medias);
        }
    }

    /** Leaves the room; the meeting's problem monitor is closed so that the next login registers its own. */
    @Override
    public void loginOut() {
        if (clientSDK != null) {
            clientSDK.loginOut();
        }
        // Runs even when clientSDK is null, so the monitor is closed whether or not a room was
        // joined.
        BugMessageManager.getInstance().clear();
    }

    @Override
    public void releaseSDK() {
        if (clientSDK != null) {
            clientSDK.releaseSDK();
        }
        // bind goes false but clientSDK is kept; only a failed init and disposed() null it, so
        // until then forwarding methods still call this ClientSDK instance.
        bind = false;
    }

    @Override
    public void enableDenoise(boolean isEnable) {
        if (clientSDK != null) {
            clientSDK.enableDenoise(isEnable);
        }
    }

    @Override
    public void addMember(List<UserInfo> users, boolean ordered) {
        if (clientSDK != null) {
            clientSDK.addMember(users, ordered);
        }
    }

    @Override
    public void removeMember(String userId) {
        if (clientSDK != null) {
            clientSDK.removeMember(userId);
        }
    }

    @Override
    public void removeMembers(List<String> userIds) {
        if (clientSDK != null) {
            clientSDK.removeMembers(userIds);
        }
    }

    @Override
    public void orderSpeakers(boolean order) {
        if (clientSDK != null) {
            clientSDK.orderSpeakers(order);
        }
    }

    @Override
    public void orderUser(String users) {
        if (clientSDK != null) {
            clientSDK.orderUser(users);
        }
    }

    @Override
    public void orderUser(List<String> list, boolean isOrderedSpeak) {
        if (clientSDK != null) {
            clientSDK.orderUser(list, isOrderedSpeak);
        }
    }

    @Override
    public int requireMediaCapture() {
        // -1 marks that no SDK is set up; any other value comes from ClientSDK.
        return clientSDK == null ? -1 : clientSDK.requireMediaCapture();
    }

    @Override
    public void resumeImageCapture() {
        if (clientSDK != null) {
            clientSDK.resumeImageCapture();
        }
    }

    @Override
    public boolean startMediaCapture(SurfaceView surfaceView, int type, Intent intent) {
        // False when no SDK is set up; otherwise ClientSDK's own result.
        return clientSDK != null && clientSDK.startMediaCapture(surfaceView, type, intent);
    }

    @Override
    public void switchMediaCapture(int type, Intent intent) {
        if (clientSDK != null) {
            clientSDK.switchMediaCapture(type, intent);
        }
    }

    @Override
    public void updateRoomAttr(String key, String value) {
        if (clientSDK != null) {
            clientSDK.updateRoomAttr(key, value);
        }
    }

    @Override
    public void updateUserAttr(boolean isCurr, String key, String value) {
        if (clientSDK != null) {
            clientSDK.updateUserAttr(isCurr, key, value);
        }
    }

    /** An attribute of the local user. */
    public void updateUserAttr(String key, String value) {
        // Fixes isCurr to true for the overload the interface declares.
        updateUserAttr(true, key, value);
    }

    @Override
    public void addRender(String userId, SurfaceView view) {
        if (clientSDK != null) {
            clientSDK.addRender(userId, view);
        }
    }

    @Override
    public void removeRender(SurfaceView view) {
        if (clientSDK != null) {
            clientSDK.removeRender(view);
        }
    }

    @Override
    public void sendMsg(String userId, String message) {
        if (clientSDK != null) {
            clientSDK.sendMsg(userId, message);
        }
    }

    @Override
    public void sendMsg(String toUserId, String message, int sendType, String msgType) {
        if (clientSDK != null) {
            clientSDK.sendMsg(toUserId, message, sendType, msgType);
        }
    }

    /** Sends a control bean (ControlUserBean) to one member. */
    @Override
    public void sendMessage(String userId, Object data) {
        // Any object Gson can serialise is accepted; the JSON goes out tagged MSG_TYPE_CONTROL,
        // which the receiving helper's relay routes to onControlMessage instead of the screen's
        // onMessage. Through sendMsg it is a no-op when no SDK is set up.
        String json = new Gson().toJson(data);
        sendMsg(userId, json, json.length(), MSG_TYPE_CONTROL);
    }

    @Override
    public void sendMedia(int mediaType, boolean used) {
        if (clientSDK != null) {
            clientSDK.sendMedia(mediaType, used);
        }
    }

    @Override
    public void pauseMedia(int mediaType, boolean used) {
        if (clientSDK != null) {
            clientSDK.pauseMedia(mediaType, used);
        }
    }

    @Override
    public void pauseCapture(boolean used) {
        if (clientSDK != null) {
            clientSDK.pauseCapture(used);
        }
    }

    /** A request to speak from a member is kept for the host or a manager; the host's answer needs no keeping. */
    private void onControlMessage(String fromUserId, String json) {
        ControlUserBean bean;
        try {
            // Malformed JSON is dropped with no report, and a null result is dropped below.
            bean = new Gson().fromJson(json, ControlUserBean.class);
        } catch (JsonSyntaxException e) {
            return;
        }
        UserStatusManager manager = requireUserStatusManager();
        // Only a local user who is the anchor or a controller keeps the request, keyed by the
        // sender; for anyone else it is dropped.
        if (bean != null && (manager.isAnchor() || manager.localIsController())) {
            requireUserStatusManager().updateLianMai(fromUserId, bean);
        }
    }

    /** Hands the SDK events on to the screen's listener, the current one at the time of each event. */
    private final NotifyListener relay = new NotifyListener() {
        @Override
        public void onSuccess(LoginResultBean result) {
            // Each callback here follows this pattern: events arriving before a listener is set or
            // after disposed() are dropped.
            if (notifyListener != null) notifyListener.onSuccess(result);
        }

        @Override
        public void onFailed(LoginResultBean result) {
            if (notifyListener != null) notifyListener.onFailed(result);
        }

        @Override
        public void onFinished(int errCode, String info) {
            if (notifyListener != null) notifyListener.onFinished(errCode, info);
        }

        @Override
        public void onLeaved(UserStatusBean leaved) {
            if (notifyListener != null) notifyListener.onLeaved(leaved);
        }

        @Override
        public void onAdded(UserStatusBean added) {
            if (notifyListener != null) notifyListener.onAdded(added);
        }

        @Override
        public void onBroken(UserStatusBean broken) {
            if (notifyListener != null) notifyListener.onBroken(broken);
        }

        @Override
        public void onUserStatus(UserStatusBean statusBean) {
            if (notifyListener != null) notifyListener.onUserStatus(statusBean);
        }

        @Override
        public void onRoomStatus(RoomStatusBean roomStatusBean) {
            if (notifyListener != null) notifyListener.onRoomStatus(roomStatusBean);
        }

        @Override
        public void onWaitting(UserStatusBean wattings) {
            if (notifyListener != null) notifyListener.onWaitting(wattings);
        }

        @Override
        public void onRemoveWatting(UserStatusBean removedUser) {
            if (notifyListener != null) notifyListener.onRemoveWatting(removedUser);
        }

        @Override
        public void onMessage(String userId, String msg, String msgType) {
            // Control messages never reach the screen's listener, even when one is set; every
            // other type passes on with its type string unchanged.
            if (MSG_TYPE_CONTROL.equals(msgType)) {
                onControlMessage(userId, msg);
            } else if (notifyListener != null) {
                notifyListener.onMessage(userId, msg, msgType);
            }
        }

        @Override
        public void onCurrentSpeaking(Map<String, SpeakerBean> users) {
            if (notifyListener != null) notifyListener.onCurrentSpeaking(users);
        }

        @Override
        public void onStatistics(NetStatusReport report) {
            if (notifyListener != null) notifyListener.onStatistics(report);
        }

        @Override
        public void onFirstFrame(String userId) {
            if (notifyListener != null) notifyListener.onFirstFrame(userId);
        }

        @Override
        public void onSDKStatus(boolean open) {
            if (notifyListener != null) notifyListener.onSDKStatus(open);
        }

        @Override
        public void onConnectionLost() {
            if (notifyListener != null) notifyListener.onConnectionLost();
        }

        @Override
        public void onReLogin() {
            if (notifyListener != null) notifyListener.onReLogin();
        }

        @Override
        public void onReLoginWaitting() {
            if (notifyListener != null) notifyListener.onReLoginWaitting();
        }

        @Override
        public void onLoginOut() {
            if (notifyListener != null) notifyListener.onLoginOut();
        }

        @Override
        public void onAsynlogined() {
            if (notifyListener != null) notifyListener.onAsynlogined();
        }

        @Override
        public void onRemoveAudioTrack(String userId) {
            // Track add and remove events pass through untouched; onMessage is the only callback
            // that filters.
            if (notifyListener != null) notifyListener.onRemoveAudioTrack(userId);
        }

        @Override
        public void onAddAudioTrack(String userId) {
            if (notifyListener != null) notifyListener.onAddAudioTrack(userId);
        }

        @Override
        public void onAddVideoTrack(String userId) {
            if (notifyListener != null) notifyListener.onAddVideoTrack(userId);
        }

        @Override
        public void onRemoveVideoTrack(String userId) {
            if (notifyListener != null) notifyListener.onRemoveVideoTrack(userId);
        }
    };
}
