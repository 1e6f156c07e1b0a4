/*
 * Wraps the ChatProxy SDK singleton for the app. init installs a ChatObserver once, and login
 * registers a broadcast receiver once per application object before running Init, SetTimeout,
 * SetUserInfo and Login in that order, stopping at a non-zero Init. A message id is marked as
 * sending in MessageSendManager just before MakeMessage and unmarked if that call fails. Room
 * queries keep a listener list per room until performRoomQueryListener gives one result to all of
 * them on the main thread. The remaining methods pass straight through to ChatProxy, adding array
 * lengths where the SDK needs them.
 */
package com.snail.jj.chatsdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.snail.jj.MyApplication;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.Logger;
import com.snail.jj.xmpp.XmppBroadcastReceiver;
import com.snail.jj.xmpp.XmppTools;
import com.tortetro.jjchatsdk.ChatProxy;
import com.tortetro.jjchatsdk.PingItem;
import com.tortetro.jjchatsdk.TReadTickItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天SDK调用入口：ChatProxy 之上的应用层封装，注册 ChatObserver，发送时记录待确认消息，
 * 按接收者判断消息类型，管理会议房间查询的回调。
 */
public class ChatClientManager {
    private static final String TAG = "ChatClientManager";
    // 超时(秒)、重试次数、心跳(秒)、消息最大长度
    private static final int TIMEOUT = 10;
    private static final int RETRY = 3;
    private static final int KEEP_ALIVE = 30;
    private static final int MAX_MSG_LEN = 8 * 1024;

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly built object.
     */
    private static volatile ChatClientManager instance;
    private volatile boolean isInit;
    /**
     * Set before Logout and cleared at each login, so isLogout reports whether the latest request
     * was a logout.
     */
    private volatile boolean isLogout;
    /**
     * The application the receiver was registered on, compared by reference so that registration
     * happens once per application object.
     */
    private Context receiverContext;
    /**
     * Maps a room id to the listeners waiting for its query result; every access synchronizes on
     * the map itself.
     */
    private final Map<String, List<VoiceRoomQueryListener>> roomQueryListeners = new HashMap<>();

    public interface VoiceRoomQueryListener {
        void onRoomQueryListener(boolean canJoin);
    }

    private ChatClientManager() {
    }

    public static ChatClientManager getInstance() {
        if (instance == null) {
            synchronized (ChatClientManager.class) {
                if (instance == null) {
                    instance = new ChatClientManager();
                }
            }
        }
        return instance;
    }

    /**
     * Being synchronized together with the isInit check means concurrent callers install the
     * observer only once.
     */
    public synchronized void init() {
        if (isInit) {
            return;
        }
        ChatProxy.GetInstance().SetObserver(new ChatObserver());
        ChatProxy.GetInstance().SetLogLevel(ChatProxy.ELogLevelInfo);
        isInit = true;
    }

