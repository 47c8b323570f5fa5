/*
 * Host hook for payment links; returning true means the host handles that URL itself.
 */
package com.tree.pair.openapi;

import android.app.Activity;

public interface OnPayInterceptorCallback {

    /**
     * 支付链接拦截回调
     *
     * @return true,:表示已经消费此次点击，需要用户自行处理
     * false,:不拦截
     */
    public boolean payInterceptorWithUrl(Activity context, String url);
}
