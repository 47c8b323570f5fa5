/*
 * Resolves resource ids by name at runtime with Resources.getIdentifier, searching only the
 * Context's own package, so callers can reach layouts, ids, styles, strings, colors, drawables,
 * dimens, menus and anims without compile-time R constants. Every int getter returns 0 when no
 * resource of that name and type exists. No method guards against a null Context.
 */
package app.ads.core;

import android.content.Context;

/**
 * 资源id工具
 */

public class ResourceUtils {
    public static int getLayoutResId(Context context, String layoutName) {
        // The second argument selects the resource type folder. An unknown name yields 0, which
        // callers must check before inflating.
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }

    public static int getIdResId(Context context, String idName) {
        return context.getResources().getIdentifier(idName, "id", context.getPackageName());
    }

    public static int getStyleResId(Context context, String styleName) {
        return context.getResources().getIdentifier(styleName, "style", context.getPackageName());
    }

    public static String getStringValue(Context context, String stringName) {
        // This method also loads the text. For an unknown name the identifier is 0, and
        // getString(0) throws Resources.NotFoundException, whereas the other methods just return
        // 0.
        return context.getResources().getString(context.getResources().getIdentifier(stringName, "string", context.getPackageName()));
    }

    public static int getColorResId(Context context, String colorName) {
        return context.getResources().getIdentifier(colorName, "color", context.getPackageName());
    }

    public static int getDrawableResId(Context context, String drawableName) {
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    public static int getDimenResId(Context context, String dimenName) {
        return context.getResources().getIdentifier(dimenName, "dimen", context.getPackageName());
    }

    public static int getMenuResId(Context context, String menuName) {
        return context.getResources().getIdentifier(menuName, "menu", context.getPackageName());
    }

    public static int getAnimResId(Context context, String animName) {
        return context.getResources().getIdentifier(animName, "anim", context.getPackageName());
    }
}
