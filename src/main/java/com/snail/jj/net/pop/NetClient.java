/*
 * Sends one line to a host over a fresh TCP connection and reads the whole reply as trimmed UTF-8
 * text; each instance serves a single exchange, because reading the reply closes the socket.
 */
package com.snail.jj.net.pop;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Plain TCP request to the proxy manager: one line out, the reply read until the server closes.
 */
class NetClient {
    /**
     * Milliseconds, used both for connecting and for each blocking read.
     */
    private static final int TIMEOUT = 5000;

    private final Socket socket;

    NetClient(String host, int port) throws IOException {
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), TIMEOUT);
        socket.setSoTimeout(TIMEOUT);
    }

    void sendDataWithString(String data) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write((data + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    String receiveDataFromServer() throws IOException {
        try {
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads until end of stream, so the server must close the connection; a read that
            // waits longer than TIMEOUT throws SocketTimeoutException.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        } finally {
            // Closed even when reading fails, so the client cannot be used again after a receive.
            socket.close();
        }
    }
}
