/*
 * Implements the IDyTaskApi entry points as a lazily created singleton. Host-supplied settings are
 * held in public fields, and most are mirrored into PrefsUtils so the getters can recover them
 * after a restart. init stores mediaId, appKey, channel and the Context, initialises HttpClient
 * and starts an OAID lookup. startTask, jumpAdList, jumpMine and launchLittleProgram record user
 * and task ids, then either build a page URL with UrlUtils and open it in WVActivity, or open a
 * mini game in PGActivity. Getters for ids, title and colors fall back to stored preferences,
 * which needs context set by init or initContext first.
 */
package app.ads.core;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.duoyou.oaid.api.DeviceID;
import com.duoyou.oaid.api.IGetter;
import com.tree.pair.openapi.IDyTaskApi;
import com.tree.pair.openapi.OnDownloadListener;
import com.tree.pair.openapi.OnHttpCallback;
import com.tree.pair.openapi.OnNeedLoginCallback;
import com.tree.pair.openapi.OnPayInterceptorCallback;
import com.tree.pair.openapi.TaskListParams;
import com.tree.pair.openapi.WebViewObject;
import com.tree.pair.sdk.PGActivity;
import com.tree.pair.sdk.WVActivity;
import com.tree.pair.sdk.WVFragment;

import app.api2.ApiService;
import app.game.GameParams;
import app.model.TaskDetail;
import app.model.TaskItem;
import app.net.ApiCallback;
import app.net.HttpClient;
import app.download.DownloadCallback;
import app.download.DownloadInfo;
import app.download.DownloadManager;
import app.net.common.callback.CancelException;
import app.util.LoadingManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务接口
 */
public final class TaskApiImpl implements IDyTaskApi {
    /**
     * Created by getInstance on first use. All callers going through getInstance share this one
     * object and its settings.
     */
    public static TaskApiImpl instance;

    /**
     * Set by init or initContext. While it is null, every PrefsUtils call that uses this field
     * writes nothing or returns its default.
     */
    public Context context;
    public Activity hostActivity;

    public String mediaId, userId, taskId, appKey, channel, rightText;
    /**
     * -1 means "not set in memory"; getTaskType then loads the stored value.
     */
    public int taskType = -1;

    public WebViewObject webViewObject;
    public String javascriptInterfaceName;
    public List<TaskItem> taskItems;
    public String title;
    /**
     * -1 means "not set in memory". The getters re-read the stored color while the field fails
     * their positivity checks.
     */
    public int titleBarColor = -1;
    public int titleColor = -1;

    public int portraitSplashResId = -1, landscapeSplashResId = -1;
    public boolean likeLittleProgram = true; // 是否需要内置小游戏，默认需要
    public boolean oaidEnabled = true; // 是否启用oaid，默认启用，调用初始化接口时设置
    public OnPayInterceptorCallback payInterceptorCallback;
    public OnNeedLoginCallback loginCallback;
    public View.OnClickListener rightTextListener;

    public String extra;

    public int displayMode;

    /**
     * Pairs that startTask appends to the detail URL. The four-argument jumpAdDetail sets this map
     * for one call and resets it to null afterwards.
     */
    public Map<String, String> extraParams = new HashMap<>();

    public String taskDetailHost;

    public boolean darkMode = false;

    /**
     * Starts empty and is replaced only by setAdList with a non-empty list, so callers never
     * receive null from getAdList.
     */
    public List<TaskDetail> adList = new ArrayList<>();

    public int pageStyle = -1;

    public int reservedIntW = -1;
    public int reservedIntX = -1;

    public boolean guideEnabled = true;

    // 单例
    public static TaskApiImpl getInstance() {
        // The first call creates the instance; every later call returns that same object.
        if (instance == null) {
            instance = new TaskApiImpl();
        }
        return instance;
    }

