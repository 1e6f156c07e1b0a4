/*
 * Wraps the chat SDK client behind one shared instance that builds MessageBean records and service
 * payloads, sends them through ChatClientManager, and reports send state to
 * XmppChatManagerListener. An ordinary outgoing message enters sendMessage, which dispatches a
 * sending state, calls the SDK, and on success keeps the bean in mRUSendList by message id, so
 * that a later messageSendState call can post success or failure on the main looper. Voice and
 * video invites, pin, snap, recall and download receipts are Gson-serialized ChatExtendBean
 * objects, Base64-encoded and sent as the SDK service type. The instance also holds state shared
 * across calls: recalled text, the other side's read times, the current voice invite, and the
 * authenticated flag. logout clears the caches, recalled text and read times. The remaining
 * helpers classify jids by prefix, build local group notices, rebuild group rows, fetch images and
 * sign the account out.
 */
package com.snail.jj.xmpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.snail.http.api.server.OtherService;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.PermissionHelper;
import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.chat.helper.GroupChatCacheManager;
import com.snail.jj.block.chat.helper.IMStatusCodeConstant;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.block.chat.ui.ImageGalleryActivity;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean.ChatExtendMessageType;
import com.snail.jj.block.chat.voiceconference.bean.VCRoomExtends;
import com.snail.jj.block.contacts.pinyinsearch.util.PinyinUtil;
import com.snail.jj.block.friend.util.FriendOperateUtil;
import com.snail.jj.block.login.bean.UpdateInfo;
import com.snail.jj.block.login.ui.UpdateDialogActivity;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.chatsdk.ChatClientManager;
import com.snail.jj.chatsdk.ChatLoginManager;
import com.snail.jj.chatsdk.MessageSendManager;
import com.snail.jj.chatsdk.ThreadPoolManager;
import com.snail.jj.db.cache.EmpCache;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.db.organi.test.EmpsBean;
import com.snail.jj.db.organi.test.EntsBean;
import com.snail.jj.net.http.HttpConnTaskManager;
import com.snail.jj.net.http.bean.HttpEntity;
import com.snail.jj.net.http.bean.request.RequestDownload;
import com.snail.jj.net.pop.PopManagerHelper;
import com.snail.jj.net.pop.ProxyServer;
import com.snail.jj.service.EventRecordIntentService;
import com.snail.jj.service.SnapChatWorker;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Base64Tools;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.DateUtil;
import com.snail.jj.utils.FaceUtils;
import com.snail.jj.utils.FilePathMsgCache;
import com.snail.jj.utils.FileUtils;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.NetUtil;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.Utils;
import com.snail.jj.xmpp.bean.GroupChat;
import com.snail.jj.xmpp.bean.LocalFileBean;
import com.snail.jj.xmpp.bean.MessageBean;
import com.snail.jj.xmpp.bean.VoiceInvite;
import com.tortetro.jjchatsdk.ChatProxy;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class XmppTools {
    /**
     * Keys of the room-extension JSON that setRoomExtends writes and getRoomExtends reads:
     * creation time, refused members and waiting members.
     */
    private static final String JSON_CREATETIME = "createTime";
    private static final String JSON_REFUSE_MEMBERS = "refuseList";
    private static final String JSON_WAIT_MEMBERS = "waitList";
    public static final String TAG = "XmppTools";

    private static final long MESSAGE_SEND_CALLBACK_DELAY = 1000;


    /**
     * Created eagerly when the class loads, so getInstance returns the same object every time, and
     * every instance field below is state shared by all callers.
     */
    private static XmppTools mXmppTools = new XmppTools();

    /**
     * Fallback creation time that setRoomExtends uses when its caller passes an empty one.
     * getRoomExtends overwrites it.
     */
    private String mCreateTime;

    /**
     * Only stores the value; nothing is sent or persisted here.
     */
    public void setCreateTime(String time) {
        mCreateTime = time;
    }

    /**
     * Listeners added by registerMarkReadListener. The contains check there keeps each listener in
     * the list at most once.
     */
    private List<XmppBroadcastReceiver.MarkReadListener> mMarkReadListenerList = new ArrayList<>();
    /**
     * inviteUser2Group checks this flag and returns false before any SDK call while it is false.
     * It is set from outside through setAuthenticated.
     */
    private boolean isAuthenticated = false;

    // 消息发送列表
    private LRUCache<String, MessageBean> mRUSendList = new LRUCache<>(50);
    //撤消的文本消息 map结构  chatJid - msgId - msgtxt
    private Map<String, Map<String, String>> cancelMsgList = new HashMap<>();
    // 消息接收列表 key 聊天id
    private LRUCache<String, ArrayList<String>> mRUReceiveList = new LRUCache<>(50);
    /**
     * Per chat jid, the read time reported by the other side, kept in the millisecond form that
     * setmReadTimeByOthers produces.
     */
    private Map<String, String> mOthersReadTimes = new HashMap<String, String>();
    private Gson gson = new Gson();

    /**
     * Returns the live cache object itself, so callers that change it change the shared state that
     * logout clears.
     */
    public LRUCache<String, ArrayList<String>> getRUReceiveList() {
        return mRUReceiveList;
    }

    /**
     * Removes and returns the recalled text saved under a recall message id. A chat with no saved
     * entries yields "", while a known chat with an unknown id yields null, because HashMap.remove
     * returns null for a missing key.
     */
    public String removeCancelMsg(String chatJid, String cancelMsgId) {
        Map<String, String> list = cancelMsgList.get(chatJid);
        if (list != null) {
            return list.remove(cancelMsgId);
        }
        return "";
    }

    /**
     * Drops every recalled text saved for the chat in one step.
     */
    public void clearCancelMsg(String chatJid) {
        cancelMsgList.remove(chatJid);
    }

    /**
     * Same lookup as removeCancelMsg but leaves the entry in place: "" for an unknown chat, null
     * for an unknown id in a known chat.
     */
    public String getCancelMsg(String chatJid, String cancelMsgId) {
        Map<String, String> list = cancelMsgList.get(chatJid);
        if (list != null) {
            return list.get(cancelMsgId);
        }
        return "";
    }

    /**
     * Creates the per-chat inner map on first use. Adding the same id again replaces the earlier
     * text. sendChatCancelMsg stores entries under the id of the recall notice it sends, not under
     * the id of the recalled message.
     */
    public void addCancelMsg(String chatJid, String cancelMsgId, String cancelMsg) {
        Map<String, String> list = cancelMsgList.get(chatJid);
        if (list == null) {
            list = new HashMap<>();
            cancelMsgList.put(chatJid, list);
        }
        list.put(cancelMsgId, cancelMsg);
    }

    /**
     * Bound to the main looper, so the toast and every send-state dispatch posted through it run
     * on the UI thread whatever thread sendMessage was called from.
     */
    private Handler mMessageHandler = new Handler(Looper.getMainLooper());

    public synchronized static XmppTools getInstance() {
        return mXmppTools;
    }

    /**
     * Tells whether a read time has ever been recorded for the chat since the last logout.
     */
    public boolean contansReadTimeByOthers(String chatJid) {
        return mOthersReadTimes.containsKey(chatJid);
    }

    public String getmReadTimeByOthers(String chatJid) {
        return mOthersReadTimes.get(chatJid);
    }

    /**
     * Ignores an empty jid or time. A 10-digit time is taken as seconds and turned into
     * milliseconds by appending three zeros, for example "1234567890" becomes "1234567890000".
     * Times of any other length are stored unchanged.
     */
    private void setmReadTimeByOthers(String chatJid, String readTime) {
        if (TextUtils.isEmpty(chatJid) || TextUtils.isEmpty(readTime)) {
            return;
        }
        if (10 == readTime.length()) {
            readTime = readTime + "000";
        }

        Logger.i("ChatSdk", "ReadTimeByOthers:" + chatJid + ":" + readTime);
        mOthersReadTimes.put(chatJid, readTime);
    }

    /**
     * Records the time in memory first, then marks every row of that chat as read in the chat
     * table.
     */
    public void performReceiveCallback(String chatJid, String readTime) {
        setmReadTimeByOthers(chatJid, readTime);
        MySqlFactory.getInstance().getChatManager().updateIsReadRowByChatJid(chatJid, true);
    }

    /**
     * Static, so there is at most one current invite for the whole process. setVoiceInvite
     * replaces it, and logout leaves it as it is.
     */
    private static VoiceInvite mVoiceInvite = null;

    /**
     * Returns the current invite only when chatIds equals its chat jid (isChatJid true) or its
     * room id (isChatJid false). An empty argument, no invite or a mismatch gives null.
     */
    public VoiceInvite getVoiceInvite(String chatIds, boolean isChatJid) {
        if (TextUtils.isEmpty(chatIds)) {
            return null;
        }
        if (mVoiceInvite != null &&
                (isChatJid ? chatIds.equals(mVoiceInvite.getChatJid()) : chatIds.equals(mVoiceInvite.getRoomId()))) {
            return mVoiceInvite;
        }
        return null;
    }

    public VoiceInvite getVoiceInvite() {
        return mVoiceInvite;
    }

    public void setVoiceInvite(VoiceInvite voiceInvite) {
        mVoiceInvite = voiceInvite;
    }

    public boolean isAuthenticated() {
        return isAuthenticated;

    }

    public void setAuthenticated(boolean isAuthenticated) {
        this.isAuthenticated = isAuthenticated;
    }

    /**
     * Payload text for the SDK: video and image messages send their thumbnail value, and every
     * other type sends its content Base64-encoded. If the getter or the encoder throws, the method
     * returns "" because src is still at its initial value.
     */
    private String createCont(MessageBean messageBean) {
        String src = "";
        try {
            switch (messageBean.getTypeId()) {
                case ChatProxy.EChatTypeVideo:
                case ChatProxy.EChatTypeImage:
                    src = messageBean.getThumb();
                    break;
                default:
                    src = Base64Tools.encode(messageBean.getContent());
                    break;
            }
        } catch (Exception ex) {
            return src;
        }
        return src;
    }

    /**
     * Builds a local voicemeeting record and does not send it. It is stamped with the current time
     * in milliseconds and a random UUID, its sender is the own account jid, and its failure flag
     * is whatever the caller passes.
     */
    public MessageBean getMeetingMsg(String chatJid, String message, String isFail, String roomId) {
        final long sendTime = System.currentTimeMillis();

        MessageBean msgBean = new MessageBean();
        msgBean.setDate(sendTime + "");
        msgBean.setMessageId(UUID.randomUUID().toString());
        msgBean.setChatJid(chatJid);
        msgBean.setReadedMsgId("0");
        msgBean.setSendJid(AccountUtils.getAccountJid());
        msgBean.setType("voicemeeting");
        msgBean.setIsFaild(isFail);
        msgBean.setContent(message);
        msgBean.setTypeex("");
        msgBean.setThumb("");
        msgBean.setUrl("");
        msgBean.setRoomid(roomId);
        return msgBean;
    }

    public MessageBean getVideoMeetingMsg(String chatJid, String content, String isFail, String roomId) {
        // Math.random() * 100 cast to int is 0 to 99, so the stamp lands 20 to 119 ms after now.
        // For example, a random value of 0.5 gives now + 70.
        final long sendTime = System.currentTimeMillis() + (int) (Math.random() * 100) + 20;

        MessageBean msgBean = new MessageBean();
        msgBean.setDate(sendTime + "");
        msgBean.setMessageId(UUID.randomUUID().toString());
        msgBean.setChatJid(chatJid);
        msgBean.setReadedMsgId("0");
        msgBean.setSendJid(AccountUtils.getAccountJid());
        msgBean.setType("videomeeting");
        msgBean.setIsFaild(isFail);
        msgBean.setContent(content);
        msgBean.setTypeex("");
        msgBean.setThumb("");
        msgBean.setUrl("");
        msgBean.setRoomid(roomId);
        return msgBean;
    }

    /**
     * Copies the caller's invite fields into a fresh ChatExtendBean tagged TYPE_VOICE, serializes
     * it with Gson, Base64-encodes it and sends it to chatJid as a service message with a random
     * id. The push title depends on the meeting type. The result is true only when the SDK returns
     * 0; any other code also shows the network-error toast.
     */
    public boolean sendVoiceInviteIQ(ChatExtendBean type, String chatJid) {
        boolean isSuccess = false;
        boolean isGroup = isGroupChat(chatJid);
        // 1 for a "group_" jid, 2 for an "s_" service jid, 0 otherwise. Here it only appears in
        // the log line.
        int receiverType = (isGroup ? 1 : (isServeChatByJid(chatJid) ? 2 : 0));

        String message = type.getMessage();
        // A null message becomes "" so that the serialized bean carries an empty string.
        if (null == message) {
            message = "";
        } else {
            message = type.getMessage();
        }

        ChatExtendBean extendBean = new ChatExtendBean();
        extendBean.setMultiplayer(type.isMultiplayer());
        extendBean.setChatRoomId(type.getChatRoomId());
        extendBean.setMessage(message);
        extendBean.setVoiceMeetingType(type.getVoiceMeetingType());
        extendBean.setVoiceRoomKey(type.getVoiceRoomKey());
        extendBean.setN_TYPE(ChatExtendMessageType.TYPE_VOICE);
        String rawContent = gson.toJson(extendBean);
        String content = rawContent;
        String broadTitle = "";
        try {
            content = Base64Tools.encode(rawContent);
            String voicetype = type.getVoiceMeetingType();
            // A switch on a null String throws NullPointerException, which the catch below turns
            // into an empty title. Content is encoded before the switch, so in that case the
            // encoded payload is still sent.
            switch (voicetype) {
                case "invite":
                    broadTitle = Base64Tools.encode("邀请您进行语音会议");
                    break;
                case "refuse":
                    broadTitle = Base64Tools.encode("拒绝了您的语音会议邀请");
                    break;
                case "changeRoom":
                    // changeRoom uses the caller's message text as the title. It then falls into
                    // default, which only breaks, so the title is kept.
                    broadTitle = Base64Tools.encode(type.getMessage());
                default:
                    break;
            }
        } catch (Exception ex) {
            broadTitle = "";
        }
        // The SDK call takes an empty url, zero for both integer fields and the encoded title. A
        // return of 0 is treated as accepted.
        int result = ChatClientManager.getInstance().sendMessage(UUID.randomUUID().toString(), chatJid,
                ChatProxy.EChatTypeService, content, "", 0, 0, broadTitle);

        Log.i("ChatSdk", "VC: result=" + result
                + "\n rawContent=" + rawContent
                + "\n toJid=" + chatJid
                + "\ncontent=" + content + "\nreceiverType=" + receiverType
                + "\nbroadTitle=" + broadTitle);

        if (0 != result) {
            ToastUtil.getInstance().showToastBottom(MyApplication.getInstance(), R.string.net_error_notice);
        }

        if (0 == result) {
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * Same flow as sendVoiceInviteIQ, but the bean is tagged TYPE_VIDEO, also carries the caller's
     * content, and does not copy the multiplayer flag. The fixed titles are the video-meeting
     * prompts.
     */
    public boolean sendVoiceInviteExtra(ChatExtendBean type, String chatJid) {
        boolean isSuccess = false;
        boolean isGroup = isGroupChat(chatJid);
        int receiverType = (isGroup ? 1 : (isServeChatByJid(chatJid) ? 2 : 0));
        String message = type.getMessage();
        if (null == message) {
            message = "";
        } else {
            message = type.getMessage();
        }
        ChatExtendBean extendBean = new ChatExtendBean();
        extendBean.setChatRoomId(type.getChatRoomId());
        extendBean.setMessage(message);
        extendBean.setVoiceMeetingType(type.getVoiceMeetingType());
        extendBean.setVoiceRoomKey(type.getVoiceRoomKey());
        extendBean.setN_TYPE(ChatExtendMessageType.TYPE_VIDEO);
        extendBean.setContent(type.getContent());
        String rawContent = gson.toJson(extendBean);
        String content = rawContent;
        String broadTitle = "";
        try {
            content = Base64Tools.encode(rawContent);
            String voicetype = type.getVoiceMeetingType();
            switch (voicetype) {
                case "invite":
                    broadTitle = Base64Tools.encode("邀请您进行视频会议");
                    break;
                case "refuse":
                    broadTitle = Base64Tools.encode("拒绝了您的视频会议邀请");
                    break;
                case "changeRoom":
                    broadTitle = Base64Tools.encode(type.getMessage());
                default:
                    break;
            }
        } catch (Exception ex) {
            broadTitle = "";
        }

        int result = ChatClientManager.getInstance().sendMessage(UUID.randomUUID().toString(), chatJid,
                ChatProxy.EChatTypeService, content, "", 0, 0, broadTitle);

        Log.i("ChatSdk", "VC: result=" + result
                + "\n rawContent=" + rawContent
                + "\n toJid=" + chatJid
                + "\ncontent=" + content + "\nreceiverType=" + receiverType
                + "\nbroadTitle=" + broadTitle);


        if (0 != result) {
            ToastUtil.getInstance().showToastBottom(MyApplication.getInstance(), R.string.net_error_notice);
        }

        if (0 == result) {
            isSuccess = true;
        }

        return isSuccess;
    }

    public void sendUpdateState(String state, String typeValue) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", typeValue);
            jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the "type" string from a JSON text. It returns "" when the text does not parse or the
     * key is missing, since JSONObject.getString throws JSONException for a missing key.
     */
    public String getTypeValue(String json) {
        String value = "";
        try {
            JSONObject object = new JSONObject(json);
            value = object.getString("type");
        } catch (JSONException ignored) {
        }
        return value;
    }

    /**
     * 设置语音会议邀请 模式 : 房间信息 会到成员 拒绝成员
     *
     * @param creattime
     * @param waitmembers
     * @param refuseMembers
     */
    public void setRoomExtends(String creattime, ArrayList<String> waitmembers, ArrayList<String> refuseMembers) {
        // waitmembers and refuseMembers must both be non-null: addAll and removeAll throw
        // NullPointerException, and the catch only handles JSONException. An empty creattime falls
        // back to mCreateTime.
        JSONObject jsonObject = new JSONObject();
        try {
            if (TextUtils.isEmpty(creattime)) {
                jsonObject.put(JSON_CREATETIME, mCreateTime);
            } else {
                jsonObject.put(JSON_CREATETIME, creattime);
            }
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.addAll(waitmembers);
            // removeAll drops every occurrence of each refused member from the wait copy. For
            // example, wait [a, b, c] with refused [b] gives wait [a, c], and the caller's own
            // list is left unchanged.
            arrayList.removeAll(refuseMembers);
            jsonObject.put(JSON_WAIT_MEMBERS, VCRoomExtends.praseList(arrayList));
            jsonObject.put(JSON_REFUSE_MEMBERS, VCRoomExtends.praseList(refuseMembers));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonObject.toString();
    }

    /**
     * 获取语音会议 ext 信息
     *
     * @return
     */
    public VCRoomExtends getRoomExtends() {
        String createTime = getJSONStringValue("", JSON_CREATETIME);
        // Replaces the shared creation time with the parsed value, which setRoomExtends then uses
        // as its fallback.
        mCreateTime = createTime;
        String wait = getJSONStringValue("", JSON_WAIT_MEMBERS);
        String refuse = getJSONStringValue("", JSON_REFUSE_MEMBERS);
        return new VCRoomExtends(createTime, wait, refuse);
    }

    /**
     * Returns the named string field of a JSON text, or "" after printing the stack trace when
     * parsing fails or the field is absent.
     */
    private String getJSONStringValue(String json, String atrr) {
        String value = "";
        try {
            JSONObject object = new JSONObject(json);
            value = object.getString(atrr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Ordinary send path. Without a network it posts a toast and a zero-delay failure to the main
     * looper and stops. Otherwise it dispatches the sending state, works out the duration, blocks
     * one-to-one chats that are neither friends nor service accounts, and hands the payload to the
     * SDK. A nonzero result dispatches failure. Zero records a statistics event and caches the
     * bean so that messageSendState can resolve it.
     */
    public void sendMessage(final MessageBean msgBean) {
        if (!NetUtil.isNetworkAvailable(MyApplication.getInstance())) {
            mMessageHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.getInstance().showToastBottom(MyApplication.getInstance(), R.string.net_error_notice);
                }
            });
            messageSendFaild(msgBean, 0);
            return;
        } else {
            // Dispatched synchronously on the caller's thread before the stranger check and the
            // SDK call, so the UI already shows the message as sending when a later step marks it
            // failed.
            messageSending(msgBean);
        }
        long duration = 0;
        // Voice messages must carry their duration as a numeric string in typeex, and video
        // messages in content. Long.valueOf throws NumberFormatException otherwise, and nothing
        // here catches it.
        if (ChatProxy.EChatTypeVoice == msgBean.getTypeId()) {
            duration = Long.valueOf(msgBean.getTypeex()).longValue();
        } else if (ChatProxy.EChatTypeVideo == msgBean.getTypeId()) {
            duration = Long.valueOf(msgBean.getContent()).longValue();
        }

        String cont = createCont(msgBean);

        // The stranger case: not a "group_" jid, not an "s_" service jid, and
        // FriendOperateUtil.judgeChat returns false for the chat.
        if (!isGroupChat(msgBean.getChatJid())
                && !isServeChatByJid(msgBean.getChatJid())
                && !FriendOperateUtil.judgeChat(msgBean.getChatJid())) {
            // 1对1 陌生人的消息会进入这里

            // 搜集日志，判断为什么会是陌生人
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // This runs on a new plain thread. It builds a trace text from the friend
                    // cache and, for every enterprise in the local table, the employee rows of
                    // both the chat partner and the own account, with a missing row written as
                    // "null".
                    StringBuilder sb = new StringBuilder();
                    sb.append("Stranger ChatId = ");
                    ArrayList<EmpFriBean> friendBeanList = FriEntCache.getInstance().getFriEmpMsgById(msgBean.getChatJid());
                    if (null != friendBeanList && !friendBeanList.isEmpty()) {
                        sb.append(msgBean.getChatJid()).append(";").append("info:").append(friendBeanList.toString()).append("##");
                        ArrayList<EmpFriBean> myself = FriEntCache.getInstance().getFriEmpMsgById(AccountUtils.getAccountName());
                        sb.append("MyInfo:").append(myself.toString());
                        // The trace is sent only when the friend cache has an entry for the chat
                        // jid. The enterprise details below are appended to the builder but are
                        // not traced afterwards.
                        ChatClientManager.getInstance().trace("sendMessage stranger", sb.toString());
                    }

                    ArrayList<EntsBean> entsBeans = MySqlFactory.getInstance().getEntsDbManager().queryAllEntInfo();
                    sb.append("## entsBeans:").append(entsBeans.toString());
                    for (EntsBean bean : entsBeans) {
                        String sEntId = bean.getSEntId();
                        EmpsBean stranger = MySqlFactory.getInstance().getEmpsDbManager()
                                .queryEmployeeByAccount(sEntId, msgBean.getChatJid());
                        sb.append("## Stranger empInfo:").append(stranger == null ? "null" : stranger.toString());

                        EmpsBean mySelf = MySqlFactory.getInstance().getEmpsDbManager()
                                .queryEmployeeByAccount(sEntId, AccountUtils.getAccountName());
                        sb.append("## my empInfo:").append((mySelf == null ? "null" : mySelf.toString()));
                    }

                    // This runs on the worker thread, not through mMessageHandler. The message is
                    // marked failed and dispatched, then a local readmsg hint built from the two
                    // resource strings is dispatched for the same chat.
                    msgBean.setIsFaild(Constants.XmppConst.ISSENDFAIL);
                    XmppChatManagerListener.getInstance().dispatchSendMessage(msgBean);
                    MessageBean sendBean2 = FriendOperateUtil.makeFriendMessage("readmsg", msgBean.getChatJid(),
                            MyApplication.getInstance().getString(R.string.cant_not_send_message_tip) +
                                    MyApplication.getInstance().getString(R.string.friend_validate));
                    XmppChatManagerListener.getInstance().dispatchSendMessage(sendBean2);
                }
            }).start();
            // This return means stranger messages do not reach ChatClientManager.sendMessage.
            return;
        }

        // The SDK receives the bare name, for example "u1@host" becomes "u1", along with typeex as
        // an int and the duration cast to int.
        int sendMessageResult = ChatClientManager.getInstance().sendMessage(msgBean.getMessageId(), getNameByJid(msgBean.getChatJid()),
                msgBean.getTypeId(), cont, msgBean.getUrl(), msgBean.getTypeexInt(),
                (int) duration, "");

        Log.i("ChatSdk", "chat sendMessageResult = " + sendMessageResult);

        if (0 != sendMessageResult) {
            messageSendFaild(msgBean, 0);
            // Besides the failure dispatch, this status code also broadcasts the disconnected
            // action.
            if (IMStatusCodeConstant.RET_NOCONNECT == sendMessageResult) {
                // 该错误码时广播断开状态
                ReceiverActions.sendBroadcast(ReceiverActions.ACTION_SERVICE_DISCONNECT);
            }
        } else {
            Log.i("ChatSdk", "add mRUSendList = " + msgBean.getMessageId() + " " + msgBean.getContent());
            // The statistics event goes first, then the bean is cached under its own message id.
            // messageSendState looks it up there, and an id it cannot find is ignored.
            msgEventRecord(msgBean);
            mRUSendList.put(msgBean.getMessageId(), msgBean);
        }
    }

    // 按消息类型记录统计事件
    private void msgEventRecord(MessageBean msgBean) {
        // Maps the message type to a fixed statistics event code: voice 26, pic 28, file 29, video
        // 30, and text 27 only when FaceUtils finds a face in the content. Any other type stays 0,
        // and then no service is started.
        int event = 0;
        switch (msgBean.getType()) {
            case "voice":
                event = 26;
                break;
            case "text":
                String content = msgBean.getContent();
                if (FaceUtils.getInstace().isContainsFace(content)) {
                    event = 27;
                }
                break;
            case "pic":
                event = 28;
                break;
            case "file":
                event = 29;
                break;
            case "video":
                event = 30;
                break;
            default:
                break;
        }

        if (event > 0) {
            String account = AccountUtils.getAccountName();
            // The service intent carries the own account name, the fixed label "JJUserId" and the
            // event code.
            Intent newIntent = EventRecordIntentService.newIntent(account, "JJUserId", event);
            MyApplication.getInstance().startService(newIntent);
        }
    }


    /**
     * 消息置顶广播
     *
     * @param jid  群jid或者用户jid
     * @param type 置顶类型
     */
    public void sendChatTopMsg(String jid, String type) {
        // Pin or unpin notice. The bean carries the target chat in chatid and an id made of that
        // jid followed by the current milliseconds, but the message is addressed to the own
        // account jid. If Base64 encoding throws, the raw JSON is sent instead.
        boolean isGroup = isGroupChat(jid);
        int receiverType = (isGroup ? 1 : (isServeChatByJid(jid) ? 2 : 0));

        ChatExtendBean extendBean = new ChatExtendBean();
        extendBean.setMessageid(jid + System.currentTimeMillis());
        extendBean.setChatid(jid);
        extendBean.setSenderName(AccountUtils.getAccountEmpName());
        extendBean.setSender(AccountUtils.getAccountJid());
        extendBean.setSetTopType(type);
        extendBean.setN_TYPE(ChatExtendMessageType.TYPE_STICK_OPERATE);
        String rawContent = gson.toJson(extendBean);
        String content = rawContent;
        String title = "";
        try {
            content = Base64Tools.encode(content);
        } catch (Exception ex) {
        }
        int result = ChatClientManager.getInstance().sendMessage(UUID.randomUUID().toString(), AccountUtils.getAccountJid(), ChatProxy.EChatTypeService, content,
                "", 0, 0, title);
    }

    /**
     * True only for a service message whose content parses directly as a ChatExtendBean JSON with
     * N_TYPE TYPE_SNAP. The content must already be raw JSON, not Base64, which is the form
     * sendSnapMsg stores. Parse failures give false.
     */
    public boolean isSnapChat(MessageBean data) {
        boolean isSnapMessage = false;
        if ("service".equals(data.getType())) {
            //阅后即焚的消息类型为11
            ChatExtendBean chatExtendBean = null;
            try {
                chatExtendBean = gson.fromJson(data.getContent(), ChatExtendBean.class);
            } catch (Exception ignored) {
            }
            if (chatExtendBean != null) {
                int nType = chatExtendBean.getN_TYPE();
                if (nType == ChatExtendMessageType.TYPE_SNAP) {
                    isSnapMessage = true;
                }
            }
        }
        return isSnapMessage;
    }

    /**
     * Sends a TYPE_SNAP notice that carries the original message id. On success it rewrites the
     * caller's bean in place to type service with the raw JSON content, so isSnapChat then returns
     * true for it, and caches that bean under the new random id. On failure it shows the network
     * toast and leaves the bean as it was.
     */
    public void sendSnapMsg(MessageBean data) {
        ChatExtendBean extendBean = new ChatExtendBean();
        extendBean.setMessageid(data.getMessageId());
        extendBean.setChatid(data.getChatJid());
        extendBean.setSenderName(AccountUtils.getAccountEmpName());
        extendBean.setSender(data.getSendJid());
        extendBean.setN_TYPE(ChatExtendMessageType.TYPE_SNAP);
        String rawContent = gson.toJson(extendBean);
        String content = rawContent;
        String broadTitle = "";
        try {
            content = Base64Tools.encode(content);
        } catch (Exception ex) {
        }
        String messageId = UUID.randomUUID().toString();
        int result = ChatClientManager.getInstance().sendMessage(messageId, data.getChatJid(), ChatProxy.EChatTypeService, content,
                "", 0, 0, broadTitle);

        if (0 != result) {
            ToastUtil.getInstance().showToastBottom(MyApplication.getInstance(), R.string.net_error_notice);
        } else {
            data.setType("service");
            data.setContent(rawContent);
            mRUSendList.put(messageId, data);
        }
    }

    /**
     * Sends a recall notice for an earlier message. A separate bean in the sending state, holding
     * the extend bean, the encoded content and the original date, is cached under a new random id
     * before the SDK call, so messageSendState can resolve it and isChatCancelFail can recognise
     * it once it is marked failed. The SDK result is not checked here.
     */
    public void sendChatCancelMsg(MessageBean data) {
        ChatExtendBean extendBean = new ChatExtendBean();
        extendBean.setMessageid(data.getMessageId());
        extendBean.setChatid(data.getChatJid());
        extendBean.setSenderName(AccountUtils.getAccountEmpName());
        extendBean.setSender(data.getSendJid());
        extendBean.setN_TYPE(ChatExtendMessageType.TYPE_CHAT_CANCEL);
        String rawContent = gson.toJson(extendBean);
        String content = rawContent;
        String broadTitle = "";
        try {
            content = Base64Tools.encode(content);
            broadTitle = Base64Tools.encode(MyApplication.getInstance().getString(R.string.chat_cancel_tip));
        } catch (Exception ex) {
            // When encoding fails, the plain tip text becomes the title.
            broadTitle = MyApplication.getInstance().getString(R.string.chat_cancel_tip);
        }
        String messageId = UUID.randomUUID().toString();


        MessageBean messageBean = new MessageBean();
        messageBean.setSendJid(data.getSendJid());
        messageBean.setExtendBean(extendBean);
        messageBean.setChatJid(data.getChatJid());
        messageBean.setDate(data.getDate());
        messageBean.setContent(content);
        messageBean.setType("service");
        messageBean.setReadedMsgId("-1");
        messageBean.setIsFaild(Constants.XmppConst.ISSENDING);
        messageBean.setMessageId(messageId);

        mRUSendList.put(messageId, messageBean);
        // Only text messages keep their original content, under the recall notice's id, where
        // getCancelMsg and removeCancelMsg can look it up.
        if (data.getType().equals("text")) {
            addCancelMsg(data.getChatJid(), messageId, data.getContent());
        }
        ChatClientManager.getInstance().sendMessage(messageId, data.getChatJid(), ChatProxy.EChatTypeService, content,
                "", 0, 0, broadTitle);

    }

    /**
     * Turns an incoming message into a local readmsg notice that reads as the sender's name
     * followed by the recall tip. When the extend bean is present, a stranger placeholder in the
     * cached name is replaced by the extend bean's sender name, and the notice takes the recalled
     * message's id and sender. The bean passed in is changed and returned.
     */
    public MessageBean createCancelBean(MessageBean msg, ChatExtendBean chatExtendBean) {
        msg.setType("readmsg");
        msg.setReadedMsgId("-1");
        msg.setIsFaild(Constants.XmppConst.IS_RECEIVING_SUCCEED);// 接收的消息标志为成功
        String senderName = FriEntCache.getInstance().getUserName(msg.getSendJid(), true);
        if (chatExtendBean != null) {
            if (senderName.contains(Constants.STRANGER)) {
                senderName = senderName.replace(Constants.STRANGER, chatExtendBean.getSenderName());
            }
            msg.setMessageId(chatExtendBean.getMessageid());
            msg.setSendJid(chatExtendBean.getSender());
        }
        String downToread = MyApplication.getInstance().getString(R.string.chat_cancel_tip);
        msg.setContent(senderName + downToread);
        return msg;
    }

    /**
     * Changes the incoming bean in place into a local readmsg notice naming the downloaded file.
     * With a null extend bean, only the type and flags change and the content stays as it was.
     */
    public MessageBean createDownBean(MessageBean msg, ChatExtendBean chatExtendBean) {
        msg.setType("readmsg");
        msg.setReadedMsgId("-1");
        msg.setIsFaild(Constants.XmppConst.IS_RECEIVING_SUCCEED);// 接收的消息标志为成功
        if (chatExtendBean != null) {
            String downToread = MyApplication.getInstance().getString(R.string.file_received_hint, chatExtendBean.getStrFileName());
            msg.setContent(downToread);
        }
        return msg;
    }


    /**
     * Download receipt. It is sent only for file messages in one-to-one chats, where receiverType
     * is 0. The payload carries the original message id, the file name taken from content, and
     * status "1". A failed send is only logged.
     */
    public void sendChatDownloadMsg(MessageBean data) {
        if (!"file".equals(data.getType())) {
            return;
        }
        boolean isGroup = isGroupChat(data.getChatJid());
        int receiverType = (isGroup ? 1 : (isServeChatByJid(data.getChatJid()) ? 2 : 0));
        if (0 != receiverType) {
            //群聊和服务号不发下载消息
            return;
        }
        ChatExtendBean extendBean = new ChatExtendBean();
        extendBean.setStrMsgId(data.getMessageId());
        extendBean.setStrFileName(data.getContent());
        extendBean.setnStatus("1");// 1:已下载
        extendBean.setN_TYPE(ChatExtendMessageType.TYPE_CHAT_DOWNLOAD);
        String rawContent = gson.toJson(extendBean);
        String content = rawContent;
        String broadTitle = "";
        try {
            content = Base64Tools.encode(content);
            broadTitle = Base64Tools.encode(MyApplication.getInstance().getString(R.string.file_received_title, data.getContent()));
        } catch (Exception ex) {
            broadTitle = MyApplication.getInstance().getString(R.string.file_received_title, data.getContent());
        }
        String messageId = UUID.randomUUID().toString();
        int result = ChatClientManager.getInstance().sendMessage(messageId, data.getChatJid(), ChatProxy.EChatTypeService, content,
                "", 0, 0, broadTitle);

        if (0 != result) {
            Logger.i("ME", "sendChatDownloadMsg result=" + result);
        }
    }

    /**
     * Dispatches on the caller's thread, unlike the success and failure paths, which post to the
     * main looper.
     */
    private void messageSending(MessageBean msgBean) {
        XmppChatManagerListener.getInstance().dispatchSendMessage(msgBean);
    }

    /**
     * Posts to the main looper, sets the success flag on the same bean object and dispatches it.
     */
    public void messageSendSucceed(final MessageBean msgBean) {
        mMessageHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.i("ME", "messageSendSucceed");
                msgBean.setIsFaild(Constants.XmppConst.ISSENDSUCCEED);
                XmppChatManagerListener.getInstance().dispatchSendMessage(msgBean);
            }
        });
    }

    /**
     * Posts the failure after msDelay milliseconds. Every caller in this class passes 0.
     */
    private void messageSendFaild(final MessageBean msgBean, long msDelay) {
        mMessageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.i("ME", "messageSendFaild");
                msgBean.setIsFaild(Constants.XmppConst.ISSENDFAIL);
                XmppChatManagerListener.getInstance().dispatchSendMessage(msgBean);
            }
        }, msDelay);
    }

    /**
     * 缓存发送消息 回调 状态
     *
     * @param msgIds
     * @param isFailed
     * @param shouldSendMsg
     * @param ts
     */
    public void messageSendState(String msgIds, boolean isFailed, boolean shouldSendMsg, long ts) {
        // Resolves an SDK send callback by message id, and ids missing from mRUSendList are
        // ignored. The entry stays cached after this, so a repeated callback for the same id
        // dispatches again.
        MessageBean messageBean = mRUSendList.get(msgIds);
        if (messageBean != null) {
            if (isFailed) {
                if (shouldSendMsg) {
                    int code = 3;
                    // msgType 3 makes getGrpCreMsg return only Utils.getGagDuration of the
                    // duration argument, so ts becomes the notice text. Members may be null here
                    // because case 3 returns before reading them and the type-1 block in
                    // sendGrpMsg is skipped.
                    sendGrpMsg(messageBean.getChatJid(), "" + System.currentTimeMillis(), 18, null, "", "", ts, code);
                }
                messageSendFaild(messageBean, 0);
            } else {
                messageSendSucceed(messageBean);
            }
        }
    }

    /**
     * True for a service bean flagged as send-failed whose extend bean is a TYPE_CHAT_CANCEL
     * notice, which is the shape sendChatCancelMsg caches.
     */
    public boolean isChatCancelFail(MessageBean chatBean) {
        boolean result = false;
        if ("service".equals(chatBean.getType()) && Constants.XmppConst.ISSENDFAIL.equals(chatBean.getIsFaild())) {
            ChatExtendBean extend = chatBean.getExtendBean();
            if (extend != null && extend.getN_TYPE() == ChatExtendMessageType.TYPE_CHAT_CANCEL) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Resends stored failed messages one by one through sendMessage, so each one repeats the
     * network check and the state dispatch.
     */
    public void sendAllOffLineMessage() {
        List<MessageBean> messageList = MySqlFactory.getInstance().getChatManager().queryMessageListWhichISSendFaild();
        final int size = messageList.size();
        for (int i = 0; i < size; i++) {
            MessageBean msgBean = messageList.get(i);
            boolean judgeChat = (FriendOperateUtil.judgeChat(msgBean.getChatJid()) || isServeChatByJid(msgBean.getChatJid()) || isGroupChat(msgBean.getChatJid()));
            // 只重发好友、服务号或群聊中文件地址不是本地路径的消息
            boolean isPicsNotSuccess = !"text".equals(msgBean.getMessageType()) && !TextUtils.isEmpty(msgBean.getUrl()) && !msgBean.getUrl().startsWith("http://");
            if (judgeChat && !isPicsNotSuccess) {
                mXmppTools.sendMessage(msgBean);
            }
        }
        Logger.i("ME", "sendAllOffLineMessage messageList.size=" + size);
    }

    /**
     * The port argument is a selector code: 1 compares host with the IM direct host, 2 and 3 with
     * the file direct host, and any other value returns false.
     */
    public boolean isProxy(String host, int port) {
        if (port == 1) {
            return host.equals(AppUrl.getHostImDirect());
        } else if (port == 3) {
            return host.equals(AppUrl.getHostFileDirect());
        } else if (port == 2) {
            return host.equals(AppUrl.getHostFileDirect());
        } else {
            return false;
        }
    }

    /**
     * 保存群 的相关信息 入本地数据库
     *
     * @param userId
     * @param groupChatId
     * @param accounts
     * @param name
     */
    public void saveGroupInfo2DB(String userId, String groupChatId, List<String> accounts, String name) {
        // When the name lookup is empty, the raw accounts are used for the pinyin field, the
        // member ids and the member names alike. Otherwise the map keys give the ids and pinyin,
        // and the values give the names and the first letters. For example, {a:"A", b:"B"} gives
        // members "a、b" and name "A、B" before the trailing separator is trimmed.
        String members = "";
        String namePinYin = "";
        String membersName = "";
        String memberNamesFirstLetter = "";
        Map<String, String> memberNames = FriEntCache.getInstance().queryNameByAccounts(accounts);
        if (memberNames == null || memberNames.isEmpty()) {
            namePinYin = "";
            final int num = accounts.size();
            for (int i = 0; i < num; i++) {
                namePinYin += accounts.get(i);
                membersName += accounts.get(i) + "、";
            }
            members = membersName;
        } else {
            for (Map.Entry<String, String> entry : memberNames.entrySet()) {
                namePinYin += entry.getKey(); // account
                members += entry.getKey() + "、";
                membersName += entry.getValue() + "、";
                memberNamesFirstLetter += PinyinUtil.getPinYinHeadChar(entry.getValue()); // 人名首字母拼音
            }
        }

        if (!TextUtils.isEmpty(members)) {
            members = members.substring(0, members.length() - 1); // remove the last comma
        }
        if (!TextUtils.isEmpty(membersName)) {
            membersName = membersName.substring(0, membersName.length() - 1); // remove the last comma
        }

        Logger.i("ME", "groupChatJid=" + groupChatId + ",membersPinYin" + namePinYin + ",membersName=" + membersName + ",memberNameFirstLetter ="
                + memberNamesFirstLetter);
        //data1 -- 是否是离开群
        GroupChat groupChat1 = MySqlFactory.getInstance().getGroupChatDbManager().queryGroupChatByChatId(groupChatId);
        // A fresh row replaces the stored one, and only isSaveContact is carried over from the
        // existing database row.
        GroupChat groupChat = new GroupChat();
        if (groupChat1 != null) {
            groupChat.setIsSaveContact(groupChat1.getIsSaveContact());
        }
        groupChat.setUserId(AccountUtils.getAccountJid());
        groupChat.setAdminId(userId);
        groupChat.setGroupChatId(groupChatId);
        // A non-empty name is kept as a custom name and marked with status "1". Otherwise the
        // joined member names become the name with status "0".
        groupChat.setName(!TextUtils.isEmpty(name) ? name : membersName);
        //有自定义群名时为 1
        groupChat.setStatus(!TextUtils.isEmpty(name) ? "1" : "0");
        groupChat.setMembersId(members);
        groupChat.setNamePinYin(namePinYin);
        groupChat.setNameFirstLetter(memberNamesFirstLetter);
        // "0" when the own account is among the accounts, "1" when it is not.
        groupChat.setData1(accounts.contains(AccountUtils.getAccountName()) ? "0" : "1");
        // The cache is updated before the database replace, and both broadcasts go out afterwards.
        GroupChatCacheManager.getInstance().set(groupChatId, groupChat);
        MySqlFactory.getInstance().getGroupChatDbManager().replaceGroupChat(groupChat);
        ReceiverActions.modGroupNameBroadcast(1, groupChatId, !TextUtils.isEmpty(name) ? name : membersName, !TextUtils.isEmpty(name));
        ReceiverActions.sendBroadcast(Constants.IntentAction.ACTION_UPDATE_HEAD_IMAGE);
    }

    /**
     * Returns false without calling the SDK for null or empty accounts or when not authenticated.
     * Otherwise it sends the group's bare name with the account array, and any nonzero SDK code
     * shows the data-error toast and returns false.
     */
    public boolean inviteUser2Group(List<String> accounts, String groupChatId) {
        if (accounts == null || accounts.isEmpty()) {
            return false;
        }

        if (!isAuthenticated()) {
            return false;
        }

        String[] str = new String[accounts.size()];
        accounts.toArray(str);
        int addGroupUser = ChatClientManager.getInstance().addGroupUser(getInstance().getNameByJid(groupChatId), str);
        Log.i("ChatSdk", "inviteUser2Group() addGroupUser " + addGroupUser);
        if (0 != addGroupUser) {
            ToastUtil.getInstance().showToastBottom(MyApplication.getInstance(), R.string.data_error);
            return false;
        }

        return true;

    }

    /**
     * Returns the raw SDK code, where 0 is treated elsewhere as success. accounts must be
     * non-null, because its size is read first.
     */
    public int createGroupRoom(String groupChatId, List<String> accounts) {
        String[] str = new String[accounts.size()];
        accounts.toArray(str);
        int createResult = ChatClientManager.getInstance().makeGroup(getNameByJid(groupChatId), str, "");
        Log.i("ChatSdk", "I mkGroup " + createResult);
        return createResult;
    }

    /**
     * Builds the text of a group notice from msgType: 0 and 1 invite and join, 2 leave, 3 the gag
     * duration alone, 4 gag, 5 gag lifted, and anything else the join string. In cases 4 and 5 the
     * own account counts as admin when it equals ownerName, or when ownerName is empty and equals
     * the cached group's adminId. Admins see the target names, and others see a generic text.
     */
    private String getGrpCreMsg(String chatJid, String chatId, List<String> members, String ownerName, long duration, int msgType) {
        String msg = "";
        switch (msgType) {
            case 0: //加群
            case 1: //邀请入群
                msg = FriEntCache.getInstance().getUserName(new String[]{chatId}) +
                        MyApplication.getInstance().getString(R.string.invite);
                for (int i = 0; i < members.size(); i++) {
                    // Replaces the inviter's own id with "" in the caller's list itself, so later
                    // readers of the same list, such as the type-1 block in sendGrpMsg, skip that
                    // entry through its isEmpty check.
                    if (members.get(i).equals(chatId)) {
                        members.set(i, "");
                    }
                }
                msg += FriEntCache.getInstance().getUserName(members.toArray(new String[members.size()])) +
                        MyApplication.getInstance().getString(R.string.chat_group_join);
                break;
            case 2: //离开群
                msg = FriEntCache.getInstance().getUserName(members.toArray(new String[members.size()])) +
                        MyApplication.getInstance().getString(R.string.chat_group_leave);
                break;
            case 3:
                return Utils.getGagDuration(duration + "");
            case 4:
                boolean groupAdmin = false;
                if (!TextUtils.isEmpty(ownerName)) {
                    groupAdmin = AccountUtils.getAccountName().equals(ownerName);
                } else {
                    if (null != GroupChatCacheManager.getInstance().get(chatJid)
                            && AccountUtils.getAccountName().equals(GroupChatCacheManager.getInstance().get(chatJid).getAdminId())) {
                        groupAdmin = true;
                    }
                }

                String time = Utils.getGagTime(duration);
                if (groupAdmin) {
                    msg = FriEntCache.getInstance().getUserName(members.toArray(new String[members.size()]))
                            + MyApplication.getInstance().getString(R.string.gaged_top) + time;
                } else {
                    msg = MyApplication.getInstance().getString(R.string.gag_top) + time;
                }
                break;
            case 5:
                boolean groupAdmin2 = false;
                if (!TextUtils.isEmpty(ownerName)) {
                    groupAdmin2 = AccountUtils.getAccountName().equals(ownerName);
                } else {
                    if (null != GroupChatCacheManager.getInstance().get(chatJid)
                            && AccountUtils.getAccountName().equals(GroupChatCacheManager.getInstance().get(chatJid).getAdminId())) {
                        groupAdmin2 = true;
                    }
                }

                if (groupAdmin2) {
                    msg = FriEntCache.getInstance().getUserName(members.toArray(new String[members.size()]))
                            + MyApplication.getInstance().getString(R.string.gaged_tip_cancel);
                } else {
                    msg = MyApplication.getInstance().getString(R.string.gag_tip_cancel);
                }
                break;
            default:
                msg = MyApplication.getInstance().getString(R.string.chat_group_join);
                break;
        }
        return msg;
    }

    /**
     * 群聊 成员 变动 和 禁言 通知 构造广播
     *
     * @param chatJid
     * @param date
     * @param messageId
     * @param members
     * @param chatId
     * @param ownerName
     * @param duration  用于 禁言 传递时长
     * @param msgType
     */
    public void sendGrpMsg(String chatJid, String date, int messageId, List<String> members, String chatId, String ownerName, long duration, int msgType) {
        // Builds a local readmsg notice with a random id and the receiving-succeeded flag, fills
        // its text from getGrpCreMsg, stores it in the group chat table, then dispatches it. The
        // messageId argument does not become the bean's id.
        MessageBean bean = new MessageBean();
        bean.setType("readmsg");
        bean.setReadedMsgId("-1");
        bean.setMessageId(UUID.randomUUID().toString());
        bean.setIsFaild(Constants.XmppConst.IS_RECEIVING_SUCCEED);// 接收的消息标志为成功
        bean.setChatJid(chatJid);
        bean.setDate(date);
        String msg = getGrpCreMsg(chatJid, chatId, members, ownerName, duration, msgType);
        if (msg.contains(Constants.STRANGER)) {
            // While the text still holds the stranger placeholder, the text is rebuilt up to five
            // times, one second apart, stopping once the placeholder is gone. This sleeps on the
            // calling thread for up to about five seconds, so it must not run on the main looper.
            for (int i = 0; i < 5; i++) {
                try {
                    Thread.sleep(1000);
                    msg = getGrpCreMsg(chatJid, chatId, members, ownerName, duration, msgType);
                    if (!msg.contains(Constants.STRANGER)) {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Only invite notices, msgType 1, list invitees that FriendOperateUtil.judgeChat rejects,
        // joined by the comma resource.
        if (1 == msgType) {
            //密聊群非成员类型提示 ，只需要在邀请入群才提示
            String str = "";
            for (String jid : members) {
                if (TextUtils.isEmpty(jid) || FriendOperateUtil.judgeChat(jid)) {
                    continue;
                }
                str += FriEntCache.getInstance().getUserName(new String[]{jid}) + getComma();
            }
            if (!TextUtils.isEmpty(str)) {
                // Cuts at the last separator to drop the trailing one. For example, "X,Y," becomes
                // "X,Y".
                str = str.substring(0, str.lastIndexOf(getComma()));
                msg += "，" + MyApplication.getInstance().getString(R.string.stranger_tip, str);
            }

        }

        bean.setContent(msg);
        List<MessageBean> rows = new ArrayList<MessageBean>();
        rows.add(bean);
        MySqlFactory.getInstance().getChatManager().blukInsertGroupChatList(rows);
        XmppChatManagerListener.getInstance().dispatchSendMessage(bean);
    }

    /**
     * Adds the listener only if an equal one is not already registered.
     */
    public void registerMarkReadListener(XmppBroadcastReceiver.MarkReadListener listener) {
        if (!mMarkReadListenerList.contains(listener)) {
            mMarkReadListenerList.add(listener);
        }
    }

    /**
     * Removes the listener if present, and does nothing otherwise.
     */
    public void unregisterMarkReadListener(XmppBroadcastReceiver.MarkReadListener listener) {
        if (mMarkReadListenerList.contains(listener)) {
            mMarkReadListenerList.remove(listener);
        }
    }

    /**
     * 获取消息通知类型 >> 详情,综合
     *
     * @param msg
     * @param isDetail
     * @return
     */
    public String getNotificationText(MessageBean msg, boolean isDetail) {
        // A null message gives "". Detail mode yields "sender:summary", and summary mode yields a
        // count line over all chats that are not in no-disturb.
        if (msg == null) {
            return "";
        }

        String statusContent = "";

        if (isDetail) {

            String type = msg.getType();
            if ("text".equals(type) || "readmsg".equals(type)) {
                statusContent = msg.getContent();
                // Text and readmsg content longer than 16 characters is cut to its first 16
                // characters plus "...", so a 20-character text shows 16 of them. Types not listed
                // leave the summary empty but still get the sender prefix.
                if (statusContent.length() > 16) {
                    statusContent = statusContent.substring(0, 16) + "...";
                }
            } else if ("voice".equals(type)) {
                statusContent = "[语音]";
            } else if ("pic".equals(type)) {
                statusContent = "[图片]";
            } else if ("video".equals(type)) {
                statusContent = "[视频]";
            } else if ("file".equals(type)) {
                statusContent = "[文件]";
            } else if ("reservationmeeting".equals(type)) {
                statusContent = MyApplication.getInstance().getResources().getString(R.string.chat_list_msg_reservation_meeting);
            }
            // The sender's display name from the friend cache is preferred, with the bare account
            // as fallback.
            String content = getNameByJid(msg.getSendJid());
            ArrayList<EmpFriBean> friendBean = FriEntCache.getInstance().getFriEmpMsgById(content);
            if (friendBean != null && !friendBean.isEmpty()) {
                statusContent = friendBean.get(0).getOthersName() + ":" + statusContent;
            } else {
                statusContent = content + ":" + statusContent;
            }
        } else {
            // For example, 5 unread chats of which 2 are no-disturb with unread messages, and 30
            // unread messages of which 8 are in those chats, give 3 contacts and 22 messages.
            int[] no_disturb_count = noDisturbCount();
            statusContent +=
                    (MessageListStatisCache.getInstance().getAllUnReadList().size() - no_disturb_count[0])
                            + "个联系人" + "给您发了"
                            + (MessageListStatisCache.getInstance().getAllUnReadCount() - no_disturb_count[1]) + "条消息";
        }

        return statusContent;
    }

    @SuppressWarnings("unused")
    public int[] noDisturbCount() {
        int[] count = new int[2];
        int no_chat_count = 0;
        int no_count = 0;
        int no_disturb_chat_count = 0;
        int no_disturb_count = 0;
        List<String> disturb_list = MessageListStatisCache.getInstance().getNoDistrubingList();
        if (disturb_list != null) {
            no_disturb_chat_count = disturb_list.size();
        }
        if (no_disturb_chat_count > 0) {
            for (int i = 0; i < no_disturb_chat_count; i++) {
                no_chat_count = MessageListStatisCache.getInstance().getUnReadCount(disturb_list.get(i));
                if (no_chat_count > 0) {
                    no_disturb_count++;
                }
                no_count += no_chat_count;
            }
        }
        count[0] = no_disturb_count;
        count[1] = no_count;
        return count;
    }

    /**
     * Drops any resource part after "/" and lowercases the rest, so "U1@host/res" becomes
     * "u1@host". A null jid throws.
     */
    public String getJabberID(String jid) {
        return jid.split("/")[0].toLowerCase();
    }

    /**
     * Returns the text before the first "@", or the whole jid when there is none. "a@b@c" gives
     * "a", and an empty or null jid gives "".
     */
    public String getNameByJid(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return "";
        }
        return jid.split("@")[0];

    }

    /**
     * Returns the display name found for the bare account, or the account itself when the map
     * lacks it. getNameByJid does not return null, so "Unknown" comes back only when the lookup
     * returns a null map.
     */
    public String getNameByPinyin(String jid) {
        String account = XmppTools.getInstance().getNameByJid(jid);
        List<String> list = new ArrayList<>();
        list.add(account);
        Map<String, String> name = FriEntCache.getInstance().queryNameByAccounts(list);
        if (account != null && name != null) {
            if (name.containsKey(account)) {
                return name.get(account);
            } else {
                return account;
            }
        } else {
            return "Unknown";
        }
    }

    /**
     * Service-type accounts get "group_service_" followed by the current milliseconds, and others
     * get "group_", the id, "_" and the milliseconds. Both forms start with "group_", so
     * isGroupChat accepts either.
     */
    public String createGroupChatRoomName(String groupChatId) {
        String jid = "";

        if (AccountUtils.isAccountEmpServeType()) {
            jid = "group_service_" + System.currentTimeMillis();
        } else {
            jid = "group_" + groupChatId + "_" + System.currentTimeMillis();
        }
        return jid;
    }

    /**
     * Unlike the other prefix checks, this one strips the resource and lowercases first, so
     * "GROUP_SERVICE_1" also matches.
     */
    public boolean isGroupServeChatByJid(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return false;
        }
        String name = getInstance().getJabberID(jid);
        if (name.startsWith("group_service_")) {
            return true;
        }
        return false;
    }

    /**
     * The order matters: "group_service_" jids also start with "group_", so the service-group
     * check has to come before isGroupChat.
     */
    public int getJidType(String jid) {
        if (isGroupServeChatByJid(jid)) {
            return ChatProxy.EMsgTypeServiceGroup;
        } else if (isServeChatByJid(jid)) {
            return ChatProxy.EMsgTypeSeriviceNotGroup;
        } else if (isGroupChat(jid)) {
            return ChatProxy.EMsgTypeGroup;
        }
        return ChatProxy.EMsgTypeNotGroup;
    }

    /**
     * Case-sensitive prefix test on the raw jid. An empty or null jid is false.
     */
    public boolean isServeChatByJid(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return false;
        }

        if (jid.startsWith("s_")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Case-sensitive "b_" prefix test. An empty or null jid is false.
     */
    public boolean isBrodcastByJid(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return false;
        }

        if (jid.startsWith("b_")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Case-sensitive "approval_" prefix test. An empty or null jid is false.
     */
    public boolean isApprovalAssistanByJid(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return false;
        }

        if (jid.startsWith("approval_")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Case-sensitive "group_" prefix test, which is also true for group-service jids.
     */
    public boolean isGroupChat(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return false;
        }

        if (jid.startsWith("group_")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Nothing is dispatched when the names resolve to empty text, for example when the list holds
     * only the own account.
     */
    public void dispatchInviteMessage(List<String> chatIdList, String chatJid2, String chiNameMessage, boolean isVoice) {
        MessageBean data = createReadedMsg(chatIdList, chatJid2, true, chiNameMessage, isVoice);
        if (null != data) {
            XmppChatManagerListener.getInstance().dispatchSendMessage(data);
        }
    }

    /**
     * Dispatches a local voice-conference notice for the chat.
     */
    public void dispatchVoiceConferenceMessage(String chatJid) {
        MessageBean data = createVoiceConferenceMsg(chatJid);
        if (null != data) {
            XmppChatManagerListener.getInstance().dispatchSendMessage(data);
        }
    }

    /**
     * Dispatches a local video-conference notice for the chat.
     */
    public void dispatchVideoConferenceMessage(String chatJid) {
        MessageBean data = createVideoConferenceMsg(chatJid);
        if (null != data) {
            XmppChatManagerListener.getInstance().dispatchSendMessage(data);
        }
    }

    public void dispatchVoiceConferenceMessage(String chatJid, EmpFriBean bean, String isVoice) {
        MessageBean data = createVoiceConferenceMsg(chatJid, bean, isVoice);
        if (null != data) {
            XmppChatManagerListener.getInstance().dispatchSendMessage(data);
        }
    }

    /**
     * Rebuilds the member fields of a cached group from the name lookup and does nothing when the
     * group is not in the cache. The pinyin and first letters are uppercased here. The name is
     * replaced by the member names only when status is not "1", so a custom name set through
     * saveGroupInfo2DB survives.
     */
    public void updateGroupChatTableInfo(List<String> members, String groupChatId) {
        GroupChat groupChat = GroupChatCacheManager.getInstance().get(groupChatId);
        String membersIds = "";
        String membersPinYin = "";
        String membersName = "";
        String memberNameFirstLetter = "";
        Map<String, String> memeberInfos = FriEntCache.getInstance().queryNameByAccounts(members);
        for (Map.Entry<String, String> entry : memeberInfos.entrySet()) {
            memberNameFirstLetter += PinyinUtil.getPinYinHeadChar(entry.getValue());
            membersPinYin += entry.getKey();
            membersIds += entry.getKey() + "、";
            membersName += entry.getValue() + "、";
        }
        if (!TextUtils.isEmpty(membersIds)) {
            membersIds = membersIds.substring(0, membersIds.length() - 1);
        }
        if (!TextUtils.isEmpty(membersName)) {
            membersName = membersName.substring(0, membersName.length() - 1);
        }

        if (groupChat != null) {
            groupChat.setMembersId(membersIds);
            groupChat.setNamePinYin(membersPinYin.toUpperCase()); //名字对应的拼音
            groupChat.setNameFirstLetter(memberNameFirstLetter.toUpperCase()); //拼音的首字母
            groupChat.setUserId(AccountUtils.getAccountName());
            //若不存在自己则说明自己 已经离开该群了，data1 ==1 、、=0 存在
            groupChat.setData1(members.contains(AccountUtils.getAccountName()) ? "0" : "1");
            if (!"1".equals(groupChat.getStatus())) {
                groupChat.setName(membersName);
            }

            // The cache is updated first, then only the member, name and pinyin columns are
            // written.
            GroupChatCacheManager.getInstance().set(groupChatId, groupChat);
            MySqlFactory.getInstance().getGroupChatDbManager().updateMembersNamesAndPinyin(groupChat);
        }
    }

    /**
     * The chiNameMessage argument is replaced by names computed from chatIdList, and empty names
     * give null. isInvite selects invite or kick wording, and isVoice selects the voice variant of
     * each.
     */
    private MessageBean createReadedMsg(List<String> chatIdList, String chatJid2, boolean isInvite, String chiNameMessage, boolean isVoice) {
        chiNameMessage = getChiNameMessage(chatIdList);
        if (TextUtils.isEmpty(chiNameMessage)) {
            return null;
        }

        String sysContent = "";
        String date = "" + System.currentTimeMillis();
        MessageBean bean = new MessageBean();
        bean.setType("readmsg");
        bean.setReadedMsgId("-1");
        bean.setIsFaild(Constants.XmppConst.ISSENDSUCCEED);// 群消息已读消息直接置成功
        bean.setMessageId(UUID.randomUUID().toString());
        bean.setChatJid(chatJid2);
        bean.setDate(date);
        sysContent = isInvite ? MyApplication.getInstance().getResources().
                getString(isVoice ? R.string.invite_voice : R.string.invite_message, chiNameMessage)
                : MyApplication
                .getInstance().getResources().
                        getString(isVoice ? R.string.kick_voice : R.string.kick_message, chiNameMessage);

        bean.setContent(sysContent);
        return bean;
    }

    /**
     * The time text comes from DateUtil.convertTime on the current time string, and
     * DateUtil.getCurrTime is used when that throws ParseException.
     */
    private MessageBean createVoiceConferenceMsg(String chatJid2) {
        MessageBean bean = null;
        String sysContent = "";
        String nowTime = DateUtil.getNowTime();
        bean = new MessageBean();
        bean.setType("readmsg");
        bean.setReadedMsgId("-1");
        bean.setIsFaild(Constants.XmppConst.ISSENDSUCCEED);// 群消息已读消息直接置成功
        bean.setChatJid(chatJid2);
        bean.setMessageId(UUID.randomUUID().toString());
        bean.setDate("" + System.currentTimeMillis());
        String datetime;
        try {
            datetime = DateUtil.convertTime(nowTime);
        } catch (ParseException e) {
            datetime = DateUtil.getCurrTime();
        }
        sysContent = MyApplication.getInstance().getString(R.string.vc_metting_you, datetime);

        bean.setContent(sysContent);
        return bean;
    }

    /**
     * Same as the voice version but with the video-meeting string.
     */
    private MessageBean createVideoConferenceMsg(String chatJid2) {
        MessageBean bean = null;
        String sysContent = "";
        String nowTime = DateUtil.getNowTime();
        bean = new MessageBean();
        bean.setType("readmsg");
        bean.setReadedMsgId("-1");
        bean.setIsFaild(Constants.XmppConst.ISSENDSUCCEED);// 群消息已读消息直接置成功
        bean.setChatJid(chatJid2);
        bean.setMessageId(UUID.randomUUID().toString());
        bean.setDate("" + System.currentTimeMillis());
        String datetime;
        try {
            datetime = DateUtil.convertTime(nowTime);
        } catch (ParseException e) {
            datetime = DateUtil.getCurrTime();
        }
        sysContent = MyApplication.getInstance().getString(R.string.vc_video_metting_you, datetime);
        bean.setContent(sysContent);
        return bean;
    }

    private MessageBean createVoiceConferenceMsg(String chatJid2, EmpFriBean bean, String isVoice) {
        String date = "" + System.currentTimeMillis();
        MessageBean message = new MessageBean();
        message.setType("readmsg");
        message.setReadedMsgId("-1");
        message.setIsFaild(Constants.XmppConst.ISSENDSUCCEED);// 群消息已读消息直接置成功
        message.setMessageId(UUID.randomUUID().toString());
        message.setChatJid(chatJid2);
        message.setDate(date);
        return null;
    }

    /**
     * 获取真实名称
     *
     * @param chatIdList
     * @return
     */
    public String getChiNameMessage(List<String> chatIdList) {
        // Skips the own account, replaces other ids with the cached friend name when there is one,
        // and joins them with "、". For example, [u1@h, me@h, u2@h], with u1 cached as "A" and me
        // as the own account, gives "A、u2".
        int num = chatIdList.size();
        StringBuilder resultBuilder = new StringBuilder();
        EmpCache.getInstance();
        String accountName = AccountUtils.getAccountName();
        for (int i = 0; i < num; i++) {
            String chatId = getInstance().getNameByJid(chatIdList.get(i));

            if (!accountName.equals(chatId)) {
                ArrayList<EmpFriBean> friendBeanList = FriEntCache.getInstance().getFriEmpMsgById(chatId);
                if (friendBeanList != null && !friendBeanList.isEmpty()) {
                    chatId = friendBeanList.get(0).getOthersName();
                }
                resultBuilder.append(chatId);
                resultBuilder.append("、");
            }
        }
        if (resultBuilder.length() > 0) {
            resultBuilder.deleteCharAt(resultBuilder.length() - 1);
        }
        return resultBuilder.toString();
    }

    /**
     * Each stored voice message whose receive failed is handed back to the download task manager.
     */
    public void reDownLoadVoiceMessageAsync() {
        List<MessageBean> downloadFailList = MySqlFactory.getInstance().getChatManager().
                queryVoiceMessageWhichISReceiveFaild();
        Logger.i("voice", "未下载完成的语音数为" + downloadFailList.size());
        if (downloadFailList != null && !downloadFailList.isEmpty()) {
            for (MessageBean bean : downloadFailList) {
                HttpConnTaskManager.getInstance().downLoadFiles(bean);
            }
        }
    }

    /**
     * 减去已离职的员工
     *
     * @param messageBeanList
     * @return
     */
    public List<MessageBean> getAllNames(List<MessageBean> messageBeanList) {
        // Changes the list in place and returns it. Group entries get their cached group name.
        // Non-group entries whose status is "n", in any case, are removed, and their chat history
        // is deleted from the database. A null or empty list comes back untouched.
        if (messageBeanList == null || messageBeanList.isEmpty()) {
            return messageBeanList;
        }
        int size = messageBeanList.size();
        List<MessageBean> useLessEntities = new ArrayList<>();
        List<String> useLessChatIds = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            MessageBean entity = messageBeanList.get(i);
            String chatId = entity.getChatJid();
            if (isGroupChat(chatId)) {
                GroupChat groupChat = GroupChatCacheManager.getInstance().get(entity.getChatJid());
                if (groupChat != null) {
                    entity.setChiName(groupChat.getName());
                }
            } else {
                // 这里只是处理在职判断
                if ("n".equalsIgnoreCase(entity.getStatus())) {
                    useLessEntities.add(entity);
                    useLessChatIds.add(chatId);
                }
            }
        }
        messageBeanList.removeAll(useLessEntities);
        MySqlFactory.getInstance().getChatManager().deleteMessageHistoryByChatJidList(useLessChatIds);
        return messageBeanList;
    }

    private String getComma() {
        return MyApplication.getInstance().getString(R.string.comma);
    }

    /**
     * True only when an account name is stored, an org operate time exists, the user did not log
     * out, and there is no login conflict.
     */
    public boolean autoLoginAction() {
        if (TextUtils.isEmpty(AccountUtils.getAccountName())) {
            return false;
        }

        if (TextUtils.isEmpty(SpUserUtils.getInstance().getOrgOperateTime())) {
            return false;
        }

        if (AccountUtils.isLogoutByUser()) {
            return false;
        }

        if (AccountUtils.isLoginConflict()) {
            return false;
        }

        return true;
    }

    /**
     * Clears only in-memory send state, recalled text, receive lists and read times. The voice
     * invite, the authenticated flag and the creation time stay as they are.
     */
    public void logout() {
        MessageSendManager.getInstance().clear();
        cancelMsgList.clear();
        mRUSendList.clear();
        mRUReceiveList.clear();
        mOthersReadTimes.clear();
    }


    /**
     * Always forces the given server. Only type 1 also marks the connection as down and posts an
     * immediate reconnect; other types just record the forced server.
     */
    public void changeXmppServer(ProxyServer proxyServer, int type) {
        // 强制指定连接的服务器
        PopManagerHelper.getInstance().forceSetConnectPop(proxyServer, true);

        if (type == 1) {
            ChatLoginManager.getInstance().setDisConnectedState();
            ChatLoginManager.getInstance().postReconnect(0);
        }


    }

    /**
     * 单聊图片点击
     *
     * @param context
     * @param msg
     * @param sendImageFileList
     */
    public void openChatPic(Context context, MessageBean msg, ArrayList<MessageBean> sendImageFileList) {
        // The gallery opens only when downloadChatPic reports that nothing needs downloading.
        boolean isNeedDown = downloadChatPic(context, msg);
        if (!isNeedDown) {
            openImages(context, msg, sendImageFileList);
        }
    }

    /**
     * Returns true, and needs a download, when a task for this message id is already queued or
     * when no cached file exists; in the second case it starts the download itself. It returns
     * false only when there is no task and the cached file exists.
     */
    public boolean downloadChatPic(Context context, MessageBean msgBean) {
        // 任务队列已经存在任务数据时也视为需要下载
        boolean isNeedDown = true;
        boolean isTaskExist = HttpConnTaskManager.getInstance().inTaskManager(msgBean.getMessageId());
        if (!isTaskExist) {
            // 判断本地缓存是否存在
            LocalFileBean path = FilePathMsgCache.getIntance().get(msgBean.getMessageId());
            isNeedDown = !LocalFileBean.isFileExist(path);
            if (isNeedDown) {
                downLoadPic(context, msgBean);
            }
        }
        return isNeedDown;
    }


    /**
     * 下载全尺寸图片
     *
     * @param context
     * @param msgBean
     */
    private void downLoadPic(Context context, final MessageBean msgBean) {
        // The bean is marked as downloading first, and non-voice beans are dispatched so the UI
        // shows that state. The context is cast to Activity, so it must be one.
        msgBean.setIsFaild(Constants.XmppConst.IS_DOWNLOAD_ING);

        if (!"voice".equals(msgBean.getType())) {
            XmppChatManagerListener.getInstance().dispatchReceiveMessage(msgBean);//回调，在UI上更新文件下载状态
        }

        // downLoad runs when checkPermission returns true, and also from the listener callback.
        boolean gotPermission = PermissionHelper.checkPermission((Activity) context, PermissionHelper.PermissionType.WRITE_EXTERNAL_STORAGE, new PermissionHelper.OnPermissionThroughActionListener() {
            @Override
            public void onThroughAction() {
                downLoad(msgBean);
            }
        });
        if (gotPermission) {
            downLoad(msgBean);
        }
    }

    /**
     * The task's base key is the chat jid, CHAT_GROUP_AT_SPACE and the message id joined together.
     * A null bean is ignored.
     */
    private void downLoad(MessageBean msgBean) {
        if (msgBean != null) {
            RequestDownload requestDownload = new RequestDownload(msgBean.getUrl());
            HttpEntity downloadHttpEntity = requestDownload.getHttpEntity();
            downloadHttpEntity.getResult().setBaseKey(
                    msgBean.getChatJid().concat(Constants.CHAT_GROUP_AT_SPACE).concat(msgBean.getMessageId()));
            HttpConnTaskManager.getInstance().start(downloadHttpEntity);
        }
    }

    /**
     * 显示查看大图
     *
     * @param context
     * @param bean
     * @param sendImageFileList
     */
    private void openImages(Context context, MessageBean bean, ArrayList<MessageBean> sendImageFileList) {
        // Only the clone loses its thumbnail, so the bean shown in the chat list keeps its own.
        Intent intent = new Intent();
        intent.setClass(context, ImageGalleryActivity.class);
        MessageBean beanCopy = bean.clone();
        beanCopy.setThumb("");
        intent.putExtra("key_pic_thumb", beanCopy);
        intent.putExtra("key_chat_media", true);
        intent.putParcelableArrayListExtra("key_pic_file_msg_list", sendImageFileList);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context rather than from an Activity.
     */
    public void goUpdateActivity(UpdateInfo updateInfo, boolean checkAppUpdateType) {
        Intent intent = new Intent(MyApplication.getInstance(), UpdateDialogActivity.class);
        intent.putExtra("key_must_update", updateInfo);
        intent.putExtra("UpdateDialogActivity", checkAppUpdateType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getInstance().startActivity(intent);
    }

    /**
     * Writes a trace entry before asking the SDK to log out.
     */
    public void chatLogout() {
        Logger.i(TAG, "IM start logout,退出IM登录");
        StringBuilder sb = new StringBuilder();
        sb.append("IM start logout;");
        ChatClientManager.getInstance().trace("IM-logout", sb.toString());
        ChatClientManager.getInstance().logout();
    }


    /**
     * Clears the push token on the server with an asynchronous request whose reply is only traced,
     * then logs out of IM and the login manager, wipes the user preferences and the saved
     * password, clears temporary thumbnails in the background, and cancels the log-upload and snap
     * workers.
     */
    public void logoutAccount() {
        MobclickAgent.onProfileSignOff();
        //清空push token
        String deviceToken = "";
        String packageName = MyApplication.getInstance().getPackageName();
        OtherService.registerPushInfo(deviceToken, packageName,
                new ResultStringSubscriber(MyApplication.getInstance()) {
                    @Override
                    public void onSuccess(String responseInfo) {
                        String logInfo = "--register push info request response is :" + responseInfo;
                        ChatClientManager.getInstance().trace("push/saveTokenInfo", logInfo);
                    }
                });
        MyApplication.getInstance().resetUpPushToken();

        XmppTools.getInstance().chatLogout();
        ChatLoginManager.getInstance().logout();
        ChatLoginManager.getInstance().logoutByUser();
        SpUserUtils.getInstance().destroy();
        AccountUtils.savePassword("");
        deleteTempThumb();
        MyApplication.getInstance().cancelUploadLogWork();//退出登录的时候取消上传日志的任务
        SnapChatWorker.getInstance().cancel();
        SnapChatWorker.destroy();
    }

    /**
     * Runs on the single-thread executor. A missing or unreadable thumbnail directory is only
     * logged.
     */
    private void deleteTempThumb() {
        ThreadPoolManager.getInstance().executeSingle(new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtils.clearAllFilesFromDir(new File(Constants.Files.APP_THUMB_DIR_PATH));
                } catch (Exception ignored) {
                    Logger.i("Pre", "临时缓存图片文件夹不存在");
                }
            }
        });
    }

    /**
     * Returns the account unchanged.
     */
    public String createGroupChatJid(String account) {
        return account;
    }
}
