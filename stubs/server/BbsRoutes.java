/*
 * Part of the backend stand-in (StubServer): the forum host bbs.<domain>:8088, its mobile API
 * api/mobile/index.php?module=... (forum tree, thread lists, threads with replies, new threads,
 * replies, likes, reports, recommended threads, thread types). Boards and threads from
 * data/forum.json; posts, replies, likes and reports change them.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import server.StubServer.Req;

import static server.StubServer.route;

final class BbsRoutes {

    static final int PAGE = 10;

    private BbsRoutes() {
    }

    static void register() {
        route("*", "api/mobile/index.php", BbsRoutes::handle);
    }

    private static JsonObject forum() {
        return Store.get().doc("forum").getAsJsonObject();
    }

    private static JsonObject vars(JsonObject variables) {
        JsonObject o = new JsonObject();
        o.add("Variables", variables);
        return o;
    }

    private static JsonObject result(boolean success, int error, String msg) {
        JsonObject v = new JsonObject();
        v.addProperty("success", success);
        v.addProperty("errorcode", error);
        v.addProperty("msg", msg);
        return v;
    }

    private static synchronized Object handle(Req req) {
        Store.User u = req.user();
        // the module is the URL's: a new thread's JSON body carries a module field of its own
        String module = req.query.getOrDefault("module", req.p("module", ""));
        if (u == null) {
            return vars(result(false, 1, "请先登录"));
        }
        switch (module) {
            case "forumindex": {
                JsonObject v = new JsonObject();
                v.add("catlist", forum().get("catlist"));
                v.addProperty("formhash", formhash(u));
                return vars(v);
            }
            case "gettypes": {
                JsonObject types = forum().getAsJsonObject("types");
                JsonObject o = new JsonObject();
                o.add("types", types.has(req.p("fid", "")) ? types.get(req.p("fid")) : new JsonArray());
                return o;
            }
            case "forumdisplay":
                return threadList(req);
            case "viewthread":
                return viewThread(req, u);
            case "newthread":
                return newThread(req, u);
            case "sendreply":
                return reply(req, u);
            case "threadrecommend":
                return like(req, u);
            case "threadreport": {
                JsonObject t = thread(req.p("tid"));
                boolean ofThread = false;
                for (JsonElement p : t == null ? new JsonArray() : t.getAsJsonArray("posts")) {
                    ofThread |= p.getAsJsonObject().get("pid").getAsString().equals(req.p("pid", ""));
                }
                // the post reported must be one of the thread's, in the thread's board
                if (!ofThread || !t.get("fid").getAsString().equals(req.p("fid", ""))) {
                    return vars(result(false, 2, "帖子不存在"));
                }
                JsonObject r = new JsonObject();
                r.addProperty("tid", req.p("tid"));
                r.addProperty("pid", req.p("pid"));
                r.addProperty("reporter", u.userId);
                r.addProperty("message", req.p("message", ""));
                JsonObject reports = Store.get().settings("server", "bbsReports");
                reports.add(Store.get().newId(), r);
                return vars(result(true, 0, "举报成功"));
            }
            case "recommendthreadlist":
                return recommended(req);
            default:
                return vars(result(false, 3, "未知模块"));
        }
    }

    private static String formhash(Store.User u) {
        return Integer.toHexString(u.userId.hashCode());
    }

    private static JsonObject thread(String tid) {
        for (JsonElement e : forum().getAsJsonArray("threads")) {
            if (e.getAsJsonObject().get("tid").getAsString().equals(tid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String typeName(String fid, String typeid) {
        JsonObject types = forum().getAsJsonObject("types");
        if (types.has(fid)) {
            for (JsonElement e : types.getAsJsonArray(fid)) {
                if (e.getAsJsonObject().get("typeid").getAsString().equals(typeid)) {
                    return e.getAsJsonObject().get("typename").getAsString();
                }
            }
        }
        return "";
    }

    private static void author(JsonObject o, String userId) {
        Store.User a = Store.get().user(userId);
        o.addProperty("authorid", userId);
        o.addProperty("nickname", a == null ? userId : a.name);
        o.addProperty("avatar", a == null ? "" : a.avatar);
        o.addProperty("gender", a == null || a.sex == null ? 3 : "1".equals(a.sex) ? 1 : 2);
    }

    private static JsonObject summary(JsonObject t) {
        JsonObject o = new JsonObject();
        o.add("tid", t.get("tid"));
        o.add("fid", t.get("fid"));
        o.add("subject", t.get("subject"));
        o.add("dateline", t.get("dateline"));
        o.addProperty("replies", String.valueOf(Math.max(0, t.getAsJsonArray("posts").size() - 1)));
        o.addProperty("views", t.get("views").getAsString());
        o.addProperty("typename", typeName(t.get("fid").getAsString(), t.get("typeid").getAsString()));
        o.add("isstick", t.get("isstick"));
        o.add("isdigest", t.get("isdigest"));
        author(o, t.get("authorid").getAsString());
        return o;
    }

    private static int totalPages(int n) {
        return Math.max(1, (n + PAGE - 1) / PAGE);
    }

    private static Object threadList(Req req) {
        String fid = req.p("fid", "");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : forum().getAsJsonArray("threads")) {
            if (e.getAsJsonObject().get("fid").getAsString().equals(fid)) {
                list.add(e.getAsJsonObject());
            }
        }
        // sticky threads first, then the newest
        list.sort((a, b) -> a.get("isstick").getAsInt() != b.get("isstick").getAsInt()
                ? b.get("isstick").getAsInt() - a.get("isstick").getAsInt()
                : b.get("dateline").getAsString().compareTo(a.get("dateline").getAsString()));
        int page = Math.max(1, req.i("page", 1));
        JsonArray a = new JsonArray();
        for (JsonObject t : Forms.page(list, page, PAGE)) {
            a.add(summary(t));
        }
        JsonObject v = new JsonObject();
        v.addProperty("page", page);
        v.addProperty("tpp", PAGE);
        v.addProperty("totalpage", totalPages(list.size()));
        v.add("forum_threadlist", a);
        return vars(v);
    }

    private static Object viewThread(Req req, Store.User u) {
        JsonObject t = thread(req.p("tid"));
        JsonObject v = new JsonObject();
        int page = Math.max(1, req.i("page", 1));
        v.addProperty("page", page);
        v.addProperty("ppp", PAGE);
        v.addProperty("formhash", formhash(u));
        if (t == null) {
            v.addProperty("totalpage", 0);
            return vars(v);
        }
        if (page == 1) {
            t.addProperty("views", t.get("views").getAsInt() + 1);
        }
        String onlyAuthor = req.p("authorid");
        List<JsonObject> posts = new ArrayList<>();
        int floor = 0;
        JsonArray all = t.getAsJsonArray("posts");
        for (JsonElement e : all) {
            JsonObject p = e.getAsJsonObject();
            floor++;
            if (onlyAuthor == null || onlyAuthor.isEmpty() || onlyAuthor.equals(p.get("authorid").getAsString())) {
                JsonObject x = new JsonObject();
                x.add("pid", p.get("pid"));
                x.addProperty("floor", String.valueOf(floor));
                x.add("dateline", p.get("dateline"));
                x.add("recommendcount", p.get("recommendcount"));
                x.addProperty("reportauthority", !p.get("authorid").getAsString().equals(u.userId));
                x.add("message", p.get("message"));
                x.add("quote", p.has("quote") ? p.get("quote") : new JsonArray());
                author(x, p.get("authorid").getAsString());
                posts.add(x);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject p : Forms.page(posts, page, PAGE)) {
            list.add(p);
        }
        v.add("thread", summary(t));
        v.add("postlist", list);
        v.addProperty("totalpage", totalPages(posts.size()));
        v.addProperty("shareurl", "http://bbs.workchat.example:8088/forum.php?mod=viewthread&tid=" + t.get("tid").getAsString());
        return vars(v);
    }

    private static JsonArray message(Req req) {
        String m = req.p("message", "[]");
        try {
            JsonElement e = JsonParser.parseString(m);
            if (e.isJsonArray()) {
                return e.getAsJsonArray();
            }
        } catch (Exception ignored) {
            // plain text below
        }
        JsonArray a = new JsonArray();
        JsonObject x = new JsonObject();
        x.addProperty("type", 1);
        x.addProperty("content", m);
        a.add(x);
        return a;
    }

    private static Object newThread(Req req, Store.User u) {
        String fid = req.p("fid", "");
        String subject = req.p("subject", "").trim();
        boolean board = forum().getAsJsonObject("types").has(fid);
        if (!board) {
            return vars(result(false, 2, "版块不存在"));
        }
        if (subject.isEmpty()) {
            return vars(result(false, 4, "标题不能为空"));
        }
        JsonArray threads = forum().getAsJsonArray("threads");
        int tid = 100 + threads.size() + 1;
        JsonObject t = new JsonObject();
        t.addProperty("tid", String.valueOf(tid));
        t.addProperty("fid", fid);
        t.addProperty("typeid", req.p("typeid", ""));
        t.addProperty("subject", subject);
        t.addProperty("authorid", u.userId);
        t.addProperty("dateline", OrgRoutes.now());
        t.addProperty("views", 0);
        t.addProperty("isstick", 0);
        t.addProperty("isdigest", 0);
        JsonArray posts = new JsonArray();
        posts.add(post(u, message(req), null));
        t.add("posts", posts);
        threads.add(t);
        JsonObject r = result(true, 0, "发表成功");
        r.addProperty("tid", String.valueOf(tid));
        return vars(r);
    }

    private static int pidSeq = 5000;

    private static JsonObject post(Store.User u, JsonArray message, JsonArray quote) {
        JsonObject p = new JsonObject();
        p.addProperty("pid", String.valueOf(pidSeq++));
        p.addProperty("authorid", u.userId);
        p.addProperty("dateline", OrgRoutes.now());
        p.addProperty("recommendcount", 0);
        p.add("message", message);
        if (quote != null) {
            p.add("quote", quote);
        }
        return p;
    }

    private static Object reply(Req req, Store.User u) {
        JsonObject t = thread(req.p("tid"));
        if (t == null) {
            return vars(result(false, 2, "帖子不存在"));
        }
        JsonArray quote = null;
        String replyPid = req.p("replypid");
        if (replyPid != null && !replyPid.isEmpty()) {
            for (JsonElement e : t.getAsJsonArray("posts")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("pid").getAsString().equals(replyPid)) {
                    Store.User a = Store.get().user(p.get("authorid").getAsString());
                    quote = new JsonArray();
                    quote.add(a == null ? "" : a.name);
                    JsonArray m = p.getAsJsonArray("message");
                    quote.add(m.size() > 0 ? OrgRoutes.str(m.get(0).getAsJsonObject(), "content", "") : "");
                }
            }
        }
        JsonObject p = post(u, message(req), quote);
        t.getAsJsonArray("posts").add(p);
        JsonObject r = result(true, 0, "回复成功");
        r.add("pid", p.get("pid"));
        return vars(r);
    }

    /** A like of a thread (action recommend) or of one reply (postreview), once per user. */
    private static Object like(Req req, Store.User u) {
        JsonObject t = thread(req.p("tid"));
        if (t == null) {
            return vars(result(false, 2, "帖子不存在"));
        }
        String pid = req.p("pid");
        JsonObject target = null;
        for (JsonElement e : t.getAsJsonArray("posts")) {
            JsonObject p = e.getAsJsonObject();
            if (pid == null || pid.isEmpty() ? target == null : p.get("pid").getAsString().equals(pid)) {
                target = p;
            }
        }
        if (target == null) {
            return vars(result(false, 2, "回复不存在"));
        }
        JsonObject likes = Store.get().settings(u.userId, "bbsLikes");
        String key = target.get("pid").getAsString();
        if (likes.has(key)) {
            JsonObject r = result(false, 5, "您已经赞过了");
            r.addProperty("pid", key);
            return vars(r);
        }
        likes.addProperty(key, true);
        target.addProperty("recommendcount", target.get("recommendcount").getAsInt() + 1);
        JsonObject r = result(true, 0, "点赞成功");
        r.addProperty("pid", key);
        return vars(r);
    }

    private static Object recommended(Req req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : forum().getAsJsonArray("threads")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject first = t.getAsJsonArray("posts").get(0).getAsJsonObject();
            if (t.get("isdigest").getAsInt() == 1 || first.get("recommendcount").getAsInt() >= 3) {
                list.add(t);
            }
        }
        int page = Math.max(1, req.i("page", 1));
        JsonArray a = new JsonArray();
        for (JsonObject t : Forms.page(list, page, PAGE)) {
            JsonObject o = summary(t);
            JsonArray msg = t.getAsJsonArray("posts").get(0).getAsJsonObject().getAsJsonArray("message");
            StringBuilder text = new StringBuilder();
            JsonArray images = new JsonArray();
            for (JsonElement m : msg) {
                JsonObject x = m.getAsJsonObject();
                if (x.get("type").getAsInt() == 2) {
                    images.add(OrgRoutes.str(x, "content", ""));
                } else {
                    text.append(OrgRoutes.str(x, "content", ""));
                }
            }
            o.addProperty("message", text.toString());
            o.add("imageSrc", images);
            for (JsonElement c : forum().getAsJsonArray("catlist")) {
                for (JsonElement f : c.getAsJsonObject().getAsJsonArray("catForumList")) {
                    if (f.getAsJsonObject().get("fid").getAsString().equals(t.get("fid").getAsString())) {
                        o.add("forumname", f.getAsJsonObject().get("name"));
                    }
                }
            }
            a.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("page", page);
        o.addProperty("totalpage", totalPages(list.size()));
        o.add("recommendlist", a);
        return o;
    }
}
