/*
 * Works out the app's storage directories once in init and hands them out through getters that
 * create each directory on demand. When external storage is writable, the paths sit under its
 * root; otherwise they sit under the app's private data directory.
 */
package app.util;

import android.app.Application;
import android.os.Environment;

import java.io.File;

import app.ads.core.SdCardChecker;

public class PathManager {

	public static String appDataPath;
	public static String filesPath;
	public static String cachePath;
	public static String webCachePath;//web_view 缓存
	public static String sdcardPath;
	public static String weGamePath;//we_game 路径

	/**
	 * Must run before any getter. Until then the paths are null, new File(null) throws inside
	 * createDir, and the getter returns null.
	 */
	public static void init(Application context) {
		if (SdCardChecker.isSdCardWritable()) {
			String path = Environment.getExternalStorageDirectory().getPath();
			// Example: with an external root of /sdcard, cachePath becomes
			// /sdcard/com.example.appbox/cache/.
			appDataPath = path + "/com.example.appbox/";
			filesPath = appDataPath + "files/";
			cachePath = appDataPath + "cache/";
			webCachePath = appDataPath + "webcache/";
			// On external storage this sits at the storage root, not inside appDataPath.
			weGamePath = path + "/we_game/";
		} else {
			appDataPath = context.getApplicationInfo().dataDir + "/";
			filesPath = appDataPath + "files/";
			cachePath = appDataPath + "cache/";
			// The web cache folder name differs between the two branches: webcache/ externally and
			// web_view/ here.
			webCachePath = appDataPath + "web_view/";
			weGamePath = appDataPath + "we_game/";
		}
	}

	/**
	 * 获取缓存路径
	 */
	public static String getCachePath() {
		createDir(cachePath);
		return cachePath;
	}

	/**
	 * 获取files路径
	 */
	public static String getFilesPath() {
		createDir(filesPath);
		return filesPath;
	}

	/**
	 * 获取应用数据根路径
	 */
	public static String getDataPath() {
		createDir(appDataPath);
		return appDataPath;
	}

	/**
	 * 获取缓存路径
	 */
	public static String getWebCachePath() {
		createDir(webCachePath);
		return webCachePath;
	}

	/**
	 * 获取we_game路径
	 */
	public static String getWeGamePath(){
		createDir(weGamePath);
		return weGamePath;
	}

	public static void createDir(String path) {
		try {
			File file = new File(path);
			if (!file.exists()) {
				// mkdirs also creates missing parents. Its boolean result is ignored, so a getter
				// can return a path that still does not exist.
				file.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
