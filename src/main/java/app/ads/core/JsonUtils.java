/*
 * Reads fields from JSON response strings, each method parsing the whole string again. Parse
 * errors become an empty object or array, an empty string, -1, false or the raw input instead of
 * throwing. A response counts as successful when its status is "0" or its status_code is "200".
 */
package app.ads.core;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static final String SUCCESS_STATUS = "0";

    public static JSONArray parseDataArray(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            // optJSONArray gives null both when data is absent and when it is not an array; either
            // case becomes an empty array.
            return json.optJSONArray("data") == null ? new JSONArray() : json.optJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    public static JSONObject parseJsonObject(String jsonString) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    public static JSONObject getDataObject(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            return json.optJSONObject("data") == null ? new JSONObject() : json.optJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * Example: {"status":"0","message":"ok"} becomes "(0)ok"; invalid JSON is returned unchanged.
     */
    public static String formatMessage(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            return "(" + getStatus(jsonString) + ")" + json.optString("message");
        } catch (JSONException e) {
            e.printStackTrace();
            return jsonString;
        }
    }

    public static String getStatus(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            String status = json.optString("status");

            // An empty status falls back to status_code as text, so a numeric 200 there becomes
            // "200".
            return TextUtils.isEmpty(status) ? json.optString("status_code") : status;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getStatusCode(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            // A missing or non-numeric status_code gives 0, while unparseable input gives -1.
            return json.optInt("status_code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static boolean isSuccess(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            // optString renders numbers as text, so a status of 0 or a status_code of 200 written
            // as numbers also counts.
            return SUCCESS_STATUS.equals(json.optString("status"))
                    || "200".equals(json.optString("status_code"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
