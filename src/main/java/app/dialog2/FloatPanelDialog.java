/*
 * Shows a full-screen, transparent dialog whose inner panel hosts a WebView that loads the ball
 * page. The panel is sized by orientation: a left-aligned column in landscape, and a full-width
 * panel anchored to the bottom in portrait. onCreate inflates the layout, stretches the window to
 * the screen and binds the views and the JavaScript bridge. It then sizes the panel, loads the
 * page and attaches listeners. Page script reaches the dialog through JsBridge to close it, to
 * start downloads whose progress is pushed back through runJavascript, or to open other apps and
 * links.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.ads.core.AppUtils;
import app.ads.core.ToastUtils;
import app.ads.core.UrlUtils;
import app.ads.core.WebViewUtils;
import app.download.DownloadCallback;
import app.download.DownloadInfo;
import app.download.DownloadManager;
import app.net.ApiUrls;

import com.tree.pair.sdk.view.dialog.DialogSafeUtils;

import java.io.File;

/**
 * 浮动窗口弹窗
 */
public class FloatPanelDialog extends BaseDialog {

    /**
     * These view references are filled by bindViews during onCreate and stay null until then;
     * updateLayout checks this through parentLayout.
     */
    public WebView webView;
    public View rootLayout;
    public View parentLayout;
    public ProgressBar progressBar;
    public ImageView loadingIcon;
    /**
     * This is the same Activity as BaseDialog.activity. It is used for WebView setup and for
     * posting bridge work to the UI thread.
     */
    public Activity hostActivity;

    public FloatPanelDialog(Activity context) {
        super(context);
        this.hostActivity = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("dy_helper_float_panel_layout"));


