/*
 * Reads and writes typed values in one private SharedPreferences file, reached through the GDApp
 * application instance, and declares the key names the rest of the app uses. Every put uses
 * commit, which writes to disk before returning, and ignores its boolean result.
 */
package app.util;

import android.content.Context;

import com.tree.apple.GDApp;

public class PrefsHelper {

    /**
     * Not final, so changing it redirects every later read and write to another file.
     */
    public static String prefFileName = "box_config";

    public static String getString(String key, String def) {
        // def comes back when the key is absent. A value stored under another type makes the
        // getter throw ClassCastException.
        return GDApp.getInstance().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void putString(String key, String val) {
        GDApp.getInstance().getSharedPreferences(prefFileName,
                Context.MODE_PRIVATE).edit().putString(key, val).commit();
    }

    public static int getInt(String key, int def) {
        return GDApp.getInstance().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getInt(key, def);
    }

    public static void putInt(String key, int val) {
        GDApp.getInstance().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit().putInt(key, val).commit();
    }

    public static boolean getBoolean(String key, boolean def) {
        return GDApp.getInstance().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean val) {
        GDApp.getInstance().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit().putBoolean(key, val).commit();
    }

    public static long getLong(String key, long def) {
        return GDApp.getInstance().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getLong(key, def);
    }

    public static void putLong(String key, long val) {
        GDApp.getInstance().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit().putLong(key, val).commit();
    }

    public static final String mobileDataWarnKey = "setting_mobile_data_warn";
    public static final String installDelApkKey = "setting_install_success_del_apk";
    public static final String downloadMaxNumKey = "setting_download_max_num";
    public static final String playTimesKey = "play_times";
    public static final String agreeProtocolKey = "agree_user_protocol_new";

    /**
     * Epoch seconds of the last successful WeChat profile fetch, which WxLoginManager compares
     * against its three-day window.
     */
    public static final String lastLoginTimeKey = "last_login_time";
    /**
     * Raw sns/userinfo response text, which login reparses into a WxUserInfo.
     */
    public static final String weiXinJsonKey = "wei_xin_json_string";

    public static final String requestPermissionsKey = "request_permissions";
    
    public static final String userIdKey = "user_id";
    public static final String nicknameKey = "nickname";
}
