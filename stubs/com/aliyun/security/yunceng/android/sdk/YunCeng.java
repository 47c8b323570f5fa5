// Stand-in for the Aliyun YunCeng anti-cheat SDK (not served by any registry): initEx keeps a session
// derived from the app key and group; GetSession hands it out once initEx has succeeded.
package com.aliyun.security.yunceng.android.sdk;

public class YunCeng {

    public static String session;

    public static int initEx(String appKey, String group) {
        if (appKey == null || appKey.length() == 0) {
            return -1;
        }
        session = Integer.toHexString((appKey + "|" + group).hashCode()) + Long.toHexString(System.currentTimeMillis());
        return 0;
    }

    public static int GetSession(StringBuffer out) {
        if (session == null) {
            return -1;
        }
        out.append(session);
        return 0;
    }
}
