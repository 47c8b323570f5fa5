/*
 * Shows toasts through the application context from GDApp, so they do not depend on any activity.
 * Each method swallows exceptions, such as the one from calling on a thread without a Looper.
 */
package app.util;

import android.widget.Toast;

import com.tree.apple.GDApp;

public class ToastUtil {
    public static void showCodedToast(int code, String msg) {
        try {
            // Example: code 404 and msg "Not Found" display as "(404)Not Found".
            msg = String.format("(%d)%s", code, msg);
            Toast.makeText(GDApp.getInstance().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showCodedToast(String code, String msg) {
        try {
            // Same layout as the int version, for codes already held as text.
            msg = String.format("(%s)%s", code, msg);
            Toast.makeText(GDApp.getInstance().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showLongToast(String msg) {
        try {
            Toast.makeText(GDApp.getInstance().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showShortToast(String msg) {
        try {
            Toast.makeText(GDApp.getInstance().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
