/*
 * Keeps the encrypted record as a string in the app's default shared preferences, under a key that
 * is itself held encrypted and decrypted on each access. The store is always enabled.
 */
package sdk.deviceid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

/** 持久化到preference */
public final class SharedPrefsIdStore extends IdStore {

    public SharedPrefsIdStore(Context context) {
        super(context);
    }


    @Override
    public final void writeId(String data) {
        // Locking on this instance keeps a read from interleaving with a write through the same
        // store. commit writes synchronously and its result is ignored.
        synchronized (this) {
            Log.i("MID", "write mid to sharedPreferences");
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString(IdUtils.decrypt("4kU71lN96TJUomD1vOU9lgj9Tw=="), data);
            editor.commit();
        }
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final String readId() {
        synchronized (this) {
            Log.i("MID", "read mid from sharedPreferences");
            // Returns null when no record has been saved yet, and that null is then passed to
            // IdUtils.decrypt in getInfo.
            return PreferenceManager.getDefaultSharedPreferences(context).getString(IdUtils.decrypt("4kU71lN96TJUomD1vOU9lgj9Tw=="), null);
        }
    }
}
