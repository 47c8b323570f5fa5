/*
 * Builds and posts the app's server requests. Each method turns a relative endpoint path into a
 * full address through UrlUtils.buildUrl, fills a string map of form fields and hands it to
 * HttpClient.post, which reports back through the caller's ApiCallback. Task, media, user and key
 * values are read from the shared TaskApiImpl singleton, so it must be set up before the task
 * calls run. uploadPlayTime alone adds device data and a signature, and it handles its own result
 * by logging it.
 */
package app.api2;

import android.content.Context;
import android.util.Log;

import app.ads.core.AppUtils;
import app.ads.core.SignUtils;
import app.ads.core.TaskApiImpl;
import app.ads.core.ToastUtils;
import app.ads.core.UrlUtils;

import app.net.ApiCallback;
import app.net.HttpClient;
import app.util.DeviceIdUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Api接口网络请求帮助类
 */

public class ApiService {
    /**
     * Always asks for the first page; sizeNum only sets how many items come back, e.g. 10 is sent
     * as the string "10".
     */
    public static void getRecommends(Context context, int sizeNum, ApiCallback callback) {

        String url = UrlUtils.buildUrl(context, "api/recommends");

        final Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("size", sizeNum + "");
        HttpClient.post(url, params, callback);
    }

    /**
     * 请求地址：	index.php/index/init
     */
    public static void init(Context context, ApiCallback callback) {
        String path = "index.php/index/init";
        String url = UrlUtils.buildUrl(context, path);
        final Map<String, String> params = new HashMap<>();
        // Posts an empty field map, so the request carries only the address built from the
        // context.
        HttpClient.post(url, params, callback);
    }

    /**
     * 请求地址：	index.php/tasks/account
     * id	string	任务id
     *
     * @param callback
     */
    public static void getAccount(Context context, ApiCallback callback) {
        String path = "index.php/tasks/account";
        String url = UrlUtils.buildUrl(context, path);

        final Map<String, String> params = new HashMap<>();
        // The task id is read from the TaskApiImpl singleton rather than passed in, so this
        // reports on whatever task is currently set there.
        params.put("id", TaskApiImpl.getInstance().getTaskId());
        HttpClient.post(url, params, callback);
    }

    public static void getTasks(Context context, String taskId, ApiCallback callback) {
        String path = "index.php/tasks";
        String url = UrlUtils.buildUrl(context, path);
        final Map<String, String> params = new HashMap<>();
        params.put("id", taskId);
        HttpClient.post(url, params, callback);

    }

    public static void uploadPlayTime(Context context, String taskId, int status, int countTime) {
        // Without a context the device info cannot be read, so the upload is skipped without any
        // message.
        if (context == null) {
            return;
        }
        final Map<String, String> params = new HashMap<>();
        String mediaId = TaskApiImpl.getInstance().getMediaId();
        String userId = TaskApiImpl.getInstance().getUserId();
        String deviceIds = DeviceIdUtil.getDeviceInfoJson(context);
        params.put("media_id", mediaId);
        params.put("user_id", userId);
        params.put("device_ids", deviceIds);
        params.put("id", taskId);
        params.put("type", status + "");
        params.put("uuid", AppUtils.getUuid());
        params.put("count_time", countTime + "");
        params.put("current_time", AppUtils.getCurrentTime());
        try {
            // Signing follows all other puts so the map handed to SignUtils.sign already holds
            // every field; the sign entry itself is added only afterwards.
            String sign = SignUtils.sign(params, TaskApiImpl.getInstance().getAppKey());
            params.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(context, e.getMessage());
            return;
        }

        // The result is only logged; the caller gets no callback for this upload.
        HttpClient.post("index.php/cpa/play", params, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                Log.i("json", "upload count time onSuccess = " + result);
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                Log.i("json", "upload count time onFailure = " + strMsg);
            }

        });
    }

}
