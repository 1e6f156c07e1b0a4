/*
 * Part of the backend stand-in (StubServer): the oa.jj host (jbpm form approvals). The same forms
 * as the OA host (Forms), shown with this host's field names: lists grouped by enterprise or per
 * enterprise and paged, search, approve/refuse, transfer (cCheckType 3) and added approvers
 * (cCheckType 2), recall, the forms a user may apply for, partner enterprises, and the form page
 * (form.html) whose script saves drafts and submits applications.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import server.StubServer.Reply;
import server.StubServer.Req;

import static server.StubServer.route;

final class OaJjRoutes {

    private OaJjRoutes() {
    }

    static JsonObject res(boolean flag, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("flag", flag);
        o.addProperty("code", flag ? "0" : "1");
        o.addProperty("msg", msg);
        return o;
    }

    private static final JsonObject NOT_SIGNED_IN = res(false, "登录已失效");

    static void register() {
        route("POST", "oa/jbpm/getCheckByMyself.html", req -> page(req, 0, null, true));
        route("POST", "oa/jbpm/getApplyByMyself.html", req -> page(req, 1, null, true));
        route("POST", "oa/jbpm/getCheckedMyself.html", req -> page(req, 2, null, true));
        route("POST", "oa/jbpm/getCheckByMyselfSearch.html", req -> page(req, 0, req.p("sUsername"), true));
        route("POST", "oa/jbpm/getApplyByMyselfSearch.html", req -> page(req, 1, req.p("sFormname"), true));
        route("POST", "oa/jbpm/getCheckedByMyselfSearch.html", req -> page(req, 2, req.p("sFormname"), true));
        route("POST", "oa/jbpm/getCheckByMyselfByCompany.html", req -> page(req, 0, req.p("sUsername"), false));
        route("POST", "oa/jbpm/getApplyByMyselfByCompany.html", req -> page(req, 1, req.p("sFormname"), false));
        route("POST", "oa/jbpm/getCheckedMyselfByCompany.html", req -> page(req, 2, req.p("sFormname"), false));
        route("POST", "oa/jbpm/setActCheckStage.html", req -> act(req, (f, u) -> {
            Forms.Step st = f.currentStep();
            if (st == null || !st.approveId.equals("A" + req.p("nId"))) {
                return "该审批已处理";
            }
            return Forms.get().decide(f, u.userId, req.p("sCheckresult", ""), req.p("sChecknuclear"));
        }));
        route("POST", "oa/jbpm/transferActCheckStage.html", req -> act(req, (f, u) -> {
            String to = null;
            try {
                for (JsonElement e : JsonParser.parseString(req.p("transferInfos", "[]")).getAsJsonArray()) {
                    JsonObject x = e.getAsJsonObject();
                    to = Forms.resolve(OrgRoutes.str(x, "transferUserId", OrgRoutes.str(x, "id", null)));
                }
            } catch (Exception e) {
                return "转交人信息有误";
            }
            if ("3".equals(req.p("cCheckType"))) {
                return Forms.get().transfer(f, u.userId, to, req.p("sChecknuclear"));
            }
            return Forms.get().addApprover(f, u.userId, to, "true".equals(req.p("isBefore")) ? "2" : "1", req.p("sChecknuclear"));
        }));
        route("POST", "oa/jbpm/applyRecordReback.html", req -> {
            Store.User u = req.user();
            if (u == null) {
                return NOT_SIGNED_IN;
            }
            Forms.Form f = Forms.get().form(req.p("applyId", ""));
            if (f == null) {
                return res(false, "表单不存在");
            }
            String error = Forms.get().recall(f, u.userId);
            return error == null ? res(true, "撤回成功") : res(false, error);
        });
        route("POST", "oa/jbpm/getUserForms.html", req -> {
            Store.User u = req.user();
            if (u == null) {
                return NOT_SIGNED_IN;
            }
            JsonArray data = new JsonArray();
            // the kinds of the user's enterprise, the one the header names
            Store.Enterprise ent = Store.get().enterpriseOf(u);
            String enterId = req.header("enterId");
            if (ent != null && (enterId == null || ent == Store.get().enterprise(enterId))) {
                for (JsonElement t : Store.get().doc("oa").getAsJsonObject().getAsJsonArray("formTypes")) {
                    JsonObject type = t.getAsJsonObject();
                    JsonArray list = new JsonArray();
                    for (Forms.Kind k : Forms.get().kinds) {
                        if (k.typeId.equals(type.get("TypeId").getAsString()) && Store.get().enterprise(k.entId) == ent) {
                            JsonObject x = new JsonObject();
                            x.addProperty("n_id", k.id);
                            x.addProperty("s_formName", k.name);
                            x.addProperty("s_image", k.image);
                            x.addProperty("n_enterId", ent.entId);
                            x.addProperty("n_typeId", type.get("ShowSerial").getAsInt());
                            list.add(x);
                        }
                    }
                    JsonObject d = new JsonObject();
                    d.addProperty("typeId", type.get("ShowSerial").getAsInt());
                    d.addProperty("typeName", type.get("TypeName").getAsString());
                    d.addProperty("count", list.size());
                    d.add("dataList", list);
                    data.add(d);
                }
            }
            JsonObject o = res(true, "成功");
            o.add("Data", data);
            return o;
        });
        route("POST", "oa/jbpm/getActEnterRelationList.html", req -> {
            JsonArray data = new JsonArray();
            int i = 1;
            for (JsonElement e : Store.get().doc("partners").getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                JsonObject x = new JsonObject();
                x.addProperty("nId", i++);
                x.addProperty("sEntername", p.get("entName").getAsString());
                x.addProperty("sEnteridSource", req.p("sEnteridSource", Store.get().enterpriseId()));
                x.addProperty("sEnteridPartner", p.get("entId").getAsString());
                x.addProperty("nFormid", req.i("nFormid", 0));
                data.add(x);
            }
            JsonObject o = res(true, "成功");
            o.add("Data", data);
            return o;
        });
        route("GET", "oa/resources/form/form.html", OaJjRoutes::formPage);
        route("POST", "oa/jbpm/saveApplyForm.html", req -> apply(req, false));
        route("POST", "oa/jbpm/submitApplyForm.html", req -> apply(req, true));
        route("POST", "oa/jbpm/deleteApplyForm.html", req -> {
            Store.User u = req.user();
            if (u == null) {
                return NOT_SIGNED_IN;
            }
            Forms forms = Forms.get();
            synchronized (forms) {
                Forms.Form f = forms.form(req.p("applyId", ""));
                if (f == null || !editable(f, u)) {
                    return res(false, "表单不能删除");
                }
                forms.forms.remove(f);
            }
            return res(true, "删除成功");
        });
    }

    interface Action {
        String run(Forms.Form f, Store.User u);
    }

    private static Object act(Req req, Action action) {
        Store.User u = req.user();
        if (u == null) {
            return NOT_SIGNED_IN;
        }
        Forms.Form f = Forms.get().form(req.p("sFormno", ""));
        if (f == null) {
            return res(false, "表单不存在");
        }
        String error = action.run(f, u);
        return error == null ? res(true, "操作成功") : res(false, error);
    }

    /** The applicant's draft or recalled form: his to change, send or delete. */
    private static boolean editable(Forms.Form f, Store.User u) {
        return f.applicant.equals(u.userId) && (Forms.DRAFT.equals(f.status) || Forms.RECALLED.equals(f.status));
    }

    /**
     * Saves the user's application as a draft, or submits it to the first approver of its kind: a new
     * one of a kind of his enterprise (formId), or his draft or recalled form (applyId).
     */
    private static Object apply(Req req, boolean submit) {
        Store.User u = req.user();
        if (u == null) {
            return NOT_SIGNED_IN;
        }
        Forms forms = Forms.get();
        Forms.Form old = forms.form(req.p("applyId", ""));
        Forms.Kind k = old != null ? old.kind : forms.kind(req.p("formId", ""));
        if (k == null) {
            return res(false, "表单不存在");
        }
        Store.Enterprise ent = Store.get().enterpriseOf(u);
        if (ent == null || ent != Store.get().enterprise(k.entId)) {
            return res(false, "没有申请权限");
        }
        if (old != null && !editable(old, u)) {
            return res(false, "表单不能修改");
        }
        String data = req.p("formData", "");
        if (data.isEmpty()) {
            return res(false, "请填写表单");
        }
        Forms.Form f = old;
        if (!submit) {
            f = forms.draft(u.userId, k, data, old);
        } else if (old != null) {
            forms.submit(old, data);
        } else {
            f = forms.apply(u.userId, k, data);
        }
        JsonObject o = res(true, submit ? "申请已提交" : "保存成功");
        o.addProperty("applyId", f.formNo);
        return o;
    }

    /**
     * The form page: a new application of the kind (action apply), the applicant's draft or recalled
     * form to edit (draft, recall), else the form as the OA host shows it. Its script sends through
     * the routes above with the token the bridge gives and tells the bridge what happened.
     */
    private static Reply formPage(Req req) {
        Forms forms = Forms.get();
        Forms.Form f = forms.form(req.p("applyId", ""));
        String action = req.p("action", "");
        if (!"apply".equals(action) && (f == null || !Forms.DRAFT.equals(f.status) && !Forms.RECALLED.equals(f.status))) {
            return OaRoutes.page(req, "表单");
        }
        Forms.Kind k = f != null ? f.kind : forms.kind(req.p("formId", ""));
        if (k == null) {
            return OaRoutes.html("表单", "<p>表单不存在</p>");
        }
        String reason = "";
        if (f != null) {
            try {
                reason = OrgRoutes.str(JsonParser.parseString(f.data).getAsJsonObject(), "reason", "");
            } catch (Exception e) {
                reason = "";
            }
        }
        Store.Enterprise ent = Store.get().enterprise(k.entId);
        String body = "<h3>" + OaRoutes.esc(k.name) + "</h3><textarea id=\"reason\">" + OaRoutes.esc(reason) + "</textarea>"
                + "<button onclick=\"submitForm()\">提交</button>"
                + "<script>var applyId='" + (f == null ? "" : f.formNo) + "';"
                + "function send(path,data,done){var x=new XMLHttpRequest();x.open('POST','/oa/jbpm/'+path);"
                + "x.setRequestHeader('Content-Type','application/json');x.setRequestHeader('token',form.getToken());"
                + "x.setRequestHeader('enterId','" + (ent == null ? "" : ent.entId) + "');"
                + "x.onload=function(){var o=JSON.parse(x.responseText);if(o.flag){done(o);}else{alert(o.msg);}};"
                + "x.send(JSON.stringify({formId:" + k.id + ",applyId:applyId,formData:data}));}"
                + "function data(){var r=document.getElementById('reason').value;if(!r){alert('请填写事由');}return r?JSON.stringify({reason:r}):'';}"
                + "function saveForm(){var d=data();if(d){send('saveApplyForm.html',d,function(o){applyId=o.applyId;form.saveSuccess();});}}"
                + "function deleteForm(){if(!applyId){form.finish();return;}send('deleteApplyForm.html','',function(){form.finish();});}"
                + "function submitForm(){var d=data();if(d){send('submitApplyForm.html',d,function(){form.finish();});}}</script>";
        return OaRoutes.html(k.name, body);
    }

    /** One form with the field names of this host (all list beans read from the same names). */
    private static JsonObject entity(Forms.Form f, String user) {
        Store s = Store.get();
        Store.User a = s.user(f.applicant);
        Forms.Step st = f.currentStep();
        JsonObject o = new JsonObject();
        o.addProperty("n_id", st == null ? 0 : Integer.parseInt(st.approveId.substring(1)));
        o.addProperty("applyId", f.formNo);
        o.addProperty("n_formNo", f.formNo);
        o.addProperty("n_formId", f.kind.id);
        o.addProperty("n_typeId", 0);
        o.addProperty("s_formName", f.kind.name);
        o.addProperty("s_userName", a == null ? "" : a.name);
        o.addProperty("User_Name", a == null ? "" : a.name);
        o.addProperty("s_applicant", f.applicant);
        o.addProperty("s_applyEmpId", a == null ? "" : a.empId);
        Store.Enterprise ent = s.enterprise(f.kind.entId);
        o.addProperty("n_enterId", ent.entId);
        o.addProperty("n_enterName", ent.entName);
        o.addProperty("ReDate", f.applyTime);
        o.addProperty("d_applicationDate", f.applyTime);
        o.addProperty("d_createDate", f.applyTime);
        o.addProperty("c_formStatus", f.status);
        o.addProperty("checkUserName", f.approverName());
        o.addProperty("checkUserId", st == null ? "" : st.approver);
        o.addProperty("c_isReaded", f.readers.contains(user) ? "1" : "0");
        o.addProperty("s_color_mark", Forms.APPROVING.equals(f.status) ? "#F08200" : "#999999");
        o.addProperty("s_formDesc", f.data);
        return o;
    }

    private static JsonObject info(int pageIndex, int pageSize, int total) {
        JsonObject i = new JsonObject();
        i.addProperty("pageId", pageIndex);
        i.addProperty("pageSize", pageSize);
        i.addProperty("totalCount", total);
        i.addProperty("totalPages", pageSize <= 0 ? 1 : (total + pageSize - 1) / pageSize);
        return i;
    }

    /**
     * One page of the user's forms: flat (per enterprise, header enterId) or grouped by enterprise.
     * needCheckCount counts the unread forms waiting for the user.
     */
    private static Object page(Req req, int type, String search, boolean grouped) {
        Store.User u = req.user();
        if (u == null) {
            return NOT_SIGNED_IN;
        }
        String enterId = req.header("enterId");
        Store.Enterprise ent = Store.get().enterpriseOf(u);
        if (!grouped && enterId != null && Store.get().enterprise(enterId) != (ent == null ? Store.get().enterprise : ent)) {
            return res(false, "企业不存在");
        }
        List<Forms.Form> all = Forms.get().list(u.userId, type, search);
        int pageIndex = req.i("pageIndex", 1);
        int pageSize = req.i("pageSize", 20);
        JsonArray forms = new JsonArray();
        for (Forms.Form f : Forms.page(all, pageIndex, pageSize)) {
            forms.add(entity(f, u.userId));
        }
        JsonArray data = forms;
        if (grouped) {
            data = new JsonArray();
            if (ent != null) {
                JsonObject g = new JsonObject();
                g.addProperty("n_enterName", ent.entName);
                g.addProperty("n_enterId", ent.entId);
                g.addProperty("count", all.size());
                g.add("Data", forms);
                data.add(g);
            }
        }
        int unread = 0;
        if (type == 0) {
            for (Forms.Form f : all) {
                unread += f.readers.contains(u.userId) ? 0 : 1;
            }
        }
        JsonObject o = res(true, "成功");
        o.add("Data", data);
        o.add("Info", info(pageIndex, pageSize, all.size()));
        o.addProperty("needCheckCount", unread);
        return o;
    }
}
