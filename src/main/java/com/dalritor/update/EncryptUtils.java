/*
 * Computes an HMAC-SHA256 of a UTF-8 message under a UTF-8 key and returns it as lowercase hex,
 * wrapping any checked failure in a RuntimeException.
 */
package com.dalritor.update;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {

    private final static String KEY_SHA256 = "HmacSHA256";

    /**
     * 使用 HMAC-SHA256 进行消息签名，返回十六进制字符串
     *
     * @param message    明文
     * @param secret_key 密钥
     */
    public static String sha256(String message, String secret_key) {
        try {
            Mac sha256_HMAC = Mac.getInstance(KEY_SHA256);
            SecretKeySpec secret_key_spec = new SecretKeySpec(secret_key.getBytes("utf8"), KEY_SHA256);
            sha256_HMAC.init(secret_key_spec);
            byte[] bytes = sha256_HMAC.doFinal(message.getBytes("utf8"));
            StringBuilder sha = new StringBuilder();
            for (byte b : bytes) {
                // OR-ing 0x100 makes each byte print as three hex digits, and substring(1,3) drops
                // the leading 1, giving a zero-padded pair. For example, 0x0A becomes 0x10A, then
                // "10a", then "0a", so the result is 64 characters.
                sha.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
            }
            return sha.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
