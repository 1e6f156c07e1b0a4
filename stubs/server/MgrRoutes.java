/*
 * Part of the backend stand-in (StubServer): the mgr.jj host. Office apps of the enterprise and
 * their icons, app usage records, enterprise themes, inviting people into the enterprise and
 * answering invitations.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import server.StubServer.Reply;
import server.StubServer.Req;

import static server.StubServer.env;
import static server.StubServer.ok;
import static server.StubServer.route;

final class MgrRoutes {

    private MgrRoutes() {
    }

    static void register() {
        Store s = Store.get();
        route("POST", "mobile/get/app.wn", req -> {
            Store.User u = req.user();
            JsonObject o = ok();
            JsonArray ents = new JsonArray();
            if (u != null && u.isEmployee()) {
                JsonObject e = new JsonObject();
                e.addProperty("entId", s.enterpriseId());
                e.addProperty("entName", s.enterprise.entName);
                e.add("apps", s.doc("apps"));
                ents.add(e);
            }
            o.add("entApps", ents);
            return o;
        });
        route("POST", "mobile/get/ent/app.wn", req -> {
            if (!s.enterpriseId().equals(req.p("entId"))) {
                return env("-2", "企业不存在");
            }
            JsonObject o = ok();
            o.add("apps", s.doc("apps"));
            return o;
        });
        route("GET", "appicon/*", req -> {
            // an app's icon (its SAvatar path): a solid square, a hue of its own by its place in the list
            JsonArray apps = s.doc("apps").getAsJsonArray();
            for (int i = 0; i < apps.size(); i++) {
                if (req.path.equals("appicon/" + apps.get(i).getAsJsonObject().get("SAppId").getAsString() + ".png")) {
                    BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
                    Graphics2D g = img.createGraphics();
                    g.setColor(Color.getHSBColor(i / (float) apps.size(), 0.6f, 0.85f));
                    g.fillRect(0, 0, 96, 96);
                    g.dispose();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    ImageIO.write(img, "png", out);
                    return Reply.bytes(out.toByteArray(), "image/png");
                }
            }
            return Reply.status(404, "no such app");
        });
        route("POST", "mobile/save/app/user/record.wn", req -> {
            Store.User u = req.user();
            if (u == null) {
                return env("-1", "未登录");
            }
            JsonObject r = record(u.userId, req.p("record", "{}"));
            s.settings(u.userId, "mgr").add("record", r);
            JsonObject o = ok();
            o.add("record", r);
            return o;
        });
        route("POST", "mobile/get/app/user/record.wn", req -> {
            Store.User u = req.user();
            if (u == null) {
                return env("-1", "未登录");
            }
            JsonObject o = ok();
            JsonElement r = s.settings(u.userId, "mgr").get("record");
            if (r == null) {
                // nothing saved yet: an empty record older than anything on the phone
                r = record(u.userId, "{}");
                r.getAsJsonObject().addProperty("SOperateTime", "1970/01/01 00:00:00");
            }
            o.add("record", r);
            return o;
        });
        route("POST", "mobile/get/theme.wn", MgrRoutes::theme);
        route("POST", "mobile/set/theme.wn", req -> {
            String entId = req.p("entId");
            if (!s.enterpriseId().equals(entId)) {
                return env("-2", "企业不存在");
            }
            s.settings(req.p("userId"), "mgr").addProperty("themeEnt", entId);
            return ok();
        });
        route("POST", "mobile/invite.wn", MgrRoutes::invite);
        route("POST", "mobile/invite/reply.wn", req -> {
            Store.User u = s.user(req.p("userId"));
            JsonObject invites = s.settings("server", "invites");
            Store.Enterprise ent = s.enterprise(req.p("entId"));
            if (u == null || !invites.has(u.mobile) || ent == null
                    || !ent.entId.equals(invites.getAsJsonObject(u.mobile).get("entId").getAsString())) {
                return env("-2", "邀请不存在");
            }
            JsonObject inv = invites.getAsJsonObject(u.mobile);
            invites.remove(u.mobile);
            if ("accept".equalsIgnoreCase(req.p("reply")) && !s.enterprisesOf(u).contains(ent)) {
                // the first enterprise is the user's own record; a further one joins beside it
                Store.Job j = new Store.Job();
                j.entId = ent == s.enterprise ? null : ent.entId;
                j.empId = "e" + s.newId().substring(0, 10);
                j.deptIds.add(inv.get("deptId").getAsString());
                if (s.enterpriseOf(u) == null) {
                    u.empId = j.empId;
                    u.entId = j.entId;
                    u.deptIds = j.deptIds;
                } else {
                    u.jobs.add(j);
                }
                if (u.name == null || u.name.isEmpty()) {
                    u.name = inv.get("name").getAsString();
                }
                s.touch(u);
            }
            return ok();
        });
        route("POST", "mobile/invite/delete.wn", req -> {
            Store.User admin = s.user(req.p("userId"));
            if (admin == null || !admin.manager) {
                return env("-3", "没有权限");
            }
            JsonObject invites = s.settings("server", "invites");
            for (String mobile : invites.keySet()) {
                if (invites.getAsJsonObject(mobile).get("empId").getAsString().equals(req.p("empId"))) {
                    invites.remove(mobile);
                    return ok();
                }
            }
            return env("-2", "邀请不存在");
        });
    }

    private static JsonObject record(String userId, String record) {
        JsonObject r = new JsonObject();
        r.addProperty("SRecordId", userId + "-apps");
        r.addProperty("SUserId", userId);
        r.addProperty("SType", "1");
        r.addProperty("SRecord", record);
        r.addProperty("SOperateTime", new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss", java.util.Locale.ROOT)
                .format(new java.util.Date()));
        return r;
    }

    private static Object theme(Req req) {
        Store s = Store.get();
        String userId = req.p("userId");
        JsonObject ents = s.doc("themes").getAsJsonObject();
        JsonArray list = new JsonArray();
        JsonObject current = null;
        String chosen = OrgRoutes.str(s.settings(userId, "mgr"), "themeEnt", s.enterpriseId());
        Store.User u = s.user(userId);
        if (u != null && u.isEmployee()) {
            JsonObject t = ents.getAsJsonObject(s.enterpriseId());
            JsonObject x = new JsonObject();
            x.addProperty("SEntId", s.enterpriseId());
            x.addProperty("SEntName", s.enterprise.entName);
            x.add("SThemeColour", t.get("colour"));
            x.add("SAppStartPage169", t.get("startPage169"));
            x.add("SAppStartPage43", t.get("startPage43"));
            list.add(x);
            if (s.enterpriseId().equals(chosen)) {
                current = x;
            }
        }
        JsonObject o = ok();
        o.add("themeEnt", current);
        o.add("ents", list);
        return o;
    }

    /** An enterprise manager invites people by mobile number into a department. */
    private static Object invite(Req req) {
        Store s = Store.get();
        Store.User admin = s.user(req.p("userId"));
        Store.Enterprise ent = s.enterpriseOf(admin);
        if (ent == null || !admin.manager || !ent.entId.equals(req.p("entId"))) {
            return env("-3", "没有权限");
        }
        Store.Dept dept = s.dept(req.p("deptId"));
        if (dept == null || !s.departments(ent.entId).contains(dept)) {
            return env("-2", "部门不存在");
        }
        JsonElement users = req.json.get("users");
        JsonArray emps = new JsonArray();
        JsonArray errors = new JsonArray();
        JsonObject invites = s.settings("server", "invites");
        if (users != null && users.isJsonArray()) {
            for (JsonElement e : users.getAsJsonArray()) {
                JsonObject x = e.getAsJsonObject();
                String mobile = OrgRoutes.str(x, "smobile", "");
                Store.User u = s.account(mobile);
                if (!mobile.matches("\\d{6,15}") || (u != null && s.enterprisesOf(u).contains(ent))) {
                    errors.add(mobile);
                    continue;
                }
                JsonObject inv = new JsonObject();
                inv.addProperty("empId", "i" + s.newId().substring(0, 10));
                inv.addProperty("name", OrgRoutes.str(x, "sname", mobile));
                inv.addProperty("entId", ent.entId);
                inv.addProperty("deptId", req.p("deptId"));
                inv.addProperty("inviter", admin.userId);
                inv.addProperty("time", OrgRoutes.now());
                invites.add(mobile, inv);
                if (u != null) {
                    // a user who has an account hears of it through the IM (ChatExtendBean, n_TYPE 5)
                    JsonObject n = new JsonObject();
                    n.addProperty("n_TYPE", 5);
                    n.addProperty("addCompanyType", "invite");
                    n.addProperty("sender", admin.userId);
                    n.addProperty("entID", ent.entId);
                    n.addProperty("entName", ent.entName);
                    n.addProperty("entLogoAvatar", "");
                    ImServer.service(admin.userId, u.userId, n);
                }
                JsonObject emp = new JsonObject();
                emp.add("SEmpId", inv.get("empId"));
                emp.add("SEmpName", inv.get("name"));
                emp.addProperty("SPhone", mobile);
                emp.addProperty("SStatus", "n");
                emp.addProperty("SUserId", u == null ? "" : u.userId);
                emps.add(emp);
            }
        }
        JsonObject o = emps.size() == 0 ? env("-4", "没有可邀请的号码") : ok();
        o.add("emps", emps);
        o.add("errorMobile", errors);
        return o;
    }
}
