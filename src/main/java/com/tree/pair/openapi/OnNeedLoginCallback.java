package com.tree.pair.openapi;

import android.app.Activity;

/**
 * 需要登录的回调函数
 *
 */
public interface OnNeedLoginCallback {
    /**
     * 登录的动作函数
     *
     * @param context 当前的Activity
     */
    public void onNeedLoginCallback(Activity context);
}