    /**
     * Ids are assigned to the fields before validation, so a rejected id still replaces the
     * in-memory value; only valid ids are persisted.
     */
    public void startTask(Context context, String userId, String taskId, boolean showTitleBar) {
        this.userId = userId;
        this.taskId = taskId;

        if (TextUtils.isEmpty(userId)) {
            ToastUtils.show(context, "缺少用户ID");
            return;
        }

        // Besides empty ids, the literal text null or NULL is also rejected.
        if ("null".equals(userId) || "NULL".equals(userId)) {
            ToastUtils.show(context, "用户ID不能为null或者NULL");
            return;
        }

        if (TextUtils.isEmpty(taskId)) {
            ToastUtils.show(context, "缺少广告ID");
            return;
        }

        // oaid
        fetchOaid(context, false);
        // 保存用户ID、广告ID
        PrefsUtils.putString(context, PrefsUtils.KEY_USER_ID, userId); // 用户ID保存到本地
        PrefsUtils.putString(context, PrefsUtils.KEY_TASK_ID, taskId); // 广告ID保存到本地
        // Sets the "en" preference key to 1; jumpMine writes the same key.
        PrefsUtils.putInt(context, "en", 1);
        // 调用Actvitiy
        String path;
        // Without a custom host, the path is tasks/<taskId>, resolved by UrlUtils.buildUrl. With a
        // custom host, that string is used unchanged except for isHideTitle=1, and taskId is not
        // inserted. Example: a host ending in detail?id=5 becomes detail?id=5&isHideTitle=1, and a
        // host ending in detail becomes detail?isHideTitle=1.
        if (TextUtils.isEmpty(taskDetailHost)) {
            path = String.format("tasks/%s", taskId);
        } else {
            if (taskDetailHost.contains("?")) {
                path = taskDetailHost + "&isHideTitle=1";
            } else {
                path = taskDetailHost + "?isHideTitle=1";
            }
        }
        String url = UrlUtils.buildUrl(context, path);
        StringBuffer stringBuffer = new StringBuffer();
        // Each pair becomes key=encodedValue&. Only values go through Uri.encode; keys are used as
        // given. HashMap iteration order is unspecified, so pair order in the URL can vary.
        if (this.extraParams != null && !this.extraParams.isEmpty()) {
            Set<String> keySet = this.extraParams.keySet();
            for (String key : keySet) {
                String value = this.extraParams.get(key);
                stringBuffer.append(key);
                stringBuffer.append("=");
                stringBuffer.append(Uri.encode(value));
                stringBuffer.append("&");
            }
        }
        String extraString = stringBuffer.toString();
        // Example: {a=1, b=x y} builds a=1&b=x%20y&, which is trimmed to a=1&b=x%20y. It is joined
        // with & when the URL already has a query, otherwise with ?.
        if (stringBuffer.length() > 0) {
            if (extraString.endsWith("&")) {
                extraString = extraString.substring(0, extraString.length() - 1);
            }
            if (url.contains("?")) {
                url += "&" + extraString;
            } else {
                url += "?" + extraString;
            }
        }
        WVActivity.start(context, url, showTitleBar);
    }

    public void setGuideEnabled(boolean guideEnabled) {
        this.guideEnabled = guideEnabled;
    }

    public boolean isGuideEnabled() {
        return this.guideEnabled;
    }

    /**
     * Only records the object and interface name and returns this for chaining; nothing is
     * attached to a WebView here.
     */
    @Override
    public IDyTaskApi addWebViewJavascriptInterface(WebViewObject webViewObject, String javascriptInterfaceName) {
        this.webViewObject = webViewObject;
        this.javascriptInterfaceName = javascriptInterfaceName;
        return this;
    }

    /**
     * An empty field is filled from preferences and cached. The result is an empty string when
     * nothing was stored or context is null.
     */
    public String getAppKey() {
        if (TextUtils.isEmpty(appKey)) {
            appKey = PrefsUtils.getString(context, PrefsUtils.KEY_APP_KEY, "");
        }
        return appKey;
    }

    public String getChannel() {
        if (TextUtils.isEmpty(channel)) {
            channel = PrefsUtils.getString(context, PrefsUtils.KEY_CHANNEL, "");
        }
        return channel;
    }

    /**
     * Persisted so getTaskDetailHost can recover it after a restart, while startTask reads the
     * field directly.
     */
    @Override
    public IDyTaskApi changeTaskDetailHost(String taskDetailHost) {
        this.taskDetailHost = taskDetailHost;
        PrefsUtils.putString(context, PrefsUtils.KEY_TASK_DETAIL_HOST, this.taskDetailHost);
        return this;
    }

