/*
 * Part of the backend stand-in (StubServer): the form (approval) state shared by the OA hosts.
 * Form kinds with their approval flow come from data/oa.json; applications, approvals, transfers,
 * added approvers, returns and recalls change it; drafts wait for their applicant. OaRoutes (https OA)
 * and OaJjRoutes (jbpm) show it.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Forms {

    static final String APPROVING = "1";
    static final String AGREED = "2";
    static final String REFUSED = "0";
    static final String RECALLED = "3";
    static final String DRAFT = "4";

    static final class Kind {
        String kind;
        String name;
        String typeId;
        int id;
        String image;
        /** the other enterprise whose kind it is; null for the enterprise's */
        String entId;
        List<String> flow = new ArrayList<>();
    }

    static final class Step {
        String approveId;
        String approver;
        String label;
        /** wait, agree, refuse, transfer */
        String state = "wait";
        String time = "";
        String content = "";
    }

    static final class Form {
        int formNo;
        Kind kind;
        String applicant;
        String applyTime;
        String data = "{}";
        String status = APPROVING;
        final List<Step> steps = new ArrayList<>();
        int current;
        final Set<String> readers = new LinkedHashSet<>();
        /** the file attached to the form (name, text) as oa.json seeds it; null when none */
        JsonObject attachment;

        Step currentStep() {
            return APPROVING.equals(status) && current < steps.size() ? steps.get(current) : null;
        }

        /** The approver of the current step, or the last one who decided. */
        String approverName() {
            Step s = currentStep();
            if (s == null && !steps.isEmpty()) {
                s = steps.get(Math.min(current, steps.size() - 1));
            }
            Store.User u = s == null ? null : Store.get().user(s.approver);
            return u == null ? "" : u.name;
        }
    }

    private static Forms instance;

    final List<Kind> kinds = new ArrayList<>();
    final List<Form> forms = new ArrayList<>();
    private int nextNo = 1000;
    private int nextStep = 1;

    static synchronized Forms get() {
        if (instance == null) {
            instance = new Forms();
        }
        return instance;
    }

    synchronized void reset() {
        Forms seed = new Forms();
        kinds.clear();
        kinds.addAll(seed.kinds);
        forms.clear();
        forms.addAll(seed.forms);
        nextNo = seed.nextNo;
        nextStep = seed.nextStep;
    }

    private Forms() {
        JsonObject oa = Store.get().doc("oa").getAsJsonObject();
        for (JsonElement e : oa.getAsJsonArray("formKinds")) {
            JsonObject o = e.getAsJsonObject();
            Kind k = new Kind();
            k.kind = o.get("FormKind").getAsString();
            k.name = o.get("FormName").getAsString();
            k.typeId = o.get("FormTypeId").getAsString();
            k.id = o.get("id").getAsInt();
            k.image = OrgRoutes.str(o, "image", "");
            k.entId = OrgRoutes.str(o, "entId", null);
            for (JsonElement f : o.getAsJsonArray("flow")) {
                k.flow.add(f.getAsString());
            }
            kinds.add(k);
        }
        for (JsonElement e : oa.getAsJsonArray("forms")) {
            JsonObject o = e.getAsJsonObject();
            Form f = apply(o.get("applicant").getAsString(), kind(o.get("FormKind").getAsString()),
                    o.get("data").toString());
            f.applyTime = o.get("applyTime").getAsString();
            f.attachment = o.has("attachment") ? o.getAsJsonObject("attachment") : null;
            int agreed = Integer.parseInt(OrgRoutes.str(o, "agreedSteps", "0"));
            for (int i = 0; i < agreed; i++) {
                decide(f, f.currentStep().approver, "Y", "同意");
            }
        }
    }

    synchronized Kind kind(String kind) {
        for (Kind k : kinds) {
            if (k.kind.equals(kind) || String.valueOf(k.id).equals(kind)) {
                return k;
            }
        }
        return null;
    }

    synchronized Form form(String formNo) {
        for (Form f : forms) {
            if (String.valueOf(f.formNo).equals(formNo)) {
                return f;
            }
        }
        return null;
    }

    /** A new application; its steps follow the kind's flow, the applicant left out. */
    synchronized Form apply(String applicant, Kind kind, String data) {
        Form f = new Form();
        f.formNo = nextNo++;
        f.kind = kind;
        f.applicant = applicant;
        f.applyTime = OrgRoutes.now();
        f.data = data == null ? "{}" : data;
        for (String approver : kind.flow) {
            if (!approver.equals(applicant)) {
                f.steps.add(step(approver));
            }
        }
        if (f.steps.isEmpty()) {
            f.status = AGREED;
        }
        forms.add(0, f);
        return f;
    }

    /** Saves the applicant's draft: a new one, or the data of a draft or recalled form of his. */
    synchronized Form draft(String applicant, Kind kind, String data, Form old) {
        Form f = old != null ? old : apply(applicant, kind, data);
        f.data = data == null ? "{}" : data;
        f.status = DRAFT;
        return f;
    }

    /** Sends a draft or recalled form (again) to its first approver. */
    synchronized void submit(Form f, String data) {
        f.data = data == null ? "{}" : data;
        f.applyTime = OrgRoutes.now();
        for (Step s : f.steps) {
            s.state = "wait";
            s.content = "";
        }
        f.current = 0;
        f.status = f.steps.isEmpty() ? AGREED : APPROVING;
        forms.remove(f);
        forms.add(0, f);
    }

    Step step(String approver) {
        Step s = new Step();
        s.approveId = "A" + (nextStep++);
        s.approver = approver;
        Store.User u = Store.get().user(approver);
        s.label = (u == null ? approver : u.name) + "审批";
        return s;
    }

    /** Y agrees (next step, or done), N refuses; anything else only records the comment. */
    synchronized String decide(Form f, String user, String value, String content) {
        Step s = f.currentStep();
        if (s == null) {
            return "表单已结束";
        }
        if (!s.approver.equals(user)) {
            return "不是当前审批人";
        }
        s.content = content == null ? "" : content;
        s.time = OrgRoutes.now();
        if ("Y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value)) {
            s.state = "agree";
            f.current++;
            if (f.current >= f.steps.size()) {
                f.status = AGREED;
            }
        } else if ("N".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
            s.state = "refuse";
            f.status = REFUSED;
        }
        return null;
    }

    /** The acting approver's step keeps the reason of his transfer, added approver or send back, and when. */
    private static void note(Step s, String reason) {
        s.content = reason == null ? "" : reason;
        s.time = OrgRoutes.now();
    }

    synchronized String transfer(Form f, String user, String to, String reason) {
        Step s = f.currentStep();
        if (s == null || !s.approver.equals(user)) {
            return "不是当前审批人";
        }
        if (to == null) {
            return "转交人不存在";
        }
        s.state = "transfer";
        note(s, reason);
        Step n = step(to);
        f.steps.add(f.current + 1, n);
        f.current++;
        return null;
    }

    /** addType 1 adds after the current step, 2 and 3 before it (the new approver decides first). */
    synchronized String addApprover(Form f, String user, String who, String addType, String reason) {
        Step s = f.currentStep();
        if (s == null || !s.approver.equals(user)) {
            return "不是当前审批人";
        }
        if (who == null) {
            return "加签人不存在";
        }
        note(s, reason);
        if ("2".equals(addType) || "3".equals(addType)) {
            f.steps.add(f.current, step(who));
        } else {
            f.steps.add(f.current + 1, step(who));
        }
        return null;
    }

    /** The steps before the current one that an approver can send the form back to. */
    synchronized List<Step> returnSteps(Form f) {
        List<Step> list = new ArrayList<>();
        for (int i = 0; i < f.current && i < f.steps.size(); i++) {
            list.add(f.steps.get(i));
        }
        return list;
    }

    /** The steps from the one sent back to are decided again: their state, opinion and time are cleared. */
    synchronized String sendBack(Form f, String user, String toApproveId, String reason) {
        Step s = f.currentStep();
        if (s == null || !s.approver.equals(user)) {
            return "不是当前审批人";
        }
        for (int i = 0; i < f.current; i++) {
            if (f.steps.get(i).approveId.equals(toApproveId)) {
                for (int j = i; j < f.current; j++) {
                    Step r = f.steps.get(j);
                    r.state = "wait";
                    r.content = "";
                    r.time = "";
                }
                note(s, reason);
                f.current = i;
                return null;
            }
        }
        return "退回步骤不存在";
    }

    synchronized String recall(Form f, String user) {
        if (!f.applicant.equals(user)) {
            return "只有申请人可以撤回";
        }
        if (!APPROVING.equals(f.status)) {
            return "表单已结束";
        }
        f.status = RECALLED;
        return null;
    }

    /** 0 waiting for the user, 1 applied by the user, 2 decided by the user. */
    synchronized List<Form> list(String user, int type, String search) {
        List<Form> list = new ArrayList<>();
        for (Form f : forms) {
            boolean in;
            if (type == 0) {
                Step s = f.currentStep();
                in = s != null && s.approver.equals(user);
            } else if (type == 1) {
                in = f.applicant.equals(user);
            } else {
                in = false;
                for (Step s : f.steps) {
                    in |= s.approver.equals(user) && !"wait".equals(s.state);
                }
            }
            if (in && matches(f, search)) {
                list.add(f);
            }
        }
        return list;
    }

    private boolean matches(Form f, String search) {
        if (search == null || search.isEmpty()) {
            return true;
        }
        Store.User a = Store.get().user(f.applicant);
        return f.kind.name.contains(search) || String.valueOf(f.formNo).contains(search)
                || (a != null && a.name != null && a.name.contains(search));
    }

    static <T> List<T> page(List<T> all, int pageIndex, int pageSize) {
        int from = Math.max(0, (Math.max(1, pageIndex) - 1) * pageSize);
        if (pageSize <= 0 || from >= all.size()) {
            return pageSize <= 0 ? all : new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    /** A person picked in the app: by user id, employee id, employee number or mobile. */
    static String resolve(String who) {
        if (who == null) {
            return null;
        }
        for (Store.User u : Store.get().users()) {
            if (who.equals(u.userId) || who.equals(u.empId) || who.equals(u.empNo) || who.equals(u.mobile)) {
                return u.userId;
            }
        }
        return null;
    }

    static JsonArray steps(Form f) {
        JsonArray a = new JsonArray();
        for (Step s : f.steps) {
            JsonObject o = new JsonObject();
            o.addProperty("FormApproveId", s.approveId);
            Store.User u = Store.get().user(s.approver);
            o.addProperty("Approver", u == null ? s.approver : u.name);
            o.addProperty("Label", s.label);
            o.addProperty("State", s.state);
            o.addProperty("Time", s.time);
            o.addProperty("Content", s.content);
            a.add(o);
        }
        return a;
    }
}
