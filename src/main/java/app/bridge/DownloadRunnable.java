/*
 * Starts one download for a JS bridge call on the UI thread: it checks the URL, wraps it with the
 * package name in a DownloadInfo and hands it to DownloadManager with a callback that relays
 * events to the bridge handler.
 */
package app.bridge;

import android.text.TextUtils;

import app.ads.core.ToastUtils;
import app.download.DownloadInfo;
import app.download.DownloadManager;

/**
 * 下载处理类
 */
public class DownloadRunnable implements Runnable {
    public final String url;
    public final String packageName;
    public final JsBridge bridge;

    public DownloadRunnable(final JsBridge jsBridge, String url, final String packageName) {
        this.bridge = jsBridge;
        this.url = url;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        // An empty URL ends with a toast and no download.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(this.bridge.activity, "下载地址为空");
            return;
        }

        DownloadInfo info = DownloadInfo.create(url, this.packageName);

        DownloadManager.getInstance().download(bridge.activity, info, new DownloadHandlerCallback(this));
    }
}