    /**
     * Converts AppUtils' boolean to 1 for installed and 0 otherwise.
     */
    @Override
    public int checkAppInstalled(Context context, String packageName) {
        return AppUtils.isAppInstalled(context, packageName) ? 1 : 0;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Wraps the caller's listener in a DownloadCallback. Each forwarding method checks for a null
     * listener, so a null listener is allowed.
     */
    @Override
    public void download(Context context, String url, String packageName, final OnDownloadListener onDownloadListener) {
        DownloadInfo downloadInfo = DownloadInfo.create(url, packageName);
        DownloadManager.getInstance().download(context, downloadInfo, new DownloadCallback() {
            @Override
            public void onWaiting() {
                if (onDownloadListener != null) {
                    onDownloadListener.onWaiting();
                }
            }

            @Override
            public void onCancelled(CancelException e) {

            }

            @Override
            public void onProgress(int progress, long speed, long current, long total) {
                if (onDownloadListener != null) {
                    // The listener takes speed as its last argument, so the order of the
                    // DownloadCallback arguments is rearranged here.
                    onDownloadListener.onProgress(progress, current, total, speed);
                }
            }

            @Override
            public void onSuccess(File file) {
                if (onDownloadListener != null) {
                    onDownloadListener.onSuccess(file);
                }
            }

            @Override
            public void onFailure(String errorCode, String message) {
                if (onDownloadListener != null) {
                    onDownloadListener.onFailure(errorCode, message);
                }
            }
        });
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public int getPageStyle() {
        return pageStyle;
    }

    /**
     * Creates the list on first use. When the list is empty, it is seeded with three blank
     * TaskItem entries, which setTaskItem can then update at index 0, 1 or 2.
     */
    public List<TaskItem> getTaskItems() {
        if (taskItems == null) {
            taskItems = new ArrayList<>();
        }
        if (taskItems.size() == 0) {
            TaskItem taskItem = new TaskItem();
            taskItems.add(taskItem);
            TaskItem taskItemSign = new TaskItem();
            taskItems.add(taskItemSign);
            TaskItem taskItemCheck = new TaskItem();
            taskItems.add(taskItemCheck);
        }
        return taskItems;
    }

    /**
     * Persists userId and taskType and passes both to the fragment as arguments named userId and
     * taskType. Unlike startTask, it neither validates userId nor starts an OAID lookup.
     */
    @Override
    public WVFragment getAdListFragment(String userId, int taskType) {
        this.userId = userId;
        this.taskType = taskType;
        PrefsUtils.putString(context, PrefsUtils.KEY_USER_ID, this.userId); // 用户ID保存到本地
        PrefsUtils.putInt(context, PrefsUtils.KEY_TASK_TYPE, this.taskType);

        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putInt("taskType", taskType);

        WVFragment wvFragment = new WVFragment();
        wvFragment.setArguments(bundle);
        return wvFragment;
    }

    @Override
    public IDyTaskApi getTaskList(String userId, TaskListParams options, final OnHttpCallback httpCallback) {
        // 参数签名
        String mediaId = getMediaId();
        // Only media_id, user_id and device_type 2 are signed with the app key. The optional type,
        // page, size and extra fields are added later and sent unsigned.
        String appKey = getAppKey();
        String sign;
        try {
            Map<String, String> mustMap = new HashMap<>();
            mustMap.put("media_id", mediaId);
            mustMap.put("user_id", userId);
            mustMap.put("device_type", "2");
            sign = SignUtils.sign(mustMap, appKey);
        } catch (Exception e) {
            e.printStackTrace();
            if (httpCallback != null) {
                httpCallback.onFailure("-1", "签名失败");
            }
            return this;
        }
        Map<String, String> params = new HashMap<>();
        params.put("media_id", mediaId);
        params.put("user_id", userId);
        params.put("device_type", "2");
        params.put("sign", sign);
        if (options != null) {
            if (!TextUtils.isEmpty(options.type)) {
                params.put("type", options.type);
            }
            // page and size are sent only when positive, so leaving them at 0 omits them from the
            // request.
            if (options.page > 0) {
                params.put("page", options.page + "");
            }
            if (options.size > 0) {
                params.put("size", options.size + "");
            }
            if (!TextUtils.isEmpty(options.extra)) {
                params.put("extra", options.extra);
            }
        }
        HttpClient.post("https://api.taskwall.example/api/list", params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("status_code");
                    String message = jsonObject.optString("message");
                    // Only a status_code of exactly "200" counts as success. A missing data array
                    // is delivered as an empty JSONArray, so onSuccess never receives null.
                    if ("200".equals(code)) {
                        JSONArray dataArray = jsonObject.optJSONArray("data");
                        if (dataArray == null) {
                            dataArray = new JSONArray();
                        }
                        if (httpCallback != null) {
                            httpCallback.onSuccess(dataArray);
                        }
                    } else {
                        if (httpCallback != null) {
                            httpCallback.onFailure(code, message);
                        }
                    }
                } catch (Exception e) {
                    // Unparseable response text is reported as code -1 with the parser's message.
                    e.printStackTrace();
                    if (httpCallback != null) {
                        httpCallback.onFailure("-1", e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                // Transport-level failures from HttpClient are forwarded with their own code and
                // message.
                if (httpCallback != null) {
                    httpCallback.onFailure(errorCode, errorMsg);
                }
            }
        });
        return this;
    }

    public View.OnClickListener getRightTextListener() {
        return rightTextListener;
    }

    public OnPayInterceptorCallback getPayInterceptorCallback() {
        return payInterceptorCallback;
    }

    /**
     * The four-argument form always enables OAID lookup by delegating with oaidEnabled set to
     * true.
     */
    @Override
    public IDyTaskApi init(Context context, String mediaId, String appKey, String channel) {
        return init(context, mediaId, appKey, channel, true);
    }

    public List<TaskDetail> getAdList() {
        return adList;
    }

    /**
     * Opens the detail page with the title bar shown, through the same validation and URL building
     * as startTask.
     */
    @Override
    public void jumpAdDetail(Context context, String userId, String taskId) {
        startTask(context, userId, taskId, true);
    }

    /**
     * Persists userId and taskType and opens the home page. Unlike jumpMine, it does not validate
     * userId.
     */
    @Override
    public void jumpAdList(Context context, String userId, int taskType) {
        this.userId = userId;
        this.taskType = taskType;

        fetchOaid(context, false);
        // 保存用户ID、广告类型
        PrefsUtils.putString(context, PrefsUtils.KEY_USER_ID, this.userId); // 用户ID保存到本地
        PrefsUtils.putInt(context, PrefsUtils.KEY_TASK_TYPE, this.taskType);

        String url = UrlUtils.buildUrl(context, "home");
        WVActivity.start(context, url);
    }

    /**
     * Validates userId the same way as startTask, persists it, and opens the participates page.
     */
    @Override
    public void jumpMine(Context context, String userId) {
        this.userId = userId;
        if (TextUtils.isEmpty(userId)) {
            ToastUtils.show(context, "缺少用户ID");
            return;
        }

        if ("null".equals(userId) || "NULL".equals(userId)) {
            ToastUtils.show(context, "用户ID不能为null或者NULL");
            return;
        }

        PrefsUtils.putString(context, PrefsUtils.KEY_USER_ID, this.userId); // 用户ID保存到本地

        // oaid
        fetchOaid(context, false);
        PrefsUtils.putInt(context, "en", 1);

        String url = UrlUtils.buildUrl(context, "participates");
        WVActivity.start(context, url);
    }

    public String getRightText() {
        return rightText;
    }

    public int getLandscapeSplashResId() {
        return landscapeSplashResId;
    }

    /**
     * Fetches the task and, when it carries an h5_game_url, opens it as a mini game. A failed
     * request, a non-success response, an empty URL or any exception falls back to jumpAdDetail,
     * which re-validates userId.
     */
    @Override
    public void launchLittleProgram(final Activity activity, final String userId, final String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            ToastUtils.showLong(activity, "任务Id为空");
            return;
        }

        // setTaskId also sets context if init was never called, so later preference reads and
        // HttpClient work.
        setTaskId(activity, taskId);

        LoadingManager.showLoading(activity);
        ApiService.getTasks(activity, taskId, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // The loading indicator is hidden first in both callbacks, before any fallback
                // opens a new screen.
                LoadingManager.hideLoading();
                if (!JsonUtils.isSuccess(response)) {
                    jumpAdDetail(activity, userId, taskId);
                    return;
                }
                try {
                    // If advert is absent, advertObj is null and the next line throws
                    // NullPointerException. The catch below turns that into the detail-page
                    // fallback.
                    JSONObject advertObj = JsonUtils.getDataObject(response).optJSONObject("advert");

                    // 游戏运行地址
                    String h5GameUrl = advertObj.optString("h5_game_url");
                    // 游戏名称
                    String productName = advertObj.optString("product_name");
                    // apk下载地址(安装包地址)
                    String packageUrl = advertObj.optString("package_url");
                    // 广告位图标
                    String productIcon = advertObj.optString("product_icon");
                    // 任务参数签名
                    Map<String, String> params = UrlUtils.getCommonParams(activity);
                    // The game receives the common parameters plus this task id, signed with the
                    // app key.
                    params.put("id", taskId);
                    String taskParams = UrlUtils.signParams(params, TaskApiImpl.getInstance().getAppKey());

                    if (TextUtils.isEmpty(h5GameUrl)) {
                        jumpAdDetail(activity, userId, taskId);
                        return;
                    }

                    GameParams gameParams = new GameParams();
                    Uri gameUri = Uri.parse(h5GameUrl);
                    // game_id comes from the game URL's own query string and is null when the URL
                    // has none.
                    gameParams.gameId = gameUri.getQueryParameter("game_id");
                    gameParams.playUrl = h5GameUrl;
                    gameParams.gameIcon = productIcon;
                    gameParams.gameName = productName;
                    gameParams.downloadUrl = packageUrl;
                    gameParams.taskParams = taskParams;

                    // 启动小游戏
                    PGActivity.start(activity, gameParams);
                } catch (Exception e) {
                    e.printStackTrace();
                    jumpAdDetail(activity, userId, taskId);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                LoadingManager.hideLoading();
                jumpAdDetail(activity, userId, taskId);
            }
        });
    }

