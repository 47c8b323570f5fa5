/*
 * Static helpers for the device-id code: blank checks, a JSON put that skips blank values, mid
 * validation, and ANDROID_ID and Wi-Fi MAC lookups that turn null or any exception into an empty
 * string. It also has a reversible encoding for stored ids. encrypt XORs the UTF-8 bytes with a
 * repeating fixed key and Base64-encodes them without line breaks, and decrypt runs the same steps
 * backwards, so decrypt(encrypt(s)) gives s. Both return null on null input or on any failure.
 */
package sdk.deviceid;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备id工具：判空、校验、用户id、MAC 与存储内容的加解密
 */
public final class IdUtils {

    private static final byte[] KEY = "dy_mid_store_key".getBytes();

    public static boolean isNotEmpty(String text) {
        // Whitespace-only text counts as empty: "  " fails and " a" passes.
        return text != null && text.trim().length() != 0;
    }

    public static void putString(JSONObject json, String key, String value) throws JSONException {
        if (isNotEmpty(value)) {
            json.put(key, value);
        }
    }

    public static boolean isValidMid(String mid) {
        // Besides blank text, "0" is rejected as a mid.
        return isNotEmpty(mid) && !"0".equals(mid);
    }

    public static String getUserId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Null becomes "", so callers always get a String.
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    // 与 KEY 异或后 Base64；decrypt 反过来
    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.encodeToString(xor(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new String(xor(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key index wraps: with an n-byte key, data byte n uses key byte 0 again. XOR with
            // the same byte twice restores the input, so one routine serves both directions.
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }
}
