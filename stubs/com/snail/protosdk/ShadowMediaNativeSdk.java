/*
 * Stand-in for the native media SDK libprotosdk (the JNI_* natives of MediaNativeSdk), installed
 * as a Robolectric shadow (robolectric.properties). Rooms, members and attributes live in the
 * meeting server stand-in (server.MeetingServer), reached over loopback at the address the app
 * sets with JNI_SetURL. Server events are handed back the way the native SDK does: on JNI_Poll as
 * event handles passed to MediaNativeSdk.OnEventCallBack / OnEngineEvtCallBack, read through the
 * JNI_Get* natives. No audio or video is carried: there is no peer transport (ICE/SDP natives are
 * accepted and dropped). The auth key is kept and passed on with each login, never checked.
 */
package com.snail.protosdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(className = "com.snail.protosdk.MediaNativeSdk", isInAndroidSdk = false)
public class ShadowMediaNativeSdk {
    /** Login answer when the meeting server cannot be reached. */
    public static final int ERR_NO_SERVER = 10001;

    private static final AtomicLong HANDLES = new AtomicLong(1000);
    private static final Map<Long, Obj> OBJECTS = new ConcurrentHashMap<>();
    private static final Map<Long, ShadowMediaNativeSdk> INSTANCES = new ConcurrentHashMap<>();
    private static volatile String authKey = "";
    private static volatile String workFolder = "";

    @RealObject
    private MediaNativeSdk real;

    private long inst;
    private String url = "";
    private MeetingLink link;
    private boolean loggedIn;
    private boolean supportOfflines;
    private final Map<String, String> ownAttrs = new LinkedHashMap<>();
    private final Map<String, String> pendingRoomAttrs = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> pendingAdds = new LinkedHashMap<>();
    private final List<String> pendingRemoves = new ArrayList<>();
    private final List<JsonObject> localEvents = new ArrayList<>();

    /** What a native handle points at: an event, a user, a list or an attribute map. */
    static final class Obj {
        int id;
        final Map<Integer, Integer> ints = new HashMap<>();
        final Map<Integer, String> strs = new HashMap<>();
        final Map<String, String> named = new LinkedHashMap<>();
        final Map<Integer, Long> objs = new HashMap<>();
        final List<Long> items = new ArrayList<>();
        final List<Long> owned = new ArrayList<>();
    }

    private static long put(Obj o) {
        long h = HANDLES.incrementAndGet();
        OBJECTS.put(h, o);
        return h;
    }

    private static void free(long h) {
        Obj o = OBJECTS.remove(h);
        if (o != null) {
            for (long child : o.owned) {
                free(child);
            }
        }
    }

