/*
 * Tests whether a file can be created under /sdcard by making and deleting a timestamp-named file,
 * then caches the answer in two static flags.
 */
package app.ads.core;

import java.io.File;
import java.util.Date;

public final class SdCardChecker {
    public static boolean sdCardWritable;
    public static boolean writeChecked;

    // 判断SD卡是否可写
    public static boolean isSdCardWritable() {
        // Only the first call runs the probe. Later calls return the cached sdCardWritable without
        // touching the file system.
        if (!writeChecked) {
            sdCardWritable = checkSdCardWritable();
            writeChecked = true;
        }
        return sdCardWritable;
    }

    // 检查SD卡写权限
    public static synchronized boolean checkSdCardWritable() {
        boolean flag = false;
        try {
            long currentTime = new Date().getTime();
            // The current time in milliseconds makes the probe's file name unlikely to collide
            // with an existing file.
            String path = "/sdcard/" + currentTime + ".test";
            File file = new File(path);
            flag = file.createNewFile();
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Setting both flags in finally caches the result even when the probe throws, so the
            // failure is remembered as not writable.
            writeChecked = true;
            sdCardWritable = flag;
        }
        return flag;
    }
}
