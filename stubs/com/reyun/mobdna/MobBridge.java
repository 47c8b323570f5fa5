// Stand-in for the Reyun MobDNA device-risk SDK core (not served by any registry): init keeps its
// arguments and answers the callback with an id derived from the device; events handed to dispatch are kept.
package com.reyun.mobdna;

import android.content.Context;
import android.provider.Settings;

import app.ads.core.SignUtils;
import app.util.DeviceIdUtil;

import java.util.ArrayList;
import java.util.List;

import sdk.api.DeviceIds;
import sdk.api.ErrorInfo;
import sdk.api.SdkCallback;
import sdk.deviceid.IdUtils;

public class MobBridge {

    public static MobBridge instance;

    public String trackingId, appVersion, keyHost;
    public String subId = "";
    public List<String> events = new ArrayList<>();

    public static synchronized MobBridge getInstance() {
        if (instance == null) {
            instance = new MobBridge();
        }
        return instance;
    }

    public boolean init(Context context, String trackingId, String appVersion, String keyHost, SdkCallback callback) {
        if (context == null || trackingId == null || trackingId.length() == 0) {
            if (callback != null) {
                callback.onError(new ErrorInfo("102"));
            }
            return false;
        }
        this.trackingId = trackingId;
        this.appVersion = appVersion;
        this.keyHost = keyHost;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        subId = SignUtils.hash(androidId + "|" + context.getPackageName() + "|" + trackingId);
        if (callback != null) {
            callback.onRdid(subId);
        }
        return true;
    }

    public String getSubId() {
        return subId;
    }

    public String getStoredId() {
        return trackingId;
    }

    // type 0 重置
    public void dispatch(int type, String json) {
        if (type == 0) {
            events.clear();
            subId = "";
            return;
        }
        events.add(type + ":" + json);
    }

    public DeviceIds getConfig(Context context) {
        return new DeviceIds("", DeviceIdUtil.getImei(context), IdUtils.getMacAddress(context));
    }
}
