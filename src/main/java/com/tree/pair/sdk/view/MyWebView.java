/*
 * WebView subclass with only the two standard constructors: the Context form for code and the
 * AttributeSet form, which layout inflation uses, as in WVActivity's layout.
 */
package com.tree.pair.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * SDK页面使用的WebView
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