    private static Obj obj(long h) {
        Obj o = OBJECTS.get(h);
        return o == null ? new Obj() : o;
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

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static void fillUser(Obj o, JsonObject user) {
        o.strs.put(MediaNativeSdk.eKeyClientID, str(user, "id"));
        o.strs.put(MediaNativeSdk.eKeyClientKey, str(user, "key"));
        o.ints.put(MediaNativeSdk.eKeyStatus, num(user, "status"));
        o.named.putAll(map(user.get("attrs")));
    }

    /** Turns a server event into the handle the SDK reads it through. */
    private static long toHandle(JsonObject e) {
        Obj o = new Obj();
        o.id = num(e, "evt");
        switch (o.id) {
            case 1: {
                o.ints.put(MediaNativeSdk.eKeyErrCode, num(e, "err"));
                o.strs.put(MediaNativeSdk.eKeyClientID, str(e, "csid"));
                Obj sheet = new Obj();
                JsonArray users = e.getAsJsonArray("users");
                if (users != null) {
                    for (JsonElement u : users) {
                        Obj user = new Obj();
                        fillUser(user, u.getAsJsonObject());
                        long uh = put(user);
                        sheet.items.add(uh);
                        sheet.owned.add(uh);
                    }
                }
                Obj room = new Obj();
                room.named.putAll(map(e.get("room")));
                long sh = put(sheet);
                long rh = put(room);
                o.objs.put(obj_user_sheet.obj_type_users, sh);
                o.objs.put(obj_user_sheet.obj_type_atrrs, rh);
                o.owned.add(sh);
                o.owned.add(rh);
                break;
            }
            case 52:
                fillUser(o, e.getAsJsonObject("user"));
                break;
            case 48:
            case 49:
                o.ints.put(MediaNativeSdk.eKeyReLoginReson, num(e, "reason"));
                break;
            case 2:
                o.ints.put(MediaNativeSdk.eKeyErrCode, num(e, "err"));
                o.named.putAll(map(e.get("attrs")));
                break;
            case 60:
            case 61:
                o.strs.put(MediaNativeSdk.eKeyClientID, str(e, "client"));
                o.named.putAll(map(e.get("attrs")));
                break;
            case 63:
                o.strs.put(MediaNativeSdk.eKeyClientID, str(e, "client"));
                o.strs.put(MediaNativeSdk.eKeyClientKey, str(e, "key"));
                o.strs.put(MediaNativeSdk.eKeyToken, str(e, "token"));
                o.strs.put(MediaNativeSdk.eKeyData, str(e, "data"));
                o.ints.put(MediaNativeSdk.eKeySize, num(e, "size"));
                break;
            case 250:
            case 251:
                o.strs.put(MediaNativeSdk.eKeyEngineStreamid, str(e, "csid") + "_" + str(e, "media"));
                o.strs.put(MediaNativeSdk.eKeyEngineTokenid, "");
                o.strs.put(MediaNativeSdk.eKeyEngineMediaType, str(e, "media"));
                o.strs.put(MediaNativeSdk.eKeyEngineCsid, str(e, "csid"));
                o.strs.put(MediaNativeSdk.eKeyEnginePeerid, str(e, "csid"));
                break;
            default:
                break;
        }
        return put(o);
    }

    /**
     * Under Robolectric, a shadow method named __staticInitializer__ takes the place of the
     * shadowed class's static initializer. With this empty body, none of MediaNativeSdk's own
     * static setup runs when the class is loaded.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void JNI_Init(Object cxt, String path) {
        workFolder = path == null ? "" : path;
    }

    @Implementation
    protected static void JNI_SetAuthKey(String key) {
        authKey = key == null ? "" : key;
    }

    @Implementation
    protected static String JNI_GetLogFilePathName(long inst) {
        return workFolder + "/ProtoSdk.log";
    }

    @Implementation
    protected static void JNI_Clean() {
        for (ShadowMediaNativeSdk s : INSTANCES.values()) {
            s.close();
        }
        INSTANCES.clear();
    }

    @Implementation
    protected long JNI_Constructor(String deviceid, String deviceinfo) {
        inst = HANDLES.incrementAndGet();
        INSTANCES.put(inst, this);
        return inst;
    }

    @Implementation
    protected void JNI_Destructor(long inst) {
        close();
        INSTANCES.remove(inst);
    }

    private void close() {
        if (link != null) {
            link.close();
            link = null;
        }
        loggedIn = false;
    }

    @Implementation
    protected void JNI_SetURL(String strUrl, int nMediatype, long inst) {
        url = strUrl == null ? "" : strUrl;
    }

    @Implementation
    protected int JNI_Login(String userId, String roomId, obj_tLoginAttr attr, long inst) {
        supportOfflines = attr != null && attr.isB_supportOfflines();
        if (link == null) {
            link = new MeetingLink(url);
        }
        try {
            link.open();
        } catch (IOException | RuntimeException e) {
            JsonObject fail = new JsonObject();
            fail.addProperty("evt", 1);
            fail.addProperty("err", ERR_NO_SERVER);
            localEvents.add(fail);
            return -1;
        }
        JsonObject login = MeetingLink.op("login");
        login.addProperty("user", userId);
        login.addProperty("room", roomId);
        login.addProperty("authKey", authKey);
        login.add("attrs", json(ownAttrs));
        login.add("roomAttrs", json(pendingRoomAttrs));
        pendingRoomAttrs.clear();
        link.send(login);
        loggedIn = true;
        log("login " + userId + " " + roomId);
        return 0;
    }

    /** The SDK's own log file (JNI_GetLogFilePathName): a line for each login and logout. */
    private static void log(String line) {
        if (workFolder.isEmpty()) {
            return;
        }
        new java.io.File(workFolder).mkdirs();
        try (java.io.FileWriter out = new java.io.FileWriter(workFolder + "/ProtoSdk.log", true)) {
            out.write(System.currentTimeMillis() + " " + line + "\n");
        } catch (IOException e) {
            // no work folder: the line is dropped
        }
    }

    private static JsonObject json(Map<String, String> m) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : m.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        return o;
    }

