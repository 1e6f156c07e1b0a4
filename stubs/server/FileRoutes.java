/*
 * Part of the backend stand-in (StubServer): the im.yun file server. Chunked resumable upload
 * (chunks placed at their startIndex, the file finished and MD5-checked once fileLength bytes are
 * in), downloads of stored files by path (port 8086), and avatar uploads. Files are kept in memory.
 */
package server;

import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import server.StubServer.Reply;
import server.StubServer.Req;

import static server.StubServer.route;

final class FileRoutes {

    /** stored files by their path, e.g. /mobile/2026-12-15/ab12....jpg */
    static final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    /** uploads in progress by sign (the message key) */
    private static final Map<String, byte[]> partial = new ConcurrentHashMap<>();
    private static final Map<String, Long> received = new ConcurrentHashMap<>();

    private FileRoutes() {
    }

    static void register() {
        route("POST", "IMFileServer/file/user/upload/breakpoint", FileRoutes::chunk);
        route("POST", "IMFileServer/file/user/avatar", FileRoutes::avatar);
        route("GET", "mobile/*", FileRoutes::download);
        route("GET", "avatar/*", FileRoutes::download);
    }

    private static JsonObject state(String state, String code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("code", code);
        o.addProperty("desc", desc);
        return o;
    }

    private static synchronized Object chunk(Req req) throws Exception {
        byte[] data = req.files.get("uploadFile");
        String sign = req.p("sign");
        long length;
        long start;
        try {
            length = Long.parseLong(req.p("fileLength", ""));
            start = Long.parseLong(req.p("startIndex", "0"));
        } catch (NumberFormatException e) {
            return state("-1", "1025", "参数错误");
        }
        if (data == null || sign == null || start < 0 || start + data.length > length) {
            return state("-1", "1025", "参数错误");
        }
        byte[] file = partial.get(sign);
        if (file == null || file.length != length) {
            file = new byte[(int) length];
            partial.put(sign, file);
            received.put(sign, 0L);
        }
        System.arraycopy(data, 0, file, (int) start, data.length);
        long total = Math.max(received.get(sign), start + data.length);
        received.put(sign, total);
        if (total < length) {
            return state("0", "0", "继续上传");
        }
        partial.remove(sign);
        received.remove(sign);
        String md5 = md5(file);
        if (req.p("md5") != null && !req.p("md5").isEmpty() && !strip(req.p("md5")).equalsIgnoreCase(strip(md5))) {
            return state("-1", "-3", "文件校验失败");
        }
        String ext = req.p("fileExtName", "");
        String path = "/mobile/" + OaRoutes.today() + "/" + md5 + (ext.isEmpty() ? "" : "." + ext);
        stored.put(path, file);
        JsonObject o = state("0", "0", "上传成功");
        o.addProperty("fileMD5", md5);
        o.addProperty("fileUploadPath", path);
        o.addProperty("fileExtendName", ext);
        o.addProperty("fileLength", length);
        return o;
    }

    private static Object avatar(Req req) throws Exception {
        byte[] small = req.files.get("avatarFile");
        byte[] big = req.files.get("avatarBigFile");
        JsonObject o = new JsonObject();
        if (small == null || Store.get().user(req.p("userId")) == null) {
            o.addProperty("state", -1);
            o.addProperty("code", "-1");
            o.addProperty("desc", small == null ? "没有头像文件" : "用户不存在");
            return o;
        }
        String ext = req.p("fileExtension", "jpg");
        String md5 = md5(small);
        String path = "/avatar/" + req.p("userId") + "/" + md5 + "." + ext;
        stored.put(path, small);
        if (big != null) {
            stored.put(path.replace("." + ext, "_big." + ext), big);
        }
        o.addProperty("state", 0);
        o.addProperty("code", "0");
        o.addProperty("desc", "上传成功");
        o.addProperty("fileUploadPath", path);
        o.addProperty("fileMd5", md5);
        return o;
    }

    private static Object download(Req req) {
        byte[] b = stored.get("/" + req.path);
        if (b == null) {
            return Reply.status(404, "file not found");
        }
        String type = req.path.endsWith(".jpg") || req.path.endsWith(".jpeg") ? "image/jpeg"
                : req.path.endsWith(".png") ? "image/png" : "application/octet-stream";
        // a resumed download asks for "bytes=N-": answer the rest of the file
        String range = req.header("Range");
        int from = range != null && range.matches("bytes=\\d+-\\d*") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
        if (from >= b.length && from > 0) {
            return Reply.status(416, "range not satisfiable");
        }
        Reply r = Reply.bytes(Arrays.copyOfRange(b, from, b.length), type);
        if (from > 0) {
            r.status = 206;
            r.headers.put("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
        }
        return r;
    }

    /** MD5 texts are compared without leading zeros (some clients drop them). */
    private static String strip(String hex) {
        return hex.replaceFirst("^0+", "");
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
