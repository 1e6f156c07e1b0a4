/*
 * Client side of the IM protocol of ImServer (stand-in for what libjjchatsdk speaks to the IM
 * server): one JSON object per line over TCP. Used by the chat SDK stand-in
 * (com.tortetro.jjchatsdk.ShadowChatHandler) and by anything that wants to act as a second account.
 * Every line the server sends is handed to the listener on the reader thread.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ImServerClient {

    public interface Listener {
        void onEvent(JsonObject event);

        /** The connection ended (closed by the server, or failed). */
        void onClosed();
    }

    private final Socket socket;
    private final OutputStream out;
    private final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();
    private volatile Listener listener;

    public ImServerClient(String host, int port, int timeoutMs) throws IOException {
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), timeoutMs);
        out = socket.getOutputStream();
        Thread t = new Thread(this::read, "ImServerClient");
        t.setDaemon(true);
        t.start();
    }

    /** Without a listener, events queue up for next(). */
    public void setListener(Listener l) {
        listener = l;
    }

    private void read() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject e = JsonParser.parseString(line).getAsJsonObject();
                Listener l = listener;
                if (l != null) {
                    l.onEvent(e);
                } else {
                    received.add(e);
                }
            }
        } catch (IOException ignored) {
        }
        Listener l = listener;
        if (l != null) {
            l.onClosed();
        }
    }

    public void send(JsonObject req) throws IOException {
        synchronized (out) {
            out.write((req.toString() + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    /** The next event with the given op (others are skipped), or null after the timeout. */
    public JsonObject next(String op, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        long left;
        while ((left = end - System.currentTimeMillis()) > 0) {
            JsonObject e = received.poll(left, TimeUnit.MILLISECONDS);
            if (e != null && op.equals(ImServer.str(e, "op"))) {
                return e;
            }
        }
        return null;
    }

    public boolean isConnected() {
        return socket.isConnected() && !socket.isClosed();
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    // ---- requests ----

    public static JsonObject op(String op) {
        JsonObject o = new JsonObject();
        o.addProperty("op", op);
        return o;
    }

    public void login(String uid, String token, String source) throws IOException {
        JsonObject o = op("login");
        o.addProperty("uid", uid);
        o.addProperty("token", token);
        o.addProperty("source", source);
        send(o);
    }

    /** msgType: 0 private, 1 group, 2 service group, 3 service; chatType: the app's type id. */
    public void message(String msgId, String to, int msgType, int chatType, String title, String url,
                        int during, int dataLen, String content) throws IOException {
        JsonObject o = op("msg");
        o.addProperty("msgId", msgId);
        o.addProperty("to", to);
        o.addProperty("msgType", msgType);
        o.addProperty("chatType", chatType);
        o.addProperty("title", title);
        o.addProperty("url", url);
        o.addProperty("during", during);
        o.addProperty("dataLen", dataLen);
        o.addProperty("content", content);
        send(o);
    }

    public void read(String chatId, boolean group) throws IOException {
        JsonObject o = op("read");
        o.addProperty("chatId", chatId);
        o.addProperty("group", group);
        send(o);
    }

    public void group(String op, String gid, String[] users, String user, String name, int minutes) throws IOException {
        JsonObject o = op(op);
        o.addProperty("gid", gid);
        if (users != null) {
            JsonArray a = new JsonArray();
            for (String u : users) {
                a.add(u);
            }
            o.add("users", a);
        }
        o.addProperty("user", user);
        o.addProperty("name", name);
        o.addProperty("minutes", minutes);
        send(o);
    }
}
