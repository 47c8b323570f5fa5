/*
 * Static helpers that read and write string, int and boolean values in one private
 * SharedPreferences file, which the task API uses to keep its settings across process restarts.
 * Each call looks the file up again through the given Context. A null Context makes every method a
 * no-op: getters return the caller's default and setters write nothing. Writes use commit(), so
 * the value is on disk before the setter returns.
 */
package app.ads.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * SharedPreferences工具
 */

public class PrefsUtils {
    /**
     * Keys for the shared file. A put and its matching get must use the same key and the same
     * value type, because SharedPreferences throws ClassCastException when a key holds a value of
     * a different type.
     */
    public static final String PREF_FILE_NAME = "dy_ad_config",
            KEY_MEDIA_ID = "media_id", KEY_USER_ID = "user_id", KEY_TASK_ID = "task_id",
            KEY_TASK_TYPE = "task_type", KEY_APP_KEY = "app_key", KEY_TITLE = "title", KEY_TITLE_BAR_COLOR = "title_bar_color",
            KEY_TITLE_COLOR = "title_color", KEY_IS_DARK = "is_dark",
            KEY_CHANNEL = "channel", KEY_OAID = "oaid", KEY_UTDID = "utdid", KEY_SHORTCUT_COUNT = "shortcut_count",
            KEY_TASK_DETAIL_HOST = "task_detail_host", KEY_RECENT_ACCOUNT = "recent_account_string",
            KEY_IS_SHOW_GUIDE = "is_show_guide", KEY_IS_NO_NOTICE_AGAIN = "is_no_notice_again";

    public static String getString(Context context, String key, String defaultString) {
        // A null context is treated as "nothing stored", so callers get their default and no
        // NullPointerException.
        if (context == null) {
            return defaultString;
        }
        // MODE_PRIVATE restricts the file to this app. All six methods open the same file name, so
        // every key lives in one shared namespace.
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultString);
    }

    public static void putString(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        // commit() writes synchronously on the calling thread, so a value written here can be read
        // back immediately by the getters.
        editor.putString(key, value).commit();
    }

    public static int getInt(Context context, String key, int defaultInt) {
        if (context == null) {
            return defaultInt;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        // Returns defaultInt when the key was never written, for example 0 for KEY_TASK_TYPE in
        // getTaskType.
        return preferences.getInt(key, defaultInt);
    }

    public static void putInt(Context context, String key, int value) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putInt(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultBoolean) {
        if (context == null) {
            return defaultBoolean;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultBoolean);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        // Same synchronous write as putString; isDarkMode reads this value back with getBoolean.
        editor.putBoolean(key, value).commit();
    }
}
