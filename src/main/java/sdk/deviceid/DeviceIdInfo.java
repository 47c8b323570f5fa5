/*
 * Holds a device id together with a user id, MAC address and creation timestamp, and converts the
 * record to and from a JSON object with short keys. fromJson never returns null: empty or
 * unparsable input leaves the defaults, so the id stays "0" and the timestamp 0. toString produces
 * the JSON text that the stores encrypt and persist.
 */
package sdk.deviceid;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备Id信息类，其中包含设备mid、userId和创建的时间戳
 */
public final class DeviceIdInfo {

    private static final String TAG = "MID";

    private static final String JSON_USERID = "ui";
    private static final String JSON_MAC = "mc";
    private static final String JSON_DEVICEID = "mid";
    private static final String JSON_TIMESTAMP = "ts";

    /** 用户id */
    public String userIdentifier = null;

    /** Mac地址 */
    public String macAddress = null;

    /** 设备mid */
    public String deviceId = "0";

    /** 创建的时间戳 */
    public long timestamp = 0;


    public static DeviceIdInfo fromJson(String str) {
        DeviceIdInfo info = new DeviceIdInfo();
        if (IdUtils.isNotEmpty(str)) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                // Each key is read only when present and non-null, so a partial object such as
                // {"mid":"x"} keeps the defaults for the other fields.
                if (!jsonObject.isNull(JSON_USERID))
                    info.userIdentifier = jsonObject.getString(JSON_USERID);
                if (!jsonObject.isNull(JSON_MAC))
                    info.macAddress = jsonObject.getString(JSON_MAC);
                if (!jsonObject.isNull(JSON_DEVICEID))
                    info.deviceId = jsonObject.getString(JSON_DEVICEID);
                if (!jsonObject.isNull(JSON_TIMESTAMP))
                    info.timestamp = jsonObject.getLong(JSON_TIMESTAMP);

            } catch (JSONException e) {
                // Fields are read in the order ui, mc, mid, ts, so a failure part way through
                // keeps those already read. For example, a valid "mid" followed by a non-numeric
                // "ts" still returns that mid.
                Log.w(TAG, e);
            }
        }
        return info;
    }


    private JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            IdUtils.putString(jsonObject, JSON_USERID, userIdentifier);
            IdUtils.putString(jsonObject, JSON_MAC, macAddress);
            IdUtils.putString(jsonObject, JSON_DEVICEID, deviceId);
            // The timestamp is put directly, so it appears in the output even when it is 0.
            jsonObject.put(JSON_TIMESTAMP, timestamp);

        } catch (JSONException ex) {
            Log.w(TAG, ex);
        }
        return jsonObject;
    }

    @Override
    public final String toString() {
        return toJson().toString();
    }

    public final String getDeviceId() {
        return deviceId;
    }
}
