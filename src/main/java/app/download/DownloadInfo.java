/*
 * Holds the state of one APK download. The URL and package name identify it; status, percent,
 * speed text and byte counts are updated by DownloadManager.TaskListener and read by
 * showNotification. Instances come from create or parseJson. The STATUS constants are also sent as
 * arg1 in the bridge handler's messages.
 */
package app.download;

import org.json.JSONObject;

public class DownloadInfo {
    public String url;

    public String packageName;

    /**
     * One of the STATUS_ constants; a new object starts at 0, which is STATUS_WAITING.
     */
    public int status;
    public int progress;
    /**
     * Speed text formatted by AppUtils.formatSize, shown in the notification while downloading.
     */
    public String progressText;
    /**
     * Bytes received so far; totalLength holds the full size reported by the download.
     */
    public long length;
    public long totalLength;


    public static final int STATUS_WAITING = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_COMPLETED = 2;
    public static final int STATUS_FAILED = 3;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getProgress() {
        return progress;
    }

    public String getProgressText() {
        return progressText;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public static DownloadInfo create(String url, String packageName) {
        DownloadInfo info = new DownloadInfo();
        info.setUrl(url);
        info.setPackageName(packageName);
        return info;
    }

    /**
     * Reads package_url and package_name. A missing key becomes an empty string through optString,
     * and text that is not valid JSON yields null.
     */
    public static DownloadInfo parseJson(String jsonData) {
        try {
            JSONObject object = new JSONObject(jsonData);
            DownloadInfo info = new DownloadInfo();
            info.setUrl(object.optString("package_url"));
            info.setPackageName(object.optString("package_name"));
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setProgressText(String progressText) {
        this.progressText = progressText;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
