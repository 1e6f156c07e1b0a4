/*
 * Handles the confirm click on the contact-pick screen. It reads the selection state from
 * PickManager, branches on the select type, and then either hands a result back to the calling
 * activity or opens a chat, meeting or voice/video screen. The singleton holds a weak reference to
 * the activity, a progress dialog, a pending intent and a chat jid, and init must run first. Group
 * creation is asynchronous: the pending intent is started, the dialog dismissed and the activity
 * finished by SdkResultReceiver when the ACTION_GROUP_CREATE broadcast reports success.
 */
package com.snail.jj.block.contacts.pick;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.chat.helper.GroupChatCacheManager;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.NetUtil;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.VideoConferenceUtils;
import com.snail.jj.utils.VoiceConferenceUtils;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.GroupChat;
import com.snail.jj.xmpp.bean.MessageBean;
import com.snail.jj.xmpp.bean.VoiceInvite;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 点击确定后：创建聊天、会议、语音、创建组会
 */
public class PickClickEventHelper {

    /**
     * Pending group-chat detail intent, built by onPickClickEvent when a group room is requested.
     * SdkResultReceiver starts it after a successful create broadcast and then clears it. It is
     * also cleared by init, at the start of every click, and by the type 6 and 8 result paths.
     */
    private Intent mIntent;
    /**
     * Weak reference so the singleton does not keep a closed pick screen alive. Each method
     * re-reads it and returns early once it is gone.
     */
    private WeakReference<Activity> activity;
    /**
     * Created lazily by showProgressDialog and set back to null when dismissed, so the next show
     * builds a dialog for the current activity.
     */
    private Dialog mProgressDialog;
    /**
     * Set only by the confirm button of addEnsureDialog. It is put into the type 6 and 8 results
     * and read by SdkResultReceiver as the real room jid when the voice invite is moved.
     */
    private String mChatJid;

    /**
     * Must be called before getActivity or onPickClickEvent, because the activity field is null
     * until then and both dereference it. It also drops any state left from the previous pick
     * session.
     */
    public void init(Activity activity) {
        this.activity = new WeakReference<>(activity);
        mIntent = null;
        mProgressDialog = null;
        mChatJid = null;
    }

    private PickClickEventHelper() {
    }

    /**
     * Volatile, so double-checked locking in getInstance cannot hand out a partly constructed
     * instance to another thread.
     */
    private volatile static PickClickEventHelper instance;

