/*
 * Runs a single app-wide voice meeting session over a WebRTC service and keeps the member list,
 * online set, refusal list and in-room messages that the meeting screens read. startAudioService
 * either creates a new room (fresh "rtc_" id, this account as creator, invitees in WAIT) or joins
 * the given room, then initialises the service; its onStart callback sets the master attribute and
 * calls loginInternal. WebRtcNotifyListener turns SDK callbacks into member status changes, which
 * go through onUserStateChange and setMemberStatus, get re-sorted by creator and are pushed to the
 * AudioVoiceClientListener. hangUpVoice, destroy and the timers all end in stopAudioService, whose
 * release step resets session fields so the next start begins clean.
 */
package com.snail.jj.audio.helper;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.dalleto.webrtc.service.sdk.bean.LoginResultBean;
import com.dalleto.webrtc.service.sdk.bean.RoomStatusBean;
import com.dalleto.webrtc.service.sdk.bean.SpeakerBean;
import com.dalleto.webrtc.service.sdk.bean.UserStatusBean;
import com.dalleto.webrtc.service.sdk.interfaces.NotifyListener;
import com.dalleto.webrtc.service.sdk.service.WebRTCServiceHelper;
import com.dalleto.webrtc.service.sdk.service.listener.ServiceListener;
import com.dalleto.webrtc.ui.bean.UserInfo;
import com.dalleto.webrtc.utils.device.audio.AppRTCAudioManager;
import com.dalleto.webrtc.utils.timer.RxTimer;
import com.snail.MediaSdkApi.TLoginAttr;
import com.snail.jj.MyApplication;
import com.snail.jj.PhoneStateManager;
import com.snail.jj.R;
import com.snail.jj.audio.broadcast.DataChangedReceiver;
import com.snail.jj.audio.util.AudioMemberComparator;
import com.snail.jj.audio.util.AudioVoiceUtils;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.chat.videoconference.manager.ConferenceChatView;
import com.snail.jj.block.chat.voiceconference.MediaManager;
import com.snail.jj.block.chat.voiceconference.VCKickMemActivity;
import com.snail.jj.block.chat.voiceconference.bean.VCHeadMemParam;
import com.snail.jj.block.contacts.ui.activity.SelectContactActivity;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.chatsdk.ChatClientManager;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.service.MeetingNotifyService;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.VideoConferenceUtils;
import com.snail.jj.xmpp.XmppBroadcastReceiver;
import com.snail.jj.xmpp.XmppChatManagerListener;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.MessageBean;
import com.snail.jj.xmpp.bean.VoiceInvite;
import com.snail.protosdk.NetStatusReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Wraps the application context so it can register receivers and send broadcasts without an
 * activity, and also receives sent-message callbacks and audio device changes.
 */
public class AudioVoiceHelper extends ContextWrapper implements XmppBroadcastReceiver.SendMsgCallback, AppRTCAudioManager.AudioManagerEvents {
    private static final String TAG = AudioVoiceHelper.class.getSimpleName();
    /**
     * Member status codes kept on VCHeadMemParam through setFuction: ONLINE ids also go into
     * onLineMembers, LEAVE members are filtered out by getVoiceMembers, and REFUSE ids are tracked
     * in refuses.
     */
    public static final int ONLINE = 1;
    public static final int WAIT = 2;
    public static final int OFFLINE = 3;
    public static final int REFUSE = 4;
    public static final int LEAVE = 5;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile AudioVoiceHelper instance;
    private PhoneStateManager mPhoneStateManager;
    /**
     * Set true at the end of the first onSuccess; until then onFailed tears the session down and
     * onSuccess may post the room-created message.
     */
    private boolean isInit;
    /**
     * Guards startAudioService so a second call during a live session does nothing; release sets
     * it back to false.
     */
    private boolean isCreate;
    /**
     * In-room text messages, saved as JSON under the room id by addConferenceMsg and reloaded by
     * initHistoryMessage.
     */
    private List<ConferenceChatView.ChatMessageBean> conferenceMsgList = new ArrayList<>();
    private DataChangedReceiver mDataChangedReceiver;
    /**
     * One-minute unanswered timer, started only for the creator of a call that is not multi-party.
     */
    private CountDownTimer countDownTimer;

    /**
     * 群头像数据
     */
    private ArrayList<VCHeadMemParam> voiceAllMembers = new ArrayList();
    /**
     * Members this user invited through addVoiceMembers; a non-creator may only remove entries
     * from this list.
     */
    private ArrayList<VCHeadMemParam> kickMembers = new ArrayList<>();
    /**
     * Ids currently online; its size is the displayed online count, and more than one entry
     * triggers initMedia.
     */
    private Set<String> onLineMembers = new HashSet<>();
    /**
     * Chat messages of the current chatId collected by sendCallBack and handed to the listener.
     */
    private ArrayList<MessageBean> msgBeanList = new ArrayList();
    /**
     * Ids that refused the call, mirrored to the room attribute "refusal" as a comma-joined
     * string; WAIT updates for these ids are ignored.
     */
    private List<String> refuses = new ArrayList<>();

