/*
 * Helpers for HTTP work that share no state. getBytes drains an input stream into a byte array,
 * closes the stream whether or not the read succeeds, and returns null on a read error. parstUrl
 * appends a map of parameters to a URL as a query string, sending each key and value through
 * encode, which uses the encoding named by Constants.ENCODING.
 */
package com.snail.jj.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP 辅助
 */
public class HttpUtil {

    private static final String TAG = "HttpUtil";

    /** 读出流中全部字节，失败返回 null */
    public static byte[] getBytes(InputStream in) {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[Constants.BUFFER_SIZE];
        try {
            int n;
            // read may return fewer bytes than the buffer holds, so only the first n bytes are
            // copied; this keeps a short last chunk from carrying stale bytes from the previous
            // read.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Logger.e(TAG, "getBytes", e);
            return null;
        } finally {
            // Closing in finally covers both the success and the failure path; a failure while
            // closing is ignored so it cannot replace the array already returned.
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 把参数以 UTF-8 编码追加为查询串；url 已带 "?" 时以 "&" 续接，值为 null 的参数跳过
     */
    public static String parstUrl(String url, Map<String, ?> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // With no "?" in the url, the first parameter that is kept opens the query with "?";
        // otherwise every kept parameter is joined with "&".
        boolean first = !url.contains("?");
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // Entries with an empty key or a null value are dropped; if every entry is dropped,
            // the url comes back unchanged. Parameters follow the map's own iteration order.
            if (TextUtils.isEmpty(entry.getKey()) || entry.getValue() == null) {
                continue;
            }
            if (first) {
                sb.append('?');
                first = false;
            } else if (sb.charAt(sb.length() - 1) != '?' && sb.charAt(sb.length() - 1) != '&') {
                sb.append('&');
            }
            sb.append(encode(entry.getKey())).append('=').append(encode(String.valueOf(entry.getValue())));
        }
        return sb.toString();
    }

    /**
     * If the named encoding is unsupported, the raw string is returned unencoded.
     */
    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, Constants.ENCODING);
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
