/*
 * Turns download events into messages for the bridge's Handler, so the page host can show progress
 * per URL. Every message uses what = 1, arg1 for a DownloadInfo status, arg2 for a percent and obj
 * for the download URL. If the bridge has no handler, events are dropped.
 */
package app.bridge;

import android.os.Message;

import app.download.DownloadCallback;
import app.download.DownloadInfo;

import java.io.File;

public class DownloadHandlerCallback extends DownloadCallback {
    public final DownloadRunnable runnable;
    /**
     * Last percent seen, kept so a failure message can report how far the download got, e.g. 42
     * after failing at 42%.
     */
    public float progress;

    public DownloadHandlerCallback(DownloadRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onSuccess(File file) {
        if (runnable.bridge.handler != null) {
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = DownloadInfo.STATUS_COMPLETED;
            // A finished download is always reported as 100 percent.
            msg.arg2 = 100;
            msg.obj = runnable.url;
            runnable.bridge.handler.sendMessage(msg);
        }
    }

    @Override
    public void onFailure(String errorNo, String strMsg) {
        if (runnable.bridge.handler != null) {
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = DownloadInfo.STATUS_FAILED;
            msg.arg2 = (int) progress;
            msg.obj = runnable.url;
            runnable.bridge.handler.sendMessage(msg);
        }
    }

    @Override
    public void onProgress(int percent, long speed, long current, long total) {
        if (runnable.bridge.handler != null) {
            progress = percent;
            Message message = new Message();
            message.what = 1;
            message.arg1 = DownloadInfo.STATUS_DOWNLOADING;
            message.arg2 = percent;
            message.obj = runnable.url;
            runnable.bridge.handler.sendMessage(message);
        }
    }

}
