package app.ads.core;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * 文件目录工具
 */

public class FileUtils2 {
    public static String downloadPath, sdkDirPath;

    static {
        downloadPath = "";
    }

    // 获取下载路径
    public static String getDownloadPath(Context context) {
        if (TextUtils.isEmpty(downloadPath)) {
            try {
                downloadPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/";
            } catch (Exception e) {
                e.printStackTrace();
                downloadPath = context.getFilesDir().getAbsolutePath() + "/";
            }
        }
        Log.i("json", "download_file_path = " + downloadPath);
        createDir(downloadPath);
        return downloadPath;
    }

    // 获取SDK标准路径
    public static String getSdkDirPath(Context context) {
        try {
            if (TextUtils.isEmpty(sdkDirPath)) {
                sdkDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.example.gamesdk/";
            }
            createDir(sdkDirPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdkDirPath;
    }

    public static void createDir(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
