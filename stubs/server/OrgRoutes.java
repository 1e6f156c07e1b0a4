/*
 * Part of the backend stand-in (StubServer): the org.jj host. Organisation sync (the user's
 * enterprises and friends, full and incremental enterprise data, friend enterprises), user
 * profiles and search, friend requests, remarks, frequent contacts, app/chat/group settings,
 * privacy, invitation codes and their QR images, meeting appointments, PC QR login, app versions.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import server.StubServer.Reply;
import server.StubServer.Req;

import static server.StubServer.env;
import static server.StubServer.ok;
import static server.StubServer.route;

final class OrgRoutes {

    private OrgRoutes() {
    }

    static void register() {
        Store s = Store.get();

        // ---- organisation sync ----
        route("*", "orgs/getUserOrg.wn", req -> {
            String account = "2".equals(req.p("accountType")) ? req.p("email") : req.p("mobileNo");
            Store.User u = s.account(account);
            if (u == null) {
                u = req.user();
            }
            if (u == null) {
                return env("-6", "用户不存在");
            }
            JsonObject o = ok();
            JsonArray ents = new JsonArray();
            for (Store.Enterprise e : s.enterprisesOf(u)) {
                ents.add(userEnt(u, e));
            }
            o.add("userEnts", ents);
            JsonArray friends = new JsonArray();
            for (String id : s.friendsOf(u.userId)) {
                Store.User f = s.user(id);
                if (f != null) {
                    JsonObject fo = friend(f);
                    fo.addProperty("SAnotherStatus", "y");
                    fo.addProperty("SRemark", remarks(u.userId).has(id) ? remarks(u.userId).get(id).getAsString() : "");
                    friends.add(fo);
                }
            }
            o.add("friends", friends);
            JsonArray entFriends = new JsonArray();
            for (JsonElement e : s.doc("partners").getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                if (contains(p.getAsJsonArray("visibleTo"), u.userId)) {
                    JsonObject fe = new JsonObject();
                    fe.addProperty("entFriendId", p.get("entId").getAsString());
                    fe.addProperty("status", "y");
                    entFriends.add(fe);
                }
            }
            o.add("entFriends", entFriends);
            o.addProperty("time", String.valueOf(s.orgTime()));
            return o;
        });
        route("*", "orgs/getEntOrg.wn", req -> entOrg(req.p("entId"), 0));
        route("*", "redis/getEntOrg.wn", req -> {
            long since;
            try {
                since = Long.parseLong(req.p("time", ""));
            } catch (NumberFormatException e) {
                return env("-19", "组织数据已过期");
            }
            return entOrg(req.p("entId"), since);
        });
        route("*", "orgs/getEntFriendEmps.wn", req -> {
            JsonObject p = partner(req.p("entId"));
            if (p == null) {
                return env("-2", "企业不存在");
            }
            JsonObject o = ok();
            JsonArray emps = new JsonArray();
            for (JsonElement e : p.getAsJsonArray("members")) {
                JsonObject m = e.getAsJsonObject();
                JsonObject x = new JsonObject();
                x.addProperty("userId", m.get("userId").getAsString());
                x.addProperty("empName", m.get("empName").getAsString());
                x.addProperty("status", "y");
                emps.add(x);
            }
            o.add("entFriendEmps", emps);
            o.addProperty("time", String.valueOf(s.orgTime()));
            return o;
        });

        // ---- users ----
        route("POST", "users/queryUserInfo.wn", req -> userInfo(s.user(req.p("userId"))));
        route("POST", "users/searchUser.wn", req -> userInfo(s.account(req.p("mobileNo"))));
        route("POST", "users/modify/user.wn", req -> {
            Store.User u = s.user(req.p("user"));
            if (u == null) {
                return env("-6", "用户不存在");
            }
            if (req.p("name") != null) {
                u.name = req.p("name");
            }
            if (req.p("email") != null) {
                u.email = req.p("email");
            }
            if (req.p("signature") != null) {
                u.signature = req.p("signature");
            }
            if (req.p("avatar") != null) {
                u.avatar = req.p("avatar");
                u.avatarMd5 = req.p("avatarMD5");
            }
            s.touch(u);
            return ok();
        });
        route("POST", "users/modify/avatar.wn", req -> {
            Store.User u = s.user(req.p("user"));
            if (u == null) {
                return env("-6", "用户不存在");
            }
            u.avatar = req.p("avatar");
            s.touch(u);
            JsonObject o = ok();
            o.addProperty("SAvatar", u.avatar);
            return o;
        });
        // whether a mobile number already belongs to the enterprise: an employee, or invited by a manager
        route("GET", "users/isEmployee.wn", req -> {
            String mobile = req.p("mobile", "");
            mobile = mobile.startsWith("+86") ? mobile.substring(3) : mobile;
            Store.User u = s.account(mobile);
            JsonObject o = ok();
            o.addProperty("result", u != null && u.isEmployee() || s.settings("server", "invites").has(mobile));
            return o;
        });
        route("GET", "users/getInvitationCode.wn", req -> {
            Store.User u = s.user(req.p("userId"));
            if (u == null) {
                return env("-6", "用户不存在");
            }
            JsonObject code = new JsonObject();
            code.addProperty("invitationCode", invitationCode(u));
            // a path on this host (the app puts the org base URL in front): the code's QR image
            code.addProperty("invitationCodeQR", "/users/invitationCodeQR/" + invitationCode(u) + ".png");
            JsonObject o = ok();
            o.add("invitationCode", code);
            return o;
        });
        route("GET", "users/invitationCodeQR/*", req -> {
            String code = req.path.substring(req.path.lastIndexOf('/') + 1).replace(".png", "");
            return invitationOwner(code) == null ? Reply.status(404, "no such invitation code")
                    : Reply.bytes(qrPng(code), "image/png");
        });

        // ---- friends ----
        route("POST", "friends/notify.wn", req -> {
            String sender = req.p("sender");
            String receiver = req.p("receiver");
            if (s.user(sender) == null || s.user(receiver) == null) {
                return env("-6", "用户不存在");
            }
            JsonObject pending = s.settings(receiver, "friendRequests");
            switch (req.p("type", "")) {
                case "1":
                    if (s.areFriends(sender, receiver)) {
                        return env("-5", "已经是好友");
                    }
                    pending.addProperty(sender, req.p("content", ""));
                    friendNotice("invite", sender, receiver, req.p("content", ""));
                    return ok();
                case "2":
                    // the receiver of the request answers: status y accepts
                    JsonObject mine = s.settings(sender, "friendRequests");
                    if (!mine.has(receiver)) {
                        return env("-4", "没有好友申请");
                    }
                    mine.remove(receiver);
                    boolean agree = "y".equalsIgnoreCase(req.p("status", "y"));
                    if (agree) {
                        s.addFriend(sender, receiver);
                        s.touchOrg();
                    }
                    friendNotice(agree ? "agree" : "refuse", sender, receiver, "");
                    // the requester, as the answering client stores him (AddFriendInfoBean.friendInfo)
                    JsonObject info = friend(s.user(receiver));
                    info.addProperty("SAnotherStatus", "y");
                    JsonObject answer = ok();
                    answer.add("friendInfo", info);
                    return answer;
                case "4":
                    s.removeFriend(sender, receiver);
                    s.touchOrg();
                    return ok();
                default:
                    return env("-4", "参数不完整");
            }
        });
        route("POST", "friends/addFriendNotify.wn", req -> {
            String phone = req.p("receivePhone");
            if (phone == null || phone.isEmpty() || s.user(req.p("sender")) == null) {
                return env("-4", "参数不完整");
            }
            Store.User to = s.account(phone);
            if (to != null) {
                s.settings(to.userId, "friendRequests").addProperty(req.p("sender"), req.p("content", ""));
                friendNotice("invite", req.p("sender"), to.userId, req.p("content", ""));
            }
            return ok();
        });
        route("POST", "friends/queryFrequenter.wn", req -> {
            String user = req.p("user");
            JsonObject o = ok();
            JsonArray data = new JsonArray();
            JsonObject fr = s.settings(user, "frequent");
            for (String k : fr.keySet()) {
                JsonObject id = new JsonObject();
                id.addProperty("SFrequenterUserId", k);
                id.addProperty("SUserId", user);
                JsonObject d = new JsonObject();
                d.addProperty("SStatus", fr.get(k).getAsString());
                d.add("id", id);
                data.add(d);
            }
            o.add("data", data);
            return o;
        });
        route("POST", "friends/modifyFrequenter.wn", req -> {
            if (s.user(req.p("frequenter")) == null) {
                return env("-6", "用户不存在");
            }
            s.settings(req.p("user"), "frequent").addProperty(req.p("frequenter"), yn(req.p("status")));
            return ok();
        });
        route("POST", "remark/getUserRemarks.wn", req -> {
            JsonObject o = ok();
            JsonArray list = new JsonArray();
            JsonObject r = remarks(req.p("userId"));
            for (String k : r.keySet()) {
                JsonObject x = new JsonObject();
                x.addProperty("remarkUserId", k);
                x.addProperty("remark", r.get(k).getAsString());
                list.add(x);
            }
            o.add("userRemarks", list);
            return o;
        });
        route("POST", "remark/modifyUserRemark.wn", req -> {
            if (s.user(req.p("remarkUserId")) == null) {
                return env("-6", "用户不存在");
            }
            remarks(req.p("userId")).addProperty(req.p("remarkUserId"), req.p("remark", ""));
            return ok();
        });

        // ---- settings ----
        route("POST", "app/getAppSet.wn", req -> {
            String userId = req.p("userId");
            JsonObject set = s.settings(userId, "app");
            JsonObject d = new JsonObject();
            d.addProperty("SUserId", userId);
            d.addProperty("SNotify", str(set, "notify", "y"));
            d.addProperty("SNotifyDetail", str(set, "notifyDetail", "y"));
            d.addProperty("SSound", str(set, "sound", "y"));
            d.addProperty("SDisturbType", str(set, "dsturbType", "0"));
            d.addProperty("SPrivacyType", str(set, "privacyType", "0"));
            // empty, or the day whose log the server asks the user's phone for (yyyy-MM-dd)
            d.addProperty("SNeedUploadLog", str(set, "needUploadLog", ""));
            JsonArray data = new JsonArray();
            data.add(d);
            JsonObject o = ok();
            o.add("data", data);
            return o;
        });
        route("POST", "app/appSet.wn", req -> {
            JsonObject set = s.settings(req.p("userId"), "app");
            for (String k : new String[]{"notify", "notifyDetail", "sound", "dsturbType", "privacyType"}) {
                if (req.p(k) != null) {
                    set.addProperty(k, req.p(k));
                }
            }
            return ok();
        });
        route("POST", "chat/getChatCfg.wn", req -> {
            String userId = req.p("userId");
            JsonObject cfg = s.settings(userId, "chat");
            JsonArray data = new JsonArray();
            for (String chatId : cfg.keySet()) {
                JsonObject c = cfg.getAsJsonObject(chatId);
                JsonObject id = new JsonObject();
                id.addProperty("SChatId", chatId);
                id.addProperty("SUserId", userId);
                JsonObject d = new JsonObject();
                d.addProperty("SFwdnd", str(c, "fwd", "n"));
                d.addProperty("STop", str(c, "top", "n"));
                d.addProperty("SType", str(c, "type", "1"));
                d.add("id", id);
                data.add(d);
            }
            JsonObject o = ok();
            o.add("data", data);
            return o;
        });
        route("POST", "chat/modifyChatFwd.wn", req -> chatCfg(req, "fwd", req.p("fwdStatus")));
        route("POST", "chat/modifyChatTop.wn", req -> chatCfg(req, "top", req.p("topStatus")));
        route("POST", "groups/getGroupCollect.wn", req -> {
            JsonObject col = s.settings(req.p("userId"), "groupCollect");
            JsonArray data = new JsonArray();
            for (String gid : col.keySet()) {
                Store.Group g = s.group(gid);
                if (g != null) {
                    JsonObject x = group(g, col.get(gid).getAsString());
                    x.addProperty("groupId", gid);
                    data.add(x);
                }
            }
            JsonObject o = ok();
            o.add("data", data);
            return o;
        });
        route("POST", "groups/modifyGroupCollect.wn", req -> {
            Store.Group g = s.group(req.p("groupId"));
            if (g == null) {
                return env("-2", "群组不存在");
            }
            s.settings(req.p("userId"), "groupCollect").addProperty(req.p("groupId"), yn(req.p("status")));
            return ok();
        });
        route("POST", "privacy/getSet.wn", req -> {
            String userId = req.p("userId");
            JsonObject p = s.settings(userId, "privacy");
            JsonObject data = new JsonObject();
            data.addProperty("SUserId", userId);
            data.addProperty("SPrivacyType", str(p, "privacyType", "0"));
            JsonArray ents = new JsonArray();
            JsonArray set = p.has("entPrivacy") ? p.getAsJsonArray("entPrivacy") : new JsonArray();
            for (JsonElement e : set) {
                JsonObject x = e.getAsJsonObject();
                JsonObject y = new JsonObject();
                y.addProperty("SEntId", str(x, "entId", ""));
                y.addProperty("SOpen", str(x, "open", "1"));
                y.addProperty("SShowEnt", str(x, "showEnt", "1"));
                y.addProperty("SShowPost", str(x, "showPost", "1"));
                ents.add(y);
            }
            data.add("LEntPrivacy", ents);
            JsonObject o = ok();
            o.add("data", data);
            return o;
        });
        route("POST", "privacy/set.wn", req -> {
            JsonObject p = s.settings(req.p("userId"), "privacy");
            p.addProperty("privacyType", req.p("privacyType", "0"));
            JsonElement ents = req.json.get("entPrivacy");
            if (ents != null && ents.isJsonArray()) {
                p.add("entPrivacy", ents);
            }
            return ok();
        });

        // ---- meetings, QR login, voice notify ----
        route("POST", "meeting/saveAppointment.wn", req -> {
            Store.User u = req.user();
            if (req.p("subject") == null || req.p("beginTime") == null) {
                return env("-4", "参数不完整");
            }
            JsonObject all = s.settings("server", "appointments");
            String key = req.p("roomKey");
            boolean modify = key != null && all.has(key);
            if (key == null || key.isEmpty()) {
                key = s.newId();
            }
            JsonObject a = new JsonObject();
            a.addProperty("roomKey", key);
            a.addProperty("subject", req.p("subject"));
            a.addProperty("meetingType", req.p("meetingType"));
            a.addProperty("beginTime", req.p("beginTime"));
            a.addProperty("creator", u == null ? null : u.userId);
            a.add("members", req.json.has("members") ? req.json.get("members") : new JsonArray());
            all.add(key, a);
            appointmentNotice(a, modify ? "modify" : "invite");
            JsonObject o = ok();
            o.addProperty("roomKey", key);
            return o;
        });
        route("POST", "meeting/cancelAppointment.wn", req -> {
            JsonObject all = s.settings("server", "appointments");
            String key = req.p("roomKey");
            if (key == null || !all.has(key)) {
                return env("-2", "预约不存在");
            }
            appointmentNotice(all.remove(key).getAsJsonObject(), "cancel");
            return ok();
        });
        route("POST", "web/QRLogin4APP.wn", req -> {
            Store.User u = req.user();
            String temp = req.p("tempToken");
            if (u == null) {
                return env("-1", "未登录");
            }
            if (temp == null || temp.isEmpty()) {
                return env("-4", "二维码无效");
            }
            s.settings("server", "qrLogins").addProperty(temp, u.userId);
            return ok();
        });
        route("POST", "unicom/voiceNotify.wn", req -> {
            Store.User to = s.account(req.p("mobileNo"));
            if (to == null) {
                return env("-6", "用户不存在");
            }
            String callId = s.newId();
            JsonObject call = new JsonObject();
            call.addProperty("callId", callId);
            call.addProperty("state", "notified");
            call.addProperty("duration", "0");
            s.settings("server", "calls").add(callId, call);
            JsonObject o = ok();
            o.addProperty("callId", callId);
            return o;
        });

        // ---- versions ----
        route("POST", "app/queryAppInfo.wn", req -> {
            JsonObject v = s.doc("version").getAsJsonObject();
            JsonObject data = new JsonObject();
            data.addProperty("NId", 1);
            data.addProperty("SUpdateDate", v.get("date").getAsString());
            data.add("SVersionNo", v.get("versionNo"));
            data.add("SFileUrl", v.get("fileUrl"));
            data.add("SUpdateDesc", v.get("desc"));
            data.add("SVersionName", v.get("versionName"));
            data.add("SShowVersion", v.get("versionName"));
            data.addProperty("isForceUpdate", newer(v, req.p("versionNo")) && v.get("force").getAsBoolean());
            JsonObject o = ok();
            o.add("Data", data);
            return o;
        });
        route("POST", "app/queryGrayTestAppInfo.wn", req -> {
            JsonObject v = s.doc("version").getAsJsonObject();
            JsonObject o = ok();
            JsonObject gray = v.getAsJsonObject("gray");
            Store.User u = s.account(req.p("phone"));
            if (u == null) {
                u = s.account(req.p("email"));
            }
            // only the users on the gray list get the test version, and only when it is newer
            if (u != null && contains(gray.getAsJsonArray("users"), u.userId) && newer(gray, req.p("versionNo"))) {
                JsonObject ver = new JsonObject();
                ver.addProperty("NId", 2);
                ver.addProperty("isForceUpdate", false);
                ver.add("SBeginTime", gray.get("begin"));
                ver.add("SEndTime", gray.get("end"));
                ver.add("SFileUrl", gray.get("fileUrl"));
                ver.add("SShowVersion", gray.get("versionName"));
                ver.add("SUpdateDesc", gray.get("desc"));
                ver.add("SVersionName", gray.get("versionName"));
                ver.add("SVersionNo", gray.get("versionNo"));
                o.add("version", ver);
            }
            return o;
        });
        route("GET", "app/getMsgSaveDays.wn", req -> {
            JsonObject o = ok();
            o.add("SaveDays", s.doc("version").getAsJsonObject().get("msgSaveDays"));
            return o;
        });
    }

    // ---- helpers (also used by the other areas' routes) ----

    static boolean contains(JsonArray a, String v) {
        if (a != null) {
            for (JsonElement e : a) {
                if (e.getAsString().equals(v)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String str(JsonObject o, String k, String def) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    /** "y"/"n" from the several ways the app says yes (y, 1, true). */
    static String yn(String v) {
        return v != null && ("y".equalsIgnoreCase(v) || "1".equals(v) || "true".equalsIgnoreCase(v)) ? "y" : "n";
    }

    private static boolean newer(JsonObject v, String clientVersion) {
        try {
            return v.get("versionNo").getAsDouble() > Double.parseDouble(clientVersion);
        } catch (Exception e) {
            return true;
        }
    }

    private static JsonObject remarks(String userId) {
        return Store.get().settings(userId, "remarks");
    }

    private static Object chatCfg(Req req, String key, String value) {
        String chatId = req.p("chatId");
        if (chatId == null || chatId.isEmpty()) {
            return env("-4", "参数不完整");
        }
        JsonObject cfg = Store.get().settings(req.p("userId"), "chat");
        if (!cfg.has(chatId)) {
            cfg.add(chatId, new JsonObject());
        }
        JsonObject c = cfg.getAsJsonObject(chatId);
        c.addProperty(key, yn(value));
        c.addProperty("type", req.p("type", "1"));
        return ok();
    }

    private static JsonObject group(Store.Group g, String status) {
        JsonObject o = new JsonObject();
        o.addProperty("groupId", g.groupId);
        o.addProperty("groupCreator", g.ownerId);
        o.addProperty("groupName", g.name);
        o.add("members", StubServer.GSON.toJsonTree(g.members));
        o.addProperty("status", status);
        o.addProperty("createDate", g.createDate);
        return o;
    }

    private static JsonObject partner(String entId) {
        for (JsonElement e : Store.get().doc("partners").getAsJsonArray()) {
            if (e.getAsJsonObject().get("entId").getAsString().equals(entId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String invitationCode(Store.User u) {
        return String.format(Locale.ROOT, "%06d", Math.abs(u.userId.hashCode()) % 1000000);
    }

    /** A PNG QR code of the text, black on white, as the app's scanner reads it. */
    static byte[] qrPng(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The user whose invitation code this is, or null. */
    static Store.User invitationOwner(String code) {
        if (code == null) {
            return null;
        }
        for (Store.User u : Store.get().users()) {
            if (invitationCode(u).equals(code.trim())) {
                return u;
            }
        }
        return null;
    }

    private static Object userInfo(Store.User u) {
        if (u == null) {
            return env("-6", "用户不存在");
        }
        JsonObject o = ok();
        o.add("userInfo", friend(u));
        return o;
    }

    /** The meeting assistant's IM notice of a booked, changed or cancelled meeting (ChatExtendBean, n_TYPE 12) to its creator and members. */
    private static void appointmentNotice(JsonObject a, String optionType) {
        JsonObject n = new JsonObject();
        n.addProperty("n_TYPE", 12);
        n.addProperty("optionType", optionType);
        n.add("meetingRoomKey", a.get("roomKey"));
        n.add("subject", a.get("subject"));
        n.add("meetingType", a.get("meetingType"));
        n.add("beginTime", a.get("beginTime"));
        String creator = a.get("creator").isJsonNull() ? null : a.get("creator").getAsString();
        n.add("creator", meetingMember(creator));
        JsonArray members = new JsonArray();
        members.add(meetingMember(creator));
        for (JsonElement m : a.getAsJsonArray("members")) {
            if (!m.getAsString().equals(creator)) {
                members.add(meetingMember(m.getAsString()));
            }
        }
        n.add("members", members);
        for (JsonElement m : members) {
            if (m.getAsJsonObject().has("userId")) {
                ImServer.service("s_f84d705ae09f475d9343623e350fef42", m.getAsJsonObject().get("userId").getAsString(), n);
            }
        }
    }

    private static JsonObject meetingMember(String userId) {
        JsonObject m = new JsonObject();
        Store.User u = userId == null ? null : Store.get().user(userId);
        if (u != null) {
            m.addProperty("userId", u.userId);
            m.addProperty("name", u.name);
        }
        return m;
    }

    /** The IM notice of a friend request or answer (ChatExtendBean, n_TYPE 4) to its receiver. */
    private static void friendNotice(String type, String from, String to, String reason) {
        Store.User u = Store.get().user(from);
        JsonObject n = new JsonObject();
        n.addProperty("n_TYPE", 4);
        n.addProperty("addFriendType", type);
        n.addProperty("sender", from);
        n.addProperty("szUserName", u.name);
        n.addProperty("szMobileTel", u.mobile);
        n.addProperty("senderAvatar", u.avatar);
        n.addProperty("senderAvatarMd5", u.avatarMd5);
        n.addProperty("senderSex", u.sex);
        n.addProperty("reson", reason);
        ImServer.service(from, to, n);
    }

    /** A user as the org host describes a person (OrganUserBean.FriendsBean). */
    static JsonObject friend(Store.User u) {
        Store s = Store.get();
        JsonObject o = new JsonObject();
        o.addProperty("SUserId", u.userId);
        o.addProperty("SName", u.name);
        o.addProperty("SNickname", u.nickname);
        o.addProperty("SMobile", u.mobile);
        o.addProperty("SPrivateMail", u.email);
        o.addProperty("SSignature", u.signature);
        o.addProperty("SAvatar", u.avatar);
        o.addProperty("SAvatarMd5", u.avatarMd5);
        o.addProperty("SSex", u.sex);
        o.addProperty("SBirthday", u.birthday);
        o.addProperty("SNowAddress", u.address);
        o.addProperty("SStatus", u.status);
        o.addProperty("SPrivacyType", str(s.settings(u.userId, "privacy"), "privacyType", "0"));
        List<Store.Enterprise> all = s.enterprisesOf(u);
        o.addProperty("SCompany", all.isEmpty() ? "" : all.get(0).entName);
        JsonArray ents = new JsonArray();
        for (Store.Enterprise ent : all) {
            JsonObject e = new JsonObject();
            e.addProperty("SEntId", ent.entId);
            e.addProperty("SEntName", ent.entName);
            e.addProperty("SEmpName", u.name);
            e.addProperty("SPost", u.post);
            e.addProperty("SStatus", u.status);
            ents.add(e);
        }
        o.add("entInfo", ents);
        return o;
    }

    private static JsonObject userEnt(Store.User u, Store.Enterprise e) {
        JsonObject o = new JsonObject();
        o.addProperty("SEntId", e.entId);
        o.addProperty("SEntName", e.entName);
        o.addProperty("SAddress", e.address);
        o.addProperty("SBusiness", e.business);
        o.addProperty("SConnectPerson", e.connectPerson);
        o.addProperty("SConnectPhone", e.connectPhone);
        o.addProperty("SCreater", e.creater);
        o.addProperty("SEntCode", e.entCode);
        o.addProperty("SEntNumber", e.entNumber);
        o.addProperty("SJoinTime", "2020-01-01 09:00:00");
        o.addProperty("SExitTime", "");
        o.addProperty("SStatus", u.status);
        o.addProperty("SUserId", u.userId);
        o.addProperty("isPrivate", e.isPrivate);
        return o;
    }

    /**
     * The enterprise's organisation: departments, employees, their departments, service numbers and
     * managers, all (since 0) or those changed after the given time.
     */
    private static Object entOrg(String entId, long since) {
        Store s = Store.get();
        Store.Enterprise e = entId == null ? null : s.enterprise(entId);
        if (e == null) {
            return env("-2", "企业不存在");
        }
        JsonObject ent = new JsonObject();
        ent.addProperty("SEntId", e.entId);
        ent.addProperty("SEntName", e.entName);
        ent.addProperty("SAddress", e.address);
        ent.addProperty("SStatus", "y");
        ent.addProperty("SOpen", "1");
        ent.addProperty("SShowEnt", "1");
        ent.addProperty("SShowPost", "1");
        JsonArray depts = new JsonArray();
        for (Store.Dept d : s.departments(entId)) {
            if (d.modified > since || since == 0) {
                JsonObject o = new JsonObject();
                o.addProperty("SDeptId", d.deptId);
                o.addProperty("SDeptName", d.name);
                o.addProperty("SDeptCode", d.code);
                o.addProperty("SParentId", d.parentId);
                o.addProperty("SStruct", d.struct);
                o.addProperty("NOrder", d.order);
                o.addProperty("SLeaderId", d.leaderId);
                o.addProperty("SEmpId", d.leaderId);
                o.addProperty("SEntId", e.entId);
                o.addProperty("SLabelIndex", d.order);
                o.addProperty("SStatus", d.status);
                o.add("deptExtends", new JsonArray());
                depts.add(o);
            }
        }
        JsonArray emps = new JsonArray();
        JsonArray empDepts = new JsonArray();
        JsonArray managers = new JsonArray();
        for (Store.User u : s.employees(entId)) {
            if (since != 0 && u.modified <= since) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("SEmpId", u.empId);
            o.addProperty("SUserId", u.userId);
            o.addProperty("SEmpName", u.name);
            o.addProperty("SShowName", u.name);
            o.addProperty("SEmpNo", u.empNo);
            o.addProperty("SEmpPost", u.post);
            o.addProperty("SEmpMail", u.email);
            o.addProperty("SPhone", u.mobile);
            o.addProperty("SPhoneExt", u.phoneExt);
            o.addProperty("SSex", u.sex);
            o.addProperty("SBirthday", u.birthday);
            o.addProperty("SAddress", u.address);
            o.addProperty("SAvatar", u.avatar);
            o.addProperty("SEntId", e.entId);
            o.addProperty("SLeader", u.manager ? "y" : "n");
            o.addProperty("SStatus", u.status);
            o.add("empExtends", new JsonArray());
            emps.add(o);
            List<String> ds = u.deptIds;
            for (int i = 0; i < ds.size(); i++) {
                Store.Dept d = s.dept(ds.get(i));
                JsonObject x = new JsonObject();
                x.addProperty("SEmpId", u.empId);
                x.addProperty("SDeptId", ds.get(i));
                x.addProperty("SStruct", d == null ? ds.get(i) : d.struct);
                x.addProperty("NOrder", String.valueOf(i + 1));
                x.addProperty("SStatus", u.status);
                x.addProperty("isMain", i == 0);
                empDepts.add(x);
            }
            if (u.manager) {
                JsonObject m = new JsonObject();
                m.addProperty("SEmpId", u.empId);
                m.addProperty("SEntId", e.entId);
                m.addProperty("SStatus", "y");
                managers.add(m);
            }
        }
        JsonArray services = new JsonArray();
        if (since == 0 && e == s.enterprise) {
            for (Store.ServiceNumber n : s.serviceNumbers) {
                JsonObject o = new JsonObject();
                o.addProperty("SUserId", n.userId);
                o.addProperty("SShowName", n.showName);
                o.addProperty("SAccount", n.account);
                o.addProperty("SAvatar", n.avatar);
                o.addProperty("SMail", n.mail);
                o.addProperty("SStatus", "y");
                o.addProperty("SSignature", n.signature);
                o.addProperty("entId", e.entId);
                o.addProperty("entName", e.entName);
                services.add(o);
            }
        }
        ent.add("depts", depts);
        ent.add("emps", emps);
        ent.add("empDepts", empDepts);
        ent.add("services", services);
        ent.add("entManagers", managers);
        ent.add("empTemplates", new JsonArray());
        ent.add("publicCodes", new JsonArray());
        JsonObject o = ok();
        o.add("ents", ent);
        o.add("customType", new JsonArray());
        o.addProperty("time", String.valueOf(s.orgTime()));
        return o;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }
}
