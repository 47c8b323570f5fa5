/*
 * Exposes native actions to JavaScript in a WebView: each @JavascriptInterface method can be
 * called from page script. Such calls arrive off the main thread, so methods that touch the UI or
 * start activities post their work through activity.runOnUiThread. Query methods such as
 * getDeviceInfo, checkAppInstalled and compareInstallTime return directly instead. The activity
 * and handler given here are shared with DownloadRunnable and DownloadHandlerCallback, which send
 * download progress back through the handler.
 */
package app.bridge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import app.ads.core.AppUtils;
import app.ads.core.TaskApiImpl;
import app.ads.core.ToastUtils;
import app.download.DownloadManager;
import app.util.DeviceIdUtil;

import app.game.GameParams;

import com.tree.pair.openapi.DyTaskApi;
import com.tree.pair.sdk.PGActivity;
import com.tree.pair.sdk.WVActivity;

public class JsBridge {
    public Activity activity;
    /**
     * May be null; the download callback then drops its progress messages.
     */
    public Handler handler;

    public JsBridge(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @JavascriptInterface
    public void showToast(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(activity, msg);
            }
        });

    }

    /**
     * 跳转到广告列表
     */
    @JavascriptInterface
    public void jumpAdList(final String userId, final int taskType) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DyTaskApi.getDyAdApi().jumpAdList(activity, userId, taskType);
            }
        });
    }

    /**
     * 获取设备信息
     */
    @JavascriptInterface
    public String getDeviceInfo() {
        // Returns the same device JSON string that ApiService.uploadPlayTime sends as device_ids.
        return DeviceIdUtil.getDeviceInfoJson(activity);
    }

    /**
     * 退出webview
     */
    @JavascriptInterface
    public void back() {
        try {
            // Ends the hosting activity; any exception is only printed, so the script call returns
            // normally.
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 卸载app
     *
     * @param packageName
     */
    @JavascriptInterface
    public void uninstallApp(final String packageName) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Builds a package: URI so that ACTION_DELETE asks the system to uninstall that
                // package; the user still has to confirm.
                Uri packageUri = Uri.fromParts("package", packageName, null);
                Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
                activity.startActivity(intent);
            }
        });

    }

    @JavascriptInterface
    public int checkAppInstalled(String packageName) {
        // Returns 1 or 0 instead of a boolean so the page script gets a plain number.
        return AppUtils.isAppInstalled(activity, packageName) ? 1 : 0;
    }

    @JavascriptInterface
    public void playGameWithUrl(final String json) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("json", "json = " + json);
                ToastUtils.showLong(activity, "开始试玩游戏");
                // The JSON string from the page is parsed into GameParams before the play activity
                // starts.
                GameParams params = GameParams.fromJson(json);
                PGActivity.start(activity, params);
            }
        });
    }

    @JavascriptInterface
    public int compareInstallTime(String packageName) {
        // Returns 1 only when this app was first installed after the given package. For example, a
        // game at 1000 ms and this app at 2000 ms gives 1. A missing package, a zero time, an
        // equal or earlier app time, or any exception gives 0.
        try {
            PackageInfo gamePackageInfo = AppUtils.getPackageInfo(activity, packageName);
            if (gamePackageInfo == null)
                return 0;
            long gameInstallTime = gamePackageInfo.firstInstallTime;
            Log.i("json", "install time = gameInstallTime" + gameInstallTime);

            PackageInfo appPackageInfo = AppUtils.getPackageInfo(activity, activity.getApplication().getPackageName());
            if (appPackageInfo == null)
                return 0;
            long appInstallTime = appPackageInfo.firstInstallTime;
            Log.i("json", "install time =  appInstallTime" + appInstallTime);
            if (gameInstallTime > 0 && appInstallTime > 0) {
                return appInstallTime > gameInstallTime ? 1 : 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @JavascriptInterface
    public void startApp(final String packageName) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(packageName)) {
                    ToastUtils.show(activity, "包名为空");
                    return;
                }
                ToastUtils.show(activity, "即将打开应用...");
                // openInstalled also deletes the cached APK for the package once that app is
                // installed.
                if (!DownloadManager.getInstance().openInstalled(activity, packageName)) {
                    ToastUtils.show(activity, "该应用不存在！请稍后再试");
                }
            }
        });
    }

    @JavascriptInterface
    public void startKeFu(final String kefu) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.openCustomerService(activity, kefu);
            }
        });
    }

    @JavascriptInterface
    public void startWebView(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WVActivity.start(activity, url);
            }
        });
    }

    @JavascriptInterface
    public void downloadAndInstall(String url, String packageName) {
        // DownloadRunnable runs on the UI thread, where it checks the URL and asks DownloadManager
        // to start or reuse the download.
        activity.runOnUiThread(new DownloadRunnable(this, url, packageName));
    }

    @JavascriptInterface
    public void openBrowser(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(url)) {
                        ToastUtils.show(activity, "传入的地址为空");
                        return;
                    }
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK lets the browser open in its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取 sdk 版本
     */
    @JavascriptInterface
    public String getSdkVersion() {
        return TaskApiImpl.getInstance().getSdkVersion();
    }

}
