/*
 * Broadcast receiver for taps on download notifications. It ignores a null intent and any other
 * action, then rebuilds a DownloadInfo from the downloadUrl and packageName extras. By the
 * downloadStatus extra, it installs a completed file or restarts a failed download, and any other
 * status does nothing.
 */
package com.tree.pair.sdk.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.download.DownloadCallback;
import app.download.DownloadInfo;
import app.download.DownloadManager;

// 下载通知点击：完成 -> 安装，失败 -> 重新下载
public class DLReceiver extends BroadcastReceiver {

    public static final String ACTION_NOTIFICATION_CLICK = "com.duoyou.action.NOTIFICATION_CLICK";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_NOTIFICATION_CLICK.equals(intent.getAction())) {
            return;
        }
        String url = intent.getStringExtra("downloadUrl");
        String packageName = intent.getStringExtra("packageName");
        int status = intent.getIntExtra("downloadStatus", 0);
        Log.i("json", "notification click status = " + status + " url = " + url);
        DownloadInfo info = DownloadInfo.create(url, packageName);
        if (status == DownloadInfo.STATUS_COMPLETED) {
            DownloadManager.getInstance().installIfDownloaded(context, info);
        } else if (status == DownloadInfo.STATUS_FAILED) {
            // The retry reuses the callback registered for the original download, so whoever
            // listened to the failed attempt also hears the retry, as DownloadTest checks. Without
            // one, an empty anonymous callback lets the retry run unobserved.
            DownloadCallback callback = DownloadManager.getInstance().getCallback(info);
            if (callback == null) {
                callback = new DownloadCallback() {
                };
            }
            // 下载比广播活得久，用 Application 的 context
            DownloadManager.getInstance().download(context.getApplicationContext(), info, callback);
        }
    }
}