    public int getPortraitSplashResId() {
        return portraitSplashResId;
    }

    /**
     * An empty field is filled from the value saved by changeTaskDetailHost.
     */
    public String getTaskDetailHost() {
        if (TextUtils.isEmpty(taskDetailHost)) {
            taskDetailHost = PrefsUtils.getString(context, PrefsUtils.KEY_TASK_DETAIL_HOST, "");
        }
        return taskDetailHost;
    }

    public String getTaskId() {
        if (TextUtils.isEmpty(taskId)) {
            taskId = PrefsUtils.getString(context, PrefsUtils.KEY_TASK_ID, "");
        }
        return taskId;
    }

    /**
     * -1 triggers a load with default 0. After that, even a stored 0 is cached because it differs
     * from -1.
     */
    public int getTaskType() {
        if (taskType == -1) {
            taskType = PrefsUtils.getInt(context, PrefsUtils.KEY_TASK_TYPE, 0);
        }
        return taskType;
    }

    /**
     * The context argument is not used; setOAID writes through the singleton's context field.
     */
    @Override
    public IDyTaskApi putOAID(Context context, String oaid) {
        return setOAID(oaid);
    }

    public String getTitle() {
        if (TextUtils.isEmpty(title)) {
            title = PrefsUtils.getString(context, PrefsUtils.KEY_TITLE, "");
        }
        return title;
    }

