/*
 * Stand-in for the transport inside the native media SDK (libprotosdk): a line of JSON per
 * message over TCP to the meeting server stand-in (server.MeetingServer). Events the server sends
 * wait in a queue until the SDK polls for them.
 */
package com.snail.protosdk;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class MeetingLink {
    private final String host;
    private final int port;
    private final LinkedBlockingQueue<JsonObject> events = new LinkedBlockingQueue<>();
    private Socket socket;
    private Writer out;
    private volatile boolean closing;
    private volatile long lastRttMs;

    /** address: "host:port". */
    public MeetingLink(String address) {
        int colon = address.lastIndexOf(':');
        host = colon < 0 ? address : address.substring(0, colon);
        port = colon < 0 ? 24002 : Integer.parseInt(address.substring(colon + 1).trim());
    }

    public synchronized boolean isOpen() {
        return socket != null && !socket.isClosed();
    }

    public synchronized void open() throws IOException {
        if (isOpen()) {
            return;
        }
        closing = false;
        Socket s = new Socket();
        s.connect(new InetSocketAddress(host, port), 3000);
        s.setTcpNoDelay(true);
        socket = s;
        out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> read(s), "MeetingLink-" + port);
        reader.setDaemon(true);
        reader.start();
    }

    private void read(Socket s) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject e = JsonParser.parseString(line).getAsJsonObject();
                if (e.has("pong")) {
                    lastRttMs = System.currentTimeMillis() - Long.parseLong(e.get("pong").getAsString());
                } else {
                    events.add(e);
                }
            }
        } catch (IOException | RuntimeException e) {
            // connection gone
        }
        if (!closing) {
            // the server went away without a logout: the network is lost
            JsonObject lost = new JsonObject();
            lost.addProperty("evt", 50);
            events.add(lost);
        }
    }

    public synchronized boolean send(JsonObject message) {
        if (!isOpen()) {
            return false;
        }
        try {
            out.write(message.toString());
            out.write('\n');
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static JsonObject op(String op) {
        JsonObject o = new JsonObject();
        o.addProperty("op", op);
        return o;
    }

    /** Asks the server for a round trip; its time shows in lastRttMs once the answer is in. */
    public void ping() {
        JsonObject o = op("ping");
        o.addProperty("t", String.valueOf(System.currentTimeMillis()));
        send(o);
    }

    public long lastRttMs() {
        return lastRttMs;
    }

    /** The next event, or null when none is waiting. */
    public JsonObject poll() {
        return events.poll();
    }

    /** The next event, waiting up to timeoutMs for it; null if none came. */
    public JsonObject take(long timeoutMs) throws InterruptedException {
        return events.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public synchronized void close() {
        closing = true;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
        socket = null;
    }
}
