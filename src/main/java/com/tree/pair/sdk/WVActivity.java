/*
 * Generic SDK WebView page for the URL in its intent, with a title bar styled from TaskApiImpl
 * settings and a progress bar that tracks loading. The layout and view ids are looked up by name
 * through ResourceUtils, so setContentView must run before bindViews, and bindViews before
 * initTitleBar and initWebView. Every URL, the first one included, is offered to the host's pay
 * interceptor before it loads. Links that are not http(s) go to the system as ACTION_VIEW intents,
 * and back steps through WebView history before closing the page.
 */
package com.tree.pair.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ads.core.ResourceUtils;
import app.ads.core.TaskApiImpl;
import app.ads.core.WebViewUtils;
import app.bridge.JsBridge;

import com.tree.pair.openapi.CustomConfig;
import com.tree.pair.openapi.OnPayInterceptorCallback;
import com.tree.pair.sdk.view.MyWebView;

/**
 * SDK的WebView页面（任务详情、列表、我的等）
 */
public class WVActivity extends Activity {

    public View titleBar;
    public ImageView backImageView;
    public TextView titleTextView;
    public TextView rightTextView;
    public ProgressBar progressBar;
    public MyWebView webView;

    public static void start(Context ctx, String url) {
        // Shows the title bar by default.
        start(ctx, url, true);
    }

    public static void start(Context ctx, String url, boolean showTitleBar) {
        Intent intent = new Intent(ctx, WVActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("showTitleBar", showTitleBar);
        // Same rule as in PGActivity: a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is found by name at run time and must contain every id that bindViews looks
        // up, or those fields stay null.
        setContentView(ResourceUtils.getLayoutResId(this, "dy_webview_activity"));

        bindViews();
        initTitleBar();
        initWebView();

        String url = getIntent().getStringExtra("url");
        Log.i("json", "url = " + url);
        // When the interceptor claims the initial URL, nothing is loaded and the page stays empty.
        if (!isPayIntercepted(url)) {
            webView.loadUrl(url);
        }
    }

    private void bindViews() {
        titleBar = findViewById(ResourceUtils.getIdResId(this, "dy_title_bar"));
        backImageView = findViewById(ResourceUtils.getIdResId(this, "dy_back_iv"));
        titleTextView = findViewById(ResourceUtils.getIdResId(this, "dy_title_tv"));
        rightTextView = findViewById(ResourceUtils.getIdResId(this, "dy_right_tv"));
        progressBar = findViewById(ResourceUtils.getIdResId(this, "dy_progress_bar"));
        webView = findViewById(ResourceUtils.getIdResId(this, "dy_web_view"));
    }

    private void initTitleBar() {
        TaskApiImpl api = TaskApiImpl.getInstance();
        // A missing extra defaults to true, so the bar is hidden only when false was passed.
        if (!getIntent().getBooleanExtra("showTitleBar", true)) {
            titleBar.setVisibility(View.GONE);
        }

        // 返回箭头
        backImageView.setVisibility(CustomConfig.isHideMainBack ? View.GONE : View.VISIBLE);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow shares the history-aware onBackPressed with the system back key.
                onBackPressed();
            }
        });

        // 标题
        titleTextView.setText(api.getTitle());

        // 右侧文字
        String rightText = api.getRightText();
        // A null or empty right text hides the view and attaches no click listener.
        if (!TextUtils.isEmpty(rightText)) {
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText(rightText);
            rightTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is fetched when clicked rather than when the bar is built, so
                    // one set after the page opened still takes effect.
                    View.OnClickListener listener = TaskApiImpl.getInstance().getRightTextListener();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        } else {
            rightTextView.setVisibility(View.GONE);
        }

        // 标题栏颜色
        int titleBarColor = api.getTitleBarColor();
        // A colour of 0 is treated as unset. Otherwise the bar and the status bar take the same
        // colour.
        if (titleBarColor != 0) {
            titleBar.setBackgroundColor(titleBarColor);
            getWindow().setStatusBarColor(titleBarColor);
        }
        int titleColor = api.getTitleColor();
        // The title colour tints the title, the right text and the back arrow alike.
        if (titleColor != 0) {
            titleTextView.setTextColor(titleColor);
            rightTextView.setTextColor(titleColor);
            backImageView.setColorFilter(titleColor);
        }
        // 浅色标题栏用深色状态栏图标
        if (api.isDarkMode()) {
            // LIGHT_STATUS_BAR switches status bar icons to dark for light bars.
            // setSystemUiVisibility replaces any flags previously set on the decor view.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        WebViewUtils.configure(this, webView);
        // The Handler binds to the main looper because onCreate runs on the main thread, so the
        // "dysdk" bridge can post back to the UI through it.
        webView.addJavascriptInterface(new JsBridge(this, new Handler()), "dysdk");

        // 注册业务方的JavascriptInterface接口
        TaskApiImpl api = TaskApiImpl.getInstance();
        // The host's object is added only when both the object and its name are set. setWebView
        // gives it this page's WebView to call back into.
        if (api.webViewObject != null && !TextUtils.isEmpty(api.javascriptInterfaceName)) {
            webView.addJavascriptInterface(api.webViewObject, api.javascriptInterfaceName);
            api.webViewObject.setWebView(webView);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Hidden at 100 and shown again once the next load reports a lower value.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("json", "url = " + url);
                // Interception comes before the scheme check, so the interceptor sees every URL,
                // custom schemes included.
                if (isPayIntercepted(url)) {
                    return true;
                }
                // Other schemes such as app deep links go to the system. If no app handles one,
                // the exception is printed and the link is still consumed.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // http(s) links load in this same WebView, and returning true keeps the system
                // from handling them as well.
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * 支付链接交给业务方处理，返回true表示已拦截，不再加载
     */
    private boolean isPayIntercepted(String url) {
        // No callback means nothing is intercepted. The callback is read again on each call, so
        // one registered later applies to the next URL.
        OnPayInterceptorCallback callback = TaskApiImpl.getInstance().getPayInterceptorCallback();
        return callback != null && callback.payInterceptorWithUrl(this, url);
    }

    @Override
    public void onBackPressed() {
        // Steps back through page history first and finishes only when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
