/*
 * Makes the hex HMAC-SHA256 used to sign openapi requests and fixes the timestamp pattern that
 * requests and their answers share.
 */
package kd.dcs.dcsplat.common.openapi.sdk.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signing helpers for the openapi client.
 */
public class SignUtils {
    /**
     * 签名时间格式，请求和返回的timestamp都按此格式
     */
    public static final String SIGNATUR_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * HMAC-SHA256 of the UTF-8 text keyed by the UTF-8 key, as lowercase hex.
     */
    public static String HMACSHA256StrByKey(String text, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            // %02x keeps the leading zero and prints a negative byte as its unsigned value, so -1
            // becomes ff and 10 becomes 0a; the 32-byte MAC therefore always gives 64 characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
