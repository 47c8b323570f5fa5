/*
 * Shows a dialog only when both arguments are non-null and the activity is neither finishing nor
 * destroyed, and it prints and swallows any exception thrown by show.
 */
package com.tree.pair.sdk.view.dialog;

import android.app.Activity;
import android.app.Dialog;

/**
 * 安全显示弹窗：页面已关闭时不显示
 */
public class DialogSafeUtils {

    public static void showDialogSafely(Activity activity, Dialog dialog) {
        if (activity == null || dialog == null) {
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
