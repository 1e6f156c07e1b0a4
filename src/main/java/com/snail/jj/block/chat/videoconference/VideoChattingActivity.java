/*
 * Binds a generic WebRTC video-call screen to the host messenger by overriding hooks the base
 * activity calls: avatars, member lookup, contact picking, chat navigation, broadcasts and XMPP
 * end-of-call notices. onCreate sets up logging, float-window targets and the global app context
 * before the base onCreate runs, and nextStep then builds the in-call text chat. Every chat
 * message, sent or received, is appended to ConferenceChatView, and the whole list is
 * re-serialized as JSON into SpUserUtils under roomId, so a reopened screen reloads the history.
 * On leaving, sendBroadcastExist reports the room, then handleExit writes the call result to the
 * local chat store, may send destroy notices, and broadcasts a chat-list refresh.
 */
package com.snail.jj.block.chat.videoconference;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.dalleto.webrtc.service.sdk.service.WebRTCServiceHelper;
import com.dalleto.webrtc.ui.bean.UserInfo;
import com.dalleto.webrtc.ui.bean.UserMettingStatus;
import com.dalleto.webrtc.utils.GloalApp;
import com.dalleto.webrtc.utils.helper.ActivityOperateHelper;
import com.dalleto.webrtc.utils.helper.FloatWindowHelper;
import com.dalleto.webrtc.utils.helper.LoggerHelper;
import com.dalleto.webrtc.utils.manager.TimeLocalManager;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.videoconference.base.WebRtcVideoActivity;
import com.snail.jj.block.chat.videoconference.bean.VideoMessageBean;
import com.snail.jj.block.chat.videoconference.manager.ConferenceChatView;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.block.oa.snail.ui.WebViewActivity;
import com.snail.jj.chatsdk.ChatClientManager;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.service.MeetingNotifyService;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.AvatarUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.VideoConferenceUtils;
import com.snail.jj.widget.emoji.ChatInputView;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.MessageBean;
import com.snail.jj.xmpp.bean.VoiceInvite;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VideoChattingActivity extends WebRtcVideoActivity {
    /**
     * Created and initialised in onCreate before the base class's onCreate runs.
     */
    private WebRtcLogHelper webRtcLogHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Registers with the application's activity tracking, which preActivity and
        // disposedWebViewActivity query later; onDestroy removes it again.
        MyApplication.getInstance().createActivity(this);
        webRtcLogHelper = new WebRtcLogHelper();
        webRtcLogHelper.initLogManager();
        // The float-window targets, the global app init and the log manager are all in place
        // before super.onCreate runs.
        FloatWindowHelper.setPackagePath("com.snail.jj.block.chat.videoconference");
        FloatWindowHelper.setActivitySimpleName(this.getClass());
        GloalApp.getInstance().init(getApplication());
        super.onCreate(savedInstanceState);
        // Started after the base onCreate and stopped in onDestroy after the base onDestroy, so
        // the service runs for this screen's lifetime.
        MeetingNotifyService.start();
    }

    /**
     * Created in nextStep and null until then, which onMessage checks before appending.
     */
    protected ConferenceChatView conferenceChatView;

    @Override
    protected void nextStep() {
        super.nextStep();
        conferenceChatView = new ConferenceChatView(this,view_chat_content);
        // Reloads the history that onMsgSend and onMessage saved under roomId, so reopening the
        // screen in the same room shows earlier messages.
        List<ConferenceChatView.ChatMessageBean> list = JSONObject.parseArray((String) SpUserUtils.getInstance().get(roomId,""),ConferenceChatView.ChatMessageBean.class);
        conferenceChatView.addMessage(list);
        conferenceChatView.setOnMsgSendListener(new ChatInputView.OnMsgSendEvent() {
            @Override
            public void onMsgSend(String content) {
                String name = AccountUtils.getAccountEmpName();
                // The third argument is the content's byte length in the platform default charset,
                // e.g. "hi" gives 2.
                WebRTCServiceHelper.getInstance().sendMsg("",content,content.getBytes().length,name);
                // The local copy is labelled with the "my" title string, not with the account name
                // sent to the other members.
                conferenceChatView.addMessage(new ConferenceChatView.ChatMessageBean(getResources().getString(R.string.actionbar_title_my),content));
                String userStatus = JSON.toJSONString(conferenceChatView.getMessageList());
                // The full list is rewritten each time rather than appended, so the stored JSON
                // mirrors getMessageList().
                SpUserUtils.getInstance().put(roomId,userStatus,true);
            }
        });
        conferenceChatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Forwards every touch to contentShow and returns false, so the chat view's own
                // touch handling still runs as well.
                contentShow.dispatchTouchEvent(event);
                return false;
            }
        });
        // Raises the chat overlay above the video views once it is set up.
        view_chat_content.bringToFront();
    }

    @Override
    public void ctrlBtnCollapseState(boolean isCollapse) {
        Log.e("WebRTCActivity","折叠展开状态：" + isCollapse);
        // Collapsed controls raise the call fragment container over the chat; expanded ones raise
        // the chat; in both cases a hidden chat is made visible.
        if(isCollapse){
            call_fragment_container.bringToFront();
        }else {
            view_chat_content.bringToFront();
        }
        if(view_chat_content.getVisibility() != View.VISIBLE){
            view_chat_content.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void swtichFragmentMode(int currentMode) {
        // Only layout mode 2 can hide the chat: while the remote is screen sharing, a GONE chat is
        // shown again, and a chat that is not GONE is hidden only if the current fragment shows
        // the remote user. Every other path leaves it visible, e.g. focusing the sharer hides it
        // and the next switch brings it back.
        if(userFragment.getLayoutMode() == 2){
            if(isRemoteScreen()){
                if(view_chat_content.getVisibility() == View.GONE){
                    view_chat_content.setVisibility(View.VISIBLE);
                }else {
                    if(Objects.equals(userFragment.getCurrentFragment().getCurrentUserId(),remoteUserId())) {
                        view_chat_content.setVisibility(View.GONE);
                    }else {
                        view_chat_content.setVisibility(View.VISIBLE);
                    }
                }

            }else {
                view_chat_content.setVisibility(View.VISIBLE);
            }
        }else {
            if(view_chat_content.getVisibility() != View.VISIBLE){
                view_chat_content.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onMessage(String userId, String message, String name) {
        // Base handling runs first; the message is appended and persisted only after nextStep has
        // created the chat view.
        super.onMessage(userId,message,name);
        if(conferenceChatView != null) {
            ConferenceChatView.ChatMessageBean bean = new ConferenceChatView.ChatMessageBean(name, message);
            conferenceChatView.addMessage(bean);
            String userStatus = JSON.toJSONString(conferenceChatView.getMessageList());
            SpUserUtils.getInstance().put(roomId,userStatus,true);
        }
    }

    public Class preActivity(Activity baseActivity){
        // Finds the activity below this one in the tracked stack; if the app is in the background,
        // the helper is asked to bring it forward with that activity.
        Activity preAtivity = MyApplication.getInstance().getPreActivity(baseActivity);
        if(ActivityOperateHelper.isBackground(getApplicationContext())){
            ActivityOperateHelper.runningForegroundToApp(preAtivity);
        }
        // Falls back to MainFragmentActivity when no previous activity is tracked.
        return preAtivity == null ? MainFragmentActivity.class : preAtivity.getClass();
    }

    @Override
    public void backPreActivity(Activity cureentActivity) {
        Intent intent = new Intent(this,preActivity(cureentActivity));
        // SINGLE_TOP reuses the target when it is already on top, and the extra marks this launch
        // as a return from the call screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("webrtc.activity.back",true);
        startActivity(intent);
    }

    @Override
    public void reportRoom(String roomId, String localuserId, boolean isOnline) {
        ChatClientManager.getInstance().reportRoom(roomId,localuserId,isOnline);
    }

    @Override
    protected void onDestroy() {
        MyApplication.getInstance().destroyActivity(this);
        super.onDestroy();
        // Stopped after super.onDestroy, mirroring the start in onCreate.
        MeetingNotifyService.stop();
    }

    @Override
    public void enterChattingDetail(String id) {
        Intent intent = ChatDetailPresenter.goToChatDetail(id);
        startActivity(intent);
    }

    @Override
    public void displayAvatar(String userId, ImageView imageView) {
        AvatarUtils.showUserAvatar(userId, imageView, false);
    }

    @Override
    protected void handleExit() {
        // The end-of-call state is written to the chat store before the refresh broadcast asks
        // listeners to reload the chat list.
        sendMessageVideoComplete();
        sendBroadcastRefresh();
    }

    @Override
    protected void addMembers(Intent data) {
        // Reads the picked contacts under select_contact_param_key, sends them the group IM invite
        // through VideoConferenceUtils, and hands the resulting member infos to the base class.
        List<UserInfo> list = VideoConferenceUtils.addMembersVideoMettingWithIMMessageByGroup(data.getParcelableArrayListExtra("select_contact_param_key"),false);
        refreshInviteMemberInfos(list);
    }

    @Override
    public void startThirdActivity(String packageName, String activityName, List<String> roomMembers) {
        // Opens a named activity as the contact picker with the chat id, all room members and the
        // ids currently online in the room; the online ids go under the same key addMembers reads
        // back from the result data.
        Intent intent = new Intent();
        intent.setClassName(packageName,activityName);
        intent.putExtra("msg_action_key", Constants.MSG_SELECT_CONTACT_ADD_VOICE);
        intent.putExtra("current_other_members_by_voice",chatJid);
        intent.putExtra("key_all_group_members", (Serializable) roomMembers);
        intent.putExtra("select_contact_param_key", (ArrayList<String>)WebRTCServiceHelper.getInstance().requireUserStatusManager().getUserIdsInRoomByOnline());
        startActivityForResult(intent, Constants.SELECT_CONTACT_REQUEST_CODE);
    }

    @Override
    protected void disposedWebViewActivity() {
        // Finishes every tracked WebViewActivity, such as whiteboard pages opened by
        // startWebViewActivity.
        List<Activity> list = MyApplication.getInstance().searchActivityAll(WebViewActivity.class);
        if(list.size() > 0){
            for (Activity activity : list){
                activity.finish();
            }
        }
    }

    @Override
    public void startWebViewActivity(String title, String url) {

        // Wraps the url in a meeting message for this chat, sent as the local room user with the
        // room id as key, so the web view receives a MessageBean with an empty thumb instead of a
        // bare url.
        MessageBean bean = createWhiteBoardMessage(getChatId(), WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId(), url, getRoomId());
        Intent intent = new Intent(this, WebViewActivity.class);
        bean.setThumb("");
        intent.putExtra("msg",bean);
        intent.putExtra("title",title);
        intent.putExtra("type", WebViewActivity.COMMON);
        ActivityTrans.startActivityRightIn(this,intent);
    }

    private MessageBean createWhiteBoardMessage(String chatjid, String groupJid, String whiteBoardLink, String roomKey){

        // Builds a message already marked as sent, then overrides its sender and sets its type to
        // "html"; at the only caller the groupJid parameter carries the local user id.
        MessageBean headbean = XmppTools.getInstance().getMeetingMsg(chatjid,whiteBoardLink, Constants.XmppConst.ISSENDSUCCEED, roomKey);
        headbean.setSendJid(groupJid);
        headbean.setType("html");
        return headbean;
    }

    @Override
    protected UserInfo getAccountUserInfo() {
        List<String> list = new ArrayList<>();
        list.add(AccountUtils.getAccountName());
        // Looks up the current account as a one-element batch and takes the first result; an empty
        // lookup would throw IndexOutOfBoundsException.
        return searchMemberIMInfos(list).get(0);
    }

    @Override
    protected ArrayList<String> getMemberIds(List<UserInfo> inviteMembers) {
        ArrayList<String> userIds = new ArrayList<>();
        // Keeps the input order and any duplicates; an empty list gives an empty result.
        for (UserInfo info : inviteMembers){
            userIds.add(info.getUserId());
        }
        return userIds;
    }

    @Override
    protected List<UserInfo> searchMemberIMInfos(List<String> userIds) {
        return VideoConferenceUtils.searchMemberInfosByBatch(userIds);
    }


    @Override
    protected List<UserInfo> handleSendIMMessage(List<String> requireMemberIds) {
        // Converts the ids to contact beans and sends them the same group IM invite used by
        // addMembers, returning the resulting member infos.
        return VideoConferenceUtils.addMembersVideoMettingWithIMMessageByGroup(VideoConferenceUtils.getEmpFriBeans(requireMemberIds),false);
    }

    @Override
    protected void sendBroadcastRefresh() {
        sendBroadcast(new Intent(Constants.IntentAction.ACTION_CHAT_LIST_DATA_CHANGED));
    }

    @Override
    protected void sendBroadRoomCountUpdate(int userCount) {
        Intent intent = new Intent("com.snail.broadcast.ACTION_VOICE_MEMBER_UPDATE");
        intent.putExtra("service_task_type", Constants.VoiceConferenceCode.ACTION_VOICE_MEMBER_TIME_STATUS);
        // The time extra is the control fragment's subtitle and is left out while that fragment is
        // null; count is sent either way.
        if(controlFragment!=null){
            String time = controlFragment.requireSubTitle() ;
            intent.putExtra("time",time);
        }
        intent.putExtra("count",userCount);
        sendBroadcast(intent);
    }
    @SuppressLint("WrongConstant")
    @Override
    protected void sendBroadcastAddState() {
        sendBroadcast(new Intent("com.dalleto.webrtc.add.success"));
    }

    @Override
    protected void sendBroadcastExist() {
        // Reports the room with isOnline set to true, logs the end time, then runs handleExit.
        reportRoom(roomId,WebRTCServiceHelper.getInstance().requireUserStatusManager().getLocalUserId(),true);
        LoggerHelper.getInstance().log(3, "WebRTCActivity", "视频结束时间:" + TimeLocalManager.getInstance().getTime());
        handleExit();
    }
    /**
     * 退出音视频时，发送音视频会议结束通知
     */
    private void sendMessageVideoComplete() {
        // These locals shadow the activity's chatJid and roomId fields and are filled only from
        // the pending VoiceInvite, so without one nothing below runs.
        String chatJid = null;
        String roomId = null;
        VoiceInvite voiceInvite = XmppTools.getInstance().getVoiceInvite();
        if (voiceInvite != null) {
            roomId = voiceInvite.getRoomId();
            chatJid = voiceInvite.getChatJid();

        }
        // Captured before the invite is cleared; it decides whether a one-to-one call sends a
        // destroy notice.
        boolean isSendOtherDestory = isSendDestroy;
        if (chatJid != null) {
            ToastUtil.getInstance().showToastBottom(this,  R.string.metting_video_leave_self);
            //发送完成通知
            String time = controlFragment.requireSubTitle();
            //是否取消
            boolean isP2pCancel ;
            // A group call counts as cancelled when ICE never connected and no failure was
            // flagged; a one-to-one call when p2pSend is not 1.
            if(isGroupChat()){
                isP2pCancel = !iceConnected && !isFail ;
            }else {
                isP2pCancel = p2pSend != 1 ;
            }
            // An empty subtitle falls back to "00:00", so the finish text then shows a zero
            // duration.
            if(TextUtils.isEmpty(time)){
                time = "00:00";
            }
            // E.g. a call whose subtitle is 05:12 gets the finish string with 05:12, while a
            // cancelled one gets the cancel string.
            String timeStr = isP2pCancel ? MyApplication.getInstance().getString(R.string.voice_meeting_cancel) : MyApplication.getInstance().getString(R.string.chat_meeting_video_finish,time);
            // The pending invite is cleared before the early return below, so the next call starts
            // without it.
            XmppTools.getInstance().setVoiceInvite(null);
            //服务号的单聊，直接退出，不发这些消息
            if (XmppTools.getInstance().isServeChatByJid(chatJid) && !Objects.equals("s_f84d705ae09f475d9343623e350fef42", chatJid)) {
                return;
            }
            // One-to-one chats store the result text against the room key and send a single
            // destroy notice to the peer when isSendDestroy was set; group chats and the
            // hard-coded id take the else branch.
            if (!XmppTools.getInstance().isGroupChat(chatJid) && !Objects.equals("s_f84d705ae09f475d9343623e350fef42", chatJid)) {
                MySqlFactory.getInstance().getChatManager().updateVcRoomkey(voiceInvite.getChatJid(),roomId,timeStr, "videomeeting",false);
                if(isSendOtherDestory) {
                    sendDestory(chatJid, roomId,timeStr);
                }
            } else {
                VideoMessageBean bean = new VideoMessageBean();
                // 1 房间成员全部断开，清空房间状态 2 一部分成员退出，其他人还在聊天
                if (!WebRTCServiceHelper.getInstance().requireUserStatusManager().isUsersOnlineInRoom() && isFirst) {
                    // A completed call stores the ended text; a cancelled one stores timeStr,
                    // which then holds the cancel text.
                    bean.setContent(!isP2pCancel ? MyApplication.getInstance().getString(R.string.vc_video_ended) : timeStr);
                    bean.setAttachment(null);

                    MySqlFactory.getInstance().getChatManager().updateVcRoomkey(chatJid, voiceInvite.getRoomId(),new Gson().toJson(bean), "videomeeting",false);
                    if(!TextUtils.isEmpty(roomId)){
                        sendDestory(roomId,MyApplication.getInstance().getString(R.string.vc_video_ended),WebRTCServiceHelper.getInstance().requireUserStatusManager().notifyMemberStatuses());
                        SpUserUtils.getInstance().remove(roomId,true);
                    }
                } else {
                    // Otherwise the shared time is reset and only the latest message is updated
                    // with the finish text, even for a call counted as cancelled.
                    TimeLocalManager.getInstance().setTime(null);
                    timeStr = MyApplication.getInstance().getString(R.string.chat_meeting_video_finish,time); // 多次离开，只更新当前的视频通话时间
                    MySqlFactory.getInstance().getChatManager().updateMessageLastest(chatJid, roomId, timeStr,"videomeeting",false);
                }
            }
        }
    }
    /**
     * One-to-one variant: sends one destroy notice to chatJid, with the result text replacing the
     * default destroy body.
     */
    public void sendDestory(String chatJid, String roomKey, String message){
        ChatExtendBean bean = createChatExtendBean(chatJid,roomKey,VideoMessageConstant.videoDestory,MyApplication.getInstance().getString(R.string.vc_video_destroy));
        bean.setMessage(message);
        XmppTools.getInstance().sendVoiceInviteExtra(bean,chatJid);
    }
    /**
     * Group variant: sends one notice per status, built with that status's chat jid as room id but
     * addressed to its user id; an empty list sends nothing.
     */
    public void sendDestory(String roomKey, String message,List<UserMettingStatus> list){
        ChatExtendBean bean;
        for (UserMettingStatus status : list){
            bean = createChatExtendBean(status.getChatJid(),roomKey,VideoMessageConstant.videoDestory,MyApplication.getInstance().getString(R.string.vc_video_destroy));
            bean.setMessage(message);
            XmppTools.getInstance().sendVoiceInviteExtra(bean,status.getUserId());
        }
    }
    /**
     * 构建 通知实体
     */
    private static com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean createChatExtendBean(String chatJid, String roomKey, String type, String body) {
        // The inviter is the current account; the body set here is overwritten by both sendDestory
        // overloads.
        com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean extendBean = new com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean();
        extendBean.setInviterJid(AccountUtils.getAccountJid());
        extendBean.setChatRoomId(chatJid);
        extendBean.setVoiceRoomKey(roomKey);
        extendBean.setVoiceMeetingType(type);
        extendBean.setMessage(body);
        return extendBean;
    }
}