    /**
     * 亮屏、网络变化、服务结束时重连IM，每个应用实例注册一次
     */
    private synchronized void registerReceiver() {
        Context app = MyApplication.getInstance();
        if (receiverContext == app) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Constants.IntentAction.ACTION_XMPP_SERVICE_FINALIZE);
        app.registerReceiver(new XmppBroadcastReceiver(), filter);
        receiverContext = app;
    }

    public boolean isInit() {
        return isInit;
    }

    /**
     * @return 0 登录请求已发出，结果由 OnLoginResult 回调
     */
    public int login(String user, String token, String host, int port) {
        // init and registerReceiver do nothing after their first run, so later logins repeat only
        // the SDK steps.
        init();
        registerReceiver();
        isLogout = false;
        ChatProxy proxy = ChatProxy.GetInstance();
        int result = proxy.Init(host, port, token, "");
        // A failed Init returns its own code and skips the timeouts, the user info and the login
        // request.
        if (result != 0) {
            return result;
        }
        proxy.SetTimeout(TIMEOUT, RETRY, KEEP_ALIVE, MAX_MSG_LEN);
        // The account's employee name from AccountUtils is sent as the display name.
        proxy.SetUserInfo(user, AccountUtils.getAccountEmpName(), "", ChatProxy.SourceAndroid, "");
        return proxy.Login(user, "", ChatProxy.SourceAndroid, 0, 0);
    }

    public void logout() {
        isLogout = true;
        ChatProxy.GetInstance().Logout(false);
    }

    public boolean isLogout() {
        return isLogout;
    }

    /**
     * @return ChatProxy.ENetStatus*，2 为已连接
     */
    public int getStatus() {
        return ChatProxy.GetInstance().GetNetStatus();
    }

    public void trace(String msg) {
        ChatProxy.GetInstance().Trace(msg, ChatProxy.ELogLevelInfo);
    }

    public void trace(String tag, String msg) {
        trace(tag + ": " + msg);
    }

    /**
     * 接收者为 jid 或账号，发送的是账号部分；消息类型(私聊/群/客服群/服务号)由接收者决定。
     * msgId 在 pFrom 位传给SDK，由 OnMakeMsgResult 带回。
     */
    public int sendMessage(String msgId, String to, int typeId, String content, String url,
                           int typeexBytes, int durationSec, String title) {
        String receiver = XmppTools.getInstance().getNameByJid(to);
        int msgType = XmppTools.getInstance().getJidType(receiver);
        // Marked as sending before the SDK call, so the id is already pending when a result is
        // reported; a non-zero return removes it again.
        MessageSendManager.getInstance().addSendingMsg(msgId);
        int result = ChatProxy.GetInstance().MakeMessage(msgId, receiver, typeId, msgType, title, url,
                durationSec, typeexBytes, content);
        if (result != 0) {
            MessageSendManager.getInstance().removeSendingMsg(msgId);
            Logger.i(TAG, "sendMessage failed " + result + ", msgId = " + msgId);
        }
        return result;
    }

    public void messageAck(String msgId) {
        ChatProxy.GetInstance().MessageACK(msgId);
    }

    public void offMsgAck(long[] ids, int len) {
        ChatProxy.GetInstance().OffMsgAck(ids, len);
    }

    public void messageReaded(String chatName, boolean isGroup) {
        ChatProxy.GetInstance().MessageReaded(chatName, isGroup);
    }

    /**
     * items must not be null, since its length is passed as the count; the group and status
     * methods below follow the same rule for their arrays.
     */
    public void getReadMsgTick(TReadTickItem[] items) {
        ChatProxy.GetInstance().GetReadMsgTick(items, items.length);
    }

    public int makeGroup(String groupId, String[] users, String name) {
        return ChatProxy.GetInstance().MakeGroup(groupId, users, users.length, name);
    }

    public int addGroupUser(String groupId, String[] users) {
        return ChatProxy.GetInstance().AddGroupUser(groupId, users, users.length);
    }

    public int delGroupUser(String groupId, String[] users) {
        return ChatProxy.GetInstance().DelGroupUser(groupId, users, users.length);
    }

    public int passGroupOwner(String groupId, String newOwner) {
        return ChatProxy.GetInstance().PassGroupOwner(groupId, newOwner);
    }

    public int modGroupName(String groupId, String name) {
        return ChatProxy.GetInstance().ModGroupName(groupId, name);
    }

    public int queryGroupShot(String groupId) {
        return ChatProxy.GetInstance().QueryGroupShot(groupId);
    }

    public int quitGroup(String groupId) {
        return ChatProxy.GetInstance().QuitGroup(groupId);
    }

    public void queryGroupShutup(String groupId) {
        ChatProxy.GetInstance().QueryGroupShutup(groupId);
    }

    /**
     * @param create 1 禁言，0 取消禁言
     * @param time   禁言时长(秒)
     */
    public int shutUpGroupUser(String groupId, String userId, int create, long time) {
        // Muting sends time / 60 rounded down with a minimum of 1 minute, unmuting sends 0, and
        // the seconds are passed as well. For example, create 1 with time 30 gives 1 minute, and
        // time 600 gives 10.
        int minutes = create == 1 ? (int) Math.max(1, time / 60) : 0;
        return ChatProxy.GetInstance().ShutupGroupUser(groupId, userId, minutes, time);
    }

    public void getUserStatus(String[] userIds) {
        ChatProxy.GetInstance().GetUserStatus(userIds, userIds.length);
    }

    public void reportBindAddr() {
        ChatProxy.GetInstance().ReportBindAddr();
    }

    public void reportRoom(String roomId, String userId, boolean hangUp) {
        ChatProxy.GetInstance().ReportRoom(roomId, userId, hangUp);
    }

    public void queryRoom(String roomId, VoiceRoomQueryListener listener) {
        synchronized (roomQueryListeners) {
            // Several callers can wait on one room, and each query appends its listener to that
            // room's list.
            List<VoiceRoomQueryListener> list = roomQueryListeners.get(roomId);
            if (list == null) {
                list = new ArrayList<>();
                roomQueryListeners.put(roomId, list);
            }
            list.add(listener);
        }
        // A non-zero QueryRoom result answers every waiting listener at once with canJoin true.
        if (ChatProxy.GetInstance().QueryRoom(roomId) != 0) {
            performRoomQueryListener(roomId, true);
        }
    }

    /**
     * 房间查询结果在主线程交给该房间的全部监听
     */
    public void performRoomQueryListener(String roomId, boolean canJoin) {
        final List<VoiceRoomQueryListener> list;
        synchronized (roomQueryListeners) {
            // Removing the list inside the lock means each listener is called at most once, and a
            // later result for the same room finds nothing to call.
            list = roomQueryListeners.remove(roomId);
        }
        if (list == null) {
            return;
        }
        // The list is already out of the map, so iterating it on the main thread can't clash with
        // new queries adding listeners.
        ThreadPoolManager.getInstance().executeMainThread(() -> {
            for (VoiceRoomQueryListener listener : list) {
                listener.onRoomQueryListener(canJoin);
            }
        });
    }

    public PingItem[] getPingSync(PingItem[] items) {
        return ChatProxy.GetInstance().PingSync(items, items.length);
    }

    public int fileTransferAccept(String path, String uniqueName, boolean send) {
        // The current account name is filled in as the SDK's user argument.
        return ChatProxy.GetInstance().FileTransferAccept(path, AccountUtils.getAccountName(), uniqueName, send);
    }

    public int fileTransferRefuse(String path, String uniqueName, boolean send) {
        return ChatProxy.GetInstance().FileTransferRefuse(path, AccountUtils.getAccountName(), uniqueName, send);
    }

    /**
     * 旧版本填充过的数据库内容还原，无填充时返回 null
     */
    public String decrypt(String dbContent) {
        return ChatProxy.GetInstance().unpaddingMsg(MyApplication.getInstance(), dbContent);
    }
}
