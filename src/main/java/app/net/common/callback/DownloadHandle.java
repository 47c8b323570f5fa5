/*
 * The cancel handle returned for each request; TaskDispatcher.Task implements it.
 */
package app.net.common.callback;

public interface DownloadHandle {
    void cancel();
}
