/*
 * IdStore that keeps the id as UTF-8 text in the hidden file .dy_mid at the root of external
 * storage. isEnabled reports whether storage is mounted and WRITE_EXTERNAL_STORAGE is granted, and
 * writeId and readId do not check it themselves.
 */
package sdk.deviceid;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import app.util.FileUtil;

/** 持久化到外部存储的文件 */
public final class FileIdStore extends IdStore {

    public FileIdStore(Context context) {
        super(context);
    }

    public File getFile() {
        return new File(Environment.getExternalStorageDirectory(), ".dy_mid");
    }

    @Override
    public final void writeId(String data) {
        Log.i("MID", "write mid to file");
        FileUtil.writeText(getFile().getPath(), data, "UTF-8");
    }

    @Override
    public final boolean isEnabled() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public final String readId() {
        Log.i("MID", "read mid from file");
        // A missing file reads as null. getFile builds a new File on each call, so each check sees
        // the current state.
        return getFile().exists() ? FileUtil.readText(getFile().getPath(), "UTF-8") : null;
    }
}