    private boolean online() {
        return loggedIn && link != null && link.isOpen();
    }

    /** Sends an operation with its fields (name, value, ...) once logged in; -1 when not. */
    private int sendOp(String op, Object... fields) {
        if (!online()) {
            return -1;
        }
        JsonObject o = MeetingLink.op(op);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            Object v = fields[i + 1];
            if (v instanceof Number) {
                o.addProperty((String) fields[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) fields[i], (Boolean) v);
            } else {
                o.addProperty((String) fields[i], v == null ? "" : v.toString());
            }
        }
        return link.send(o) ? 0 : -1;
    }

    @Implementation
    protected void JNI_Logout(long inst) {
        sendOp("logout");
        loggedIn = false;
        log("logout");
    }

    @Implementation
    protected int JNI_Publish(boolean bpublish, int nMedia, String key, long inst) {
        return sendOp("publish", "media", nMedia, "on", bpublish);
    }

    @Implementation
    protected int JNI_PauseSend(boolean bpause, int nMedia, String key, long inst) {
        return sendOp("pause", "media", nMedia, "pause", bpause);
    }

    @Implementation
    protected boolean JNI_IsP2P(long inst) {
        return false;
    }

    @Implementation
    protected boolean JNI_IsSupportOfflines(long inst) {
        return supportOfflines;
    }

    @Implementation
    protected int JNI_SetRoomAttr(String strKey, String strVal, long inst) {
        if (!online()) {
            pendingRoomAttrs.put(strKey, strVal);
            return 0;
        }
        return sendOp("roomAttr", "key", strKey, "value", strVal);
    }

    @Implementation
    protected int JNI_SetUserAttr(String strUserId, String strAttrName, String strAttrVal, long inst) {
        if (!online()) {
            // before login only one's own attributes can be set; they go with the login
            ownAttrs.put(strAttrName, strAttrVal);
            return 0;
        }
        return sendOp("userAttr", "client", strUserId, "key", strAttrName, "value", strAttrVal);
    }

    @Implementation
    protected int JNI_SetUserSysAttr(String strUserId, String strAttrName, String strAttrVal, long inst) {
        return sendOp("sysAttr", "key", strAttrName, "value", strAttrVal);
    }

    @Implementation
    protected int JNI_AddParticipants(String clientid, String clientkey, String tokenid, long inst) {
        pendingAdds.computeIfAbsent(clientid, k -> new LinkedHashMap<>()).put(clientkey, tokenid);
        return 0;
    }

    @Implementation
    protected int JNI_RemoveParticipant(String clientid, long inst) {
        pendingRemoves.add(clientid);
        return 0;
    }

    @Implementation
    protected int JNI_SetParticipantAttr(String strKey, String strAttrKey, String strVal, long inst) {
        pendingAdds.computeIfAbsent(strKey, k -> new LinkedHashMap<>()).put(strAttrKey, strVal);
        return 0;
    }

    @Implementation
    protected int JNI_CommitParticipants(long inst) {
        if (!online()) {
            return -1;
        }
        JsonObject o = MeetingLink.op("participants");
        JsonObject add = new JsonObject();
        for (Map.Entry<String, Map<String, String>> e : pendingAdds.entrySet()) {
            add.add(e.getKey(), json(e.getValue()));
        }
        JsonArray remove = new JsonArray();
        for (String id : pendingRemoves) {
            remove.add(id);
        }
        o.add("add", add);
        o.add("remove", remove);
        pendingAdds.clear();
        pendingRemoves.clear();
        link.send(o);
        return 0;
    }

    @Implementation
    protected int JNI_OrderSteam(String strKey, String type, long inst) {
        return sendOp("order", "streams", strKey);
    }

    /** clientid: the receiver ("" = everyone else); key: the message; data: its type. */
    @Implementation
    protected static int JNI_SendMSG(String clientid, int nDataSize, String key, String data, long inst) {
        ShadowMediaNativeSdk s = INSTANCES.get(inst);
        return s == null ? -1 : s.sendOp("msg", "to", clientid, "size", nDataSize, "data", key, "token", data);
    }

    /** Hands every event that arrived since the last poll to the SDK, in order. */
    @Implementation
    protected void JNI_Poll(long inst) {
        List<JsonObject> batch = new ArrayList<>(localEvents);
        localEvents.clear();
        if (link != null) {
            JsonObject e;
            while ((e = link.poll()) != null) {
                batch.add(e);
            }
        }
        for (JsonObject e : batch) {
            int id = num(e, "evt");
            if (id == 50 || id == 51) {
                loggedIn = false;
            }
            long h = toHandle(e);
            try {
                if (id == 250 || id == 251) {
                    real.OnEngineEvtCallBack(h);
                } else {
                    real.OnEventCallBack(h);
                }
            } finally {
                free(h);
            }
        }
    }

    /** Only the round trip to the meeting server is measured; there is no media to count. */
    @Implementation
    protected int JNI_GetNetStatus(NetStatusReport report, long inst) {
        MeetingLink l = link;
        if (l == null || !l.isOpen()) {
            return 0;
        }
        l.ping();
        report.iRtt = (int) l.lastRttMs();
        return report.iRtt;
    }

    @Implementation
    protected static int JNI_GetEventId(long evt) {
        return obj(evt).id;
    }

    @Implementation
    protected static int JNI_GetIntValue(long evt, int eKey) {
        Integer v = obj(evt).ints.get(eKey);
        if (v == null) {
            String s = obj(evt).strs.get(eKey);
            return s == null || s.isEmpty() ? 0 : Integer.parseInt(s);
        }
        return v;
    }

    @Implementation
    protected static String JNI_GetValue(long evt, int eKey) {
        Obj o = obj(evt);
        String s = o.strs.get(eKey);
        if (s == null && o.ints.containsKey(eKey)) {
            s = String.valueOf(o.ints.get(eKey));
        }
        return s == null ? "" : s;
    }

    @Implementation
    protected static String JNI_GetValue(long evt, String skey) {
        String s = obj(evt).named.get(skey);
        return s == null ? "" : s;
    }

    @Implementation
    protected static long JNI_GetObj(long evt, int eKey) {
        Long h = obj(evt).objs.get(eKey);
        return h == null ? 0 : h;
    }

    @Implementation
    protected static int JNI_GetArraySize(long obj) {
        Obj o = obj(obj);
        return o.items.isEmpty() ? o.named.size() : o.items.size();
    }

    @Implementation
    protected static long JNI_GetArrayItem(long obj, int nIndex) {
        List<Long> items = obj(obj).items;
        return nIndex >= 0 && nIndex < items.size() ? items.get(nIndex) : 0;
    }

    @Implementation
    protected static long JNI_GetIterator(long evt) {
        Obj it = new Obj();
        it.named.putAll(obj(evt).named);
        long h = put(it);
        obj(evt).owned.add(h);
        return h;
    }

    @Implementation
    protected static HashMap JNI_IteratorLoop(long iterId) {
        return new HashMap<>(obj(iterId).named);
    }
}
