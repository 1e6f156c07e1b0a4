/*
 * Stand-in for the media SDK's meeting server (the room/signalling side of libprotosdk's servers):
 * rooms, their members and attributes, kept in memory. No audio or video passes through it; it
 * tells each member who joins, leaves, is invited or removed, which attributes change, which
 * streams it subscribed to are sent, and passes messages between members.
 * Wire: one JSON object per line over TCP (127.0.0.1:24002, the media address the app is set to);
 * the native stand-in (com.snail.protosdk.MeetingLink) speaks it. Accounts come from server.Store.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class MeetingServer {
    public static final int PORT = 24002;
    /** Login answers: a user the company does not know, a missing room. */
    public static final int ERR_UNKNOWN_USER = 10002;
    public static final int ERR_NO_ROOM = 10004;

    public static final int WAITING = 0, ONLINE = 1, BROKEN = 2, LEFT = 3, REMOVED = 4;

    private static MeetingServer instance;

    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final AtomicInteger clientSeq = new AtomicInteger();

    static final class Room {
        final String id;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final Map<String, Member> members = new LinkedHashMap<>();

        Room(String id) {
            this.id = id;
        }
    }

    static final class Member {
        final String userId;
        String clientId = "";
        int status;
        final Map<String, String> attrs = new LinkedHashMap<>();
        /** Settings of the member's own client (e.g. speaking notices), not shown to others. */
        final Map<String, String> sysAttrs = new LinkedHashMap<>();
        final Set<String> published = new HashSet<>();
        final Set<String> paused = new HashSet<>();
        final Set<String> orders = new HashSet<>();
        /** The SDK auth key the member's app was set up with, kept as given. */
        String authKey = "";
        Conn conn;

        Member(String userId) {
            this.userId = userId;
        }
    }

    final class Conn implements Runnable {
        final Socket socket;
        final Writer out;
        Room room;
        Member member;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void send(JsonObject o) {
            try {
                out.write(o.toString());
                out.write('\n');
                out.flush();
            } catch (IOException e) {
                // the member's line is gone; its reader notices and drops it
            }
        }

        @Override
        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.isEmpty()) {
                        handle(this, JsonParser.parseString(line).getAsJsonObject());
                    }
                }
            } catch (Exception e) {
                // closed
            } finally {
                dropped(this);
            }
        }
    }

    private MeetingServer() {
    }

    /** Started by StubServer.ensureStarted(); once per JVM (another class loader may hold the port). */
    public static synchronized void start() {
        if (instance != null || System.getProperty("meetingserver.port") != null) {
            return;
        }
        instance = new MeetingServer();
        try {
            ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
            System.setProperty("meetingserver.port", String.valueOf(PORT));
            Thread t = new Thread(() -> instance.accept(server), "MeetingServer");
            t.setDaemon(true);
            t.start();
        } catch (IOException e) {
            System.err.println("MeetingServer: port " + PORT + " not bound: " + e);
        }
    }

    private void accept(ServerSocket server) {
        while (true) {
            try {
                Socket s = server.accept();
                s.setTcpNoDelay(true);
                Thread t = new Thread(new Conn(s), "MeetingServer-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static Map<String, String> map(JsonElement e) {
        Map<String, String> m = new LinkedHashMap<>();
        if (e != null && e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                m.put(en.getKey(), en.getValue().isJsonNull() ? "" : en.getValue().getAsString());
            }
        }
        return m;
    }

    private static JsonObject json(Map<String, String> m) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : m.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject userJson(Member m) {
        JsonObject u = new JsonObject();
        u.addProperty("key", m.userId);
        u.addProperty("id", m.clientId);
        u.addProperty("status", m.status);
        u.add("attrs", json(m.attrs));
        return u;
    }

    private static JsonObject event(int id) {
        JsonObject o = new JsonObject();
        o.addProperty("evt", id);
        return o;
    }

    private static void toOthers(Room room, Member except, JsonObject evt) {
        for (Member m : room.members.values()) {
            if (m != except && m.conn != null && m.status == ONLINE) {
                m.conn.send(evt);
            }
        }
    }

    private static void toAll(Room room, JsonObject evt) {
        toOthers(room, null, evt);
    }

    private static JsonObject statusEvent(Member m) {
        JsonObject e = event(52);
        e.add("user", userJson(m));
        return e;
    }

    private synchronized void handle(Conn c, JsonObject msg) {
        String op = str(msg, "op");
        if ("login".equals(op)) {
            login(c, msg);
            return;
        }
        if ("query".equals(op)) {
            c.send(describe(rooms.get(str(msg, "room"))));
            return;
        }
        if ("ping".equals(op)) {
            JsonObject pong = event(0);
            pong.addProperty("pong", str(msg, "t"));
            c.send(pong);
            return;
        }
        Room room = c.room;
        Member me = c.member;
        if (room == null || me == null) {
            return;
        }
        switch (op) {
            case "logout":
                leave(c, LEFT);
                c.send(event(6));
                break;
            case "roomAttr": {
                room.attrs.put(str(msg, "key"), str(msg, "value"));
                JsonObject ack = event(2);
                ack.addProperty("err", 0);
                ack.add("attrs", json(room.attrs));
                c.send(ack);
                JsonObject e = event(60);
                e.addProperty("client", me.clientId);
                e.add("attrs", json(room.attrs));
                toAll(room, e);
                break;
            }
            case "userAttr": {
                Member target = byClient(room, str(msg, "client"));
                if (target == null) {
                    target = me;
                }
                target.attrs.put(str(msg, "key"), str(msg, "value"));
                JsonObject e = event(61);
                e.addProperty("client", target.clientId);
                e.add("attrs", json(target.attrs));
                toAll(room, e);
                break;
            }
            case "sysAttr":
                me.sysAttrs.put(str(msg, "key"), str(msg, "value"));
                break;
            case "participants":
                participants(room, msg);
                break;
            case "order":
                order(room, me, str(msg, "streams"));
                break;
            case "publish":
                publish(room, me, msg.get("media").getAsInt(), msg.get("on").getAsBoolean(), false);
                break;
            case "pause":
                publish(room, me, msg.get("media").getAsInt(), !msg.get("pause").getAsBoolean(), true);
                break;
            case "msg":
                message(room, me, msg);
                break;
            default:
                break;
        }
    }

    private void login(Conn c, JsonObject msg) {
        String userId = str(msg, "user");
        String roomId = str(msg, "room");
        JsonObject res = event(1);
        if (Store.get().user(userId) == null) {
            res.addProperty("err", ERR_UNKNOWN_USER);
            c.send(res);
            return;
        }
        if (roomId.isEmpty()) {
            res.addProperty("err", ERR_NO_ROOM);
            c.send(res);
            return;
        }
        Room room = rooms.computeIfAbsent(roomId, Room::new);
        for (Map.Entry<String, String> e : map(msg.get("roomAttrs")).entrySet()) {
            if (!e.getValue().isEmpty()) {
                room.attrs.put(e.getKey(), e.getValue());
            }
        }
        Member me = room.members.computeIfAbsent(userId, Member::new);
        if (me.conn != null && me.conn != c) {
            me.conn.send(event(51));
            me.conn.room = null;
            me.conn.member = null;
        }
        me.clientId = "c" + clientSeq.incrementAndGet();
        me.status = ONLINE;
        me.attrs.putAll(map(msg.get("attrs")));
        me.authKey = str(msg, "authKey");
        me.published.clear();
        me.paused.clear();
        me.orders.clear();
        me.conn = c;
        c.room = room;
        c.member = me;
        res.addProperty("err", 0);
        res.addProperty("csid", me.clientId);
        JsonArray users = new JsonArray();
        for (Member m : room.members.values()) {
            users.add(userJson(m));
        }
        res.add("users", users);
        res.add("room", json(room.attrs));
        c.send(res);
        toOthers(room, me, statusEvent(me));
    }

    private static Member byClient(Room room, String clientId) {
        if (clientId == null || clientId.isEmpty()) {
            return null;
        }
        for (Member m : room.members.values()) {
            if (clientId.equals(m.clientId) || clientId.equals(m.userId)) {
                return m;
            }
        }
        return null;
    }

    /** Invites (status waiting until they log in) and removals, committed together. */
    private void participants(Room room, JsonObject msg) {
        JsonObject add = msg.getAsJsonObject("add");
        if (add != null) {
            for (Map.Entry<String, JsonElement> e : add.entrySet()) {
                Member m = room.members.get(e.getKey());
                if (m != null && m.status == ONLINE) {
                    continue;
                }
                if (m == null) {
                    m = new Member(e.getKey());
                    room.members.put(m.userId, m);
                }
                m.status = WAITING;
                m.attrs.putAll(map(e.getValue()));
                toAll(room, statusEvent(m));
            }
        }
        JsonArray remove = msg.getAsJsonArray("remove");
        if (remove != null) {
            for (JsonElement e : remove) {
                Member m = byClient(room, e.getAsString());
                if (m == null) {
                    continue;
                }
                boolean wasOnline = m.status == ONLINE;
                m.status = wasOnline ? LEFT : REMOVED;
                JsonObject evt = statusEvent(m);
                toAll(room, evt);
                if (wasOnline) {
                    dropStreams(room, m);
                    if (m.conn != null) {
                        m.conn.send(evt);
                        m.conn.room = null;
                        m.conn.member = null;
                        m.conn = null;
                    }
                }
                room.members.remove(m.userId);
            }
        }
    }

    private static String[] medias(int media) {
        if (media == 3) {
            return new String[]{"audio", "video"};
        }
        return new String[]{media == 2 ? "video" : "audio"};
    }

    private static boolean sending(Member m, String kind) {
        return m.status == ONLINE && m.published.contains(kind) && !m.paused.contains(kind);
    }

    private static boolean ordered(Member subscriber, Member publisher, String kind) {
        return subscriber.orders.contains(publisher.clientId) || subscriber.orders.contains(publisher.clientId + "_" + kind);
    }

    private static JsonObject streamEvent(boolean add, Member publisher, String kind) {
        JsonObject e = event(add ? 250 : 251);
        e.addProperty("csid", publisher.clientId);
        e.addProperty("media", kind);
        return e;
    }

    /** A publisher starts or stops sending audio/video: its subscribers hear of the stream. */
    private void publish(Room room, Member me, int media, boolean on, boolean pause) {
        for (String kind : medias(media)) {
            boolean before = sending(me, kind);
            if (pause) {
                if (on) {
                    me.paused.remove(kind);
                } else {
                    me.paused.add(kind);
                }
            } else if (on) {
                me.published.add(kind);
            } else {
                me.published.remove(kind);
            }
            boolean after = sending(me, kind);
            if (before != after) {
                for (Member m : room.members.values()) {
                    if (m != me && m.conn != null && m.status == ONLINE && ordered(m, me, kind)) {
                        m.conn.send(streamEvent(after, me, kind));
                    }
                }
            }
        }
    }

    /** A new subscription list ("cid_video;cid_audio;cid"): streams gained or lost are told. */
    private void order(Room room, Member me, String streams) {
        Set<String> next = new HashSet<>();
        for (String s : streams.split(";")) {
            if (!s.trim().isEmpty()) {
                next.add(s.trim());
            }
        }
        Set<String> before = new HashSet<>(me.orders);
        for (Member p : room.members.values()) {
            if (p == me) {
                continue;
            }
            for (String kind : new String[]{"audio", "video"}) {
                me.orders.clear();
                me.orders.addAll(before);
                boolean had = sending(p, kind) && ordered(me, p, kind);
                me.orders.clear();
                me.orders.addAll(next);
                boolean has = sending(p, kind) && ordered(me, p, kind);
                if (had != has && me.conn != null) {
                    me.conn.send(streamEvent(has, p, kind));
                }
            }
        }
        me.orders.clear();
        me.orders.addAll(next);
    }

    private void dropStreams(Room room, Member gone) {
        for (String kind : new String[]{"audio", "video"}) {
            if (sending(gone, kind)) {
                for (Member m : room.members.values()) {
                    if (m != gone && m.conn != null && m.status == ONLINE && ordered(m, gone, kind)) {
                        m.conn.send(streamEvent(false, gone, kind));
                    }
                }
            }
        }
        gone.published.clear();
    }

    private void message(Room room, Member me, JsonObject msg) {
        String to = str(msg, "to");
        JsonObject e = event(63);
        e.addProperty("client", me.clientId);
        e.addProperty("key", me.userId);
        e.addProperty("token", str(msg, "token"));
        e.addProperty("data", str(msg, "data"));
        e.addProperty("size", msg.has("size") ? msg.get("size").getAsInt() : 0);
        if (to.isEmpty()) {
            toOthers(room, me, e);
        } else {
            Member target = byClient(room, to);
            if (target != null && target.conn != null && target.status == ONLINE) {
                target.conn.send(e);
            }
        }
    }

    private void leave(Conn c, int status) {
        Room room = c.room;
        Member me = c.member;
        if (room == null || me == null) {
            return;
        }
        dropStreams(room, me);
        me.status = status;
        me.conn = null;
        c.room = null;
        c.member = null;
        toAll(room, statusEvent(me));
        boolean anyone = false;
        for (Member m : room.members.values()) {
            anyone |= m.status == ONLINE;
        }
        if (!anyone) {
            rooms.remove(room.id);
        }
    }

    private synchronized void dropped(Conn c) {
        leave(c, BROKEN);
    }

    private static JsonObject describe(Room room) {
        JsonObject o = event(0);
        JsonObject members = new JsonObject();
        JsonObject attrs = new JsonObject();
        if (room != null) {
            for (Member m : room.members.values()) {
                members.addProperty(m.userId, m.status);
            }
            attrs = json(room.attrs);
        }
        o.add("members", members);
        o.add("attrs", attrs);
        return o;
    }

    /** Asks the running server (whichever process holds the port) about a room. */
    private static JsonObject query(String roomId) {
        try (Socket s = new Socket(InetAddress.getByName("127.0.0.1"), PORT)) {
            Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            JsonObject q = new JsonObject();
            q.addProperty("op", "query");
            q.addProperty("room", roomId);
            w.write(q.toString());
            w.write('\n');
            w.flush();
            String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
            return JsonParser.parseString(line).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            return describe(null);
        }
    }

    /** The members of a room as the server sees them (userId -> status); empty if there is no such room. */
    public static Map<String, Integer> members(String roomId) {
        Map<String, Integer> out = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : query(roomId).getAsJsonObject("members").entrySet()) {
            out.put(e.getKey(), e.getValue().getAsInt());
        }
        return out;
    }

    /** A room's attributes; empty if there is no such room. */
    public static Map<String, String> roomAttrs(String roomId) {
        return map(query(roomId).get("attrs"));
    }
}
