/*
 * The result callback. TaskDispatcher calls one of onSuccess, onError or onCancelled on the main
 * thread, and then onFinished.
 */
package app.net.common.callback;

public interface ResponseCallback<T> {
    void onSuccess(T result);

    void onError(Throwable ex, boolean isOnCallback);

    void onCancelled(CancelException cex);

    void onFinished();
}