    /**
     * 聊天的成员ID，可能为群号，或者多个人号码
     */
    private String chatId;
    //网络电话房间Id
    private String roomId;
    /**
     * Master of the room: set locally when creating a room, then overwritten by the login anchor
     * and by anchor updates in onRoomStatus; it drives sorting and permissions.
     */
    private String creator;
    /**
     * Start time in milliseconds as a string; set when the first member comes online, or at login
     * for a joining non-creator.
     */
    private String roomStartTime;
    /**
     * Invitees of a newly created room, handed to the server once in onSuccess and then nulled.
     */
    private List<String> inviteMembers;
    /**
     * False while a Bluetooth or wired headset is the selected device.
     */
    private boolean audioBtnIsEnable = true;

    private boolean isSpeakerOn = true;
    private boolean isCloseAudio = false;

    /**
     * Uses the main looper so timerRunnable and its UI updates run on the main thread.
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper());

    /**
     * Reposts itself every second, even while roomStartTime is empty, so the chain lasts until
     * destroyTimer removes it. Example: start "1000000" and now 1065000 give 65000 ms for
     * showTimeCount, broadcast with the online count and sent to the listener.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(roomStartTime)) {
                long current = System.currentTimeMillis();
                long createTime = Long.parseLong(roomStartTime);
                long difference = current - createTime;
                String time = AudioVoiceUtils.showTimeCount(difference);
                updateInfo(time, getOnlineCount(), creator);
                if (audioVoiceClientListener !=  null){
                    audioVoiceClientListener.updateTime(time);
                }
            }
            timerHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Ten-second login watchdog, cancelled in onSuccess and in stopAudioService.
     */
    private RxTimer rxTimer = new RxTimer();
    /**
     * Created only when starting a new room, where voiceNotify is called; destroyed by initMedia
     * once two members are online, or by release.
     */
    private MediaManager mediaManager;
    private AppRTCAudioManager appRTCAudioManager;
    private AudioVoiceClientListener audioVoiceClientListener;

    public AudioVoiceHelper() {
        super(MyApplication.getInstance());
    }

    public String getRoomId() {
        return roomId;
    }

    public boolean isCreate() {
        return isCreate;
    }

    public boolean isInit() {
        return isInit;
    }

    public List<ConferenceChatView.ChatMessageBean> getConferenceMsgList() {
        return conferenceMsgList;
    }

    /**
     * Rewrites the whole list as JSON on every append, under the key roomId, so roomId must
     * already be set.
     */
    public void addConferenceMsg(ConferenceChatView.ChatMessageBean conferenceMsg) {
        conferenceMsgList.add(conferenceMsg);
        String value = JSON.toJSONString(conferenceMsgList);
        SpUserUtils.getInstance().put(roomId, value, true);
    }