        // The window is set to the full screen width and height in pixels, and a ColorDrawable
        // with no color replaces the themed background, so only the layout's own content is drawn.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = AppUtils.getScreenWidth(getContext());
        params.height = AppUtils.getScreenHeight(getContext());
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable());

        // Order matters here: bindViews fills the fields that updateLayout, loadBallPage and
        // bindListeners dereference.
        bindViews();
        updateLayout();
        loadBallPage();
        bindListeners();
    }


    private void bindViews() {
        webView = findViewByName("dy_web_view");
        rootLayout = findViewByName("dy_root_layout");
        parentLayout = findViewByName("dy_parent_layout");
        progressBar = findViewByName("dy_progress_bar");
        loadingIcon = findViewByName("dy_helper_loading_iv");

        WebViewUtils.configure(hostActivity, webView);
        // Page script sees the bridge under the name dyhelper. Only methods annotated with
        // @JavascriptInterface are callable from the page.
        webView.addJavascriptInterface(new JsBridge(), "dyhelper");

        // A solid color is clipped horizontally from the left, so a progress value from 0 to 100
        // reveals that share of the bar.
        Drawable drawable = new ClipDrawable(new ColorDrawable(0xffffaa00), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(drawable);
    }


    /**
     * 加载悬浮窗页面
     */
    private void loadBallPage() {
        // The appended from_source parameter starts with an ampersand, so it is only well formed
        // if the built URL already has a query string.
        String ballUrl = UrlUtils.buildUrl(getContext(), ApiUrls.ballPath);
        ballUrl = ballUrl.concat("&from_source=dy_task_sdk");
        webView.loadUrl(ballUrl);
    }

    private void bindListeners() {
        // Any click that reaches the root layout dismisses the dialog; child views that consume
        // their own clicks do not trigger this.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // WebView reports progress from 0 to 100, which matches the bar's default maximum.
                progressBar.setProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The loading icon and bar are shown on every page start and hidden on finish or
                // error, so each navigation inside the WebView shows them again.
                loadingIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                loadingIcon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadingIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            // Any certificate error cancels the load without calling super, so the page is not
            // shown.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if ((!url.startsWith("http://") && !url.startsWith("https://")) && url.contains("://")) {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        FloatPanelDialog.this.getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }


    /**
     * Creates the panel and shows it through DialogSafeUtils, then returns it so the caller can
     * dismiss it later.
     */
    public static Dialog showPanel(Activity activity) {
        FloatPanelDialog panelDialog = new FloatPanelDialog(activity);
        DialogSafeUtils.showDialogSafely(activity, panelDialog);
        return panelDialog;
    }

    /**
     * 根据横竖屏调整弹窗内容的宽高
     */
    public void updateLayout() {
        // If this is called before onCreate has bound the views, it does nothing.
        if (parentLayout == null) {
            return;
        }

        try {
            // Landscape example: on a screen 2400 px wide, the width is 2400 * 4 / 7 = 1371 px
            // (integer division), with full height, 14 dp top, bottom and left margins, and left
            // alignment. Portrait example: on a screen 2400 px tall, the panel is full width and
            // 1371 px tall, aligned to the bottom, with the navigation bar height added to the
            // bottom margin. Any other orientation value only reapplies the params unchanged.
            int ori = getActivity().getResources().getConfiguration().orientation;

            // The cast requires parentLayout to sit in a RelativeLayout. Any other parent throws,
            // and the catch below leaves the inflated layout untouched.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parentLayout.getLayoutParams();
            int margin = AppUtils.dpToPx(getContext(), 14f);
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
                params.width = AppUtils.getScreenWidth(getContext()) * 4 / 7;
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.topMargin = margin;
                params.bottomMargin = margin;
                params.leftMargin = margin;
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                webView.getSettings().setTextZoom(120);
            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
                int screenHeight = AppUtils.getScreenHeight(getContext());

                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = screenHeight * 4 / 7;
                params.leftMargin = margin;
                params.rightMargin = margin;
                params.bottomMargin = margin + AppUtils.getNavigationBarHeight(getContext());// 浮动窗口要避开导航条

                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                webView.getSettings().setTextZoom(120);
            }
            // The params object was changed in place, but setting it again is what triggers a
            // relayout.
            parentLayout.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * js调用
     */
    public class JsBridge {
        /**
         * Bridge methods are invoked on a WebView background thread; download and launchApp post
         * their work to the host Activity's UI thread.
         */
        @JavascriptInterface
        public void close() {
            dismiss();
        }

        @JavascriptInterface
        public void download(final String json) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null parse result shows a toast and starts no download.
                    final DownloadInfo info = DownloadInfo.parseJson(json);
                    if (info == null) {
                        ToastUtils.show(FloatPanelDialog.this.getContext(), "JSON格式解析失败");
                        return;
                    }
                    DownloadManager.getInstance().download(FloatPanelDialog.this.getContext(), info, new DownloadCallback() {
                        @Override
                        public void onProgress(int progress, long speed, long current, long total) {
                            // The page's global onProgress function receives the download URL and
                            // a percentage, for example onProgress('u', 42). Success always
                            // reports 100.
                            String javascript = String.format("onProgress('%s', %d)", info.getUrl(), progress);
                            runJavascript(javascript);
                        }

                        @Override
                        public void onFailure(String code, String message) {
                            // Failures only show a toast; the page is not notified.
                            ToastUtils.show(FloatPanelDialog.this.getContext(), message);
                        }

                        @Override
                        public void onSuccess(File file) {
                            super.onSuccess(file);
                            String javascript = String.format("onProgress('%s', %d)", info.getUrl(), 100);
                            runJavascript(javascript);
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void launchApp(final String target) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty or null target closes both the dialog and the host Activity.
                    if (TextUtils.isEmpty(target)) {
                        dismiss();
                        getActivity().finish();
                        return;
                    }
                    try {
                        // Targets containing :// open as ACTION_VIEW links, and anything else goes
                        // to AppUtils.openApp. Exceptions, such as no matching activity, are
                        // printed and ignored.
                        if (target.contains("://")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                            getActivity().startActivity(intent);
                        } else {
                            AppUtils.openApp(getActivity(), target);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * On API 19 and above the script runs through evaluateJavascript and its result is discarded.
     * Older versions load it as a javascript: URL. Both paths add the same javascript: prefix.
     */
    public void runJavascript(String javascript) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:" + javascript, null);
        } else {
            webView.loadUrl("javascript:" + javascript);
        }
    }

}