    /**
     * Any value of zero or below triggers a read of the stored color, with default 0. Opaque ARGB
     * colors are negative ints (for example 0xFF000000), so such a color is read from preferences
     * on every call.
     */
    public int getTitleBarColor() {
        if (titleBarColor <= 0) {
            titleBarColor = PrefsUtils.getInt(context, PrefsUtils.KEY_TITLE_BAR_COLOR, 0);
        }
        return titleBarColor;
    }

    /**
     * Only a positive field is returned directly. Otherwise the stored title color is loaded, so
     * negative ARGB values are re-read on each call.
     */
    public int getTitleColor() {
        if (titleColor > 0) {
            return titleColor;
        }
        titleColor = PrefsUtils.getInt(context, PrefsUtils.KEY_TITLE_COLOR, 0);
        return titleColor;
    }

    @Override
    public IDyTaskApi setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    @Override
    public IDyTaskApi setIsLikeLittleProgram(boolean like) {
        this.likeLittleProgram = like;
        return this;
    }

    /**
     * Empty values are ignored, so a lookup that returns nothing never erases a stored OAID.
     */
    @Override
    public IDyTaskApi setOAID(String oaid) {
        if (!TextUtils.isEmpty(oaid)) {
            PrefsUtils.putString(context, PrefsUtils.KEY_OAID, oaid);
        }
        return this;
    }

