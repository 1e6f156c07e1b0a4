/*
 * Builds the signature for captcha-service requests. The request fields and an MD5 hex digest of
 * the body are joined into one text block, which is signed with HmacSHA256 keyed by appKey.
 */
package com.snail.jj.validate;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 验证码服务的请求签名
 */
public class ValidateConstants {

    private static final String HMAC = "HmacSHA256";

    /**
     * 以 appKey 为密钥，对请求路径、项目/应用/业务标识、有效期、版本和请求体摘要做 HmacSHA256，结果 Base64（不换行）
     */
    public static String getAccessVerify(String json, String path, String projectId, String appId, String bizId,
                                         String ttl, String version, String appKey) {
        try {
            // Fields are joined by "\n" in exactly this order and end with the body digest; a null
            // body is digested as an empty string. The receiver must rebuild the same text, so
            // neither the order nor the separators may change.
            String content = path + "\n" + projectId + "\n" + appId + "\n" + bizId + "\n" + ttl + "\n" + version
                    + "\n" + md5(json == null ? "" : json);
            Mac mac = Mac.getInstance(HMAC);
            mac.init(new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), HMAC));
            byte[] sign = mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(sign, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masking to 0–255 keeps each byte as exactly two lowercase hex digits, giving a
            // 32-character string.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