    /**
     * Registering listens for four broadcast actions and adds the XMPP send callback;
     * unregistering does both removals only if a receiver was created earlier.
     */
    private void registerReceiver(boolean register) {
        if (register) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ReceiverActions.ACTION_MSG_RECEIVE_SEND);
            filter.addAction(ReceiverActions.ACTION_VC_INVITE);
            filter.addAction(Constants.IntentAction.CALL_STATE_OFFHOOK);
            filter.addAction(Constants.IntentAction.ACTION_CHAT_LIST_DATA_CHANGED);
            mDataChangedReceiver = new DataChangedReceiver();
            registerReceiver(mDataChangedReceiver, filter);
            XmppChatManagerListener.getInstance().registerSendMessageCallback(this);
        } else {
            if (mDataChangedReceiver != null) {
                unregisterReceiver(mDataChangedReceiver);
                XmppChatManagerListener.getInstance().unregisterSendMessageCallback(this);
            }
        }
    }

    public void setAudioVoiceClientListener(AudioVoiceClientListener audioVoiceClientListener) {
        this.audioVoiceClientListener = audioVoiceClientListener;
    }

    /**
     * Double-checked locking: the synchronized block runs only until the first instance exists.
     */
    public static AudioVoiceHelper getInstance() {
        if (instance == null) {
            synchronized (AudioVoiceHelper.class) {
                if (instance == null) {
                    instance = new AudioVoiceHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Counts 60 seconds in 1-second ticks. When the whole seconds left reach 15 (e.g. 15400 ms
     * truncates to 15) a toast warns the call is unanswered; onFinish marks the chat entry
     * unanswered, sends the destroy IQ and tears the session down.
     */
    private void initCountDownTimer() {
        countDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Logger.i(TAG, "millisUntilFinished = " + millisUntilFinished);
                if ((int) (millisUntilFinished / 1000) == 15) {
                    ToastUtil.getInstance().showToastBottom(MyApplication.getInstance().getCurrentActivity(), R.string.voice_meeting_unanswered_message);
                }
            }

            @Override
            public void onFinish() {
                Logger.i(TAG, "mChatJid = " + chatId + ",VCServicePresenter.voiceRoomKey = " + roomId);
                String text = MyApplication.getInstance().getString(R.string.voice_meeting_unanswered);
                // 更新会话信息
                MySqlFactory.getInstance().getChatManager().updateVcRoomkey(chatId, roomId, text, "voicemeeting", true);
                sendDestroyIQMsg();
                destroy();
            }
        };
        countDownTimer.start();
    }

    /**
     * Cancels without clearing the field; release nulls it, so onSuccess will not start a second
     * countdown in the same session.
     */
    private void cancelCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Removes any queued run before posting, so only one chain of timerRunnable is active at a
     * time.
     */
    private void startAudioTimer() {
        timerHandler.removeCallbacks(timerRunnable);
        timerHandler.post(timerRunnable);
    }

    private void destroyTimer(){
        timerHandler.removeCallbacks(timerRunnable);
    }

    /**
     * Synchronized and ignored while a session exists. An empty roomId means a new room: this
     * account is added first as moderator, invitees become WAIT entries and a fresh room id is
     * generated. A non-empty roomId joins that room, and creator stays empty until onSuccess or
     * onRoomStatus supplies the anchor.
     */
    public synchronized void startAudioService(String chatId, String roomId, ArrayList<String> invites) {
        if (!isCreate) {
            // Drops messages of the previous room before initHistoryMessage loads those stored for
            // this room id.
            conferenceMsgList.clear();
            MeetingNotifyService.start();
            appRTCAudioManager = AppRTCAudioManager.create(this);
            isCreate = true;
            // Reset so the first onSuccess of this session is treated as the initial login.
            isInit = false;
            this.chatId = chatId;
            this.roomId = roomId;
            voiceAllMembers.clear();
            kickMembers.clear();
            onLineMembers.clear();
            if (TextUtils.isEmpty(roomId)) {
                if (mediaManager == null) {
                    mediaManager = new MediaManager(getBaseContext());
                    mediaManager.voiceNotify();
                }
                //发起人放在第一位
                VCHeadMemParam creator = AudioVoiceUtils.makeVCParam(AccountUtils.getAccountName(), ONLINE, chatId);
                creator.setIsMorderator(true);
                voiceAllMembers.add(creator);
                inviteMembers = new ArrayList<>();
                // With no invite list, a one-to-one chat invites the peer only; a group chat
                // starts with no invitees.
                if (invites == null) {
                    boolean isGroup = XmppTools.getInstance().isGroupChat(chatId);
                    if (!isGroup) {
                        inviteMembers.add(chatId);
                        voiceAllMembers.add(AudioVoiceUtils.makeVCParam(chatId, WAIT, chatId));
                    }

                } else {
                    for (String invite : invites) {
                        // Skips this account so it is not invited to its own room.
                        if (!invite.equals(AccountUtils.getAccountName())) {
                            inviteMembers.add(invite);
                            voiceAllMembers.add(AudioVoiceUtils.makeVCParam(invite, WAIT, chatId));
                        }
                    }
                }
                // Assigned after the members are built; initHistoryMessage and login both read
                // this id.
                this.roomId = "rtc_" + VideoConferenceUtils.generateRoomId();
                this.creator = AccountUtils.getAccountName();
            }
            initHistoryMessage();
            EmpFriBean empInfo = new Gson().fromJson(AccountUtils.getHeadPic(), EmpFriBean.class);
            // the own profile is kept only once the "me" tab has seen it: right after a first login there is none
            UserInfo userInfo = new UserInfo(AccountUtils.getAccountName(), AccountUtils.getAccountEmpName(), empInfo == null ? "" : empInfo.getSAvatar(), "", chatId);
            WebRTCServiceHelper.getInstance().refreshUserState(userInfo);
            // Login has to wait for the service to start, so it is done in onStart rather than
            // right after init.
            WebRTCServiceHelper.getInstance().init(this, new ServiceListener() {
                @Override
                public void onStart() {
                    try {
                        // 设置主持人
                        if (!TextUtils.isEmpty(creator)) {
                            WebRTCServiceHelper.getInstance().updateRoomAttr("master", creator);
                        }
                        loginInternal();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDisconnected() {

                }
            }, new WebRtcNotifyListener());
            registerReceiver(true);
            // 开启电话监听
            mPhoneStateManager = PhoneStateManager.getInstance(this);
            mPhoneStateManager.startListening();
        }
    }

    /**
     * Adds the stored messages only when the parsed list is non-null and non-empty.
     */
    private void initHistoryMessage(){
        String messages = (String) SpUserUtils.getInstance().get(roomId, "");
        List<ConferenceChatView.ChatMessageBean> histories = JSONObject.parseArray(messages, ConferenceChatView.ChatMessageBean.class);
        if (histories != null && !histories.isEmpty()){
            conferenceMsgList.addAll(histories);
        }
    }

    /**
     * Arms the watchdog before logging in so even a quick onSuccess can cancel it; if ten seconds
     * pass without success, a toast is shown and the session is destroyed.
     */
    private void loginInternal() {
        TLoginAttr loginAttr = new TLoginAttr();
        loginAttr.setB_p2pflag(false);
        loginAttr.setB_orderflag(true);
        loginAttr.setB_supportOfflines(true);
        loginAttr.setB_notifyflag(true);
        loginAttr.setB_relogin(true);

        try {
            rxTimer.timer(TimeUnit.SECONDS, 10L, number -> {
                ToastUtil.getInstance().showToastBottom(getBaseContext(), R.string.login_service_err);
                AudioVoiceHelper.this.destroy();
            });
            WebRTCServiceHelper.getInstance().login(roomId, false, true, true, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the hang-up message before stopping, because release clears chatId, roomId and the
     * member list that the message needs.
     */
    public synchronized void hangUpVoice() {
        ToastUtil.getInstance().showToastBottom(getBaseContext(), R.string.metting_leave_self);
        sendHangUpMsg(true);
        stopAudioService();
    }

    /**
     * Only the current master can hand over, and only while more than one member is online; the
     * new master is the entry at index 1 of the sorted member list, published as the "master"
     * attribute.
     */
    public void setMaster() {
        if (AccountUtils.getAccountName().equals(creator)) {
            if (onLineMembers.size() > 1) {
                creator = voiceAllMembers.get(1).getmUserId();
                WebRTCServiceHelper.getInstance().updateRoomAttr("master", creator);
            }
        }
    }

    /**
     * 如果发起了语音，则挂断语音
     */
    public synchronized void stopAudioService() {
        // The notify service is stopped even when no session exists.
        MeetingNotifyService.stop();
        if (isCreate) {
            // Timers are stopped first so neither the countdown nor the watchdog can call destroy
            // while teardown is running.
            cancelCountDownTimer();
            rxTimer.cancel();
            XmppTools.getInstance().setVoiceInvite(null);
            destroyTimer();

            // 上报挂断消息
            ChatClientManager.getInstance().reportRoom(roomId, AccountUtils.getAccountName(), true);
            // 释放资源
            release();
            // 发送广播
            Intent intent = new Intent(ReceiverActions.ACTION_VOICE_ROOM_EXPIRED);
            intent.addFlags(268697600);
            intent.putExtra("key_chat_roomkey", roomId);
            sendBroadcast(intent);
            registerReceiver(false);
            //取消电话监听
            if (mPhoneStateManager != null) {
                mPhoneStateManager.stopListening();
            }
        }
    }

    private void sendHangUpMsg(boolean isSelfHangUp) {
        AudioVoiceUtils.sendHangUpMsg(chatId, roomId, roomStartTime, onLineMembers.size(), voiceAllMembers, isSelfHangUp, isMulti());
    }

    public void sendDestroyIQMsg() {
        AudioVoiceUtils.sendDestroyIQMsg(chatId, roomId, voiceAllMembers, isMulti());
    }

    /**
     * 释放各种资源
     */
    private void release() {
        if (mediaManager != null) {
            mediaManager.destroy();
            mediaManager = null;
        }

        if (appRTCAudioManager != null) {
            appRTCAudioManager.stop();
            appRTCAudioManager = null;
        }

        isCreate = false;
        voiceAllMembers.clear();
        msgBeanList.clear();
        WebRTCServiceHelper.getInstance().loginOut();
        WebRTCServiceHelper.getInstance().releaseSDK();
        WebRTCServiceHelper.getInstance().disposed();
        chatId = null;
        roomId = null;
        creator = null;
        roomStartTime = null;
        inviteMembers = null;
        isSpeakerOn = true;
        isCloseAudio = false;
        audioBtnIsEnable = true;
        countDownTimer = null;
    }

    /**
     * Returns a new list without LEAVE entries; the list is fresh, but its elements are the same
     * objects held in voiceAllMembers.
     */
    public ArrayList<VCHeadMemParam> getVoiceMembers() {
        ArrayList<VCHeadMemParam> members = new ArrayList<>();
        for (VCHeadMemParam param : voiceAllMembers) {
            if (param.getFuction() != LEAVE) {
                members.add(param);
            }
        }
        return members;
    }

    public String getCreator() {
        return creator;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public int getOnlineCount() {
        return onLineMembers.size();
    }

    public int getAllMemberCount() {
        return getVoiceMembers().size();
    }

    public int getKickMemberCount() {
        return kickMembers.size();
    }

    /**
     * No-op for a null or empty list, so onSuccess can pass inviteMembers without checking.
     */
    private void sendInviteMessage(List<String> inviteMembers) {
        if (inviteMembers != null && !inviteMembers.isEmpty()) {
            AudioVoiceUtils.sendInvite(this.chatId, this.roomId, inviteMembers);
        }
    }

    /**
     * Central status update. WAIT for a refused id is dropped so re-ringing cannot hide a refusal.
     * ONLINE starts the clock on the first arrival, adds the id, starts media once two are online
     * and cancels the unanswered countdown; any other status removes the id from the online set.
     * REFUSE records and publishes the refusal and stops there; any other status for a refused id
     * clears it, and for SDK events only the master republishes the list.
     */
    public void onUserStateChange(String userId, String userName, int type, boolean isAppServer) {
        if (type == WAIT && refuses.contains(userId)) {
            return;
        }
        if (type == ONLINE) {
            // Example: this account is added online at login, so the first other member coming
            // ONLINE makes the size 2 and starts media.
            if (TextUtils.isEmpty(roomStartTime)) {
                roomStartTime = "" + System.currentTimeMillis();
                startAudioTimer();
            }
            onLineMembers.add(userId);
            if (onLineMembers.size() > 1) {
                initMedia();
            }
            cancelCountDownTimer();
        } else {
            if (onLineMembers.contains(userId)) {
                onLineMembers.remove(userId);
            }
        }
        setMemberStatus(userId, userName, type);
        if (type == REFUSE){
            if (!refuses.contains(userId)){
                refuses.add(userId);
                WebRTCServiceHelper.getInstance().updateRoomAttr("refusal", AudioVoiceUtils.toStringList(refuses, ","));
            }
            return;
        }
        for (String refuse : refuses) {
            if (refuse.equals(userId)) {
                refuses.remove(refuse);
                if (isAppServer) {
                    if (AccountUtils.getAccountName().equals(creator)) {
                        WebRTCServiceHelper.getInstance().updateRoomAttr("refusal", AudioVoiceUtils.toStringList(refuses, ","));
                    }
                } else {
                    WebRTCServiceHelper.getInstance().updateRoomAttr("refusal", AudioVoiceUtils.toStringList(refuses, ","));
                }
                break;
            }
        }
    }

    /**
     * Maps SDK status 1 to ONLINE, 2 to OFFLINE, 3 to LEAVE and any other value to WAIT; refusals
     * never come from here, only through updateRefuse.
     */
    private void onUserStateChange(UserStatusBean userStatusBean) {
        if (userStatusBean == null) {
            return;
        }
        int status = userStatusBean.getStatus();
        String userId = userStatusBean.getUserId();
        String userName = userStatusBean.getName();
        int type;
        // SDK 状态映射为成员状态
        switch (status) {
            case 1: {
                type = ONLINE;
                break;
            }
            case 2: {
                type = OFFLINE;
                break;
            }
            case 3: {
                type = LEAVE;
                break;
            }
            default: {
                type = WAIT;
                break;
            }
        }
        onUserStateChange(userId, userName, type, true);
    }

    /**
     * 重置成员状态
     */
    private void setMemberStatus(String userId, String userName, int type) {
        boolean hasMember = false;
        for (VCHeadMemParam member : voiceAllMembers) {
            if (member.getmUserId().equals(userId)) {
                if (member.getFuction() == type) {
                    //状态没有改变，直接返回
                    return;
                }
                hasMember = true;
                member.setFuction(type);
                break;
            }
        }
        if (!hasMember) {
            VCHeadMemParam param = AudioVoiceUtils.makeVCParam(userId, type, chatId);
            if (!TextUtils.isEmpty(userName)) {
                param.setmName(userName);
            }
            voiceAllMembers.add(param);
        }
        Collections.sort(voiceAllMembers, new AudioMemberComparator(creator));
        updateMemberInfo();
    }

    /**
     * Called every second by timerRunnable; the invitor extra carries the display name looked up
     * from the master's id.
     */
    private void updateInfo(String time, int onlineCount, String invitor) {
        Intent intent = new Intent("com.snail.broadcast.ACTION_VOICE_MEMBER_UPDATE");
        intent.putExtra("service_task_type", Constants.VoiceConferenceCode.ACTION_VOICE_MEMBER_TIME_STATUS);
        intent.putExtra("time", time);
        intent.putExtra("count", onlineCount);
        intent.putExtra("invitor", AudioVoiceUtils.getChiNamebyJid(invitor));
        sendBroadcast(intent);
    }

    /**
     * Needs the audio manager from startAudioService; release sets it to null.
     */
    public void switchSpeakerOn() {
        isSpeakerOn = !isSpeakerOn;
        appRTCAudioManager.selectAudioDevice(isSpeakerOn ? AppRTCAudioManager.AudioDevice.SPEAKER_PHONE : AppRTCAudioManager.AudioDevice.EARPIECE);
    }

    /**
     * Only flips the flag and pauses or resumes; initMedia applies the same flag again when media
     * starts, so a choice made earlier still holds.
     */
    public void switchAudioClose() {
        isCloseAudio = !isCloseAudio;
        WebRTCServiceHelper.getInstance().pauseMedia(1, isCloseAudio);
    }

    public boolean isAudioBtnIsEnable() {
        return audioBtnIsEnable;
    }

    /**
     * Pushes the new state to the listener at once so the speaker button follows device changes.
     */
    public void setAudioBtnIsEnable(boolean audioBtnIsEnable) {
        this.audioBtnIsEnable = audioBtnIsEnable;
        if (audioVoiceClientListener != null) {
            audioVoiceClientListener.updateAudioBtnStatus(audioBtnIsEnable);
        }
    }

    public boolean isSpeakerOn() {
        return isSpeakerOn;
    }

    public boolean isCloseAudio() {
        return isCloseAudio;
    }

    /**
     * A group chat opens the add-to-voice picker; a one-to-one chat opens the create-group picker.
     * The online ids, group members and master go along, and the result comes back to
     * addVoiceMembers.
     */
    public void addMembers(Context context) {
        Intent data = new Intent(context, SelectContactActivity.class);
        if (XmppTools.getInstance().isGroupChat(chatId)) {
            data.putExtra("msg_action_key", Constants.MSG_SELECT_CONTACT_ADD_VOICE);
        } else {
            data.putExtra("msg_action_key", Constants.MSG_SELECT_CONTACT_CREATE_GROUP_VOICE);
            data.putExtra("is_single_to_create_group", true);
        }
        data.putExtra("current_other_members_by_voice", chatId);
        data.putExtra("key_all_group_members", AudioVoiceUtils.getGroupMember(chatId));
        data.putExtra("select_contact_param_key", new ArrayList<String>(onLineMembers));
        data.putExtra("select_contact_member_param_key", creator);
        ActivityTrans.startActivityForResultRightIn(context, data, Constants.SELECT_CONTACT_REQUEST_CODE);
    }

    /**
     * The master may remove anyone except the first entry, but only in a multi-party call with
     * more than one member; others may only remove people they invited themselves.
     */
    public void removeMembers(Context context) {
        Intent intent = new Intent(context, VCKickMemActivity.class);
        if (isCreator()) {
            // Blocks when the call is not multi-party, or when it is multi-party with one member
            // or fewer.
            if ((isMulti() && getVoiceMembers().size() <= 1) || !isMulti()) {
                ToastUtil.getInstance().showToastBottom(context, R.string.metting_no_person);
                return;
            }
            intent.putExtra("employees", getOtherMembers());
        } else {
            if (kickMembers.size() < 1) {
                ToastUtil.getInstance().showToastBottom(context, R.string.metting_no_person);
                return;
            }
            intent.putExtra("employees", kickMembers);
        }
        ActivityTrans.startActivityForResultRightIn(context, intent, Constants.VOICE_KICK_MEM_REQUEST_CODE);
    }

    public boolean isCreator() {
        return AccountUtils.getAccountName().equals(creator);
    }

    /**
     * Drops the first entry of the current member list; removeMembers only calls this after
     * checking there is more than one member, so index 0 exists.
     */
    private ArrayList<VCHeadMemParam> getOtherMembers() {
        ArrayList<VCHeadMemParam> params = new ArrayList<>();
        params.addAll(getVoiceMembers());
        params.remove(0);
        return params;
    }

    /**
     * The picker may return a new chat id, for example when a one-to-one chat becomes a group, so
     * chatId is switched before the new entries are built. Each pick becomes a WAIT entry moved to
     * the end of the list and remembered in kickMembers, and a re-invited refuser is cleared from
     * refuses. Then invites are sent, the UI refreshes, the refusal attribute is republished if it
     * changed and the server adds the members.
     */
    public void addVoiceMembers(Intent data) {
        String newChatId = data.getStringExtra("key_chat_jid");
        if (!TextUtils.isEmpty(newChatId)) {
            chatId = newChatId;
        }
        ArrayList<EmpFriBean> selMembers = (ArrayList<EmpFriBean>) data.getSerializableExtra("select_contact_param_key");
        if (selMembers != null && !selMembers.isEmpty()) {
            ArrayList<VCHeadMemParam> addMembers = new ArrayList<>();
            ArrayList<String> invites = new ArrayList<>();
            for (EmpFriBean member : selMembers) {
                String id = member.getSUserid();
                invites.add(id);
                addMembers.add(AudioVoiceUtils.makeVCParam(id, WAIT, chatId));
            }
            boolean reset = false;
            for (VCHeadMemParam add : addMembers) {
                if (!kickMembers.contains(add)) {
                    kickMembers.add(add);
                }
                if (voiceAllMembers.contains(add)) {
                    voiceAllMembers.remove(add);
                }
                voiceAllMembers.add(add);
                for (String refuse : refuses) {
                    if (add.getmUserId().equals(refuse)) {
                        refuses.remove(refuse);
                        reset = true;
                        break;
                    }
                }
            }
            // 发送邀请消息
            sendInviteMessage(invites);
            //更新群成员界面
            updateMemberInfo();
            if (reset) {
                WebRTCServiceHelper.getInstance().updateRoomAttr("refusal", AudioVoiceUtils.toStringList(refuses, ","));
            }
            //调用服务器接口
            WebRTCServiceHelper.getInstance().addMember(AudioVoiceUtils.getInviteMembers(chatId, invites), true);
        }
    }

    /**
     * Sends invites again and marks each id WAIT; refused ids are skipped by the check at the top
     * of onUserStateChange.
     */
    public void reInviteMembers(ArrayList<String> invites) {
        sendInviteMessage(invites);
        for (String invite : invites) {
            onUserStateChange(invite, "", WAIT, false);
        }
    }


    public void removeVoiceMembers(Intent data) {
        ArrayList<String> selMembers = data.getStringArrayListExtra("voice_selected_members");
        removeVoiceMembers(selMembers);
    }

    /**
     * total is read before anything is removed and bounds the index scan, while the size checks
     * stop reads past lists that shrink during the loop. Each removed id is dropped from all three
     * collections and gets an "r" message through sendMsg; onMessage below ends the session when
     * the message name is "r".
     */
    public void removeVoiceMembers(ArrayList<String> selMembers) {
        if (selMembers != null && !selMembers.isEmpty()) {
            int total = getAllMemberCount();
            for (String selId : selMembers) {
                for (int index = 0; index < total; index++) {
                    if (voiceAllMembers.size() > index) {
                        VCHeadMemParam member = voiceAllMembers.get(index);
                        if (member.getmUserId().equals(selId)) {
                            voiceAllMembers.remove(member);
                        }
                    }
                    if (kickMembers.size() > index) {
                        VCHeadMemParam kick = kickMembers.get(index);
                        if (kick.getmUserId().equals(selId)) {
                            kickMembers.remove(kick);
                        }
                    }
                    if (onLineMembers.contains(selId)) {
                        onLineMembers.remove(selId);
                    }
                }
            }
            for (String selId : selMembers) {
                WebRTCServiceHelper.getInstance().sendMsg(selId, "", 0, "r");
            }
            AudioVoiceUtils.sendRemoveMsg(chatId, roomId, selMembers, isMulti());
            updateMemberInfo();
            WebRTCServiceHelper.getInstance().removeMembers(selMembers);
        }
    }

    public void updateMemberInfo() {
        if (audioVoiceClientListener != null) {
            audioVoiceClientListener.updateVoiceMembers();
        }
    }

    @Override
    public void destroy() {
        if (audioVoiceClientListener != null) {
            audioVoiceClientListener.destroyVoice();
        }
        stopAudioService();
    }

    /**
     * Same as hangUpVoice but the hang-up message is flagged as not self-initiated, and the screen
     * is also notified through destroy.
     */
    public void hangUpByOther() {
        sendHangUpMsg(false);
        destroy();
    }

    public ArrayList<MessageBean> getMsgBeanList() {
        return msgBeanList;
    }

    @Override
    public void sendCallBack(MessageBean messageBean) {
        if (!"s_f84d705ae09f475d9343623e350fef42".equals(messageBean.getChatJid()) && messageBean.getChatJid().equals(chatId)) {
            checkCancelMsg(messageBean);
            if (audioVoiceClientListener != null) {
                audioVoiceClientListener.updateMessage(msgBeanList);
            }
        }
    }

    /**
     * Scans from the newest entry for the same message id and replaces it in place; entries with a
     * null id never match, and an unmatched message is appended.
     */
    private void checkCancelMsg(MessageBean messageBean) {
        boolean isCancel = false;
        if (!msgBeanList.isEmpty()) {
            for (int index = msgBeanList.size() - 1; index > -1; index--) {
                if (msgBeanList.get(index).getMessageId() != null
                        && msgBeanList.get(index).getMessageId().equals(messageBean.getMessageId())) {
                    msgBeanList.set(index, messageBean);
                    isCancel = true;
                    break;
                }
            }
        }
        if (!isCancel) {
            msgBeanList.add(messageBean);
        }
    }

    /**
     * SDK callbacks for the session; the ones that only log or are empty change no state.
     */
    private class WebRtcNotifyListener implements NotifyListener {

        @Override
        public void onSuccess(LoginResultBean bean) {
            Log.i(TAG, "onSuccess ");
            rxTimer.cancel();
            WebRTCServiceHelper.getInstance().sendMedia(1, true);
            if (inviteMembers != null && !inviteMembers.isEmpty()) {
                WebRTCServiceHelper.getInstance().addMember(AudioVoiceUtils.getInviteMembers(chatId, inviteMembers), true);
            }
            if (!TextUtils.isEmpty(bean.getAnchor())){
                creator = bean.getAnchor();
            }
            if (AccountUtils.getAccountName().equals(creator)) {
                // The unanswered countdown runs only for the master of a two-person call, and at
                // most once per session.
                if (countDownTimer == null && !isMulti()) {
                    initCountDownTimer();
                }
            }
            VoiceInvite mVI = new VoiceInvite();
            mVI.setChatJid(chatId);
            mVI.setRoomId(roomId);
            XmppTools.getInstance().setVoiceInvite(mVI);
            ChatClientManager.getInstance().reportRoom(roomId, AccountUtils.getAccountName(), false);
            onLineMembers.add(AccountUtils.getAccountName());
            setMemberStatus(AccountUtils.getAccountName(), "", ONLINE);
            // The room-created message is posted only on the first login of the session, not after
            // a relogin.
            if (!isInit && AccountUtils.getAccountName().equals(creator)) {
                AudioVoiceUtils.createShowMsg(chatId, roomId);
            }
            List<VCHeadMemParam> list = AudioVoiceUtils.getMembersList(bean.getwUserList());
            for (VCHeadMemParam param : list) {
                if (param.getFuction() == ONLINE) {
                    onLineMembers.add(param.getmUserId());
                } else if (onLineMembers.contains(param.getmUserId())) {
                    onLineMembers.remove(param.getmUserId());
                }
            }
            // With no pending invitees, as when joining or starting from a group with none, the
            // server list replaces the local one; otherwise the local list with its WAIT invitees
            // is kept.
            if (inviteMembers == null || inviteMembers.isEmpty()) {
                if (list != null) {
                    voiceAllMembers.clear();
                    voiceAllMembers.addAll(list);
                    Collections.sort(voiceAllMembers, new AudioMemberComparator(creator));
                }
            }
            if (onLineMembers.size() > 1) {
                initMedia();
            }
            List<String> refuseMembers = bean.getRefuses();
            if (refuseMembers  != null){
                updateRefuse(refuseMembers);
            }
            updateMemberInfo();
            // Invites go out after the server add; the list is then nulled so a later relogin does
            // not send them again.
            sendInviteMessage(inviteMembers);
            if (inviteMembers != null) {
                inviteMembers.clear();
            }
            inviteMembers = null;
            // A joining non-master starts its clock at its own login if no member has come online
            // yet.
            if (TextUtils.isEmpty(roomStartTime) && !AccountUtils.getAccountName().equals(creator)) {
                roomStartTime = "" + System.currentTimeMillis();
                startAudioTimer();
            }
            isInit = true;
            if (audioVoiceClientListener != null) {
                audioVoiceClientListener.dismissDialog();
            }
        }

        @Override
        public void onFailed(LoginResultBean loginResultBean) {
            Log.i(TAG, "onFailed ");
            if (!isInit) {
                ToastUtil.getInstance().showToastBottom(MyApplication.getInstance().getCurrentActivity(), getString(R.string.metting_login_fail));
                destroy();
            }
        }

        @Override
        public void onFinished(int code, String e) {
            Log.i(TAG, "onFinished ");

        }

        @Override
        public void onRemoveWatting(UserStatusBean statusBean) {
            String userId = statusBean.getUserId();
            if (onLineMembers.contains(userId)) {
                onLineMembers.remove(userId);
            }
            for (VCHeadMemParam param : voiceAllMembers) {
                if (param.getmUserId().equals(userId)) {
                    voiceAllMembers.remove(param);
                    break;
                }
            }
            updateMemberInfo();
        }

        @Override
        public void onWaitting(UserStatusBean statusBean) {
            Log.i(TAG, "onWaiting ");
            onUserStateChange(statusBean);
        }

        @Override
        public void onAdded(UserStatusBean statusBean) {
            Log.i(TAG, "onAdded ");
            onUserStateChange(statusBean);
        }

        @Override
        public void onBroken(UserStatusBean statusBean) {
            Log.i(TAG, "onBroken ");
            onUserStateChange(statusBean);
        }

        @Override
        public void onLeaved(UserStatusBean statusBean) {
            onUserStateChange(statusBean);
        }

        @Override
        public void onAddVideoTrack(String s) {
            Log.i(TAG, "onAddVideoTrack ");

        }

        @Override
        public void onRemoveVideoTrack(String s) {
            Log.i(TAG, "onRemoveVideoTrack ");

        }

        @Override
        public void onAddAudioTrack(String s) {
            Log.i(TAG, "onAddAudioTrack ");

        }

        @Override
        public void onRemoveAudioTrack(String s) {
            Log.i(TAG, "onRemoveAudioTrack ");

        }

        @Override
        public void onFirstFrame(String s) {

        }

        @Override
        public void onRoomStatus(RoomStatusBean statusBean) {
            Log.i(TAG, "onRoomStatus ");
            if (statusBean.isAnchorUpdate()) {
                creator = WebRTCServiceHelper.getInstance().requireUserStatusManager().getAnchor();
                Collections.sort(voiceAllMembers, new AudioMemberComparator(creator));
                updateMemberInfo();
            }
            List<String> refuses = statusBean.getRefuse();
            if (refuses != null) {
               updateRefuse(refuses);
            }
        }

        @Override
        public void onUserStatus(UserStatusBean userStatusBean) {
            Log.i(TAG, "onUserStatus ");
        }

        @Override
        public void onMessage(String userId, String message, String name) {
            Log.i(TAG, "onMessage ");
            if (name.equals("r")){
                destroy();
            }else{
                ConferenceChatView.ChatMessageBean messageBean = new ConferenceChatView.ChatMessageBean(name, message);
                addConferenceMsg(messageBean);
                if (audioVoiceClientListener != null) {
                    audioVoiceClientListener.onClientMessage(messageBean);
                }
            }
        }

        @Override
        public void onAsynlogined() {

        }

        @Override
        public void onLoginOut() {
            Log.i(TAG, "onLoginOut ");

        }

        @Override
        public void onConnectionLost() {
            Log.i(TAG, "onConnectionLost ");

        }

        @Override
        public void onReLoginWaitting() {
            Log.i(TAG, "onReLoginWaitting ");
            if (audioVoiceClientListener != null) {
                audioVoiceClientListener.reLoginWaiting();
            }
        }

        @Override
        public void onReLogin() {
            Log.i(TAG, "onReLogin ");

        }

        @Override
        public void onSDKStatus(boolean b) {

        }

        @Override
        public void onStatistics(NetStatusReport netStatusReport) {

        }

        @Override
        public void onCurrentSpeaking(Map<String, SpeakerBean> map) {
            if (audioVoiceClientListener != null) {
                audioVoiceClientListener.onCurrentSpeaking(map);
            }
        }
    }

    /**
     * Stops the ringing media manager, then starts the audio manager and applies the current
     * speaker and mute choices; it runs on every ONLINE event and every login while more than one
     * member is online.
     */
    private void initMedia() {
        if (mediaManager != null) {
            mediaManager.destroy();
            mediaManager = null;
        }
        appRTCAudioManager.start(this);
        appRTCAudioManager.selectAudioDevice(isSpeakerOn ? AppRTCAudioManager.AudioDevice.SPEAKER_PHONE : AppRTCAudioManager.AudioDevice.EARPIECE);
        WebRTCServiceHelper.getInstance().pauseMedia(1, isCloseAudio);
    }

    /**
     * Replaces the local refusal list and marks matching members REFUSE; members not in the list
     * keep their status, then the list is re-sorted and shown.
     */
    private void updateRefuse(List<String> refuses){
        this.refuses.clear();
        this.refuses.addAll(refuses);
        for (String refuse : this.refuses){
            for (VCHeadMemParam param : voiceAllMembers){
                if (refuse.equals(param.getmUserId())){
                    param.setFuction(REFUSE);
                }
            }
        }
        Collections.sort(voiceAllMembers, new AudioMemberComparator(creator));
        updateMemberInfo();
    }

    /**
     * Multi-party when the list holds more than two entries, LEAVE ones included, or the chat is a
     * group, or it is the fixed chat id. Example: creator plus one invitee is 2, so not
     * multi-party unless a group; a third entry makes it multi-party.
     */
    public boolean isMulti(){
        return voiceAllMembers.size() > 2 || XmppTools.getInstance().isGroupChat(chatId) || "s_f84d705ae09f475d9343623e350fef42".equals(chatId);
    }

    @Override
    public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice selectedAudioDevice, Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
        Log.i(TAG, "onAudioDeviceChanged selectedAudioDevice = " + selectedAudioDevice);
        switch (selectedAudioDevice){
            case BLUETOOTH:
            case WIRED_HEADSET:
                setAudioBtnIsEnable(false);
                break;
            default:
                setAudioBtnIsEnable(true);
                break;
        }
    }
}
