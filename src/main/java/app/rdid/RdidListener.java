/*
 * Receives identifier callbacks, logs each value and saves the received identifier under the
 * "rdid" preference key. Errors are only logged.
 */
package app.rdid;

import android.content.Context;
import android.util.Log;

import app.ads.core.PrefsUtils;
import sdk.api.ErrorInfo;
import sdk.api.SdkCallback;

public final class RdidListener implements SdkCallback {
    public final Context context;

    public RdidListener(Context context) {
        this.context = context;
    }

    @Override public void onRdid(final String rdid) {
        Log.i("json", "rdid =" + rdid);
        PrefsUtils.putString(context, "rdid", rdid);
    }

    /**
     * The channel argument is ignored, so this stores exactly what onRdid would.
     */
    @Override public void onRdidWithSource(final String rdid, final String channel) {
        Log.i("json", "rdid =" + rdid);
        PrefsUtils.putString(context, "rdid", rdid);
    }

    @Override public void onError(final ErrorInfo info) {
        // Logs the readable message that ErrorInfo derived from the raw code. Nothing is stored on
        // error.
        Log.i("json", "rdid =" + info.message);
    }
}