    public static PickClickEventHelper getInstance() {
        if (instance == null) {
            synchronized (PickClickEventHelper.class) {
                if (instance == null) {
                    instance = new PickClickEventHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null once the activity has been garbage-collected; callers such as SdkResultReceiver
     * check for this.
     */
    public Activity getActivity() {
        return activity.get();
    }

    /**
     * Dispatches on the select type. Type 1 shares or forwards. Type 2 starts a video or voice
     * meeting or a chat. Types 6 and 8 invite to a voice or video call. Types 7 and 5 just return
     * the picked list. Paths that create a group room leave the activity open and the dialog
     * showing until the receiver reacts.
     */
    public void onPickClickEvent() {
        Activity activity = this.activity.get();
        if (activity == null) {
            return;
        }
        int type = PickManager.getInstance().getSelectType();
        boolean isCreateGroupChat = PickManager.getInstance().isCreateGroupChat();
        MessageBean msgBean = PickManager.getInstance().getMsgBean();
        boolean isCreateVoice = PickManager.getInstance().isCreateVoice();
        boolean isCreateVideo = PickManager.getInstance().isCreateVideo();
        boolean isMutil = PickManager.getInstance().isMutil();
        boolean isSingleToCreateRoom = PickManager.getInstance().isSingleToCreateRoom();
        // The cast throws ClassCastException if PickManager returns a list that is not an
        // ArrayList.
        ArrayList<EmpFriBean> mSelectEmployees = (ArrayList<EmpFriBean>) PickManager.getInstance().getPickEmp();
        // The multi-person branches below build member lists and names from this list. The size
        // checks and single-person cases use the picked list instead.
        List<EmpFriBean> mAllSelectEmps = PickManager.getInstance().getAllEmp();

        // Clears any pending intent from an earlier click, so a late broadcast cannot start the
        // wrong chat.
        mIntent = null;
        int size = mSelectEmployees.size();
        // Returns before any dialog is shown when nothing is picked.
        if (size <= 0) {
            return;
        }

        // 创建聊天||编辑群聊--弹出进度框
        int idRes = isCreateGroupChat ? R.string.dialog_creating : R.string.dialog_adding;
        // Shown before the network and login checks, so every early return below dismisses it
        // first.
        this.showProgressDialog(idRes);

        if (!NetUtil.isNetworkAvailable(activity)) {
            this.dismissProgressDialog();
            ToastUtil.getInstance().showToastBottom(activity, R.string.network_none);
            return;
        }
        if (!XmppTools.getInstance().isAuthenticated()) {
            this.dismissProgressDialog();
            ToastUtil.getInstance().showToastBottom(activity, R.string.download_organ_fail);
            return;
        }

        if (type == 1) {
            //分享或转发
            Intent intent = new Intent();
            if (msgBean != null) {//转发消息
                // Forwarding to several people first creates a new group room and retargets the
                // message to it. Forwarding to one person retargets it to that person's jid and
                // name.
                if (size > 1) {
                    msgBean = getGroupMsg();
                    if (msgBean == null) {
                        this.dismissProgressDialog();
                        ToastUtil.getInstance().showToastBottom(activity, R.string.chat_create_fail);
                        return;
                    }
                } else {
                    msgBean.setChatJid(mSelectEmployees.get(0).getSUserid());//添加转发人jid到chatjid
                    msgBean.setChiName(mSelectEmployees.get(0).getOthersName());//添加转发人name到chiname
                }
                intent.putExtra("key_chat_transmit_item", msgBean);
            } else {//分享
                intent.putExtra("select_contact_param_key", mSelectEmployees);
            }
            activity.setResult(Constants.SELECT_CONTACT_RESULT_CODE, intent);
            // When forwarding to several people, the dialog stays up and the activity stays open.
            // Both are handled by SdkResultReceiver once the room-create broadcast arrives.
            if (msgBean == null || size <= 1) {
                this.dismissProgressDialog();
                activity.finish();
            }
        } else if (type == 2) {
            //视频、语音会议
            if (isCreateVideo) {
                //视频会议
                this.dismissProgressDialog();
                Intent intent = new Intent();
                // For one person, the callee's user id is passed in the extra. For several, the
                // ids of all entries from getAllEmp go into key_group_members.
                if (size == 1) {
                    //单人发起视频会议
                    intent.putExtra("is_single_to_create_group", mSelectEmployees.get(0).getSUserid());
                    VideoConferenceUtils.onActivityResult(activity, Constants.SELECT_CONTACT_REQUEST_CODE, Constants.SELECT_CONTACT_RESULT_CODE, intent);
                    activity.finish();
                } else {
                    //多人发起视频会议
                    ArrayList<String> accounts = new ArrayList<>();
                    for (int i = 0, accountsSize = mAllSelectEmps.size(); i < accountsSize; i++) {
                        accounts.add(mAllSelectEmps.get(i).getSUserid());
                    }
                    intent.putExtra("key_group_members", accounts);
                    intent.putExtra("is_single_to_create_group", "s_f84d705ae09f475d9343623e350fef42");
                    VideoConferenceUtils.onActivityResult(activity, Constants.SELECT_CONTACT_REQUEST_CODE, Constants.SELECT_CONTACT_RESULT_CODE, intent);
                    activity.finish();
                }
            } else if (isCreateVoice) {
                this.dismissProgressDialog();
                //语音会议
                if (size == 1) {
                    //单人发起语音会议
                    VoiceConferenceUtils.goToVoiceConferenceMain(activity, mSelectEmployees.get(0).getSUserid());
                } else {
                    //多人发起语音会议
                    StringBuffer voiceConferenceDefaultSubject = new StringBuffer("");
                    // The default subject is the current user's name when isServeChatByJid is
                    // true. Otherwise it joins all names with "、", skipping the separator after
                    // the last one, so A, B, C gives "A、B、C".
                    if (XmppTools.getInstance().isServeChatByJid("s_f84d705ae09f475d9343623e350fef42")) {
                        voiceConferenceDefaultSubject.append(AccountUtils.getAccountEmpName());
                    } else {
                        for (int i = 0, allSelectEmpsSize = mAllSelectEmps.size(); i < allSelectEmpsSize; i++) {
                            voiceConferenceDefaultSubject.append(mAllSelectEmps.get(i).getOthersName());
                            if (i != allSelectEmpsSize - 1) {
                                voiceConferenceDefaultSubject.append("、");
                            }
                        }
                    }
                    ArrayList<String> selectAccountList = new ArrayList<>();

                    for (int i = 0, mAllSelectEmpsSize = mAllSelectEmps.size(); i < mAllSelectEmpsSize; i++) {
                        selectAccountList.add(mAllSelectEmps.get(i).getSUserid());
                    }
                    // The same id list is passed as both member arguments.
                    VoiceConferenceUtils.enterVoiceActivity(activity, "s_f84d705ae09f475d9343623e350fef42", null,
                            AccountUtils.getAccountJid(),
                            voiceConferenceDefaultSubject.toString(), selectAccountList, selectAccountList, true);
                }
                activity.finish();
            } else {//创建聊天
                // Exactly one pick without isSingleToCreateRoom opens a direct chat. Any other
                // case creates a group room from every entry of getAllEmp.
                if ((size == 1) && !isSingleToCreateRoom) {
                    MessageBean message = new MessageBean();
                    message.setChatJid(mSelectEmployees.get(0).getSUserid());
                    message.setChiName(mSelectEmployees.get(0).getOthersName());

                    activity.startActivity(ChatDetailPresenter.goToChatDetail(message));
                    activity.finish();
                } else {//创建群聊
                    //调用sdk接口
                    String chatjid = createGroupChat(mAllSelectEmps);

                    // createGroupChat returns null on a non-zero SDK result, and isEmpty also
                    // covers null.
                    if (TextUtils.isEmpty(chatjid)) {
                        this.dismissProgressDialog();
                        ToastUtil.getInstance().showToastBottom(activity, R.string.chat_create_fail);
                        return;
                    }
                    StringBuffer stringBuffer = new StringBuffer("");
                    if (XmppTools.getInstance().isServeChatByJid(chatjid)) {
                        stringBuffer.append(AccountUtils.getAccountEmpName());
                    } else {
                        for (int i = 0, allSelectEmpsSize = mAllSelectEmps.size(); i < allSelectEmpsSize; i++) {
                            stringBuffer.append(mAllSelectEmps.get(i).getOthersName());
                            if (i != allSelectEmpsSize - 1) {
                                stringBuffer.append("、");
                            }
                        }
                    }
                    // Not started here. It is stored for SdkResultReceiver, so the chat opens only
                    // after the create broadcast confirms the room, and the progress dialog stays
                    // up until then.
                    mIntent = ChatDetailPresenter.goToGroupChatDetail(true, chatjid, stringBuffer.toString());
                }
            }
        } else if (type == 6) {
            // Voice-call invite. If the one picked person matches PickManager's voice chat jid, an
            // invite IQ is sent to the current invite's room and the screen closes. Otherwise the
            // picks and mChatJid are returned to the caller.
            Log.d("VC", "TYPE_SELECT_CONTACT_GROUP_VOICE");
            this.dismissProgressDialog();
            if (mSelectEmployees.size() == 1) {
                //情景一：只选了一个人
                String selectJid = mSelectEmployees.get(0).getSUserid();
                if (PickManager.getInstance().getVoiceChatJid().equals(selectJid)) {
                    VoiceInvite voiceInvite = XmppTools.getInstance().getVoiceInvite();

                    ChatExtendBean extendBean = new ChatExtendBean();
                    extendBean.setInviterJid(AccountUtils.getAccountJid());
                    extendBean.setChatRoomId(voiceInvite.getChatJid());
                    extendBean.setVoiceRoomKey(voiceInvite.getRoomId());
                    extendBean.setVoiceMeetingType("invite");
                    extendBean.setMessage(MyApplication.getInstance().getString(R.string.vc_invite));

                    XmppTools.getInstance().sendVoiceInviteIQ(extendBean, voiceInvite.getChatJid());
                    activity.finish();
                    return;
                }
            }
            Intent intent = new Intent();
            intent.putExtra("select_contact_param_key", mSelectEmployees);
            // Null unless addEnsureDialog created a room earlier in this session.
            intent.putExtra("key_chat_jid", mChatJid);
            activity.setResult(Constants.SELECT_CONTACT_RESULT_CODE, intent);
            setIntent(null);

            // The main screen is opened only when this is not a voice creation, not type 6, and no
            // message is being forwarded.
            if (!PickManager.getInstance().isCreateVoice()
                    && PickManager.getInstance().getSelectType() != 6
                    && PickManager.getInstance().getMsgBean() == null) {
                //正常的启动，此时退出不需要打开主界面，否则关闭语音通话要打开主界面
                MyApplication.getInstance().gotoMainActivity();
            }
            activity.finish();
        } else if (type == 8) {
            // Same flow as type 6 for video. It uses the video invite text and sends the invite as
            // an extra message instead of an IQ.
            Log.d("VC", "TYPE_SELECT_CONTACT_GROUP_VOICE");
            if (mSelectEmployees.size() == 1) {
                //情景一：只选了一个人
                String selectJid = mSelectEmployees.get(0).getSUserid();
                if (PickManager.getInstance().getVoiceChatJid().equals(selectJid)) {
                    VoiceInvite voiceInvite = XmppTools.getInstance().getVoiceInvite();

                    ChatExtendBean extendBean = new ChatExtendBean();
                    extendBean.setInviterJid(AccountUtils.getAccountJid());
                    extendBean.setChatRoomId(voiceInvite.getChatJid());
                    extendBean.setVoiceRoomKey(voiceInvite.getRoomId());
                    extendBean.setVoiceMeetingType("invite");
                    extendBean.setMessage(MyApplication.getInstance().getString(R.string.vc_video_invite));

                    XmppTools.getInstance().sendVoiceInviteExtra(extendBean, voiceInvite.getChatJid());
                    this.dismissProgressDialog();
                    activity.finish();
                    return;
                }
            }
            Intent intent = new Intent();
            intent.putExtra("select_contact_param_key", mSelectEmployees);
            intent.putExtra("key_chat_jid", mChatJid);
            activity.setResult(Constants.SELECT_CONTACT_RESULT_CODE, intent);
            setIntent(null);

            if (!PickManager.getInstance().isCreateVoice()
                    && PickManager.getInstance().getSelectType() != 6
                    && PickManager.getInstance().getMsgBean() == null) {
                //正常的启动，此时退出不需要打开主界面，否则关闭语音通话要打开主界面
                MyApplication.getInstance().gotoMainActivity();
            }
            activity.finish();

        } else if (type == 7) {
            // Returns the picked list with the select-contact result code.
            Intent intent = new Intent();
            intent.putExtra("select_contact_param_key", mSelectEmployees);
            activity.setResult(Constants.SELECT_CONTACT_RESULT_CODE, intent);
            activity.finish();
        } else if (type == 5) {
            Intent intent = new Intent();
            // The "type" extra is 1 for multi-select and 0 otherwise, and the result code here is
            // RESULT_OK.
            intent.putExtra("type", isMutil ? 1 : 0);
            intent.putExtra("select_form_emp_param_key", mSelectEmployees);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else if (type == 5) {
            Intent intent = new Intent();
            intent.putExtra("type", 0);
            intent.putExtra("select_form_emp_param_key", mSelectEmployees);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else if (type == 5) {
            Intent intent = new Intent();
            intent.putExtra("type", isMutil ? 1 : 0);
            intent.putExtra("select_form_emp_param_key", mSelectEmployees);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * 显示添加对话框
     *
     * @param mAllSelectEmps    获取所有选择后的人员信息
     * @param mSelectEmployees 本次添加的人员的信息
     */
    private void addEnsureDialog(final List<EmpFriBean> mAllSelectEmps, final ArrayList<EmpFriBean> mSelectEmployees) {
        // Asks for confirmation before adding people. On confirm it creates a room from all
        // entries, keeps its jid in mChatJid and sets the result without finishing, leaving that
        // to SdkResultReceiver.
        final Activity activity = this.activity.get();
        if (activity == null) {
            return;
        }
        final Dialog dialog = DialogManager.getInstance().createYesNoDialog(activity, activity.getString(R.string.chat_meeting_dialog_add));
        final TextView cancle = (TextView) dialog.findViewById(R.id.update_cancle);
        final TextView ensure = (TextView) dialog.findViewById(R.id.update_ensure);
        cancle.setText(R.string.cancle);
        ensure.setText(R.string.ok);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mChatJid = createGroupChat(mAllSelectEmps);

                // On failure the meeting-create-failed toast is shown and no result is set.
                if (TextUtils.isEmpty(mChatJid)) {
                    dismissProgressDialog();
                    ToastUtil.getInstance().showToastBottom(activity, R.string.metting_create_fail);
                    return;
                }
                // 创建成功，返回
                Intent intent = new Intent();
                intent.putExtra("select_contact_param_key", mSelectEmployees);
                intent.putExtra("key_chat_jid", mChatJid);
                activity.setResult(Constants.SELECT_CONTACT_RESULT_CODE, intent);
            }
        });
        dialog.show();
    }

    /**
     * Reuses an existing dialog. A new one is created only while the activity is alive and not
     * finishing, because showing a dialog on a finishing activity's window fails.
     */
    private void showProgressDialog(int resId) {
        Activity activity = this.activity.get();
        if (mProgressDialog == null && activity != null && !activity.isFinishing()) {
            mProgressDialog = DialogManager.getInstance().createLoadingDialog(activity, resId);
        }
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    /**
     * Only a showing dialog is dismissed and released. A dialog that exists but is hidden is kept
     * for reuse.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public Intent getIntent() {
        return mIntent;
    }

    public void setIntent(Intent intent) {
        this.mIntent = intent;
    }

    /**
     * 获取转发时群组信息
     */
    private MessageBean getGroupMsg() {
        // Builds the group used when forwarding to several people. The members are the picked
        // users plus the current account. The name is each picked name followed by "、" and then
        // the current user's name, so picks A and B with user C give "A、B、C". Returns null if the
        // SDK rejects the room.
        List<EmpFriBean> selectEmps = PickManager.getInstance().getPickEmp();
        String accountJid = AccountUtils.getAccountName();  //获取当前用户jid
        List<String> selectAccounts = new ArrayList<>();    //定义手机端账号列表
        String chatjid = XmppTools.getInstance().createGroupChatRoomName(accountJid);   //生成群聊标识chatjid
        int selectSize = selectEmps.size();
        StringBuilder stringBuffer = new StringBuilder();
        for (int i = 0; i < selectSize; i++) {
            selectAccounts.add(selectEmps.get(i).getSUserid());
            stringBuffer.append(selectEmps.get(i).getOthersName()).append("、");
        }
        selectAccounts.add(accountJid);
        String currNameString = stringBuffer.append(AccountUtils.getAccountEmpName()).toString();//群聊名称

        int resultCode = XmppTools.getInstance().createGroupRoom(chatjid, selectAccounts);
        if (resultCode != 0) {
            return null;
        }
        MessageBean messageBean = new MessageBean();
        messageBean.setChiName(currNameString);//名称
        messageBean.setChatJid(chatjid);
        return messageBean;
    }

    /**
     * Returns "" when the jid is not a group chat or the group is not yet in
     * GroupChatCacheManager.
     */
    private String getGroupName(String groupChatJid) {
        String groupName = "";
        if (isGroupChat(groupChatJid)) {
            GroupChat groupChat = GroupChatCacheManager.getInstance().get(groupChatJid);
            if (groupChat != null) {
                groupName = groupChat.getName();
            }
        }
        return groupName;
    }

    private boolean isGroupChat(String jid) {
        return XmppTools.getInstance().isGroupChat(jid);
    }

    /**
     * Requests a room whose jid is generated from the current account name. Unlike getGroupMsg,
     * only the given users are added, and the current account is not. Returns the generated jid
     * when the SDK returns 0, otherwise null.
     */
    private String createGroupChat(List<EmpFriBean> selectEmployees) {
        String currUserJid = AccountUtils.getAccountName();

        List<String> mAddSelectAccount = new ArrayList<>();
        String chatRoomJid = XmppTools.getInstance().createGroupChatRoomName(currUserJid);
        int selectSize = selectEmployees.size();
        for (int i = 0; i < selectSize; i++) {
            mAddSelectAccount.add(selectEmployees.get(i).getSUserid());
        }
        //注意，创建成功的消息是以一个通知过来的，在receiver中接收
        int resultCode = XmppTools.getInstance().createGroupRoom(chatRoomJid, mAddSelectAccount);
        if (resultCode != 0) {
            return null;
        }
        return chatRoomJid;
    }

    /**
     * Handles only ACTION_GROUP_CREATE, completing the flows that onPickClickEvent and
     * addEnsureDialog left open. It holds the helper weakly and ignores broadcasts once the helper
     * or its activity is gone.
     */
    public static class SdkResultReceiver extends BroadcastReceiver {
        public static final String TAG = "SdkResultReceiver";

        private WeakReference<PickClickEventHelper> pickHelper;

        public SdkResultReceiver(PickClickEventHelper helper) {
            pickHelper = new WeakReference<>(helper);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i(TAG, "DataChangedReceiver.onReceive, action = " + intent.getAction());
            String action = intent.getAction();
            PickClickEventHelper helper = pickHelper.get();
            if (helper == null) {
                return;
            }
            Activity activity = helper.getActivity();
            if (activity == null) {
                return;
            }
            if (ReceiverActions.ACTION_GROUP_CREATE.equals(action)) { // 原生创建群聊
                helper.dismissProgressDialog();
                // A missing extra reads as 0 and falls through to the generic failure toast. 1
                // means created, and 8 means the room name already exists.
                int result = intent.getIntExtra(ReceiverActions.ACTION_GROUP_CREATE, 0);
                Intent startActivityIntent = helper.getIntent();
                if (1 == result) {//创建成功
                    // For a voice-call invite, the running call is moved into the newly created
                    // room. realJid comes from mChatJid, which is set by addEnsureDialog.
                    if (PickManager.getInstance().getSelectType() == 6) {
                        VoiceInvite invite = XmppTools.getInstance().getVoiceInvite();
                        if (invite != null) {
                            String realJid = helper.mChatJid;
                            String lastJid = invite.getChatJid();
                            //1.删除lastJid对应的所有通知消息
                            MySqlFactory.getInstance().getChatManager().deleteVoiceMessage(
                                    lastJid, invite.getRoomId());
                            //2.对invite.chatjid重新赋值
                            invite.setChatJid(realJid);
                            XmppTools.getInstance().setVoiceInvite(invite);
                            //3.发送一条通知消息
                            MessageBean message = XmppTools.getInstance().getMeetingMsg(invite.getChatJid(),
                                    MyApplication.getInstance().getString(R.string.chat_meeting_create),
                                    Constants.XmppConst.ISSENDING, invite.getRoomId());
                            XmppTools.getInstance().messageSendSucceed(message);
                            //4.发送一条邀请消息到执行群组
                            ChatExtendBean extendBean = new ChatExtendBean();
                            extendBean.setInviterJid(AccountUtils.getAccountJid());
                            extendBean.setChatRoomId(realJid);
                            extendBean.setVoiceRoomKey(invite.getRoomId());
                            extendBean.setVoiceMeetingType("changeRoom");
                            // May be "" if the new group is not cached yet, and the invite text is
                            // formatted with it as is.
                            String fromName = helper.getGroupName(realJid);
                            extendBean.setMessage(MyApplication.getInstance().getString(R.string.vc_changeroom, fromName));

                            //5.对所有邀请人发送一条邀请IQ消息
                            List<EmpFriBean> list = PickManager.getInstance().getAllEmp();
                            // Every entry from getAllEmp gets the room-change invite, not just the
                            // newly picked people.
                            for (EmpFriBean bean : list) {
                                //针对视频进行特殊处理，视频转群组发送的消息直接发送extra消息
                                if ("video".equals(invite.getType())) {
                                    XmppTools.getInstance().sendVoiceInviteExtra(extendBean, bean.getSUserid());
                                } else {
                                    XmppTools.getInstance().sendVoiceInviteIQ(extendBean, bean.getSUserid());
                                }
                            }
                        }
                    }
                    if (startActivityIntent != null) {//创建成功
                        activity.startActivity(startActivityIntent);
                        // Cleared after starting, so a repeated broadcast cannot open the same
                        // chat twice.
                        helper.setIntent(null);
                    }
                    // 如果不是语音会议，并且不是转发消息，打开主界面
                    if (!PickManager.getInstance().isCreateVoice()
                            && PickManager.getInstance().getSelectType() != 6
                            && PickManager.getInstance().getMsgBean() == null) {
                        MyApplication.getInstance().gotoMainActivity();//打开主界面
                    }
                    activity.finish();//创建成功，关闭
                } else if (8 == result) {
                    ToastUtil.getInstance().showToastBottom(activity, R.string.chat_create_group_exist_error);//聊天室名称重复！
                } else {
                    ToastUtil.getInstance().showToastBottom(activity, R.string.chat_create_fail);//创建群聊失败
                }
            }
        }
    }
}
