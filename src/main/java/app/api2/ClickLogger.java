/*
 * Sends one click event to the server per call. log pairs a click-type tag, normally one of the
 * constants here, with the current task id from TaskApiImpl and posts both to the click-log
 * endpoint, logging the response either way.
 */
package app.api2;

import android.content.Context;
import android.util.Log;

import app.ads.core.TaskApiImpl;
import app.ads.core.UrlUtils;

import app.net.ApiCallback;
import app.net.HttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 点击日志收集工具类
 */
public class ClickLogger {
    /**
     * Tag values are sent verbatim as click_type, so changing a string changes what the server
     * receives.
     */
    public static final String EXIT_GAME_POPUP = "EXIT_GAME_POPUP";//退出游戏弹窗
    public static final String EXIT_GAME_POPUP_CLICK = "EXIT_GAME_POPUP_CLICK";
    public static final String EXIT_GAME_POPUP_LEAVE_BUTTON = "EXIT_GAME_POPUP_LEAVE_BUTTON";//退出弹窗按钮点击
    public static final String EXIT_GAME_POPUP_CANCEL_BUTTON = "EXIT_GAME_POPUP_CANCEL_BUTTON";//退出弹窗取消按钮点击
    public static final String HELPER_TRY_PLAY_POPUP = "HELPER_TRY_PLAY_POPUP";

    public static void log(Context context, String clickType) {
        Map<String, String> param = new HashMap<>();
        param.put("click_type", clickType);//点击事件标识
        param.put("advert_id", TaskApiImpl.getInstance().getTaskId());// 广告标识
        // The caller gets no result; success and failure only reach the log.
        HttpClient.post(UrlUtils.buildUrl(context, "index.php/click/log"), param, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                Log.i("json", "result =" + result);
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                Log.i("json", "result =" + errorNo + strMsg);
            }
        });
    }
}
