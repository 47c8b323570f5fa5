/*
 * Two static share setup methods, both with empty bodies.
 */
package app.share;

import android.content.Context;

public class ShareManager {

    public static void initShare() {
    }

    public static void registerShare(Context c) {
    }
}
