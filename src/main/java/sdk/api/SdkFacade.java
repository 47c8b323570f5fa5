/*
 * Static entry point that forwards initialisation, identifier queries, device info requests and
 * reset to the shared MobBridge instance. Ad events are built into JSON by TouchReporter and
 * dispatched with type 10, while touch events are handed straight to TouchReporter. A process-wide
 * bit mask, seeded from SdkFlags.mask, records which report flags are on. setEventFlag edits that
 * mask and getEventFlags reads it.
 */
package sdk.api;

import android.content.Context;
import android.view.MotionEvent;

import app.options.SdkFlags;
import app.touch.TouchReporter;
import com.reyun.mobdna.MobBridge;

public class SdkFacade {

    // 上报标识位
    public static final long FLAG_ONE = 0x00000001L;

    public static final long FLAG_TWO = 0x00000002L;

    public static final long FLAG_FOUR = 0x00000004L;

    public static final long FLAG_EIGHT = 0x00000008L;

    public static final long FLAG_SIXTEEN = 0x00000010L;

    public static final long FLAG_SIXTY_FOUR = 0x00000040L;

    // 当前上报标识掩码
    public static long eventFlags = SdkFlags.mask;

    /**
     * <p>
     * DESC : 添加或取消一个上报的标识
     * <br>
     * open为true时开启对应标识，false时关闭。
     * </p>
     */
    public static void setEventFlag(long flagBit, boolean open) {
        // Opening ORs the bits in and closing ANDs with their complement. For example, mask 0x13
        // with 0x02 closed gives 0x11. Passing several bits at once sets or clears them together.
        if (open) {
            eventFlags = eventFlags | flagBit;
        } else {
            eventFlags = eventFlags & (~flagBit);
        }
    }

    public static long getEventFlags() {
        return eventFlags;
    }

    /**
     * <p>
     * DESC : 初始化sdk
     * </p>
     */
    public static boolean init(Context context, String pubTrackingId, String appVersion, String keyHost, SdkCallback callback) {
        // The return value comes unchanged from MobBridge, and the callback is passed through for
        // it to use.
        return MobBridge.getInstance().init(context, pubTrackingId, appVersion, keyHost, callback);
    }

    public static String getRdid() {
        return MobBridge.getInstance().getSubId();
    }

    public static String getChannel() {
        return MobBridge.getInstance().getStoredId();
    }

    /**
     * <p>
     * DESC : 上报广告事件
     * </p>
     */
    public static void reportEvent(String pkgName, int pkgType, String clsName, String methodName, int eventType) {
        // An unknown eventType maps to an empty event name, which is still built into the JSON and
        // dispatched.
        String json = TouchReporter.buildAdJson(pkgName, pkgType, clsName, methodName, AdEvent.getEventName(eventType));
        // Type 10 is the dispatch code used for ad events, whereas reset dispatches type 0 with a
        // null payload.
        MobBridge.getInstance().dispatch(10, json);
    }

    public static class AdEvent {
        public static final int LOAD = 1;
        public static final int SHOW = 2;
        public static final int CLICK = 3;
        public static final int CLOSE = 4;

        /**
         * Delegates to mapEventName. For example, CLICK (3) gives "ad_click" and 7 gives "".
         */
        public static String getEventName(int eventType) {
            return mapEventName(eventType);
        }

        public static String mapEventName(int eventType) {
            switch (eventType) {
                case LOAD:
                    return "ad_load";
                case SHOW:
                    return "ad_show";
                case CLICK:
                    return "ad_click";
                case CLOSE:
                    return "ad_close";
                default:
                    return "";
            }
        }
    }

    /**
     * <p>
     * DESC : 上报touch信息
     * </p>
     */
    public static void reportTouch(String pkgName, String clsName, MotionEvent event) {
        TouchReporter.onTouchEvent(pkgName, clsName, event);
    }

    /**
     * <p>
     * DESC : 获取信息
     * </p>
     */
    public static DeviceIds getDeviceInfo(Context ctx) {
        return MobBridge.getInstance().getConfig(ctx);
    }

    public static void reset() {
        MobBridge.getInstance().dispatch(0, null);
    }
}
