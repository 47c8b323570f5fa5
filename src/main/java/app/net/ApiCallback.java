/*
 * Adapts ResponseCallback<String> to a simpler contract: success logs the body, and cancel and
 * finish do nothing. Errors are turned into a code and message through ErrorUtils and passed to
 * the abstract onFailure.
 */
package app.net;

import android.util.Log;

import app.net.common.callback.CancelException;
import app.net.common.callback.ResponseCallback;

public abstract class ApiCallback implements ResponseCallback<String> {

    @Override
    public void onSuccess(String s) {
        Log.i("dy_task_sdk", "请求地址返回 = " + s);
    }

    @Override
    public void onCancelled(CancelException exception) {

    }

    @Override
    public void onError(Throwable t, boolean fromNet) {
        String code = ErrorUtils.getErrorCode(t);
        String message = ErrorUtils.getErrorMessage(t);
        this.onFailure(code, message);
    }

    public abstract void onFailure(String code, String message);

    @Override
    public void onFinished() {

    }
}
