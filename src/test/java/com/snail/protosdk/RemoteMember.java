package com.snail.protosdk;

import android.os.Looper;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: another member's device in a meeting, speaking the meeting server's protocol
 * directly (the app's own SDK serves one member per process), and a pump that lets the app's
 * 1-second SDK poll run until a condition holds.
 */
public class RemoteMember implements AutoCloseable {
    private static final List<RemoteMember> OPENED = new ArrayList<>();
    public final String userId;
    public String clientId;
    private final MeetingLink link = new MeetingLink("media.app.example:24002");

    public RemoteMember(String userId) {
        this.userId = userId;
        OPENED.add(this);
    }

    /** Closes every member opened since the last call (a test's tear-down). */
    public static void closeAll() {
        for (RemoteMember r : OPENED) {
            r.close();
        }
        OPENED.clear();
    }

    public RemoteMember join(String roomId, String name, String medias) throws Exception {
        link.open();
        JsonObject login = MeetingLink.op("login");
        login.addProperty("user", userId);
        login.addProperty("room", roomId);
        JsonObject attrs = new JsonObject();
        attrs.addProperty("n", name);
        attrs.addProperty("i", "");
        attrs.addProperty("c", userId);
        attrs.addProperty("medias", medias);
        login.add("attrs", attrs);
        link.send(login);
        JsonObject res = await(1);
        clientId = res.get("csid").getAsString();
        return this;
    }

    public void send(JsonObject op) {
        link.send(op);
    }

    public void publish(int media, boolean on) {
        JsonObject o = MeetingLink.op("publish");
        o.addProperty("media", media);
        o.addProperty("on", on);
        link.send(o);
    }

    public void roomAttr(String key, String value) {
        JsonObject o = MeetingLink.op("roomAttr");
        o.addProperty("key", key);
        o.addProperty("value", value);
        link.send(o);
    }

    public void message(String toClientId, String data, String token) {
        JsonObject o = MeetingLink.op("msg");
        o.addProperty("to", toClientId);
        o.addProperty("data", data);
        o.addProperty("token", token);
        o.addProperty("size", data.length());
        link.send(o);
    }

    public void leave() {
        link.send(MeetingLink.op("logout"));
    }

    /** The next event of the given id (others are skipped); fails after 5 s. */
    public JsonObject await(int evt) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            JsonObject e = link.take(100);
            if (e != null && e.get("evt").getAsInt() == evt) {
                return e;
            }
        }
        throw new AssertionError("no event " + evt + " for " + userId);
    }

    @Override
    public void close() {
        link.close();
    }

    /** Runs the main looper a second at a time (the SDK polls each second) until the condition holds. */
    public static void pumpUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }
}