    @Override
    public void setOnNeedLoginCallback(OnNeedLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public void setOnPayInterceptorCallback(OnPayInterceptorCallback payInterceptorCallback) {
        this.payInterceptorCallback = payInterceptorCallback;
    }

    @Override
    public IDyTaskApi setRightText(String rightText, View.OnClickListener rightTextListener) {
        this.rightText = rightText;
        this.rightTextListener = rightTextListener;
        return this;
    }

    @Override
    public IDyTaskApi setSplashLandscapeImageResource(int landscapeSplashResId) {
        this.landscapeSplashResId = landscapeSplashResId;
        return this;
    }

    @Override
    public IDyTaskApi setSplashPortraitImageResource(int portraitSplashResId) {
        this.portraitSplashResId = portraitSplashResId;
        return this;
    }

    /**
     * Persisted so getTitle can recover the title after a restart. The preference write is skipped
     * while context is null.
     */
    @Override
    public IDyTaskApi setTitle(String title) {
        this.title = title;
        PrefsUtils.putString(context, PrefsUtils.KEY_TITLE, this.title);
        return this;
    }

    @Override
    public IDyTaskApi setTitleBarColor(int color) {
        this.titleBarColor = color;
        PrefsUtils.putInt(context, PrefsUtils.KEY_TITLE_BAR_COLOR, this.titleBarColor);
        return this;
    }

    @Override
    public IDyTaskApi setUserId(String userId) {
        this.userId = userId;
        PrefsUtils.putString(context, PrefsUtils.KEY_USER_ID, this.userId); // 用户ID保存到本地
        return this;
    }

    /**
     * Shows a notice, then asks DownloadManager to open the installed package. A second toast
     * appears only when opening fails.
     */
    @Override
    public void startApp(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            ToastUtils.show(context, "包名为空");
            return;
        }
        ToastUtils.show(context, "即将打开应用...");
        boolean result = DownloadManager.getInstance().openInstalled(context, packageName);
        if (!result) {
            ToastUtils.show(context, "该应用不存在！请稍后再试");
        }
    }

    @Override
    public void startWebViewActivity(Context context, String url) {
        WVActivity.start(context, url);
    }

    /**
     * An empty field is filled from the last persisted user id.
     */
    public String getUserId() {
        if (TextUtils.isEmpty(userId)) {
            userId = PrefsUtils.getString(context, PrefsUtils.KEY_USER_ID, "");
        }
        return userId;
    }

    /**
     * Reads preferences on every call rather than the darkMode field, so it reflects the last
     * value persisted by the three-argument setTitleBarColor.
     */
    public boolean isDarkMode() {
        return PrefsUtils.getBoolean(context, PrefsUtils.KEY_IS_DARK, false);
    }

    public boolean isLikeLittleProgram() {
        return likeLittleProgram;
    }

    /**
     * context is assigned before fetchOaid and the PrefsUtils writes, which would otherwise do
     * nothing. channel is persisted but not kept in the field, so getChannel loads it from
     * preferences. Passing true to fetchOaid forces a fresh OAID lookup even when one is stored.
     */
    @Override
    public IDyTaskApi init(Context context, String mediaId, String appKey, String channel, boolean oaidEnabled) {
        this.mediaId = mediaId;
        this.appKey = appKey;
        this.context = context;
        this.oaidEnabled = oaidEnabled;

        HttpClient.init(context);
        fetchOaid(context, true);

        PrefsUtils.putString(context, PrefsUtils.KEY_MEDIA_ID, this.mediaId);
        PrefsUtils.putString(context, PrefsUtils.KEY_APP_KEY, this.appKey);
        PrefsUtils.putString(context, PrefsUtils.KEY_CHANNEL, channel);

        return this;
    }

    /**
     * startTask builds the URL synchronously inside jumpAdDetail, so the extras apply to this
     * launch only. Resetting to null keeps later detail launches free of extras.
     */
    @Override
    public void jumpAdDetail(Context context, String userId, String taskId, Map<String, String> params) {
        this.extraParams = params;
        jumpAdDetail(context, userId, taskId);
        this.extraParams = null;
    }

