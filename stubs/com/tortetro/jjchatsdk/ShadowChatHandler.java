/*
 * Stand-in for the native chat SDK libjjchatsdk (the natives of ChatHandler), installed as a
 * Robolectric shadow (robolectric.properties). It keeps one connection to the IM server at the
 * address given to Init (stubs/server/ImServer, spoken through server.ImServerClient) and turns
 * what the server sends into the calls of ChatHandler's own static callbacks, on its reader thread
 * as the SDK does (send states on a thread of their own, a network round trip after the send call
 * returned). Calls return 0 when accepted, 64 when not connected, 34 on bad parameters.
 * ChatHandler's System.loadLibrary is a no-op in instrumented code, so its static block needs no
 * replacement (and this class, being in the instrumented package, must not declare one).
 */
package com.tortetro.jjchatsdk;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import server.ImServerClient;

/**
 * Init stores the address and token, and Login needs it first: Login drops any old connection,
 * marks connecting and connects on a daemon thread, reporting shutdown if the socket fails. Each
 * call goes through request(), which gives 64 unless a client exists and the status is connected,
 * which only a loginResult with code 1 sets. Each client's Dispatcher turns server ops into
 * ChatHandler callbacks and delays msgResult by ROUND_TRIP_MS, dropping it once the client has
 * changed. It writes received file data to the path kept in transfers. onClosed reports shutdown
 * unless a failed login or kickout already ended the session.
 */
@Implements(className = "com.tortetro.jjchatsdk.ChatHandler", isInAndroidSdk = false)
public class ShadowChatHandler {
    private static final String TAG = "JJChatSdk";
    private static final int OK = 0;
    private static final int PARAM_ERROR = 34;
    private static final int NO_CONNECT = 64;
    private static final Gson GSON = new Gson();

