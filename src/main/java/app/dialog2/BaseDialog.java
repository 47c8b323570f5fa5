/*
 * Base dialog tied to an Activity. It resolves layouts, drawables and view ids by resource name at
 * runtime through ResourceUtils, and keeps the owning Activity so subclasses can use it.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.View;

import app.ads.core.ResourceUtils;

public class BaseDialog extends Dialog {
    public Activity activity;

    /**
     * This constructor looks up the style named dyDialogStyle by name. Both constructors turn off
     * dismissal on outside touches.
     */
    public BaseDialog(Activity context) {
        super(context, ResourceUtils.getStyleResId(context, "dyDialogStyle"));
        this.activity = context;
        setCanceledOnTouchOutside(false);
    }

    public BaseDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.activity = context;
        setCanceledOnTouchOutside(false);
    }

    public int getDrawableId(String drawableName) {
        return ResourceUtils.getDrawableResId(getContext(), drawableName);
    }

    public int getLayoutId(String layoutName) {
        return ResourceUtils.getLayoutResId(getContext(), layoutName);
    }

    /**
     * The result type is inferred from the assignment, so a wrong target type fails with
     * ClassCastException at the call site.
     */
    public <T extends View> T findViewByName(String idName) {
        return findViewById(ResourceUtils.getIdResId(getContext(), idName));
    }

    public Activity getActivity() {
        return this.activity;
    }

    public Resources getResources() {
        return getContext().getResources();
    }
}
