/*
 * Builds JSON for ad events and touch events. Ad event JSON is returned to the caller; touch JSON
 * is logged and passed to MobBridge with code 11.
 */
package app.touch;

import android.util.Log;
import android.view.MotionEvent;

import com.reyun.mobdna.MobBridge;

import org.json.JSONObject;

/**
 * 广告事件与触摸信息的上报数据
 */
public class TouchReporter {

    public static String buildAdJson(String pkgName, int pkgType, String clsName, String methodName, String eventName) {
        JSONObject json = new JSONObject();
        try {
            json.put("pkg", pkgName);
            json.put("pkg_type", pkgType);
            json.put("cls", clsName);
            json.put("method", methodName);
            json.put("event", eventName);
            // The timestamp is wall-clock milliseconds at the time of building.
            json.put("ts", System.currentTimeMillis());
        } catch (Exception e) {
            // Any put failure is only logged, and the fields added so far are still returned.
            e.printStackTrace();
        }
        return json.toString();
    }

    // 触摸信息交给 MobBridge（类型 11）
    public static void onTouchEvent(String pkgName, String clsName, MotionEvent event) {
        // A null event sends nothing at all.
        if (event == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("pkg", pkgName);
            json.put("cls", clsName);
            // getAction packs the pointer index into the value along with the action, so
            // multi-touch events differ from the plain action constants.
            json.put("action", event.getAction());
            json.put("x", event.getX());
            json.put("y", event.getY());
            json.put("raw_x", event.getRawX());
            json.put("raw_y", event.getRawY());
            json.put("pressure", event.getPressure());
            // Event time is in uptime milliseconds, not wall-clock time like buildAdJson's ts.
            json.put("ts", event.getEventTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("json", "touch = " + json);
        MobBridge.getInstance().dispatch(11, json.toString());
    }
}
