/*
 * Talks to the backend for two things: an upgrade check and SMS-code login. checkUpdate sends a
 * GET with the media id and version. It reads the data object of a successful reply into an
 * UpdateInfo and shows an UpdateDialog only when its update field is 1, recording that in a static
 * flag so later checks are skipped. The two SMS methods post the mobile number (and the code) with
 * the media id and a signature, and leave the response to the caller's listener.
 */
package app.api;

import android.app.Activity;
import android.util.Log;

import app.ads.core.JsonUtils;
import app.ads.core.SignUtils;
import app.ads.core.TaskApiImpl;
import app.update.UpdateDialog;
import app.update.UpdateInfo;
import app.net.http.HttpListener;
import app.net.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthApi {
    //更新提示是否已弹出
    public static boolean updateShowing;

    public static void checkUpdate(final Activity activity) {
        if (updateShowing)
            return;

        Map<String, String> params = new HashMap<>();
        params.put("media_id", "");
        params.put("version", "7.2");

        HttpUtil.get(params, "https://api.score-service.example/index.php/score/upgrade", new HttpListener() {
            @Override
            public void onSuccess(String result) {
                Log.i("json", "result = " + result);
                if (JsonUtils.isSuccess(result)) {
                    JSONObject data = JsonUtils.getDataObject(result);
                    UpdateInfo updateInfo = new UpdateInfo();
                    // optInt yields 0 for a missing key, so a reply without update or force counts
                    // as no update and not forced.
                    updateInfo.update = data.optInt("update");
                    updateInfo.url = data.optString("download_url");
                    updateInfo.forceUpdate = data.optInt("force");
                    updateInfo.content = data.optString("remark");
                    updateInfo.version = data.optString("version");
                    if (updateInfo.update == 1) {
                        // Set before the dialog is shown, so the flag is already up if another
                        // checkUpdate runs while the dialog opens.
                        updateShowing = true;
                        UpdateDialog dialog = new UpdateDialog(activity, updateInfo);
                        dialog.show();
                    }
                }
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                Log.i("json", "update code = " + errCode + errMsg);
            }
        });
    }

    /**
     * 发送验证码
     */
    public static void sendSmsCode(String mobile, HttpListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("media_id", TaskApiImpl.getInstance().getMediaId());
        try {
            Map<String, String> sign = new HashMap<>();
            sign.put("media_id", TaskApiImpl.getInstance().getMediaId());
            // The signature covers only media_id, signed with the app key; if signing throws, the
            // error is just printed and the request goes out without a sign field.
            params.put("sign", SignUtils.sign(sign, TaskApiImpl.getInstance().getAppKey()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        HttpUtil.post(params, "index.php/login/send_sms", listener);
    }

    /**
     * 验证短信验证码
     */
    public static void checkSmsCode(String mobile, String checkCode, HttpListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("check_code", checkCode);
        params.put("media_id", TaskApiImpl.getInstance().getMediaId());
        try {
            Map<String, String> sign = new HashMap<>();
            sign.put("media_id", TaskApiImpl.getInstance().getMediaId());
            params.put("sign", SignUtils.sign(sign, TaskApiImpl.getInstance().getAppKey()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        HttpUtil.post(params, "index.php/login/check_sms", listener);
    }

}
