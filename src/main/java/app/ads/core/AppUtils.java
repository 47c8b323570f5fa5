/*
 * Static helpers for the task wall. They measure the screen, query, launch and install packages,
 * format byte counts, draw the app icon and open a customer-service chat. No method keeps state;
 * each reads what it needs from the Context passed in. The three methods that start activities
 * from a plain Context add FLAG_ACTIVITY_NEW_TASK, so they also work outside an Activity.
 */
package app.ads.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

import app.net.ApiUrls;

/**
 * 应用相关的工具方法
 */
public class AppUtils {

    // 屏幕宽度(px)
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    // 屏幕高度(px)
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel rather than truncating: 10dp
        // at density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
        return (int) (dp * density + 0.5f);
    }

    // 应用是否已安装
    public static boolean isAppInstalled(Context context, String packageName) {
        // Any null from getPackageInfo counts as not installed. That covers an empty name as well
        // as an unknown package.
        return getPackageInfo(context, packageName) != null;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        // An empty or null name returns null without asking PackageManager.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package is reported as null instead of an exception, which is what
            // isAppInstalled relies on.
            return null;
        }
    }

    // 打开已安装的应用
    public static boolean openApp(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // PackageManager returns null when the package is missing or has no launcher activity,
            // and both cases report false.
            if (intent == null) {
                return false;
            }
            // Starting an activity from a Context that is not an Activity requires a new task, and
            // callers may pass the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 打开应用详情设置页
    public static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI selects which app's details page opens. Unlike openApp, this method
        // has no try block, so a missing settings activity throws to the caller.
        intent.setData(Uri.fromParts("package", packageName, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // 是否是任务墙自己的页面
    public static boolean isWebViewUrl(String url) {
        // A plain prefix match against ApiUrls.baseUrl. A null url is never treated as the task
        // wall's own page.
        return url != null && url.startsWith(ApiUrls.baseUrl);
    }

    // 安装包是否完整可用
    public static boolean isApkFileValid(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        // getPackageArchiveInfo returns null when the file can't be parsed as a package. A file
        // that exists but is truncated therefore counts as invalid.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info != null;
    }

    // 安装apk，调用方已用 isApkFileValid 检查过文件
    public static boolean installApk(Context context, String path) {
        try {
            // The authority must match a FileProvider declared as "<package>.fileprovider".
            // getUriForFile throws when the path is outside that provider's configured roots, and
            // the catch below turns this into false.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI. NEW_TASK is needed because
            // the Context may be the application context.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("json", "install apk error = " + e.getMessage());
            return false;
        }
    }

    // 格式化文件大小
    public static String formatSize(long bytes) {
        // Each branch divides by the unit it prints. 1023 gives "1023B", 1536 gives 1536 / 1024.0
        // = 1.5, shown as "1.50KB". Locale.US keeps a dot as the decimal separator on every
        // device.
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024L * 1024) {
            return String.format(Locale.US, "%.2fKB", bytes / 1024.0);
        } else if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", bytes / (1024.0 * 1024));
        } else {
            return String.format(Locale.US, "%.2fGB", bytes / (1024.0 * 1024 * 1024));
        }
    }

    // 应用图标
    public static Bitmap getAppIcon(Context context) {
        PackageManager pm = context.getPackageManager();
        Drawable drawable = pm.getApplicationIcon(context.getApplicationInfo());
        // A BitmapDrawable's own bitmap is returned directly, with no copy drawn.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a fixed size report -1 here. Clamping to 1 keeps createBitmap from
        // throwing on a non-positive width or height.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without bounds the drawable has an empty rect and draws nothing onto the canvas.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    // 导航栏高度
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the system has no such dimen, and then the height is
        // reported as 0.
        int resId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resId > 0) {
            return resources.getDimensionPixelSize(resId);
        }
        return 0;
    }

    public static String getUuid() {
        return UUID.randomUUID().toString();
    }

    // 当前时间(秒)
    public static String getCurrentTime() {
        // Integer division drops the milliseconds, so 12345678 ms becomes "12345".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    // 联系客服：网址或者QQ号
    public static void openCustomerService(Activity activity, String target) {
        String url;
        // Any target containing "://" is opened as-is as a URL. Anything else is treated as a QQ
        // number and put into the QQ chat scheme.
        if (target != null && target.contains("://")) {
            url = target;
        } else {
            url = "mqqwpa://im/chat?chat_type=wpa&uin=" + target;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Every unhandled ACTION_VIEW lands here, including a URL no app can open, and shows
            // the same install-QQ toast. Other exceptions reach the caller.
            ToastUtils.show(activity, "请先安装QQ");
        }
    }
}
