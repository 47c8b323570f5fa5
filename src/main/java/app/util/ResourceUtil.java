/*
 * Looks up resource IDs by name and type in the app's own package through Resources.getIdentifier,
 * so names can come from strings at run time. Each lookup returns 0 when no resource matches.
 */
package app.util;

import android.content.Context;

/**
 * res的id查找
 */
public class ResourceUtil {
    /**
     * Example: the name "fade_in" resolves to R.anim.fade_in when that resource exists, and to 0
     * otherwise.
     */
    public static int getAnimId(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim",
                context.getPackageName());
    }

    public static int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color",
                context.getPackageName());
    }

    public static int getDimenId(Context context, String name) {
        return context.getResources().getIdentifier(name, "dimen",
                context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable",
                context.getPackageName());
    }

    /**
     * The "id" type covers view IDs declared in layouts.
     */
    public static int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id",
                context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout",
                context.getPackageName());
    }

    public static int getMenuId(Context context, String name) {
        return context.getResources().getIdentifier(name, "menu",
                context.getPackageName());
    }

    /**
     * Unlike the other methods, this one also resolves the text. A name with no match gives ID 0,
     * and getString then throws Resources.NotFoundException.
     */
    public static String getStringText(Context context, String name) {
        return context.getResources().getString(
                context.getResources().getIdentifier(name, "string",
                        context.getPackageName()));
    }

    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style",
                context.getPackageName());
    }
}
