/*
 * Adds download progress to ResponseCallback, in the order onWaiting, onStart, then onLoading.
 */
package app.net.common.callback;

public interface ProgressCallback<T> extends ResponseCallback<T> {
    void onWaiting();

    void onStart();

    void onLoading(long total, long current, boolean isDownloading);
}
