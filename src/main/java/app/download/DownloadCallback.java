/*
 * Adapter that lets download listeners override only what they need. Every ResponseCallback and
 * ProgressCallback method is empty except onError, which turns the throwable into an error code
 * and message through ErrorUtils and forwards them to onFailure. onProgress and onFailure are
 * hooks that only this class adds.
 */
package app.download;

import app.net.ErrorUtils;
import app.net.common.callback.CancelException;
import app.net.common.callback.ProgressCallback;
import app.net.common.callback.ResponseCallback;

import java.io.File;

public abstract class DownloadCallback implements ResponseCallback<File>, ProgressCallback<File> {

    @Override
    public void onCancelled(CancelException cex) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // The isOnCallback flag is ignored; every error ends up in onFailure.
        onFailure(ErrorUtils.getErrorCode(ex), ErrorUtils.getErrorMessage(ex));
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
    }

    @Override
    public void onSuccess(File result) {
    }

    @Override
    public void onWaiting() {

    }

    @Override
    public void onFinished() {
    }

    public void onProgress(int progress, long speed, long current, long total) {
    }

    public void onFailure(String errorNo, String strMsg) {

    }

}
