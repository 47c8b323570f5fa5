/*
 * File helpers on java.io that catch and print every exception. Reads return null and writes
 * return false on failure, so callers test the result instead of catching. Two directory paths are
 * worked out once and kept in static fields: one in the app's external downloads folder, one at
 * the external storage root. Their folders are created on each request.
 */
package app.ads.core;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    /**
     * 文件目录工具
     */
    public static String downloadPath, sdkDirPath;

    static {
        downloadPath = "";
    }

    /**
     * Compares the lower-cased text after the last dot with extension, so extension must be lower
     * case without the dot: "a/b.JSON" with "json" matches. A path with no dot at all is compared
     * whole.
     */
    private boolean hasExtension(String filename, String extension) {
        return filename.substring(filename.lastIndexOf(".") + 1, filename.length()).toLowerCase().equals(extension);
    }

    public static String readFileAsString(String filePath, String charsetName) {
        // When the read fails, the null bytes make the String constructor throw, which is caught,
        // so the result is null; an unknown charset also gives null.
        byte[] fileBytes = readFileBytes(filePath);
        String strFileContent = null;
        try {
            strFileContent = new String(fileBytes, charsetName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strFileContent;
    }

    public  List<String> listFilesWithExtension(String folderPath, String extension) {
        ArrayList<String> result = new ArrayList<String>();
        try {
            File folder = new File(folderPath);
            // listFiles returns null for a missing folder or a plain file. The resulting exception
            // is caught and the list built so far is returned.
            File[] listOfFiles = folder.listFiles();
            for (int i = 0; i < listOfFiles.length; i++) {
                File file = listOfFiles[i];
                if (hasExtension(file.getPath(), extension)) {
                    result.add(file.getPath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] readFileBytes(String filePath) {
        try (FileInputStream fis = new FileInputStream(filePath)) {
            // The buffer is sized from available() and filled by a single read.
            byte[] b = new byte[fis.available()];
            fis.read(b);
            return b;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the given path whether or not creation succeeded.
     */
    public static String createFileIfAbsent(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return filePath;
    }

    public static boolean writeBytes(String filePath, byte[] buffer) {
        // FileOutputStream replaces any existing content, and try-with-resources closes the stream
        // on both outcomes.
        try (FileOutputStream fos = new FileOutputStream(filePath)) {
            fos.write(buffer);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean writeString(String filePath, String buffer, String charsetName) {
        try {
            // An unsupported charset name throws here and is reported as false.
            return writeBytes(filePath, buffer.getBytes(charsetName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 获取下载路径
    public static String getDownloadPath(Context context) {
        if (TextUtils.isEmpty(downloadPath)) {
            try {
                // getExternalFilesDir can return null when shared storage is unavailable; the
                // resulting exception switches to the internal files folder. The trailing slash
                // lets callers append a file name directly.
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
                // The path is computed once, but the folder is re-created on every call.
                sdkDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.example.gamesdk/";
            }
            createDir(sdkDirPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdkDirPath;
    }

    /**
     * Creates every missing parent folder as well; nothing is reported back to the caller.
     */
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
