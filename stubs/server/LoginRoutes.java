/*
 * Part of the backend stand-in (StubServer): start-up and sign-in routes. SSO tickets (phone and
 * e-mail), SMS and mail codes, the image captcha of cloud.api.company.example, the proxy list,
 * server code texts, account checks and password changes, the push token and the log hosts.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import server.StubServer.Reply;
import server.StubServer.Req;

import static server.StubServer.env;
import static server.StubServer.ok;
import static server.StubServer.route;

final class LoginRoutes {

    /** captcha uuid -> text shown in the image */
    static final Map<String, String> captchas = new ConcurrentHashMap<>();
    private static final Random random = new Random();

    private LoginRoutes() {
    }

    static void register() {
        Store s = Store.get();
        route("GET", "oa/ticket", LoginRoutes::ticket);
        route("POST", "oa/ticket", LoginRoutes::ticket);
        route("POST", "oa/ticketCheck", req -> {
            Store.User u = s.userByToken(req.p("ticket"));
            return u == null ? sso("-1", "ticket invalid") : sso("success", "ok");
        });
        route("POST", "v1/tickets/*", req -> {
            String ticket = req.path.substring("v1/tickets/".length());
            if (s.userByToken(ticket) == null) {
                return Reply.status(404, "TGT not found");
            }
            Reply r = Reply.json("ST-" + s.newId());
            r.contentType = "text/plain; charset=utf-8";
            return r;
        });

        // SMS codes (JJ) and mail codes (Email)
        route("POST", "acc/validation/send.wn", req -> {
            String mobile = req.p("mobileNo");
            String type = req.p("type", "");
            if (mobile == null || mobile.isEmpty()) {
                return env("-4", "参数不完整");
            }
            boolean exists = s.account(mobile) != null;
            if ("pwd_key".equals(type) && !exists) {
                return env("-6", "用户不存在");
            }
            if ("zc_key".equals(type) && exists) {
                return env("-5", "用户已存在");
            }
            s.issueCode(mobile, type);
            return ok();
        });
        route("POST", "acc/validation/validate.wn", req -> validated(req.p("mobileNo"), req.p("type", ""), req.p("validation")));
        route("POST", "acc/validation/sendMail.wn", req -> {
            String email = req.p("email");
            if (email == null || !email.contains("@")) {
                return env("-4", "参数不完整");
            }
            s.issueCode(email, "mail");
            return ok();
        });
        route("POST", "acc/validation/validateMail.wn", req -> validated(req.p("email"), "mail", req.p("validation")));
        route("POST", "acc/update/password.wn", LoginRoutes::password);
        route("POST", "acc/update/securityMobile.wn", req -> {
            Store.User u = s.account(req.p("mobileNo"));
            if (u == null) {
                return env("-6", "用户不存在");
            }
            String sec = req.p("securityMobile");
            if (!s.checkCode(sec, req.p("verifyType", "safe_mobile"), req.p("validation"))
                    && !s.checkCode(sec, "safe_mobile", req.p("validation"))) {
                return env("-26", "短信验证码错误");
            }
            u.securityMobile = sec;
            return ok();
        });
        route("POST", "users/isExist.wn", req -> {
            String account = "2".equals(req.p("accountType")) ? req.p("email") : req.p("mobileNo");
            if (account == null || account.isEmpty()) {
                account = req.p("mobileNo") != null ? req.p("mobileNo") : req.p("email");
            }
            // "-9": the account exists; "0": the number is free (registration may go on)
            return s.account(account) != null ? env("-9", "该账号已注册") : ok();
        });

        // image captcha
        route("POST", "cloud/captcha/generation/*", req -> {
            String uuid = req.p("uuid");
            if (uuid == null || uuid.isEmpty()) {
                JsonObject e = new JsonObject();
                e.addProperty("code", "-4");
                e.addProperty("message", "uuid missing");
                return Reply.json(e);
            }
            String text = captchaText();
            captchas.put(uuid, text);
            return Reply.bytes(captchaImage(text), "image/png");
        });

        // start-up
        route("POST", "app/getProxyInfor.wn", req -> Reply.json(s.doc("proxies")));
        route("POST", "code/queryCodeInfo.wn", req -> {
            JsonObject doc = s.doc("codes").getAsJsonObject();
            JsonObject o = ok();
            String version = doc.get("codeVersion").getAsString();
            o.addProperty("codeVersion", version);
            // up to date: no list
            o.add("codeInfos", version.equals(req.p("codeVersion")) ? new JsonArray() : doc.get("codeInfos"));
            return Reply.json(o);
        });

        // push token and logs
        route("POST", "push/saveTokenInfo", req -> {
            String userId = req.p("userId");
            if (userId == null || req.p("token") == null) {
                return Reply.json(env("-4", "参数不完整"));
            }
            JsonObject push = s.settings(userId, "push");
            for (String k : new String[]{"userName", "osType", "brand", "token", "packageName"}) {
                push.addProperty(k, req.p(k));
            }
            return Reply.json(ok());
        });
        route("POST", "commitLogExt", req -> {
            log(s, "commitLog", req.json);
            return Reply.json(ok());
        });
        route("POST", "users/addCommonLog.wn", req -> {
            log(s, "commonLog", req.json);
            return Reply.json(ok());
        });
        route("POST", "upload/logs.wn", req -> {
            log(s, "uploadLogs", req.json);
            return Reply.json(ok());
        });
        route("POST", "message/log.wn", req -> {
            JsonObject o = new JsonObject();
            o.addProperty("content", req.p("content"));
            o.addProperty("sender", req.p("sender"));
            log(s, "messageLog", o);
            return Reply.json(ok());
        });
        route("POST", "api/EventRecording/SaveOperationRecording", req -> {
            log(s, "events", req.json);
            JsonObject o = new JsonObject();
            o.addProperty("Result", true);
            return Reply.json(o);
        });
    }

    private static void log(Store s, String name, JsonObject entry) {
        JsonObject logs = s.settings("server", "logs");
        synchronized (logs) {
            if (!logs.has(name)) {
                logs.add(name, new JsonArray());
            }
            logs.getAsJsonArray(name).add(entry);
        }
    }

    /** accounts whose code was checked, allowed one password change */
    static final Map<String, Boolean> verified = new ConcurrentHashMap<>();

    private static JsonObject validated(String account, String type, String code) {
        if (!Store.get().checkCode(account, type, code)) {
            return "mail".equals(type) ? env("-32", "验证码校验失败") : env("-26", "短信验证码错误");
        }
        verified.put(account, true);
        return ok();
    }

    /** SSO answer: {"code":..., "message":...} */
    static Reply sso(String code, Object message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.add("message", StubServer.GSON.toJsonTree(message));
        return Reply.json(o);
    }

    /**
     * GET oa/ticket (phone) and POST oa/ticket (e-mail): type 1 signs in with a code sent by SMS or
     * mail (and registers an unknown account), type 2 with the Base64 password.
     */
    static Reply ticket(Req req) {
        Store s = Store.get();
        boolean byMail = "2".equals(req.p("accountType"));
        String account = byMail ? req.p("email") : req.p("mobileNo");
        String type = req.p("type", "");
        String verify = req.p("verifyCode", "");
        if (account == null || account.isEmpty() || !("0".equals(type) || "1".equals(type) || "2".equals(type))) {
            return sso("-4", "参数不完整");
        }
        // how the account's last sign-in reached the server
        s.settings("server", "ticketSchemes").addProperty(account, req.secure ? "https" : "http");
        String uuid = req.p("uuid");
        String img = req.p("imgVerifyCode");
        if (uuid != null && img != null && !uuid.isEmpty() && !img.isEmpty() && !captchaOk(uuid, img)) {
            return sso("-11", "图形验证码错误");
        }
        Store.User u = s.account(account);
        if ("2".equals(type)) {
            if (u == null) {
                return sso("-6", "用户不存在");
            }
            String pwd = decode(verify.isEmpty() ? req.p("password", "") : verify);
            if (u.password == null || !u.password.equals(pwd)) {
                return sso("-2", "密码错误");
            }
        } else {
            // type 1 signs in with an SMS (dl_key) or mail code, type 0 registers (zc_key or mail code)
            String codeType = byMail ? "mail" : "0".equals(type) ? "zc_key" : "dl_key";
            if (!s.checkCode(account, codeType, verify)) {
                return byMail ? sso("-32", "验证码校验失败") : sso("-26", "短信验证码错误");
            }
            if ("0".equals(type) && u != null) {
                return sso("-5", "用户已存在");
            }
            String invitation = req.p("invitationCode");
            if (invitation != null && !invitation.isEmpty() && OrgRoutes.invitationOwner(invitation) == null) {
                return sso("-33", "邀请码错误");
            }
            if (u == null) {
                u = new Store.User();
                u.userId = "u" + s.newId().substring(0, 12);
                if (byMail) {
                    u.email = account;
                } else {
                    u.mobile = account.startsWith("+86") ? account.substring(3) : account;
                    u.securityMobile = u.mobile;
                }
                u.name = "";
                s.addUser(u);
            }
            String pwd = req.p("password");
            if (pwd != null && !pwd.isEmpty()) {
                u.password = decode(pwd);
            }
        }
        JsonObject user = new JsonObject();
        user.addProperty("SUserId", u.userId);
        user.addProperty("SMobile", u.mobile);
        user.addProperty("SName", u.name);
        user.addProperty("SSecurityMobile", u.securityMobile);
        user.addProperty("SEmail", u.email);
        JsonObject msg = new JsonObject();
        msg.addProperty("ticket", s.login(u));
        msg.add("user", user);
        return sso("success", msg);
    }

    /** acc/update/password.wn: new password after a validated SMS/mail code (Base64 from the e-mail screen). */
    static Reply password(Req req) {
        Store s = Store.get();
        String account = req.p("mobileNo");
        boolean mail = account == null || account.isEmpty();
        if (mail) {
            account = req.p("email");
        }
        Store.User u = s.account(account);
        if (u == null) {
            return Reply.json(env("-6", "用户不存在"));
        }
        if (verified.remove(account) == null) {
            return Reply.json(env("-11", "请先验证验证码"));
        }
        String pwd = req.p("newPassword", "");
        String confirm = req.p("confirmPassword", "");
        if (pwd.isEmpty() || !pwd.equals(confirm)) {
            return Reply.json(env("-4", "两次密码不一致"));
        }
        u.password = decode(pwd);
        return Reply.json(ok());
    }

    static String decode(String b64) {
        try {
            return new String(Base64.getDecoder().decode(b64.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return b64;
        }
    }

    /** The app sends captcha uuid and text in either field order. */
    private static boolean captchaOk(String a, String b) {
        String t = captchas.get(a);
        if (t != null && t.equalsIgnoreCase(b)) {
            captchas.remove(a);
            return true;
        }
        t = captchas.get(b);
        if (t != null && t.equalsIgnoreCase(a)) {
            captchas.remove(b);
            return true;
        }
        return false;
    }

    private static String captchaText() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static byte[] captchaImage(String text) throws java.io.IOException {
        BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 120, 40);
        g.setColor(new Color(0x1F4E79));
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        g.drawString(text, 16, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
