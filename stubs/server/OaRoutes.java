/*
 * Part of the backend stand-in (StubServer): the OA host https://oa.company.example (also the
 * per-enterprise OADomain). Form kinds, applying, approving, transferring, adding approvers,
 * returning and recalling forms (state in Forms), the per-enterprise form lists, attendance,
 * personal cards, training sign-in, notices, the canteen, and the web pages the app opens.
 * Answers use the {Code, Message, Data} envelope of this host.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import server.StubServer.Reply;
import server.StubServer.Req;

import static server.StubServer.route;

final class OaRoutes {

    private OaRoutes() {
    }

    static JsonObject res(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", code);
        o.addProperty("Message", message);
        o.add("Data", StubServer.GSON.toJsonTree(data));
        return o;
    }

    static JsonObject ok(Object data) {
        return res(0, "成功", data);
    }

    static JsonObject fail(String message) {
        return res(1, message, null);
    }

    private static final JsonObject NOT_SIGNED_IN = fail("登录已失效，请重新登录");

    static void register() {
        Store s = Store.get();
        Forms forms = Forms.get();

        route("GET", "api/OAMerge/GetOAMergeInfo", req -> {
            Store.User u = req.user();
            if (u == null) {
                return NOT_SIGNED_IN;
            }
            JsonArray data = new JsonArray();
            // the user's enterprise, when it has form kinds
            Store.Enterprise ent = s.enterpriseOf(u);
            if (ent != null && forms.kinds.stream().anyMatch(k -> s.enterprise(k.entId) == ent)) {
                JsonObject e = new JsonObject();
                e.addProperty("EntId", ent.entId);
                e.addProperty("EntName", ent.entName);
                e.addProperty("OADomain", ent.oaDomain);
                e.addProperty("AprovePanelIndex", 0);
                e.addProperty("CanApplyForm", true);
                e.addProperty("EntTheme", "#F08200");
                data.add(e);
            }
            return ok(data);
        });
        route("GET", "api/OAMerge/QueryApproveList", req -> merged(req, 0));
        route("GET", "api/OAMerge/QueryMyFormList", req -> merged(req, 1));
        route("GET", "api/OAMerge/QueryApprovedList", req -> merged(req, 2));
        route("GET", "api/Approve/GetApproveList", req -> list(req, 0));
        route("GET", "api/Approve/GetMyFormList", req -> list(req, 1));
        route("GET", "api/Approve/GetApprovedList", req -> list(req, 2));

        route("POST", "api/ApplyForm/ApplyForm", req -> {
            Store.User u = req.user();
            if (u == null) {
                return NOT_SIGNED_IN;
            }
            Forms.Kind kind = forms.kind(req.p("FormKind", ""));
            if (kind == null) {
                return fail("表单类型不存在");
            }
            if (!u.isEmployee()) {
                return fail("没有申请权限");
            }
            Forms.Form f = forms.form(req.p("FormNo", ""));
            if (f != null && f.applicant.equals(u.userId) && Forms.RECALLED.equals(f.status)) {
                // a recalled form sent again starts its flow from the beginning
                forms.forms.remove(f);
            }
            Forms.Form n = forms.apply(u.userId, kind, req.p("FormData", "{}"));
            JsonObject d = new JsonObject();
            d.addProperty("FormNo", n.formNo);
            return res(0, "申请已提交", d);
        });
        route("POST", "api/Approve/ApproveForm", req -> act(req, (f, u) ->
                forms.decide(f, u.userId, req.p("ApproveValue", ""), req.p("ApproveContent")), "审批成功"));
        route("POST", "api/Approve/TransferForm", req -> act(req, (f, u) ->
                forms.transfer(f, u.userId, Forms.resolve(req.p("TransferEmployee")), req.p("Reason")), "转交成功"));
        route("POST", "api/Approve/AddApprover", req -> act(req, (f, u) ->
                forms.addApprover(f, u.userId, Forms.resolve(req.p("AddEmployee")), req.p("AddType", "1"), req.p("Reason")), "加签成功"));
        route("POST", "api/Approve/Return", req -> act(req, (f, u) ->
                forms.sendBack(f, u.userId, req.p("ToFormApproveId"), req.p("Reason")), "退回成功"));
        route("POST", "api/ApplyForm/RecallForm", req -> act(req, (f, u) -> forms.recall(f, u.userId), "撤回成功"));
        route("GET", "api/Approve/AllowAddApproverBefore", req -> {
            Forms.Form f = forms.form(req.p("formNo", ""));
            if (f == null) {
                return fail("表单不存在");
            }
            Forms.Step st = f.currentStep();
            JsonObject d = new JsonObject();
            // only the current approver may add someone before himself
            Store.User u = req.user();
            d.addProperty("allowBefore", st != null && u != null && st.approver.equals(u.userId)
                    && st.approveId.equals(req.p("approveId")) ? 1 : 0);
            return ok(d);
        });
        route("GET", "api/Approve/GetReturnStep", req -> {
            Forms.Form f = forms.form(req.p("FormNo", ""));
            if (f == null) {
                return fail("表单不存在");
            }
            JsonArray a = new JsonArray();
            for (Forms.Step st : forms.returnSteps(f)) {
                JsonObject o = new JsonObject();
                o.addProperty("FormApproveId", st.approveId);
                o.addProperty("Label", st.label);
                // an earlier approver's step is one the form can be sent back to
                o.addProperty("Editable", true);
                a.add(o);
            }
            Store.User applicant = s.user(f.applicant);
            JsonObject first = new JsonObject();
            first.addProperty("FormApproveId", "0");
            first.addProperty("Label", (applicant == null ? "" : applicant.name) + "（申请人）");
            first.addProperty("Editable", false);
            JsonArray all = new JsonArray();
            all.add(first);
            all.addAll(a);
            return ok(all);
        });

        route("GET", "api/ApplyForm/GetFormTypeList", req -> {
            JsonArray types = s.doc("oa").getAsJsonObject().getAsJsonArray("formTypes");
            return req.user() == null ? new JsonArray() : types;
        });
        route("GET", "api/ApplyForm/GetFormList", req -> {
            String type = req.p("formTypeId", "");
            JsonArray a = new JsonArray();
            Store.User u = req.user();
            if (u != null) {
                for (Forms.Kind k : forms.kinds) {
                    // the kinds of the user's own enterprise
                    if ((type.isEmpty() || type.equals(k.typeId)) && java.util.Objects.equals(k.entId, u.entId)) {
                        a.add(kind(k));
                    }
                }
            }
            return a;
        });
        route("GET", "api/ApplyForm/GetCommonUsingFormList", req -> {
            Store.User u = req.user();
            JsonArray a = new JsonArray();
            if (u != null) {
                // the kinds the user applied for, most recent first
                java.util.LinkedHashSet<Forms.Kind> used = new java.util.LinkedHashSet<>();
                for (Forms.Form f : forms.list(u.userId, 1, null)) {
                    used.add(f.kind);
                }
                for (Forms.Kind k : used) {
                    a.add(kind(k));
                }
            }
            return a;
        });
        route("GET", "api/ApplyForm/GetFormApplyAutority", req -> {
            Store.User u = req.user();
            if (u == null) {
                return NOT_SIGNED_IN;
            }
            return forms.kind(req.p("formKind", "")) != null && u.isEmployee() ? ok(true) : fail("没有申请权限");
        });

        route("GET", "api/Personal/GetAttendance", OaRoutes::attendance);
        route("GET", "api/Personal/GetPersonalQuery", req -> {
            Store.User u = req.user();
            if (u == null || !u.isEmployee()) {
                return NOT_SIGNED_IN;
            }
            JsonObject cards = s.doc("oa").getAsJsonObject().getAsJsonObject("cards");
            return ok(cards.has(u.userId) ? cards.get(u.userId) : cards.get("default"));
        });
        route("POST", "api/Trainning/NewSignIn", OaRoutes::trainSignIn);
        route("GET", "api/Announcement/GetAnnouncementList", req -> {
            JsonArray notices = s.doc("oa").getAsJsonObject().getAsJsonArray("notices");
            List<JsonElement> all = new java.util.ArrayList<>();
            notices.forEach(all::add);
            JsonArray items = new JsonArray();
            for (JsonElement e : Forms.page(all, req.i("pageIndex", 1), req.i("pageSize", 10))) {
                items.add(e);
            }
            JsonObject d = new JsonObject();
            d.add("Items", items);
            d.addProperty("TotalItems", all.size());
            return ok(d);
        });
        route("POST", "api/Common/CreateGuidForOuter", req -> {
            Store.User u = req.user();
            if (u == null) {
                return NOT_SIGNED_IN;
            }
            String guid = s.newId();
            s.settings("server", "guids").addProperty(guid, u.userId);
            return ok(guid);
        });
        Canteen.register();

        // web pages the app opens in its web views
        route("GET", "app/approve.html", req -> page(req, "审批"));
        route("GET", "app/applyForm.html", req -> page(req, "申请"));
        route("GET", "app/attachment", req -> {
            Forms.Form f = forms.form(req.p("formno", ""));
            return f == null || f.attachment == null ? Reply.status(404, "附件不存在")
                    : Reply.bytes(attachmentBytes(f), "text/plain; charset=utf-8");
        });
        route("GET", "app/article.html", req -> {
            for (JsonElement e : s.doc("oa").getAsJsonObject().getAsJsonArray("notices")) {
                JsonObject n = e.getAsJsonObject();
                if (n.get("Id").getAsString().equals(req.p("id", ""))) {
                    return html(n.get("Title").getAsString(), "<p>" + esc(n.get("Content").getAsString()) + "</p>");
                }
            }
            return html("公告", "<p>公告不存在</p>");
        });
        route("GET", "app/tiroArea.html", req -> html("新人专区", "<p>欢迎加入" + esc(s.enterprise.entName) + "</p>"));
        route("GET", "MobileForApp/HR/StaffTurnOver.html", req -> {
            StringBuilder b = new StringBuilder("<ul>");
            for (Store.User u : s.employees()) {
                b.append("<li>").append(esc(u.name)).append(" ").append(esc(u.post)).append("</li>");
            }
            return html("人事异动", b.append("</ul>").toString());
        });
        route("GET", "api/Cater/GetImg", req -> {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(Math.abs(req.p("name", "").hashCode()) & 0x7F7F7F | 0x404040));
            g.fillRect(0, 0, 96, 96);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return Reply.bytes(out.toByteArray(), "image/png");
        });
    }

    interface Action {
        String run(Forms.Form f, Store.User u);
    }

    /** A write on one form: the caller must be signed in and the form must exist; the action says why it failed. */
    private static Object act(Req req, Action action, String done) {
        Store.User u = req.user();
        if (u == null) {
            return NOT_SIGNED_IN;
        }
        Forms.Form f = Forms.get().form(req.p("FormNo", ""));
        if (f == null) {
            return fail("表单不存在");
        }
        String error = action.run(f, u);
        return error == null ? res(0, done, null) : fail(error);
    }

    static JsonObject kind(Forms.Kind k) {
        JsonObject o = new JsonObject();
        o.addProperty("FormKind", k.kind);
        o.addProperty("FormName", k.name);
        o.addProperty("FormTypeId", k.typeId);
        return o;
    }

    /** One form row of a list: type 0 waiting for me, 1 mine, 2 decided by me. */
    private static JsonObject row(Forms.Form f, int type, String user) {
        Store s = Store.get();
        JsonObject o = new JsonObject();
        Store.User a = s.user(f.applicant);
        o.addProperty("FormName", f.kind.name);
        o.addProperty("FormKind", f.kind.kind);
        o.addProperty("FormNo", String.valueOf(f.formNo));
        o.addProperty("WaitTime", waitTime(f));
        o.addProperty("Applyer", a == null ? "" : a.name);
        o.addProperty("ApplyTime", f.applyTime);
        o.addProperty("Approver", f.approverName());
        o.addProperty("FormHeaderId", String.valueOf(f.formNo));
        Forms.Step st = f.currentStep();
        o.addProperty("FormApproveId", st == null ? "" : st.approveId);
        o.addProperty("IsRead", f.readers.contains(user) ? "Y" : "N");
        o.addProperty("Status", f.status);
        return o;
    }

    private static String waitTime(Forms.Form f) {
        if (!Forms.APPROVING.equals(f.status)) {
            return "";
        }
        try {
            long ms = System.currentTimeMillis()
                    - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(f.applyTime).getTime();
            long hours = Math.max(0, ms / 3600000L);
            return hours >= 24 ? (hours / 24) + "天" : hours + "小时";
        } catch (Exception e) {
            return "";
        }
    }

    private static Object list(Req req, int type) {
        Store.User u = req.user();
        if (u == null) {
            return NOT_SIGNED_IN;
        }
        List<Forms.Form> all = Forms.get().list(u.userId, type, req.p("searchKey"));
        JsonArray a = new JsonArray();
        for (Forms.Form f : Forms.page(all, req.i("pageIndex", 1), req.i("pageSize", 10))) {
            a.add(row(f, type, u.userId));
        }
        JsonObject d = new JsonObject();
        d.add("List", a);
        d.addProperty("Count", all.size());
        d.addProperty("UnreadCount", unread(all, u.userId, type));
        return ok(d);
    }

    private static int unread(List<Forms.Form> all, String user, int type) {
        int n = 0;
        if (type == 0) {
            for (Forms.Form f : all) {
                n += f.readers.contains(user) ? 0 : 1;
            }
        }
        return n;
    }

    private static Object merged(Req req, int type) {
        Store.User u = req.user();
        if (u == null) {
            return NOT_SIGNED_IN;
        }
        JsonArray data = new JsonArray();
        Store.Enterprise ent = Store.get().enterpriseOf(u);
        if (ent != null) {
            List<Forms.Form> all = Forms.get().list(u.userId, type, req.p("searchKey"));
            JsonArray a = new JsonArray();
            for (Forms.Form f : Forms.page(all, req.i("pageIndex", 1), req.i("pageSize", 10))) {
                a.add(row(f, type, u.userId));
            }
            JsonObject e = new JsonObject();
            e.addProperty("EntId", ent.entId);
            e.addProperty("Count", all.size());
            if (type == 0) {
                e.addProperty("UnreadCount", unread(all, u.userId, 0));
            }
            e.add("List", a);
            data.add(e);
        }
        return ok(data);
    }

    private static Object attendance(Req req) {
        Store.User u = req.user();
        if (u == null) {
            return NOT_SIGNED_IN;
        }
        String from = req.p("from", "0000");
        String to = req.p("to", "9999") + "\uffff";
        JsonObject all = Store.get().doc("oa").getAsJsonObject().getAsJsonObject("attendance");
        JsonObject mine = all.has(u.userId) ? all.getAsJsonObject(u.userId) : new JsonObject();
        JsonObject d = new JsonObject();
        String[][] lists = {{"NoCard", "AttendDate"}, {"Late", "ShouldTime"}, {"Early", "ShouldTime"},
                {"Leave", "StartTime"}, {"OverTime", "WorkDate"}, {"OverTimeVacation", "WorkDate"}};
        for (String[] l : lists) {
            JsonArray out = new JsonArray();
            if (mine.has(l[0])) {
                for (JsonElement e : mine.getAsJsonArray(l[0])) {
                    String date = e.getAsJsonObject().get(l[1]).getAsString();
                    if (date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                        JsonObject x = e.getAsJsonObject().deepCopy();
                        if (x.has("FormKind") && !x.get("FormKind").getAsString().isEmpty()) {
                            // a no-card explanation applied for shows its form's state
                            for (Forms.Form f : Forms.get().list(u.userId, 1, null)) {
                                if (f.kind.kind.equals(x.get("FormKind").getAsString()) && f.data.contains(date.substring(0, 10))) {
                                    x.addProperty("FormStatus", f.status);
                                    x.addProperty("FormNo", String.valueOf(f.formNo));
                                }
                            }
                        }
                        out.add(x);
                    }
                }
            }
            d.add(l[0], out);
        }
        return ok(d);
    }

    /** Training sign-in by QR code: state 0 signed now, 1 already signed, 2 not on the list, 3 no such training. */
    private static Object trainSignIn(Req req) {
        Store s = Store.get();
        Store.User u = req.user();
        if (u == null) {
            return NOT_SIGNED_IN;
        }
        JsonObject trainings = s.doc("oa").getAsJsonObject().getAsJsonObject("trainings");
        String code = req.p("QRCode", "");
        JsonObject d = new JsonObject();
        if (!trainings.has(code)) {
            d.addProperty("state", 3);
            d.addProperty("name", "");
            d.addProperty("numPeople", "0");
            d.add("yesSignIn", new JsonArray());
            d.add("noSignIn", new JsonArray());
            return res(0, "培训不存在或已结束", d);
        }
        JsonObject t = trainings.getAsJsonObject(code);
        JsonObject signed = s.settings("server", "train:" + code);
        int state;
        String msg;
        if (!OrgRoutes.contains(t.getAsJsonArray("members"), u.userId)) {
            state = 2;
            msg = "您不在本次培训名单中";
        } else if (signed.has(u.userId)) {
            state = 1;
            msg = "您已签到";
        } else {
            signed.addProperty(u.userId, OrgRoutes.now());
            state = 0;
            msg = "签到成功";
        }
        JsonArray yes = new JsonArray();
        JsonArray no = new JsonArray();
        for (JsonElement m : t.getAsJsonArray("members")) {
            Store.User e = s.user(m.getAsString());
            if (e == null) {
                continue;
            }
            JsonObject x = new JsonObject();
            x.addProperty("empId", e.empId);
            x.addProperty("empNo", e.empNo);
            x.addProperty("name", e.name);
            x.addProperty("time", signed.has(e.userId) ? signed.get(e.userId).getAsString() : "");
            (signed.has(e.userId) ? yes : no).add(x);
        }
        d.addProperty("state", state);
        d.addProperty("name", t.get("name").getAsString());
        d.addProperty("numPeople", String.valueOf(t.getAsJsonArray("members").size()));
        d.add("yesSignIn", yes);
        d.add("noSignIn", no);
        return res(0, msg, d);
    }

    /** The form page: the form's data and approval steps, read from the state. */
    static Reply page(Req req, String title) {
        Forms forms = Forms.get();
        String no = req.p("formno", req.p("formNo", req.p("applyId", "")));
        Forms.Form f = forms.form(no);
        Store.User u = req.user();
        if (f == null) {
            Forms.Kind k = forms.kind(req.p("formkind", req.p("formId", "")));
            return html(title, k == null ? "<p>表单不存在</p>"
                    : "<h3>" + esc(k.name) + "</h3><form id=\"apply\"><textarea id=\"reason\"></textarea></form>"
                    + "<script>function getFormData(){var r=document.getElementById('reason').value;"
                    + "return r?JSON.stringify({reason:r}):'error:请填写事由';}form.showFootbar();</script>");
        }
        if (u != null) {
            f.readers.add(u.userId);
        }
        StringBuilder b = new StringBuilder();
        b.append("<h3>").append(esc(f.kind.name)).append(" #").append(f.formNo).append("</h3>");
        b.append("<pre id=\"data\">").append(esc(f.data)).append("</pre><ol>");
        for (JsonElement e : Forms.steps(f)) {
            JsonObject st = e.getAsJsonObject();
            b.append("<li>").append(esc(st.get("Label").getAsString())).append(" ")
                    .append(esc(st.get("State").getAsString())).append(" ").append(esc(st.get("Content").getAsString())).append("</li>");
        }
        b.append("</ol>");
        if (f.attachment != null) {
            String name = esc(f.attachment.get("name").getAsString());
            b.append("<a href=\"#\" onclick=\"form.showAttachment('").append(name).append("','")
                    .append(attachmentBytes(f).length).append("B','").append(attachment(req, f)).append("');return false;\">附件 ")
                    .append(name).append("</a>");
        }
        // the footer (agree, refuse, more) is for the current approver only
        Forms.Step st = f.currentStep();
        boolean mine = u != null && st != null && st.approver.equals(u.userId);
        b.append("<script>function getFormData(){return JSON.stringify({FormNo:'").append(f.formNo)
                .append("',FormData:document.getElementById('data').textContent});}")
                .append("function getApproveRecordList(){location.reload();}")
                .append("form.").append(mine ? "showFootbar" : "hideFootbar").append("();</script>");
        return html(title, b.toString());
    }

    /** Where the form's attachment is served, at this host. */
    private static String attachment(Req req, Forms.Form f) {
        return "https://" + req.host + "/app/attachment?formno=" + f.formNo;
    }

    private static byte[] attachmentBytes(Forms.Form f) {
        return f.attachment.get("text").getAsString().getBytes(StandardCharsets.UTF_8);
    }

    static Reply html(String title, String body) {
        Reply r = Reply.bytes(("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        return r;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
    }
}
