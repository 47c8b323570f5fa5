/*
 * Wraps the YunCeng security SDK: initSdk starts it with the app key from string resources, and
 * getSession returns its session text.
 */
package app.security;

import android.content.Context;
import android.util.Log;

import com.aliyun.security.yunceng.android.sdk.YunCeng;
import com.myw2023.R;

public class SecurityHelper {

    public static void initSdk(Context context) {
        try {
            // Any exception during init is printed and dropped, so startup continues.
            int result = YunCeng.initEx(context.getResources().getString(R.string.appkey), "default");
            Log.i("json", "result = " + result);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getSession() {
        StringBuffer sb = new StringBuffer();
        // A nonzero return code yields an empty string instead of whatever the buffer holds.
        if (YunCeng.GetSession(sb) == 0) {
            return sb.toString();
        } else {
            return "";
        }
    }
}
