/*
 * Part of the IM stand-in (ImServer): the PC client's side of the phone <-> PC file transfer that
 * libjjchatsdk's FileTransferAccept carries (the chat backup). It keeps, per account, the last
 * file the phone sent to the PC, hands it back when the phone asks to receive one, and learns of the
 * transfers the phone refused. Requests: fileSend {name, data (Base64)}, fileRecv {name},
 * fileRefuse {name}. Replies: fileTrans {name, code, total} (sent), fileData {name, code, total, data}
 * (received); code 1 ok, 0 the PC side holds no file. A refusal has no reply.
 */
package server;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;

public final class PcTransfer {

    /** account -> the bytes of the last file its phone sent to the PC */
    private static final Map<String, byte[]> files = new HashMap<>();
    /** account -> the name of the last transfer its phone refused */
    private static final Map<String, String> refused = new HashMap<>();

    private PcTransfer() {
    }

    static void handle(ImServer.Conn c, String op, JsonObject r) {
        String name = ImServer.str(r, "name");
        if ("fileRefuse".equals(op)) {
            synchronized (files) {
                refused.put(c.uid, name);
            }
            return;
        }
        if ("fileSend".equals(op)) {
            byte[] data = Base64.getDecoder().decode(ImServer.str(r, "data"));
            synchronized (files) {
                files.put(c.uid, data);
            }
            c.send(ImServer.event("fileTrans").put("name", name).put("code", 1).put("total", data.length));
            return;
        }
        byte[] data;
        synchronized (files) {
            data = files.get(c.uid);
        }
        ImServer.Ev reply = ImServer.event("fileData").put("name", name).put("code", data == null ? 0 : 1)
                .put("total", data == null ? 0 : data.length);
        if (data != null) {
            reply.put("data", Base64.getEncoder().encodeToString(data));
        }
        c.send(reply);
    }

    /** The last transfer the account's phone refused, or null. */
    public static String refused(String uid) {
        synchronized (files) {
            return refused.get(uid);
        }
    }

    /** What the PC side holds for the account, or null. */
    public static byte[] file(String uid) {
        synchronized (files) {
            return files.get(uid);
        }
    }
}
