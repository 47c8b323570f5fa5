/*
 * Writes a string as UTF-8 to one fixed file inside a folder at the external storage root,
 * creating that folder first when it is missing.
 */
package app.ads.core;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AppStorage {
    public static boolean saveToStorage(Context context, String content) {
        return FileUtils.writeString(getStoragePath(), content, "UTF-8");
    }

    public static String getStoragePath() {
        String strDir = Environment.getExternalStorageDirectory() .getAbsolutePath() + "/com.example.sdk/";
        ensureDirExists(strDir);
        // Every call returns the same file path and, on the way, makes sure its parent folder
        // exists.
        return strDir + "dy";
    }

    public static void ensureDirExists(String dirPath) {
        try {
            File file = new File(dirPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
