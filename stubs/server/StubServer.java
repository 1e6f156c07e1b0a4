/*
 * Stand-in for the company's backend (SSO, org, mgr, OA, BBS, push, log, file and proxy servers).
 * Plain JDK HttpServer + Gson, state in memory (Store, seeded from stubs/server/data/*.json).
 * Listens on 127.0.0.1 on the ports the app's code names; stubs/hosts maps the host names to it.
 * One server, one file of routes per area; other parts' server classes (ImServer, MeetingServer)
 * are started from here when present (a public static void start()).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** Plain http ports: 80 (org.jj, mgr.jj, oa.jj, log, im.yun, cloud.api), push 1235, bbs 8088, download 8086, upload via proxy 3355. */
    static final int[] HTTP_PORTS = {80, 1235, 8088, 8086, 3355};
    /** https: ssojj and oa.company.example. */
    static final int HTTPS_PORT = 443;
    static final String PASS = "changeit";

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static boolean started;
    private static final List<Object> servers = new ArrayList<>();
    private static final Map<String, Route> routes = new HashMap<>();

    /** A route answers a Reply, or any object that is sent as JSON. */
    public interface Route {
        Object handle(Req req) throws Exception;
    }

    private StubServer() {
    }

    public static synchronized void ensureStarted() {
        if (started) {
            return;
        }
        started = true;
        System.setProperty("java.awt.headless", "true");
        Store.get();
        LoginRoutes.register();
        OrgRoutes.register();
        MgrRoutes.register();
        OaJjRoutes.register();
        OaRoutes.register();
        BbsRoutes.register();
        FileRoutes.register();
        // Another sandbox class loader in the same JVM may already hold the ports.
        if (System.getProperty("stubserver.ports") != null) {
            log("ports already bound in this JVM; routes registered only");
        } else {
            System.setProperty("stubserver.ports", "1");
            for (int port : HTTP_PORTS) {
                listenHttp(port);
            }
            listenHttps(HTTPS_PORT);
            PopServer.start();
        }
        startOther("server.ImServer");
        startOther("server.MeetingServer");
    }

    /** Adds a route; method "*" matches any verb. Paths are matched without the leading '/'. */
    public static synchronized void route(String method, String path, Route route) {
        routes.put(method.toUpperCase(Locale.ROOT) + " " + trim(path), route);
    }

    private static String trim(String path) {
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    private static void startOther(String cls) {
        try {
            Class.forName(cls).getMethod("start").invoke(null);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            // that part has no server yet
        } catch (Exception e) {
            log("start " + cls + " failed: " + e);
        }
    }

    private static void listenHttp(int port) {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            s.createContext("/", StubServer::dispatch);
            s.setExecutor(Executors.newCachedThreadPool(daemon()));
            s.start();
            servers.add(s);
        } catch (IOException e) {
            log("http port " + port + ": " + e);
        }
    }

    private static void listenHttps(int port) {
        try {
            File ks = keystore();
            if (ks == null) {
                log("no keystore: https off");
                return;
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(ks)) {
                store.load(in, PASS.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, PASS.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            warmUp(ssl);
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", StubServer::dispatch);
            s.setExecutor(Executors.newCachedThreadPool(daemon()));
            s.start();
            servers.add(s);
        } catch (Exception e) {
            log("https port " + port + ": " + e);
        }
    }

    /**
     * The JDK's TLS tables are made once per JVM, on first use, from the first security provider; under
     * Robolectric that is Conscrypt, which can't make some of them: make them now from the JDK's own.
     */
    private static void warmUp(SSLContext ssl) {
        java.security.Provider conscrypt = java.security.Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            java.security.Security.removeProvider("Conscrypt");
        }
        try {
            ssl.createSSLEngine();
        } finally {
            if (conscrypt != null) {
                java.security.Security.insertProviderAt(conscrypt, 1);
            }
        }
    }

    /**
     * The self-signed certificate: made at start by tools/make-certs.sh (unless the build made it),
     * and trusted through the JVM's trust store settings (set here when the JVM was started without).
     */
    private static File keystore() throws Exception {
        String prop = System.getProperty("test.server.keystore");
        File ks = prop != null ? new File(prop) : new File(baseDir(), "target/certs/server.p12");
        File dir = ks.getParentFile();
        File trust = new File(dir, "truststore.p12");
        File script = new File(baseDir(), "tools/make-certs.sh");
        // made again when the script is newer than it (the script's host names changed)
        if (!ks.exists() || !trust.exists() || prop == null && ks.lastModified() < script.lastModified()) {
            if (!script.exists()) {
                return null;
            }
            ks.delete();
            Process p = new ProcessBuilder("bash", script.getPath(), dir.getPath())
                    .redirectErrorStream(true).start();
            p.getInputStream().transferTo(OutputStream.nullOutputStream());
            p.waitFor();
        }
        if (!ks.exists()) {
            return null;
        }
        if (System.getProperty("javax.net.ssl.trustStore") == null && trust.exists()) {
            System.setProperty("javax.net.ssl.trustStore", trust.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", PASS);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        return ks;
    }

    static File baseDir() {
        File dir = new File(System.getProperty("user.dir"));
        for (File d = dir; d != null; d = d.getParentFile()) {
            if (new File(d, "stubs/server").isDirectory()) {
                return d;
            }
        }
        return dir;
    }

    private static java.util.concurrent.ThreadFactory daemon() {
        return r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        };
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        Reply reply;
        Req req = null;
        try {
            req = new Req(ex);
            Route r;
            synchronized (StubServer.class) {
                r = routes.get(req.method + " " + req.path);
                if (r == null) {
                    r = routes.get("* " + req.path);
                }
                if (r == null) {
                    r = prefixRoute(req.path);
                }
            }
            Object o = r == null ? Reply.status(404, "no route " + req.method + " /" + req.path) : r.handle(req);
            reply = o instanceof Reply ? (Reply) o : Reply.json(o);
        } catch (Exception e) {
            log("error on " + (req == null ? ex.getRequestURI() : req.path) + ": " + e);
            reply = Reply.status(500, String.valueOf(e));
        }
        byte[] body = reply.body == null ? new byte[0] : reply.body;
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    /** Routes ending in "/*" serve every path below them (file downloads, avatar urls). */
    private static Route prefixRoute(String path) {
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            String key = e.getKey();
            if (key.endsWith("/*")) {
                String prefix = key.substring(key.indexOf(' ') + 1, key.length() - 1);
                if (path.startsWith(prefix)) {
                    return e.getValue();
                }
            }
        }
        return null;
    }

    static void log(String msg) {
        System.out.println("[stub-server] " + msg);
    }

    public static void main(String[] args) throws Exception {
        ensureStarted();
        log("listening; Ctrl-C to stop");
        Thread.currentThread().join();
    }

    /** One request: query, form fields, JSON body and multipart parts merged for reading. */
    public static final class Req {
        public final String method;
        public final String path;
        public final String host;
        /** True when the request came over https. */
        public final boolean secure;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public JsonObject json = new JsonObject();
        public JsonElement jsonElement;
        public final byte[] body;
        private final HttpExchange ex;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            path = trim(ex.getRequestURI().getPath());
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h;
            secure = ex instanceof HttpsExchange;
            parseUrlEncoded(ex.getRequestURI().getRawQuery(), query);
            body = readAll(ex.getRequestBody());
            String ct = header("Content-Type");
            ct = ct == null ? "" : ct.toLowerCase(Locale.ROOT);
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (ct.startsWith("multipart/")) {
                Multipart.parse(ct, body, form, files);
            } else if (text.startsWith("{") || text.startsWith("[")) {
                try {
                    jsonElement = JsonParser.parseString(text);
                    if (jsonElement.isJsonObject()) {
                        json = jsonElement.getAsJsonObject();
                    }
                } catch (Exception e) {
                    parseUrlEncoded(text, form);
                }
            } else if (!text.isEmpty()) {
                parseUrlEncoded(text, form);
            }
        }

        public String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** A parameter from the JSON body, the form, or the query (in that order); null when absent. */
        public String p(String name) {
            JsonElement e = json.get(name);
            if (e != null && !e.isJsonNull()) {
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }

        public String p(String name, String def) {
            String v = p(name);
            return v == null ? def : v;
        }

        public int i(String name, int def) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (Exception e) {
                return def;
            }
        }

        /** The caller's token header, or the token/uid parameters the OA calls send it in. */
        public String token() {
            String t = header("token");
            if (t == null || t.isEmpty()) {
                for (String k : new String[]{"token", "uid", "Uid", "Applyer", "mobileuid"}) {
                    t = p(k);
                    if (t != null && !t.isEmpty()) {
                        break;
                    }
                }
            }
            return t;
        }

        /** The user the token belongs to, or null. */
        public Store.User user() {
            return Store.get().userByToken(token());
        }

        private static void parseUrlEncoded(String s, Map<String, String> into) {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                } catch (Exception e) {
                    into.put(k, v);
                }
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A response: status, content type, bytes. */
    public static final class Reply {
        public int status = 200;
        public String contentType = "application/json; charset=utf-8";
        public byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public static Reply json(Object o) {
            Reply r = new Reply();
            r.body = (o instanceof String ? (String) o : GSON.toJson(o)).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Reply bytes(byte[] b, String type) {
            Reply r = new Reply();
            r.body = b;
            r.contentType = type;
            return r;
        }

        public static Reply status(int status, String text) {
            Reply r = new Reply();
            r.status = status;
            r.contentType = "text/plain; charset=utf-8";
            r.body = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    /** {code, codeInfo} envelope of the org/mgr/jj hosts; extra fields are added by the caller. */
    public static JsonObject ok() {
        return env("0", "成功");
    }

    public static JsonObject env(String code, String info) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("codeInfo", info);
        return o;
    }

    public static JsonObject with(JsonObject o, String key, Object value) {
        o.add(key, GSON.toJsonTree(value));
        return o;
    }
}
