/*
 * IdStore that keeps the id under the name dy_mid in Settings.System. isEnabled is true only when
 * Settings.System.canWrite grants this app access. Reads and writes log and swallow exceptions, so
 * a failed read returns null and a failed write drops the value.
 */
package sdk.deviceid;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

/** 持久化到系统设置（Settings.System） */
public final class ProviderIdStore extends IdStore {

    private static final String KEY = "dy_mid";

    public ProviderIdStore(Context context) {
        super(context);
    }

    @Override
    public final void writeId(String data) {
        Log.i("MID", "write mid to Settings.System");
        try {
            Settings.System.putString(context.getContentResolver(), KEY, data);
        } catch (Exception e) {
            Log.w("MID", e);
        }
    }

    @Override
    public final boolean isEnabled() {
        return Settings.System.canWrite(context);
    }

    @Override
    public final String readId() {
        Log.i("MID", "read mid from Settings.System");
        try {
            return Settings.System.getString(context.getContentResolver(), KEY);
        } catch (Exception e) {
            Log.w("MID", e);
            return null;
        }
    }
}
