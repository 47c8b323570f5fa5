/*
 * Sets up a WebView for task-wall pages and runs JavaScript in it on the view's own thread.
 */
package app.ads.core;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView设置
 */
public class WebViewUtils {

    public static void configure(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are turned on for the pages to run their scripts and keep
        // local storage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Blocks http resources on https pages.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // This is a static switch, so it applies to every WebView in the process, not just this
        // one.
        WebView.setWebContentsDebuggingEnabled(false);
    }

    // 在WebView的线程执行js
    public static void evaluate(final WebView webView, final String js) {
        // evaluateJavascript must run on the WebView's UI thread. Posting lets this method be
        // called from any thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // The null callback discards the script's return value.
                webView.evaluateJavascript(js, null);
            }
        });
    }
}
