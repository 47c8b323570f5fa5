/*
 * Holds four string keys for share options, plus a shareTo method whose body is empty.
 */
package app.share;

import android.content.Context;

public class ShareConfig {
    public static final String shareToFriendKey = "share_to_friend";
    public static final String shareLongSaveImgKey = "share_long_save_img";
    public static final String shareSaveImgKey = "share_save_img";
    public static final String shareCopyUrlKey = "share_copy_url";

    public static void shareTo(Context context, String result) {

    }

}
