/*
 * Base for the app's dialogs: it keeps the hosting Activity, applies a fixed style and stops
 * outside touches from closing the dialog. It resolves layouts, views and drawables by resource
 * name through ResourceUtil rather than by generated ids. The timing constants feed subclasses
 * such as the login code countdown.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import app.util.ResourceUtil;

import com.myw2023.R;

public class BaseDialog extends Dialog {

    /**
     * 90 * 1000 = 90000 ms, counted down in steps of INTERVAL_MILLIS (1000 ms).
     */
    public static final long TIMEOUT_MILLIS = 90 * 1000;
    public static final long INTERVAL_MILLIS = 1 * 1000;

    public Activity activity;

    public BaseDialog(Activity context) {
        super(context, R.style.DyDialogStyle);
        this.activity = context;
        setCanceledOnTouchOutside(false);
    }

    public int getDrawableId(String name) {
        return ResourceUtil.getDrawableId(getContext(), name);
    }

    /**
     * The generic return lets callers assign without a cast; a mismatched view type fails with
     * ClassCastException at the assignment.
     */
    public <T extends View> T findViewByName(String name) {
        return findViewById(ResourceUtil.getViewId(getContext(), name));
    }

    public int getLayoutId(String name) {
        return ResourceUtil.getLayoutId(getContext(), name);
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    public void close() {
        dismiss();
    }

    public Activity getActivity() {
        return this.activity;
    }

    public Context getDialogContext() {
        return getContext();
    }

    public BaseDialog(Activity context, int theme) {
        super(context, theme);
        this.activity = context;
        setCanceledOnTouchOutside(false);
    }
}
