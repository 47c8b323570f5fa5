/*
 * Declares the public task-wall API: initialization, page styling, opening the list, detail, mine
 * and mini-program pages, app download, install checks and launching, task-list queries, and hooks
 * for login and pay interception. Both init overloads and every configuration setter except the
 * two callback setters return IDyTaskApi, while navigation methods return nothing. Overloads
 * differ only in taking fewer arguments, such as no userId or no oaidEnabled flag.
 */
package com.tree.pair.openapi;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.tree.pair.sdk.WVFragment;

import java.util.Map;

/**
 * 任务墙对外接口
 */
public interface IDyTaskApi {

    IDyTaskApi init(Context context, String mediaId, String appKey, String channel);

    IDyTaskApi init(Context context, String mediaId, String appKey, String channel, boolean oaidEnabled);

    /**
     * WVActivity registers TaskApiImpl's webViewObject under its javascriptInterfaceName on each
     * page it opens, and only when both are set.
     */
    IDyTaskApi addWebViewJavascriptInterface(WebViewObject webViewObject, String javascriptInterfaceName);

    IDyTaskApi changeTaskDetailHost(String taskDetailHost);

    int checkAppInstalled(Context context, String packageName);

    void download(Context context, String url, String packageName, OnDownloadListener onDownloadListener);

    WVFragment getAdListFragment(String userId, int taskType);

    WVFragment getAdListFragment(int taskType);

    IDyTaskApi getTaskList(String userId, TaskListParams options, OnHttpCallback httpCallback);

    void jumpAdDetail(Context context, String userId, String taskId);

    void jumpAdDetail(Context context, String userId, String taskId, Map<String, String> params);

    void jumpAdList(Context context, String userId, int taskType);

    void jumpAdList(Context context, int taskType);

    void jumpMine(Context context, String userId);

    void launchLittleProgram(Activity activity, String userId, String taskId);

    IDyTaskApi putOAID(Context context, String oaid);

    IDyTaskApi setExtra(String extra);

    IDyTaskApi setIsLikeLittleProgram(boolean like);

    IDyTaskApi setOAID(String oaid);

    void setOnNeedLoginCallback(OnNeedLoginCallback loginCallback);

    /**
     * WVActivity reads the pay interceptor from TaskApiImpl before loading every URL, including
     * the first one, and a true answer stops that load.
     */
    void setOnPayInterceptorCallback(OnPayInterceptorCallback payInterceptorCallback);

    /**
     * WVActivity shows the right text only when it is non-empty, and it fetches the click listener
     * at click time.
     */
    IDyTaskApi setRightText(String rightText, View.OnClickListener rightTextListener);

    /**
     * PGActivity picks the landscape or portrait splash by the current orientation and shows none
     * when the id is 0 or -1.
     */
    IDyTaskApi setSplashLandscapeImageResource(int landscapeSplashResId);

    IDyTaskApi setSplashPortraitImageResource(int portraitSplashResId);

    IDyTaskApi setTitle(String title);

    IDyTaskApi setTitleBarColor(int color);

    /**
     * WVActivity reads the bar colour, title colour and dark-mode flag from TaskApiImpl, and it
     * treats a colour of 0 as unset.
     */
    IDyTaskApi setTitleBarColor(int color, int titleColor, boolean isDark);

    IDyTaskApi setUserId(String userId);

    void startApp(Context context, String packageName);

    void startWebViewActivity(Context context, String url);

    String getSdkVersion();
}
