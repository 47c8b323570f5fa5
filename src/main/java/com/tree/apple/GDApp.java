/*
 * On process start, stores itself in the static instance, then initializes PathManager, the
 * task-wall API with media id, app key and channel from string resources, SdkFacade with a
 * tracking id, version name, key host and an RdidListener, and finally SecurityHelper, in that
 * order.
 */
package com.tree.apple;

import android.app.Application;

import app.config.AppConfig;
import app.rdid.RdidListener;
import app.security.SecurityHelper;
import app.util.PathManager;

import com.myw2023.R;
import com.tree.pair.openapi.DyTaskApi;

import sdk.api.SdkFacade;

public class GDApp extends Application {

    public static GDApp instance;

    public static GDApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PathManager.init(this);
        // 任务墙 SDK
        DyTaskApi.getDyAdApi().init(this, getString(R.string.media_id), getString(R.string.app_key), getString(R.string.channel));
        // 设备 id SDK
        SdkFacade.init(this, getString(R.string.tracking_id), AppConfig.VERSION_NAME, getString(R.string.key_host), new RdidListener(this));
        SecurityHelper.initSdk(this);
    }
}
