/*
 * Builds the request signature. Parameters are sorted by key, joined as k=v& pairs, appKey is
 * appended and the whole string is hashed with MD5. sign depends on hash, and UrlUtils calls sign
 * before it adds the result to the query.
 */
package app.ads.core;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 参数签名
 */
public class SignUtils {

    // 按key升序拼接参数，最后拼上key=appKey，再做MD5
    public static String sign(Map<String, String> params, String appKey) {
        // TreeMap orders keys by natural String order, which is case-sensitive, so uppercase keys
        // sort before lowercase ones. Its constructor throws on a null key.
        TreeMap<String, String> sorted = new TreeMap<>(params);
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            // Skipping "sign" gives the same result whether or not the map already carries a
            // signature.
            if ("sign".equals(entry.getKey())) {
                continue;
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            // Values are joined raw, not URL-encoded, and every pair keeps a trailing "&". {b:"2",
            // a:"1"} with appKey K gives "a=1&b=2&key=K", and an empty map gives "key=K".
            builder.append(entry.getKey()).append("=").append(value).append("&");
        }
        builder.append("key=").append(appKey);
        return hash(builder.toString());
    }

    // MD5，小写十六进制
    public static String hash(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns the signed byte into 0 to 255, so %02x prints two
                // lowercase hex digits per byte, 32 characters in total.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
