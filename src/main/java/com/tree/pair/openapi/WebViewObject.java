/*
 * Base for JavaScript interface objects bound to one WebView. evaluateJavascript runs script
 * through WebViewUtils on whatever view setWebView last attached, and does nothing while none is
 * attached.
 */
package com.tree.pair.openapi;

import android.webkit.WebView;

import app.ads.core.WebViewUtils;

/**
 * 持有<strong>WebView</strong>的对象类，作为各渠道JavaScript接口对象的统一父类
 *
 */
public abstract class WebViewObject {

    public WebView webView;

    /**
     * 给页面加载javascript
     */
    public void evaluateJavascript(final String javascript) {
        if (null == this.webView) {
            return;
        }
        WebViewUtils.evaluate(this.webView, javascript);
    }

    /**
     * 获取WebView
     */
    public WebView getWebView() {
        return this.webView;
    }

    /**
     * 设置WebView
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
    }
}