    /**
     * Writes all three values to both fields and preferences in one call; isDarkMode reads the
     * stored boolean.
     */
    @Override
    public IDyTaskApi setTitleBarColor(int color, int titleColor, boolean isDark) {
        this.titleBarColor = color;
        this.titleColor = titleColor;
        this.darkMode = isDark;
        PrefsUtils.putInt(context, PrefsUtils.KEY_TITLE_BAR_COLOR, this.titleBarColor);
        PrefsUtils.putInt(context, PrefsUtils.KEY_TITLE_COLOR, this.titleColor);
        PrefsUtils.putBoolean(context, PrefsUtils.KEY_IS_DARK, this.darkMode);
        return this;
    }

    public void setPageStyle(int pageStyle) {
        this.pageStyle = pageStyle;
    }

    /**
     * Same as the three-argument jumpAdList but keeps the current userId, whether it is in memory
     * or stored.
     */
    @Override
    public void jumpAdList(Context context, int taskType) {
        this.taskType = taskType;

        fetchOaid(context, false);
        // 保存广告类型
        PrefsUtils.putInt(context, PrefsUtils.KEY_TASK_TYPE, this.taskType);

        String url = UrlUtils.buildUrl(context, "home");
        WVActivity.start(context, url);
    }

    /**
     * Only taskType is passed as an argument, so the fragment gets no userId in its bundle.
     */
    @Override
    public WVFragment getAdListFragment(int taskType) {
        this.taskType = taskType;

        PrefsUtils.putInt(context, PrefsUtils.KEY_TASK_TYPE, this.taskType);

        Bundle bundle = new Bundle();
        bundle.putInt("taskType", taskType);

        WVFragment wvFragment = new WVFragment();
        wvFragment.setArguments(bundle);
        return wvFragment;
    }

    @Override
    public String getSdkVersion() {
        return "7.2";
    }

    /**
     * An empty field is filled from the media id saved by init.
     */
    public String getMediaId() {
        if (TextUtils.isEmpty(mediaId)) {
            mediaId = PrefsUtils.getString(context, PrefsUtils.KEY_MEDIA_ID, "");
        }
        return mediaId;
    }

    /**
     * Only the first context is kept. Later calls neither replace it nor initialise HttpClient
     * again.
     */
    public void initContext(Context context) {
        if (this.context == null) {
            this.context = context;
            HttpClient.init(context);
        }
    }

    // 修改子任务信息
    public void setTaskItem(int index, String name, int status) {
        try {
            TaskItem taskItem = getTaskItems().get(index);
            taskItem.name = name;
            taskItem.code = status;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据名称获取子任务
    public TaskItem findTaskItem(String name) {
        for (TaskItem taskItem : getTaskItems()) {
            if (name.equals(taskItem.name)) {
                return taskItem;
            }
        }
        return null;
    }

    // 设置taskId
    public void setTaskId(Context context, String taskId) {
        initContext(context);
        this.taskId = taskId;
        PrefsUtils.putString(context, PrefsUtils.KEY_TASK_ID, this.taskId);
    }

    /**
     * A null or empty list is ignored, so the current list is kept.
     */
    public void setAdList(List<TaskDetail> adList) {
        if (adList != null && adList.size() != 0) {
            this.adList = adList;
        }
    }

    public void setRightTextListener(View.OnClickListener rightTextListener) {
        this.rightTextListener = rightTextListener;
    }

    // 异步拉取oaid
    public void fetchOaid(Context context, final boolean flash) {
        if (Build.VERSION.SDK_INT >= 29 && oaidEnabled
                && (TextUtils.isEmpty(PrefsUtils.getString(context, PrefsUtils.KEY_OAID, "")) || flash)) {
            try {
                // Exceptions thrown synchronously while starting the lookup are caught and logged,
                // so callers such as startTask carry on.
                DeviceID.getOAID(context, new IGetter() {
                    @Override
                    public void onOAIDGetComplete(String oaid) {
                        Log.i("json", "oaid third = " + oaid);
                        if (TextUtils.isEmpty(oaid)) {
                            return;
                        }
                        setOAID(oaid);
                    }

                    @Override
                    public void onOAIDGetError(Exception exception) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

}