    private static String host;
    private static int port;
    private static String token;
    private static String userName;
    private static int logLevel = ChatProxy.ELogLevelInfo;
    private static volatile int netStatus = ChatProxy.ENetStatusIdle;
    private static volatile ImServerClient client;
    /** transfer name -> {local path, start ms} */
    private static final Map<String, Object[]> transfers = new ConcurrentHashMap<>();
    /** the round trip of a message on the real network; the loopback server answers before MakeMessage returns */
    private static final long ROUND_TRIP_MS = 100;
    /** the SDK's own thread for send states: they come after the call that sent has returned */
    private static final ScheduledExecutorService sendStates = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "jjchatsdk-send");
        t.setDaemon(true);
        return t;
    });

    @Resetter
    public static synchronized void reset() {
        close();
        host = null;
        token = null;
        netStatus = ChatProxy.ENetStatusIdle;
    }

    private static synchronized void close() {
        ImServerClient c = client;
        client = null;
        if (c != null) {
            c.setListener(null);
            c.close();
        }
    }

    @Implementation
    protected static int Init(String addr, int serverPort, String userToken, String wapkey) {
        if (addr == null || addr.isEmpty() || serverPort <= 0) {
            return PARAM_ERROR;
        }
        host = addr;
        port = serverPort;
        token = userToken;
        return OK;
    }

    @Implementation
    protected static int SetTimeout(int timeout, int retry, int keepAlive, int maxMsgLen) {
        return OK;
    }

    @Implementation
    protected static int SetUserInfo(String userId, String name, String icon, String source, String tag) {
        userName = name;
        return OK;
    }

    @Implementation
    protected static int GetNetStatus() {
        return netStatus;
    }

    @Implementation
    protected static int Login(String userId, String appKey, String source, int proxyType, int chatType) {
        if (host == null || userId == null || userId.isEmpty()) {
            return PARAM_ERROR;
        }
        close();
        netStatus = ChatProxy.ENetStatusConnecting;
        final String h = host;
        final int p = port;
        final String t = token;
        Thread th = new Thread(() -> {
            ChatHandler.ReportNetStatus(ChatProxy.ENetStatusConnecting);
            ImServerClient c;
            try {
                c = new ImServerClient(h, p, 3000);
            } catch (IOException e) {
                Log.i(TAG, "connect " + h + ":" + p + " failed: " + e);
                netStatus = ChatProxy.ENetStatusShutDown;
                ChatHandler.ReportNetStatus(ChatProxy.ENetStatusShutDown);
                return;
            }
            synchronized (ShadowChatHandler.class) {
                client = c;
            }
            c.setListener(new Dispatcher(c));
            try {
                c.login(userId, t, source);
            } catch (IOException e) {
                c.close();
            }
        }, "jjchatsdk-login");
        th.setDaemon(true);
        th.start();
        return OK;
    }

    @Implementation
    protected static int Logout(boolean unInit) {
        ImServerClient c = client;
        if (c != null) {
            try {
                c.send(ImServerClient.op("logout"));
            } catch (IOException ignored) {
            }
        }
        close();
        netStatus = ChatProxy.ENetStatusIdle;
        return OK;
    }

    /** pFrom carries the app's message id, Subtype the message type, ChatType the duration. */
    @Implementation
    protected static int MakeMessage(String msgId, String to, int type, int msgType, String title, String url,
                                     int during, int dataLen, String content) {
        if (msgId == null || to == null) {
            return PARAM_ERROR;
        }
        return request(c -> c.message(msgId, to, msgType, type, title, url, during, dataLen, content));
    }

    @Implementation
    protected static int MessageACK(String msgId) {
        JsonObject o = ImServerClient.op("ack");
        o.addProperty("msgId", msgId);
        return request(c -> c.send(o));
    }

    @Implementation
    protected static int OffMsgAck(long[] ids, int len) {
        if (ids == null || len <= 0) {
            return OK;
        }
        JsonObject o = ImServerClient.op("offAck");
        JsonArray a = new JsonArray();
        for (int i = 0; i < len && i < ids.length; i++) {
            a.add(ids[i]);
        }
        o.add("ids", a);
        return request(c -> c.send(o));
    }

    @Implementation
    protected static int MessageReaded(String chatId, boolean group) {
        return request(c -> c.read(chatId, group));
    }

    @Implementation
    protected static int GetReadMsgTick(TReadTickItem[] items, int count) {
        if (items == null) {
            return PARAM_ERROR;
        }
        JsonObject o = ImServerClient.op("getReadTick");
        o.add("items", GSON.toJsonTree(items));
        return request(c -> c.send(o));
    }

    @Implementation
    protected static int MakeGroup(String groupId, String[] users, int len, String name) {
        return request(c -> c.group("makeGroup", groupId, users, null, name, 0));
    }

    @Implementation
    protected static int AddGroupUser(String groupId, String[] users, int len) {
        return request(c -> c.group("addUser", groupId, users, null, null, 0));
    }

    @Implementation
    protected static int DelGroupUser(String groupId, String[] users, int len) {
        return request(c -> c.group("delUser", groupId, users, null, null, 0));
    }

    @Implementation
    protected static int PassGroupOwner(String groupId, String userId) {
        return request(c -> c.group("pass", groupId, null, userId, null, 0));
    }

    @Implementation
    protected static int ModGroupName(String groupId, String name) {
        return request(c -> c.group("rename", groupId, null, null, name, 0));
    }

    @Implementation
    protected static int QueryGroupShot(String groupId) {
        return request(c -> c.group("query", groupId, null, null, null, 0));
    }

    @Implementation
    protected static int QuitGroup(String groupId) {
        return request(c -> c.group("quit", groupId, null, null, null, 0));
    }

    @Implementation
    protected static int QueryGroupShutup(String groupId) {
        return request(c -> c.group("shutupQuery", groupId, null, null, null, 0));
    }

    @Implementation
    protected static int ShutupGroupUser(String groupId, String userId, int minutes, long pushValue) {
        return request(c -> c.group("shutup", groupId, null, userId, null, minutes));
    }

    @Implementation
    protected static int GetUserStatus(String[] users, int len) {
        if (users == null) {
            return PARAM_ERROR;
        }
        JsonObject o = ImServerClient.op("status");
        o.add("users", GSON.toJsonTree(users));
        return request(c -> c.send(o));
    }

    @Implementation
    protected static int ReportBindAddr() {
        return client == null ? NO_CONNECT : OK;
    }

    @Implementation
    protected static int ReportRoom(String roomId, String info, boolean hangUp) {
        JsonObject o = ImServerClient.op("reportRoom");
        o.addProperty("room", roomId);
        o.addProperty("info", info);
        o.addProperty("hangUp", hangUp);
        return request(c -> c.send(o));
    }

    @Implementation
    protected static int QueryRoom(String roomId) {
        JsonObject o = ImServerClient.op("queryRoom");
        o.addProperty("room", roomId);
        return request(c -> c.send(o));
    }

    /**
     * The phone side of a transfer with the account's PC client (kept by the IM server): sends the
     * file at the given path, or receives the PC's file into it. Done or failed comes back through
     * OnFileTransProcess.
     */
    @Implementation
    protected static int FileTransferAccept(String path, String account, String uniqueName, boolean send) {
        if (path == null || uniqueName == null) {
            return PARAM_ERROR;
        }
        JsonObject o = ImServerClient.op(send ? "fileSend" : "fileRecv");
        o.addProperty("name", uniqueName);
        if (send) {
            try {
                o.addProperty("data", Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(path))));
            } catch (IOException e) {
                return PARAM_ERROR;
            }
        }
        transfers.put(uniqueName, new Object[]{path, System.currentTimeMillis()});
        int rc = request(c -> c.send(o));
        if (rc != OK) {
            transfers.remove(uniqueName);
        }
        return rc;
    }

    /** The phone turns the transfer down: the PC side hears of it, and nothing of it stays pending here. */
    @Implementation
    protected static int FileTransferRefuse(String from, String to, String uniqueName, boolean recv) {
        if (uniqueName == null) {
            return PARAM_ERROR;
        }
        transfers.remove(uniqueName);
        JsonObject o = ImServerClient.op("fileRefuse");
        o.addProperty("name", uniqueName);
        return request(c -> c.send(o));
    }

    @Implementation
    protected static void SetLogLevel(int level) {
        logLevel = level;
    }

    @Implementation
    protected static void Trace(String text, int level) {
        if (level >= logLevel) {
            Log.i(TAG, "trace: " + text);
        }
    }

    /** A TCP connect to each address, timed; 9999 ms when it cannot be reached. */
    @Implementation
    protected static PingItem[] PingSync(PingItem[] list, int count) {
        if (list == null) {
            return null;
        }
        for (PingItem item : list) {
            long start = System.nanoTime();
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(item.sIP, item.iPort), 1500);
                item.iMsTime = (int) Math.max(1, (System.nanoTime() - start) / 1000000);
            } catch (IOException | IllegalArgumentException e) {
                item.iMsTime = 9999;
            }
        }
        return list;
    }

    /** No padding scheme is known here: nothing to strip. */
    @Implementation
    protected static String unpaddingMsg(Context context, String msg) {
        return null;
    }

    private interface Request {
        void send(ImServerClient c) throws IOException;
    }

    private static int request(Request r) {
        ImServerClient c = client;
        if (c == null || netStatus != ChatProxy.ENetStatusConnected) {
            return NO_CONNECT;
        }
        try {
            r.send(c);
            return OK;
        } catch (IOException e) {
            return NO_CONNECT;
        }
    }

    /** Server lines -> ChatHandler's callbacks. */
    private static final class Dispatcher implements ImServerClient.Listener {
        private final ImServerClient c;
        private volatile boolean ended;

        Dispatcher(ImServerClient c) {
            this.c = c;
        }

        private static <T> T as(JsonElement e, Class<T> cls) {
            return GSON.fromJson(e, cls);
        }

        private static String s(JsonObject o, String k) {
            JsonElement e = o.get(k);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        private static String[] users(JsonObject o) {
            JsonElement e = o.get("users");
            return e == null || e.isJsonNull() ? new String[0] : as(e, String[].class);
        }

        @Override
        public void onEvent(JsonObject e) {
            String op = s(e, "op");
            int code = e.has("code") ? e.get("code").getAsInt() : 1;
            long push = e.has("push") ? e.get("push").getAsLong() : 0L;
            String gid = s(e, "gid");
            switch (op) {
                case "loginResult":
                    if (code == 1) {
                        netStatus = ChatProxy.ENetStatusConnected;
                    } else {
                        ended = true;
                        netStatus = ChatProxy.ENetStatusIdle;
                    }
                    ChatHandler.OnLoginResult(code);
                    if (code != 1) {
                        c.close();
                    }
                    break;
                case "kickout":
                    ended = true;
                    netStatus = ChatProxy.ENetStatusKickout;
                    ChatHandler.OnKickout(s(e, "from"), s(e, "device"), e.get("time").getAsLong(), s(e, "reason"));
                    break;
                case "push":
                    ChatHandler.OnPushMsg(as(e.get("msg"), TChatMsg.class));
                    break;
                case "offline":
                    if (code == 1) {
                        JsonArray a = e.getAsJsonArray("items");
                        TOffMsgItem[] items = new TOffMsgItem[a.size()];
                        for (int i = 0; i < items.length; i++) {
                            JsonObject o = a.get(i).getAsJsonObject();
                            items[i] = new TOffMsgItem();
                            items[i].lOffId = o.get("offId").getAsLong();
                            items[i].tMsg = as(o.get("msg"), TChatMsg.class);
                        }
                        ChatHandler.OnPushOffMsg(1, items, items.length);
                    } else {
                        ChatHandler.OnPushOffMsg(code, null, 0);
                    }
                    break;
                case "msgResult": {
                    int result = code;
                    // none after this connection is closed (logout): the session it belonged to is gone
                    sendStates.schedule(() -> {
                        if (client == c) {
                            ChatHandler.OnMakeMsgResult(result, s(e, "msgId"), e.get("tick").getAsLong(), push);
                        }
                    }, ROUND_TRIP_MS, TimeUnit.MILLISECONDS);
                    break;
                }
                case "readResult":
                    ChatHandler.OnReportMsgTick(code, s(e, "chatId"), e.get("group").getAsBoolean(), e.get("tick").getAsLong());
                    break;
                case "readTick": {
                    TReadTickItem[] items = as(e.get("items"), TReadTickItem[].class);
                    ChatHandler.OnMsgReadTickList(items, items.length);
                    break;
                }
                case "readTickList": {
                    TReadTickItem[] items = as(e.get("items"), TReadTickItem[].class);
                    ChatHandler.OnGetReadMsgTickList(code, items, items.length);
                    break;
                }
                case "makeGroupResult":
                    ChatHandler.OnMakeGroupResult(code, gid);
                    break;
                case "groupMade": {
                    String[] u = users(e);
                    ChatHandler.OnGroupMade(as(e.get("group"), TGroupItem.class), u, u.length, push);
                    break;
                }
                case "addUserResult":
                    ChatHandler.OnAddGroupUserResult(code, gid);
                    break;
                case "groupAddUser": {
                    String[] u = users(e);
                    ChatHandler.OnGroupAddUser(gid, s(e, "from"), u, u.length, push);
                    break;
                }
                case "delUserResult": {
                    String[] u = users(e);
                    ChatHandler.OnDelGroupUserResult(code, gid, u, u.length);
                    break;
                }
                case "groupDelUser": {
                    String[] u = users(e);
                    ChatHandler.OnGroupDelUser(gid, s(e, "from"), u, u.length, push);
                    break;
                }
                case "quitResult":
                    ChatHandler.OnQuitGroupResult(code, gid);
                    break;
                case "passResult":
                    ChatHandler.OnPassGroupResult(code, gid, s(e, "user"));
                    break;
                case "groupPasson":
                    ChatHandler.OnGroupPasson(gid, s(e, "from"), s(e, "user"), push);
                    break;
                case "renameResult":
                    ChatHandler.OnModGroupNameResult(code, gid, s(e, "name"));
                    break;
                case "groupNameMod":
                    ChatHandler.OnGroupNameMod(gid, s(e, "from"), s(e, "name"), push);
                    break;
                case "queryResult": {
                    String[] u = users(e);
                    ChatHandler.OnGetGroupResult(code, as(e.get("group"), TGroupItem.class), u, u.length);
                    break;
                }
                case "shutupResult":
                    ChatHandler.OnShutupResult(code, gid, s(e, "user"), e.has("status") ? e.get("status").getAsInt() : 0);
                    break;
                case "groupShutup": {
                    TQuietedUser[] items = as(e.get("items"), TQuietedUser[].class);
                    ChatHandler.OnGroupShutup(gid, s(e, "from"), items, items.length, push);
                    break;
                }
                case "shutupQueryResult": {
                    TQuietedUser[] items = e.has("items") ? as(e.get("items"), TQuietedUser[].class) : new TQuietedUser[0];
                    ChatHandler.OnQueryShutupResult(code, gid, items, items.length);
                    break;
                }
                case "statusResult": {
                    TUserInfo[] items = as(e.get("items"), TUserInfo[].class);
                    ChatHandler.OnGetUserStatusResult(code, items, items.length);
                    break;
                }
                case "roomReport":
                    ChatHandler.OnRoomReportResult(code, s(e, "room"), e.get("hangUp").getAsBoolean());
                    break;
                case "fileTrans":
                case "fileData": {
                    String name = s(e, "name");
                    Object[] t = transfers.remove(name);
                    int total = e.has("total") ? e.get("total").getAsInt() : 0;
                    if (code == 1 && t != null && "fileData".equals(op)) {
                        try {
                            Path to = Paths.get((String) t[0]);
                            Files.createDirectories(to.getParent());
                            Files.write(to, Base64.getDecoder().decode(s(e, "data")));
                        } catch (IOException ex) {
                            code = 0;
                        }
                    }
                    int speed = t == null ? 0 : (int) (total * 1000L / Math.max(1, System.currentTimeMillis() - (long) t[1]));
                    ChatHandler.OnFileTransProcess(name, total, code == 1 ? total : 0, speed, code == 1 ? 0 : 1);
                    break;
                }
                case "roomQuery":
                    ChatHandler.OnRoomQueryResult(code, s(e, "room"), e.get("online").getAsInt(), e.get("canJoin").getAsBoolean());
                    break;
                default:
                    Log.i(TAG, "server: " + e);
                    break;
            }
        }

        @Override
        public void onClosed() {
            synchronized (ShadowChatHandler.class) {
                if (client == c) {
                    client = null;
                }
            }
            if (!ended) {
                ended = true;
                netStatus = ChatProxy.ENetStatusShutDown;
                ChatHandler.ReportNetStatus(ChatProxy.ENetStatusShutDown);
            }
        }
    }
}
