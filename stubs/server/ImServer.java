/*
 * Stand-in for the company's IM routing server, the peer of the native chat SDK (libjjchatsdk,
 * replaced by com.tortetro.jjchatsdk.ShadowChatHandler). TCP on 127.0.0.1:9876 (im.<domain>),
 * one JSON object per line (see ImServerClient). Accounts and groups come from Store; sessions,
 * offline queues, read ticks, gags and meeting rooms are kept here in memory.
 * Result codes as the app reads them: 1 ok, 14 stored offline, 11 not in group, 16 unknown user,
 * 17 bad token, 18 gagged (PushValue = seconds left), 34 parameter error, 35 no such group.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public final class ImServer {

    public static final int PORT = 9876;

    private static ImServer instance;

    private final Map<String, Conn> online = new HashMap<>();
    private final Map<String, List<JsonObject>> offline = new HashMap<>();
    /** reader + "|" + chat (peer or group) -> time the reader read that chat, ms */
    private final Map<String, Long> readTimes = new HashMap<>();
    /** group -> user -> {start ms, end ms} */
    private final Map<String, Map<String, long[]>> gags = new HashMap<>();
    private final Map<String, Set<String>> rooms = new HashMap<>();
    private final AtomicLong offIds = new AtomicLong(1);

    private ImServer() {
    }

    /** Called from StubServer.ensureStarted(); binds once per JVM. */
    public static synchronized void start() {
        if (instance != null) {
            return;
        }
        instance = new ImServer();
        if (System.getProperty("imserver.port") != null) {
            return;
        }
        try {
            ServerSocket ss = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
            System.setProperty("imserver.port", String.valueOf(PORT));
            Thread t = new Thread(() -> instance.accept(ss), "ImServer");
            t.setDaemon(true);
            t.start();
        } catch (IOException e) {
            StubServer.log("ImServer: cannot listen on " + PORT + ": " + e);
        }
    }

    private void accept(ServerSocket ss) {
        while (true) {
            try {
                Socket s = ss.accept();
                Conn c = new Conn(s);
                Thread t = new Thread(c::run, "ImServer-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    final class Conn {
        final Socket socket;
        final OutputStream out;
        String uid;
        String source;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.isEmpty()) {
                        continue;
                    }
                    JsonObject req = JsonParser.parseString(line).getAsJsonObject();
                    try {
                        handle(this, req);
                    } catch (RuntimeException e) {
                        StubServer.log("ImServer: " + req + " failed: " + e);
                        send(event("error").put("code", 34));
                    }
                }
            } catch (IOException ignored) {
            } finally {
                drop(this);
            }
        }

        void send(Ev e) {
            synchronized (out) {
                try {
                    out.write((e.o.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException ignored) {
                }
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** A small builder for the lines the server sends. */
    static final class Ev {
        final JsonObject o = new JsonObject();

        Ev put(String k, Object v) {
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, v == null ? null : v.toString());
            }
            return this;
        }
    }

    static Ev event(String op) {
        return new Ev().put("op", op);
    }

    private synchronized void drop(Conn c) {
        if (c.uid != null && online.get(c.uid) == c) {
            online.remove(c.uid);
        }
    }

    private void handle(Conn c, JsonObject r) {
        String op = str(r, "op");
        if ("login".equals(op)) {
            login(c, r);
            return;
        }
        if ("ping".equals(op)) {
            c.send(event("pong"));
            return;
        }
        if (c.uid == null) {
            c.send(event("loginResult").put("code", 17));
            return;
        }
        switch (op) {
            case "logout":
                drop(c);
                c.close();
                break;
            case "msg":
                message(c, r);
                break;
            case "offAck":
                offAck(c, r.getAsJsonArray("ids"));
                break;
            case "ack":
                break;
            case "read":
                read(c, str(r, "chatId"), r.get("group").getAsBoolean());
                break;
            case "getReadTick":
                readTicks(c, r.getAsJsonArray("items"));
                break;
            case "status":
                status(c, r.getAsJsonArray("users"));
                break;
            case "reportRoom":
                reportRoom(c, str(r, "room"), str(r, "info"), r.get("hangUp").getAsBoolean());
                break;
            case "fileSend":
            case "fileRecv":
            case "fileRefuse":
                PcTransfer.handle(c, op, r);
                break;
            case "queryRoom":
                queryRoom(c, str(r, "room"));
                break;
            default:
                group(c, op, r);
                break;
        }
    }

    // ---- session ----

    private void login(Conn c, JsonObject r) {
        String uid = str(r, "uid");
        Store.User byToken = Store.get().userByToken(str(r, "token"));
        int code;
        if (uid == null || Store.get().user(uid) == null) {
            code = 16;
        } else if (byToken == null || !uid.equals(byToken.userId)) {
            code = 17;
        } else {
            code = 1;
        }
        if (code != 1) {
            c.send(event("loginResult").put("code", code));
            return;
        }
        Conn old;
        List<JsonObject> queued;
        synchronized (this) {
            c.uid = uid;
            c.source = str(r, "source");
            old = online.put(uid, c);
            queued = new ArrayList<>(offline.getOrDefault(uid, new ArrayList<>()));
        }
        if (old != null && old != c) {
            old.send(event("kickout").put("from", uid).put("device", c.source)
                    .put("time", System.currentTimeMillis()).put("reason", c.socket.getInetAddress().getHostAddress()));
            old.close();
        }
        c.send(event("loginResult").put("code", 1));
        if (!queued.isEmpty()) {
            JsonArray items = new JsonArray();
            for (JsonObject item : queued) {
                items.add(item);
            }
            c.send(event("offline").put("code", 1).put("items", items));
        }
        c.send(event("offline").put("code", 21));
    }

    private synchronized void offAck(Conn c, JsonArray ids) {
        List<JsonObject> queue = offline.get(c.uid);
        if (queue == null || ids == null) {
            return;
        }
        Set<Long> acked = new HashSet<>();
        for (JsonElement id : ids) {
            acked.add(id.getAsLong());
        }
        queue.removeIf(item -> acked.contains(item.get("offId").getAsLong()));
    }

    /** Online push, or the account's offline queue; returns whether it was online. */
    private boolean deliver(String to, JsonObject msg) {
        Conn conn;
        synchronized (this) {
            conn = online.get(to);
            if (conn == null) {
                JsonObject item = new JsonObject();
                item.addProperty("offId", offIds.getAndIncrement());
                item.add("msg", msg);
                offline.computeIfAbsent(to, k -> new ArrayList<>()).add(item);
                return false;
            }
        }
        conn.send(event("push").put("msg", msg));
        return true;
    }

    private void notify(String to, Ev e) {
        Conn conn;
        synchronized (this) {
            conn = online.get(to);
        }
        if (conn != null) {
            conn.send(e);
        }
    }

    /**
     * A service message (iChatType 10, Base64 JSON content) that the backend itself sends from one
     * account to another, e.g. the friend-request notices (n_TYPE 4); online push or offline queue.
     */
    static void service(String from, String to, JsonObject content) {
        if (instance == null) {
            return;
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("iMsgType", 0);
        msg.addProperty("iChatType", 10);
        msg.addProperty("uDataLen", 0);
        msg.addProperty("iPlayDuring", 0);
        msg.addProperty("lMsgTick", System.currentTimeMillis());
        msg.addProperty("szMsgId", java.util.UUID.randomUUID().toString());
        msg.addProperty("szSource", "server");
        msg.addProperty("szSender", from);
        msg.addProperty("szRecver", to);
        msg.addProperty("szTitle", "");
        msg.addProperty("szThumb", "");
        msg.addProperty("szUrl", "");
        msg.addProperty("pContent", java.util.Base64.getEncoder().encodeToString(content.toString().getBytes(StandardCharsets.UTF_8)));
        instance.deliver(to, msg);
    }

    // ---- messages ----

    private void message(Conn c, JsonObject r) {
        String msgId = str(r, "msgId");
        String to = str(r, "to");
        int msgType = r.get("msgType").getAsInt();
        long now = System.currentTimeMillis();
        JsonObject msg = new JsonObject();
        msg.addProperty("iMsgType", msgType);
        msg.addProperty("iChatType", r.get("chatType").getAsInt());
        msg.addProperty("uDataLen", r.get("dataLen").getAsInt());
        msg.addProperty("iPlayDuring", r.get("during").getAsInt());
        msg.addProperty("lMsgTick", now);
        msg.addProperty("szMsgId", msgId);
        msg.addProperty("szSource", c.source);
        msg.addProperty("szSender", c.uid);
        msg.addProperty("szRecver", to);
        msg.addProperty("szTitle", str(r, "title"));
        msg.addProperty("szThumb", "");
        msg.addProperty("szUrl", str(r, "url"));
        msg.addProperty("pContent", str(r, "content"));
        int code = 1;
        long pushValue = 0;
        if (msgType == 1 || msgType == 2) {
            Store.Group g = Store.get().group(to);
            long gagLeft = gagLeft(to, c.uid, now);
            if (g == null) {
                code = 35;
            } else if (!g.members.contains(c.uid)) {
                code = 11;
            } else if (gagLeft > 0) {
                code = 18;
                pushValue = gagLeft;
            } else {
                for (String member : new ArrayList<>(g.members)) {
                    if (!member.equals(c.uid)) {
                        deliver(member, msg);
                    }
                }
            }
        } else if (to == null || to.isEmpty()) {
            code = 34;
        } else if (!deliver(to, msg)) {
            code = 14;
        }
        c.send(event("msgResult").put("code", code).put("msgId", msgId).put("tick", now).put("push", pushValue));
    }

    private void read(Conn c, String chatId, boolean isGroup) {
        long now = System.currentTimeMillis();
        synchronized (this) {
            readTimes.put(c.uid + "|" + chatId, now);
        }
        c.send(event("readResult").put("code", 1).put("chatId", chatId).put("group", isGroup).put("tick", now));
        JsonArray items = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("szChatId", isGroup ? chatId : c.uid);
        item.addProperty("bGroup", isGroup);
        item.addProperty("lTimestamp", now);
        items.add(item);
        if (isGroup) {
            Store.Group g = Store.get().group(chatId);
            if (g != null) {
                for (String member : new ArrayList<>(g.members)) {
                    if (!member.equals(c.uid)) {
                        notify(member, event("readTick").put("items", items));
                    }
                }
            }
        } else {
            notify(chatId, event("readTick").put("items", items));
        }
    }

    /** For each chat: when the peer (or, in a group, the latest other member) read it. */
    private void readTicks(Conn c, JsonArray req) {
        JsonArray items = new JsonArray();
        synchronized (this) {
            for (JsonElement e : req) {
                JsonObject q = e.getAsJsonObject();
                String chatId = str(q, "szChatId");
                boolean isGroup = q.get("bGroup").getAsBoolean();
                long ts = 0;
                if (isGroup) {
                    for (Map.Entry<String, Long> en : readTimes.entrySet()) {
                        if (en.getKey().endsWith("|" + chatId) && !en.getKey().startsWith(c.uid + "|")) {
                            ts = Math.max(ts, en.getValue());
                        }
                    }
                } else {
                    ts = readTimes.getOrDefault(chatId + "|" + c.uid, 0L);
                }
                JsonObject item = new JsonObject();
                item.addProperty("szChatId", chatId);
                item.addProperty("bGroup", isGroup);
                item.addProperty("lTimestamp", ts);
                items.add(item);
            }
        }
        c.send(event("readTickList").put("code", 1).put("items", items));
    }

    private void status(Conn c, JsonArray users) {
        JsonArray items = new JsonArray();
        synchronized (this) {
            for (JsonElement u : users) {
                Conn conn = online.get(u.getAsString());
                JsonObject item = new JsonObject();
                item.addProperty("szUserKey", u.getAsString());
                item.addProperty("szSource", conn == null ? "" : conn.source);
                item.addProperty("szUserIP", conn == null ? "" : conn.socket.getInetAddress().getHostAddress());
                item.addProperty("iStatus", conn == null ? 0 : 1);
                items.add(item);
            }
        }
        c.send(event("statusResult").put("code", 1).put("items", items));
    }

    /** The app reports a hang-up with true, entering the room with false. */
    private void reportRoom(Conn c, String room, String info, boolean hangUp) {
        synchronized (this) {
            Set<String> in = rooms.computeIfAbsent(room, k -> new LinkedHashSet<>());
            String who = info == null || info.isEmpty() ? c.uid : info;
            if (!hangUp) {
                in.add(who);
            } else {
                in.remove(who);
                if (in.isEmpty()) {
                    rooms.remove(room);
                }
            }
        }
        c.send(event("roomReport").put("code", 1).put("room", room).put("hangUp", hangUp));
    }

    private void queryRoom(Conn c, String room) {
        int count;
        synchronized (this) {
            Set<String> in = rooms.get(room);
            count = in == null ? 0 : in.size();
        }
        c.send(event("roomQuery").put("code", 1).put("room", room).put("online", count).put("canJoin", count > 0));
    }

    // ---- groups ----

    private synchronized long gagLeft(String gid, String uid, long now) {
        Map<String, long[]> g = gags.get(gid);
        long[] span = g == null ? null : g.get(uid);
        return span == null || span[1] <= now ? 0 : (span[1] - now) / 1000 + 1;
    }

    private static JsonArray array(List<String> list) {
        JsonArray a = new JsonArray();
        for (String s : list) {
            a.add(s);
        }
        return a;
    }

    private static List<String> list(JsonArray a) {
        List<String> l = new ArrayList<>();
        if (a != null) {
            for (JsonElement e : a) {
                l.add(e.getAsString());
            }
        }
        return l;
    }

    private static JsonObject groupItem(Store.Group g, String gid) {
        JsonObject item = new JsonObject();
        item.addProperty("szGroupId", g == null ? gid : g.groupId);
        item.addProperty("szGroupName", g == null ? "" : g.name);
        item.addProperty("szCreaterId", g == null ? "" : g.ownerId);
        item.addProperty("iMemCount", g == null ? 0 : g.members.size());
        return item;
    }

    private void toOthers(Store.Group g, String except, Ev e) {
        for (String member : new ArrayList<>(g.members)) {
            if (!member.equals(except)) {
                notify(member, e);
            }
        }
    }

    private void group(Conn c, String op, JsonObject r) {
        String gid = str(r, "gid");
        Store store = Store.get();
        Store.Group g = store.group(gid);
        String me = c.uid;
        long now = System.currentTimeMillis();
        if ("makeGroup".equals(op)) {
            List<String> users = list(r.getAsJsonArray("users"));
            if (gid == null || gid.isEmpty() || g != null) {
                c.send(event("makeGroupResult").put("code", 34).put("gid", gid));
                return;
            }
            g = new Store.Group();
            g.groupId = gid;
            g.name = str(r, "name");
            g.ownerId = me;
            g.createDate = String.valueOf(now);
            g.members.add(me);
            for (String u : users) {
                if (!g.members.contains(u)) {
                    g.members.add(u);
                }
            }
            store.putGroup(g);
            c.send(event("makeGroupResult").put("code", 1).put("gid", gid));
            toOthers(g, me, event("groupMade").put("group", groupItem(g, gid)).put("users", array(g.members)).put("push", now));
            return;
        }
        String result = op + "Result";
        if (g == null || !g.members.contains(me)) {
            int code = g == null ? 35 : 11;
            if ("query".equals(op)) {
                c.send(event(result).put("code", 11).put("group", groupItem(g, gid)).put("users", new JsonArray()));
            } else {
                c.send(event(result).put("code", code).put("gid", gid).put("users", new JsonArray()).put("user", str(r, "user")).put("name", str(r, "name")));
            }
            return;
        }
        boolean owner = me.equals(g.ownerId);
        switch (op) {
            case "query":
                c.send(event(result).put("code", 1).put("group", groupItem(g, gid)).put("users", array(g.members)));
                break;
            case "addUser": {
                List<String> users = list(r.getAsJsonArray("users"));
                users.removeAll(g.members);
                g.members.addAll(users);
                c.send(event(result).put("code", 1).put("gid", gid));
                toOthers(g, me, event("groupAddUser").put("gid", gid).put("from", me).put("users", array(users)).put("push", now));
                break;
            }
            case "delUser": {
                List<String> users = list(r.getAsJsonArray("users"));
                if (!owner) {
                    c.send(event(result).put("code", 34).put("gid", gid).put("users", array(users)));
                    break;
                }
                Store.Group before = copy(g);
                g.members.removeAll(users);
                c.send(event(result).put("code", 1).put("gid", gid).put("users", array(users)));
                toOthers(before, me, event("groupDelUser").put("gid", gid).put("from", me).put("users", array(users)).put("push", now));
                break;
            }
            case "quit": {
                Store.Group before = copy(g);
                g.members.remove(me);
                if (owner && !g.members.isEmpty()) {
                    g.ownerId = g.members.get(0);
                }
                if (g.members.isEmpty()) {
                    store.removeGroup(g.groupId);
                }
                c.send(event(result).put("code", 1).put("gid", gid));
                List<String> quitter = new ArrayList<>();
                quitter.add(me);
                toOthers(before, me, event("groupDelUser").put("gid", gid).put("from", me).put("users", array(quitter)).put("push", now));
                break;
            }
            case "pass": {
                String user = str(r, "user");
                if (!owner || !g.members.contains(user)) {
                    c.send(event(result).put("code", 34).put("gid", gid).put("user", user));
                    break;
                }
                g.ownerId = user;
                c.send(event(result).put("code", 1).put("gid", gid).put("user", user));
                toOthers(g, me, event("groupPasson").put("gid", gid).put("from", me).put("user", user).put("push", now));
                break;
            }
            case "rename": {
                String name = str(r, "name");
                g.name = name;
                c.send(event(result).put("code", 1).put("gid", gid).put("name", name));
                toOthers(g, me, event("groupNameMod").put("gid", gid).put("from", me).put("name", name).put("push", now));
                break;
            }
            case "shutup": {
                String user = str(r, "user");
                int minutes = r.get("minutes").getAsInt();
                if (!owner || !g.members.contains(user)) {
                    c.send(event(result).put("code", 34).put("gid", gid).put("user", user).put("status", minutes > 0 ? 1 : 0));
                    break;
                }
                long seconds = minutes * 60L;
                synchronized (this) {
                    Map<String, long[]> m = gags.computeIfAbsent(g.groupId, k -> new HashMap<>());
                    if (minutes > 0) {
                        m.put(user, new long[]{now, now + seconds * 1000});
                    } else {
                        m.remove(user);
                    }
                }
                c.send(event(result).put("code", 1).put("gid", gid).put("user", user).put("status", minutes > 0 ? 1 : 0));
                JsonObject q = new JsonObject();
                q.addProperty("szUserKey", user);
                q.addProperty("lEffectTime", now / 1000);
                q.addProperty("lInvailedTime", minutes > 0 ? seconds : 0);
                q.addProperty("lQuietSpanTime", 0);
                q.addProperty("iShutup", minutes > 0 ? 1 : 0);
                JsonArray items = new JsonArray();
                items.add(q);
                toOthers(g, me, event("groupShutup").put("gid", gid).put("from", me).put("items", items).put("push", now));
                break;
            }
            case "shutupQuery": {
                JsonArray items = new JsonArray();
                synchronized (this) {
                    Map<String, long[]> m = gags.getOrDefault(g.groupId, new HashMap<>());
                    for (Iterator<Map.Entry<String, long[]>> it = m.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<String, long[]> en = it.next();
                        if (en.getValue()[1] <= now) {
                            it.remove();
                            continue;
                        }
                        JsonObject q = new JsonObject();
                        q.addProperty("szUserKey", en.getKey());
                        q.addProperty("lEffectTime", en.getValue()[0] / 1000);
                        q.addProperty("lInvailedTime", en.getValue()[1] / 1000);
                        q.addProperty("lQuietSpanTime", (int) ((now - en.getValue()[0]) / 1000));
                        q.addProperty("iShutup", 1);
                        items.add(q);
                    }
                }
                c.send(event(result).put("code", 1).put("gid", gid).put("items", items));
                break;
            }
            default:
                c.send(event("error").put("code", 34).put("op", op));
                break;
        }
    }

    private static Store.Group copy(Store.Group g) {
        Store.Group c = new Store.Group();
        c.groupId = g.groupId;
        c.members = new ArrayList<>(g.members);
        return c;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
