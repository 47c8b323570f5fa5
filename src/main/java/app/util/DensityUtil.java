/*
 * Converts between dp and px using the app's display density.
 */
package app.util;

import com.tree.apple.GDApp;

/**
 * 单位转换工具
 */
public class DensityUtil {
    public static int dpToPx(float dp) {
        float scale = GDApp.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest, e.g. 10 dp at density 2.75 gives 27.5
        // + 0.5 = 28 px.
        return (int) (dp * scale + 0.5f);
    }

    public static int pxToDp(float px) {
        float scale = GDApp.getInstance().getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }
}
