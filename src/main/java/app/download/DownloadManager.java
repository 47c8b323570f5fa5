/*
 * Runs APK downloads as a process-wide singleton. download first looks for the installed app or a
 * valid cached APK, and only then starts an HTTP download into a cache path derived from a hash of
 * the URL. TaskListener receives the raw events, turns byte counts into percent and speed, updates
 * the DownloadInfo and refreshes a notification. It then forwards each event to the caller's
 * callback, looked up by URL in taskCallbacks, so a second download call for the same URL takes
 * over the reporting. The maps keyed by URL hold callbacks and cancel handles; the maps keyed by
 * package name hold APK paths and notification ids.
 */
package app.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.ads.core.AppUtils;
import app.ads.core.FileUtils;
import app.ads.core.SignUtils;
import app.ads.core.ToastUtils;

import app.net.TaskDispatcher;
import app.net.common.callback.CancelException;
import app.net.common.callback.DownloadHandle;
import app.net.common.callback.ResponseCallback;
import app.net.http.DownloadRequest;

import com.myw2023.R;
import com.tree.pair.sdk.download.DLReceiver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DownloadManager {

    /**
     * Created lazily by getInstance; the second null check inside the lock keeps two threads from
     * each creating an instance.
     */
    public static DownloadManager instance;

    /**
     * Created on the first download as a pool of 20 threads and reused for all later downloads;
     * createDownloadHandle does not set it.
     */
    public Executor executor;
    /**
     * Keyed by download URL and holding the latest caller's callback; an entry means a download
     * started by download has not yet reported an end.
     */
    public Map<String, DownloadCallback> taskCallbacks = new HashMap<>();
    public Map<String, DownloadHandle> taskHandles = new HashMap<>();
    /**
     * Keyed by package name, so each package keeps one notification id and its notification is
     * updated in place.
     */
    public Map<String, Integer> notificationIds = new HashMap<>();

    /**
     * Package name to cached APK path, recorded on each download call so deleteApk can find the
     * file later.
     */
    public Map<String, String> apkPaths = new HashMap<>();

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public void cancelTask(DownloadInfo downloadInfo) {
        // Only the handle map is changed here; taskCallbacks is cleared by TaskListener when the
        // task reports its end.
        if (taskHandles.containsKey(downloadInfo.getUrl())) {
            DownloadHandle downloadHandle = taskHandles.get(downloadInfo.getUrl());
            if (downloadHandle != null) {
                downloadHandle.cancel();
                taskHandles.remove(downloadInfo.getUrl());
            }
        }
    }

    public void download(Context context, final DownloadInfo downloadInfo, final DownloadCallback callback) {
        String url = downloadInfo.getUrl();
        String cachePath = getApkPath(context, downloadInfo);
        try {
            // The path is recorded before the checks below, so a later deleteApk finds it even
            // when no download runs.
            apkPaths.put(downloadInfo.getPackageName(), cachePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An installed app is opened at once and reported as a success with the cache file, which
        // may not exist.
        if (AppUtils.isAppInstalled(context, downloadInfo.getPackageName())) {
            openInstalled(context, downloadInfo.getPackageName());
            callback.onSuccess(new File(cachePath));
            return;
        }


        // A valid APK already in the cache is installed without downloading it again.
        if (AppUtils.isApkFileValid(context, cachePath)) {
            installApk(context, cachePath);
            callback.onSuccess(new File(cachePath));
            return;
        }


        // A download already running for this URL is not restarted. The new callback replaces the
        // old one so later progress goes to the newest caller, and its onStart is called.
        if (taskCallbacks.containsKey(url)) {
            taskCallbacks.remove(url);
            taskCallbacks.put(url, callback);
            callback.onStart();
            ToastUtils.show(context, "当前任务正在下载");
            return;
        } else {
            taskCallbacks.put(url, callback);
        }

        DownloadRequest downloadRequest = new DownloadRequest(url);
        // Auto-rename stays off so the file is saved at cachePath, the path that the cache checks
        // above and installIfDownloaded look for.
        downloadRequest.setAutoRename(false);
        downloadRequest.setSaveFilePath(cachePath);
        if(executor == null) {
            executor = Executors.newFixedThreadPool(20);
        }
        downloadRequest.setExecutor(executor);
        downloadRequest.setAutoResume(true);
        downloadRequest.setRedirectHandler(new RedirectInterceptor());

        // TaskListener gets the raw events and forwards them to the callback stored above. The
        // handle, if any, is kept by URL so cancelTask can stop the download.
        DownloadHandle downloadHandle = TaskDispatcher.http().get(downloadRequest, new TaskListener(context, downloadInfo));
        if (downloadHandle != null) {
            taskHandles.put(downloadInfo.getUrl(), downloadHandle);
        }
    }

    public boolean installIfDownloaded(Context context, DownloadInfo downloadInfo) {
        // Returns false when no valid APK is cached; otherwise it returns whatever the install
        // call returns.
        String filePath = getApkPath(context, downloadInfo);
        if (AppUtils.isApkFileValid(context, filePath)) {
            return installApk(context, filePath);
        }
        return false;
    }

    public boolean installApk(Context context, String filePath) {

        return AppUtils.installApk(context, filePath);
    }

    public boolean openInstalled(Context context, String packageName) {
        //执行打开前，先删除缓存apk，如果存在的话
        DownloadManager.getInstance().deleteApk(context, packageName);
        return AppUtils.openApp(context, packageName);
    }

    public Map<String, String> getApkPaths() {
        return apkPaths;
    }

    public void deleteApk(Context context, String packageName) {
        try {
            // The cached APK is removed only once the package is installed, so a file still
            // waiting to be installed is kept; the map entry is dropped at the same time.
            String filePath = DownloadManager.getInstance().getApkPaths().get(packageName);
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            if (AppUtils.isAppInstalled(context, packageName)) {
                DownloadManager.getInstance().getApkPaths().remove(packageName);
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                    ToastUtils.show(context, "安装包已删除");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DownloadCallback getCallback(DownloadInfo downloadInfo) {
        if (taskCallbacks.containsKey(downloadInfo.getUrl())) {
            return taskCallbacks.get(downloadInfo.getUrl());
        } else {
            return null;
        }
    }

    /**
     * 获取文件缓存路径
     */
    public String getApkPath(Context context, DownloadInfo downloadInfo) {
        // The file name is a hash of the URL, so the same URL always maps to the same file, which
        // is what makes the cache checks in download work.
        return FileUtils.getDownloadPath(context) + SignUtils.hash(downloadInfo.getUrl()) + ".apk";
    }

    public class TaskListener extends DownloadCallback {
        public Context context;
        public DownloadInfo info;
        /**
         * startTime and lastLength are the previous sample used for the speed; a startTime of zero
         * means no sample has been taken yet.
         */
        public long startTime;
        public long lastLength;

        public TaskListener(Context context, DownloadInfo info) {
            this.context = context;
            this.info = info;
        }

        @Override
        public void onSuccess(File file) {

            // A downloaded file that fails the APK check is deleted and reported as a failure with
            // code -100, so callers get no success for an invalid file.
            if (AppUtils.isApkFileValid(context, file.getAbsolutePath())) {
                AppUtils.installApk(context, file.getAbsolutePath());
            } else {
                file.delete();
                onFailure("-100", "安装包无效");
                return;
            }
            DownloadCallback callback = getCallback(info);
            if (callback != null) {
                callback.onSuccess(file);
            }

            info.setStatus(DownloadInfo.STATUS_COMPLETED);
            showNotification(context, info);
            // Removing the callback ends the task, so a later download call for this URL starts
            // over with the cache checks.
            taskCallbacks.remove(info.getUrl());

        }

        @Override
        public void onCancelled(CancelException e) {
            Log.i("json", "download onCancelled = " );
            DownloadCallback callback = getCallback(info);
            if (callback != null) {
                callback.onCancelled(e);
            }
            // A cancel is shown to the user as a failed download.
            info.setStatus(DownloadInfo.STATUS_FAILED);
            showNotification(context, info);
            taskCallbacks.remove(info.getUrl());
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            Log.i("json", "download onLoading = " + current);
            // The first call only records a baseline. After that, speed is bytes per second since
            // the previous call: 500000 more bytes after 250 ms gives 500000 * 1000 / 250 =
            // 2000000.
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
                lastLength = current;
            }
            long currentTime = System.currentTimeMillis();
            long speed = 0;
            if (currentTime - startTime > 0) {
                speed = (current - lastLength) * 1000 / (currentTime - startTime);
                startTime = currentTime;
                lastLength = current;
            }
            int progress = 0;
            // Percent of total, e.g. 3000000 of 12000000 gives 25; it stays 0 when the total is
            // not positive.
            if (total > 0) {
                progress = (int) ((current * 100d) / total);
            }
            onProgress(progress, speed, current, total);
        }

        @Override
        public void onFailure(String errorCode, String errorMsg) {
            Log.i("json", "download onLoading = " + errorMsg + errorCode);
            DownloadCallback callback = getCallback(info);
            if (callback != null) {
                callback.onFailure(errorCode, errorMsg);
            }
            info.setStatus(DownloadInfo.STATUS_FAILED);
            showNotification(context, info);
            taskCallbacks.remove(info.getUrl());
            // A failure also drops the cancel handle, so a retry through download starts a fresh
            // request.
            taskHandles.remove(info.getUrl());
        }

        @Override
        public void onProgress(int progress, long speed, long current, long total) {
            // The numbers are stored in info before the notification is drawn, so it shows this
            // tick's values; the status is set to downloading on every tick.
            info.setProgress(progress);
            info.setProgressText(AppUtils.formatSize(speed));
            info.setLength(current);
            info.setTotalLength(total);
            info.setStatus(DownloadInfo.STATUS_DOWNLOADING);
            DownloadCallback callback = getCallback(info);
            showNotification(context, info);
            if (callback != null) {
                callback.onProgress(progress, speed, current, total);
            }
        }
    }

    /**
     * Draws or updates the notification for a package from the status in info. Completed and
     * failed show a status text, any other status shows speed and byte counts, and the progress
     * bar is set in every case. A tap sends a broadcast to DLReceiver carrying the URL, package
     * name and status. Errors are only printed.
     */
    private void showNotification(Context context, final DownloadInfo info) {
        try {
            Intent mIntent = new Intent(context, DLReceiver.class);
            mIntent.setAction("com.duoyou.action.NOTIFICATION_CLICK");
            mIntent.putExtra("downloadUrl", info.getUrl());
            mIntent.putExtra("packageName", info.getPackageName());
            mIntent.putExtra("downloadStatus", info.getStatus());
            int notificationId = 0;
            if (notificationIds.containsKey(info.getPackageName())) {
                notificationId = notificationIds.get(info.getPackageName());
            } else {
                // A package seen for the first time gets the map size plus one: the first package
                // gets 1, the second gets 2, and so on.
                notificationId = notificationIds.size() + 1;
                notificationIds.put(info.getPackageName(), notificationId);
            }
            // The notification id doubles as the request code, so each package gets its own
            // PendingIntent. FLAG_UPDATE_CURRENT swaps in the latest extras, and FLAG_IMMUTABLE
            // meets the mutability rule of newer Android versions.
            final PendingIntent pIntent = PendingIntent.getBroadcast(context, notificationId, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.dy_notification_layout);

            Bitmap bitmap = AppUtils.getAppIcon(context);

            remoteViews.setTextViewText(R.id.name_tv, info.getPackageName());
            remoteViews.setImageViewBitmap(R.id.dy_icon_iv, bitmap);

            if (info.getStatus() == DownloadInfo.STATUS_COMPLETED) {//下载完成
                remoteViews.setViewVisibility(R.id.dy_progress_bar_layout, View.GONE);
                remoteViews.setViewVisibility(R.id.dy_status_tv, View.VISIBLE);
                remoteViews.setTextViewText(R.id.dy_status_tv, "点击安装");
            } else if (info.getStatus() == DownloadInfo.STATUS_FAILED) {//3下载失败
                remoteViews.setViewVisibility(R.id.dy_progress_bar_layout, View.GONE);
                remoteViews.setViewVisibility(R.id.dy_status_tv, View.VISIBLE);
                remoteViews.setTextViewText(R.id.dy_status_tv, "下载失败，点击重试");
            } else {
                remoteViews.setViewVisibility(R.id.dy_status_tv, View.GONE);
                remoteViews.setViewVisibility(R.id.dy_progress_bar_layout, View.VISIBLE);
                remoteViews.setTextViewText(R.id.dy_speed_tv, info.getProgressText());
                remoteViews.setTextViewText(R.id.dy_current_length_tv, String.format("%s/%s", AppUtils.formatSize(info.getLength()), AppUtils.formatSize(info.getTotalLength())));
            }
            remoteViews.setProgressBar(R.id.dy_progress_bar, 100, info.getProgress(), false);
            Notification notification = new NotificationCompat.Builder(context, "douyou")
                    .setSmallIcon(R.drawable.small_icon)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setTicker(info.getPackageName())
                    .setOnlyAlertOnce(true)
                    .setContentIntent(pIntent)
                    .setContent(remoteViews)
                    .build();
            // Channels exist only from Android 8.0; creating one again with the same id updates
            // its name instead of adding a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "douyou";
                String channelName = info.getPackageName();

                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                nm.createNotificationChannel(channel);
            }
            nm.notify(notificationId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Map<String, Integer> getNotificationIds() {
        return notificationIds;
    }

    /**
     * Starts a standalone download to filePath with a 15-second connect timeout. Unlike download,
     * it skips the cache checks, the callback map and TaskListener, so the given callback gets the
     * raw events.
     */
    public DownloadHandle createDownloadHandle(String downloadURL, String filePath, ResponseCallback callback) {
        DownloadRequest downloadRequest = new DownloadRequest(downloadURL);
        downloadRequest.setCancelFast(true);
        downloadRequest.setAutoRename(false);
        downloadRequest.setConnectTimeout(15000);
        downloadRequest.setSaveFilePath(filePath);
        downloadRequest.setAutoResume(true);
        downloadRequest.setRedirectHandler(new RedirectInterceptor());
        return TaskDispatcher.http().get(downloadRequest, callback);
    }
}
