/*
 * Part of the backend stand-in (StubServer): the proxy ("POP") directory on proxy.jj.<domain>,
 * TCP ports 53200 (IM), 56400 (upload), 53500 (download). A client sends the line "GetPop" and
 * gets a JSON array of proxies [{name, ip, port, load, time, lossRate}] back, then the server closes.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

final class PopServer {

    static final int[] PORTS = {53200, 56400, 53500};

    private PopServer() {
    }

    static void start() {
        for (int port : PORTS) {
            try {
                ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
                Thread t = new Thread(() -> accept(ss, port), "stub-pop-" + port);
                t.setDaemon(true);
                t.start();
            } catch (Exception e) {
                StubServer.log("pop port " + port + ": " + e);
            }
        }
    }

    private static void accept(ServerSocket ss, int port) {
        while (!ss.isClosed()) {
            try (Socket s = ss.accept()) {
                s.setSoTimeout(5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                String line = in.readLine();
                String answer = "GetPop".equals(line == null ? null : line.trim()) ? pops(port).toString() : "[]";
                OutputStream out = s.getOutputStream();
                out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (Exception e) {
                StubServer.log("pop " + port + ": " + e);
            }
        }
    }

    /** The proxies of the proxy list (data/proxies.json) that serve this kind of traffic. */
    static JsonArray pops(int port) {
        int service = port == 53200 ? 9876 : port == 56400 ? 3355 : 8086;
        JsonArray list = new JsonArray();
        JsonArray proxies = Store.get().doc("proxies").getAsJsonObject().getAsJsonArray("list");
        int load = 10;
        for (JsonElement e : proxies) {
            JsonObject p = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("name", p.get("proxyName").getAsString());
            o.addProperty("ip", p.get("proxyIp").getAsString());
            o.addProperty("port", service);
            o.addProperty("load", load);
            o.addProperty("time", System.currentTimeMillis() / 1000);
            o.addProperty("lossRate", 0);
            list.add(o);
            load += 10;
        }
        return list;
    }
}
