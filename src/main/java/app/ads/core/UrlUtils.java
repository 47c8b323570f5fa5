/*
 * Builds task-wall page URLs. getCommonParams gathers the shared parameters, signParams signs them
 * and turns them into a query string, and buildUrl appends that query to the resolved page
 * address.
 */
package app.ads.core;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import app.net.ApiUrls;
import app.util.DeviceIdUtil;

/**
 * 任务墙页面地址及公共参数
 */
public class UrlUtils {

    // 公共参数
    public static Map<String, String> getCommonParams(Context context) {
        // Values come from the TaskApiImpl singleton and saved prefs, so that singleton must be
        // set up before any URL is built.
        TaskApiImpl api = TaskApiImpl.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("media_id", api.getMediaId());
        params.put("user_id", api.getUserId());
        params.put("device_ids", DeviceIdUtil.getDeviceInfoJson(context));
        params.put("device_type", "2");
        // A missing saved OAID is sent as an empty string.
        params.put("oaid", PrefsUtils.getString(context, PrefsUtils.KEY_OAID, ""));
        params.put("task_type", String.valueOf(api.getTaskType()));
        params.put("sdk_version", api.getSdkVersion());
        params.put("channel", api.getChannel());
        // A null extra becomes "" so the parameter is always present and gets signed.
        params.put("extra", api.getExtra() == null ? "" : api.getExtra());
        return params;
    }

    // 签名后拼成 k=v&k=v
    public static String signParams(Map<String, String> params, String appKey) {
        // The caller's map is modified: "sign" is added to it. The signature covers the raw
        // values, while the query below carries encoded ones.
        params.put("sign", SignUtils.sign(params, appKey));
        StringBuilder builder = new StringBuilder();
        // HashMap iteration order is unspecified, so the query order can differ from the sorted
        // order used for signing. Only the keys carry meaning.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            // Only values go through Uri.encode; keys are appended unencoded.
            builder.append(entry.getKey()).append("=").append(Uri.encode(value));
        }
        return builder.toString();
    }

    // 页面地址 + 签名后的公共参数
    public static String buildUrl(Context context, String path) {
        String url = ApiUrls.resolveUrl(path);
        String query = signParams(getCommonParams(context), TaskApiImpl.getInstance().getAppKey());
        // A path that already has a query gets "&", so "page?a=1" becomes "page?a=1&media_id=…"
        // and not a second "?".
        return url + (url.contains("?") ? "&" : "?") + query;
    }
}
