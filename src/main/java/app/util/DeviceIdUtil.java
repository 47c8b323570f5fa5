/*
 * Reads the phone's device IDs and IMEIs through TelephonyManager and merges them into one JSON
 * string. The slot-indexed getters and the no-argument getImei look up the method by reflection,
 * so when the method is absent or the call throws, each getter prints the trace and returns an
 * empty string. getDeviceId calls the framework method directly. getDeviceInfoJson calls all six
 * getters (slots 0 and 1 plus the two default lookups), drops empty results, removes duplicates
 * and numbers what remains from 1 upward.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * 获取imei/deviceId码
 */
public class DeviceIdUtil {
    /**
     * 兼容双卡获取
     *
     * @param slotId  0或1
     */
    public static String getDeviceIdBySlot(Context context, int slotId) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method getDeviceId = tm.getClass().getMethod("getDeviceId", int.class);
            // If the call itself returns null, null is returned rather than the empty default. Any
            // exception, including a permission failure wrapped by invoke, leaves the empty
            // string.
            deviceId = (String) getDeviceId.invoke(tm, slotId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * 兼容双卡获取
     *
     * @param slotId  0或1
     */
    public static String getImeiBySlot(Context context, int slotId) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Looks the method up by name at run time, so a platform without getImei(int) throws
            // NoSuchMethodException, which the catch turns into an empty string.
            Method getImei = tm.getClass().getMethod("getImei", int.class);
            imei = (String) getImei.invoke(tm, slotId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * 获取imei
     */
    public static String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Uses the no-argument overload, which reports the default slot.
            Method getImei = tm.getClass().getMethod("getImei");
            imei = (String) getImei.invoke(tm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * 获取deviceId
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Called directly rather than by reflection; the lint annotation only silences the
            // permission warning, so a missing permission throws here and the method returns an
            // empty string.
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    public static String getDeviceInfoJson(Context context) {
        String result = "";
        try {
            String deviceId_1 = getDeviceIdBySlot(context, 0);
            String deviceId_2 = getDeviceIdBySlot(context, 1);
            String imei_1 = getImeiBySlot(context, 0);
            String imei_2 = getImeiBySlot(context, 1);
            String deviceId = getDeviceId(context);
            String imei = getImei(context);
            // A set so the same value is kept only once: for example, when slot 0's device ID
            // equals slot 0's IMEI and the default IMEI, one entry remains.
            Set<String> deviceSet = new HashSet<>();
            if (!TextUtils.isEmpty(deviceId_1)) {
                deviceSet.add(deviceId_1);
            }
            if (!TextUtils.isEmpty(deviceId_2)) {
                deviceSet.add(deviceId_2);
            }
            if (!TextUtils.isEmpty(imei_1)) {
                deviceSet.add(imei_1);
            }
            if (!TextUtils.isEmpty(imei_2)) {
                deviceSet.add(imei_2);
            }
            if (!TextUtils.isEmpty(deviceId)) {
                deviceSet.add(deviceId);
            }
            if (!TextUtils.isEmpty(imei)) {
                deviceSet.add(imei);
            }
            int idx = 0;
            JSONObject json = new JSONObject();
            // HashSet order is not defined, so which value gets key "1" can change between runs.
            // Only the set of values is stable.
            for (String deviceInfo : deviceSet) {
                idx++;
                json.put(String.valueOf(idx), deviceInfo);
            }
            // Gives "{}" when every lookup came back empty, and the empty string only if building
            // the JSON threw.
            result = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
