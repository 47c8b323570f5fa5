/*
 * Holds the service base URL and relative endpoint paths, plus two helpers: resolveUrl makes a
 * path absolute, and buildUrl appends encoded query parameters.
 */
package app.net;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

/**
 * 存放请求相关的URL
 *
 */
public class ApiUrls {

    public static final String baseUrl = "https://api.taskwall.example/";

    public static final String initPath = "index.php/index/init";

    public static final String sendSmsPath = "index.php/login/send_sms";

    public static final String checkSmsPath = "index.php/login/check_sms";

    public static final String accountPath = "index.php/tasks/account";

    public static final String ballPath = "ball";

    public static final String playPagePath = "51/play.html";

    public static final String tasksPath = "index.php/tasks";

    /**
     * This is a String.format template; its single %s is replaced with a value before use.
     */
    public static final String taskDetailPath = "tasks/%s";

    public static final String cpaPlayPath = "index.php/cpa/play";

    public static final String participatesPath = "participates";

    public static final String clickLogPath = "index.php/click/log";

    public static final String recommendsPath = "api/recommends";

    public static final String homePath = "home";

    public static String resolveUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }

        if (path.startsWith("http://") || path.startsWith("https://")) {
        } else {
            path = baseUrl + path;
        }
        return path;
    }

    /**
     * 构建带参数的URL
     *
     * @param params 参数列表
     * @return 拼接参数后的URL
     */
    public static String buildUrl(String url, Map<String, String> params) {
        // url must not be null. Example: url a?x=1 with params {k: v w} gives a?x=1&k=v%20w.
        // Entries with an empty key or a null value are skipped, and output order follows the
        // map's iteration order.
        StringBuilder builder = new StringBuilder(url);
        if (!url.contains("?")) {
            builder.append("?");
        } else if (!url.endsWith("&")) {
            builder.append("&");
        }

        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (TextUtils.isEmpty(key) || value == null) {
                    continue;
                }
                builder.append(Uri.encode(key, "UTF-8"));
                builder.append("=");
                builder.append(Uri.encode(value, "UTF-8"));
                builder.append("&");
            }
        }

        // Trimming a trailing & and then a trailing ? removes dangling separators, so url a with
        // no params becomes a? and then plain a.
        if (builder.charAt(builder.length() - 1) == '&') {
            builder.deleteCharAt(builder.length() - 1);
        }

        if (builder.charAt(builder.length() - 1) == '?') {
            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.toString();
    }
}
