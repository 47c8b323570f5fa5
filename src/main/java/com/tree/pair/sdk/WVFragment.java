/*
 * Shows the home page in a WebView inside a pull-to-refresh layout. onCreateView inflates the
 * layout by resource name, binds the views, and configures the WebView with its JavaScript bridges
 * and listeners. It then checks storage and phone-state permissions. The home URL loads at once
 * when all of them are granted, or otherwise after the permission result arrives. URLs that
 * AppUtils.isWebViewUrl accepts stay in this WebView; other http(s) links open in WVActivity for a
 * logged-in user, and any other scheme goes to the system as a browsable view intent. Starting a
 * login from here sets isLoginNow, so onResume reloads the home page.
 */
package com.tree.pair.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bridge.JsBridge;
import app.ads.core.AppUtils;
import app.ads.core.ResourceUtils;
import app.ads.core.TaskApiImpl;
import app.ads.core.ToastUtils;
import app.ads.core.UrlUtils;
import app.ads.core.WebViewUtils;

import com.tree.pair.sdk.view.MyWebView;
import com.tree.pair.sdk.view.VerticalSwipeRefreshLayout;
import com.tree.pair.sdk.view.dialog.MyAlertDialog;

/**
 * 应用首页WebView的Fragment
 *
 */
public class WVFragment extends Fragment {

    /**
     * Set in onCreateView before bindViews runs, because every view lookup searches inside it.
     */
    public View rootView;

    /**
     * Null until bindViews runs, so code reached before onCreateView must check it, as
     * setUserVisibleHint does.
     */
    public MyWebView webView;
    public ProgressBar progressBar;
    public VerticalSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set only when the user taps the login button in the not-logged-in dialog. onResume consumes
     * it once by resetting it and reloading home.
     */
    public boolean isLoginNow = false;

    /**
     * Requested together under request code 0; ensurePermissions asks for all three when even one
     * is missing.
     */
    public String[] mPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /**
     * 在Fragment中监听按键事件：可见时监听返回键，不可见时移除监听
     */

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            // The visibility hint can arrive before onCreateView has bound the WebView, so nothing
            // is done while it is null.
            if (webView != null) {
                if (isVisibleToUser) {
                    enableBackNavigation();
                } else {
                    // A hidden fragment must not consume the back key, so its listener is removed
                    // until it becomes visible again.
                    webView.setOnKeyListener(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The WebView has to hold focus to receive key events. The listener then uses the back key for
     * page history while history exists. When there is none it returns false, so the key reaches
     * the activity's own handling.
     */
    private void enableBackNavigation() {
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the press triggers goBack; the matching release falls through and returns
                // false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView != null) && webView.canGoBack()) {
                        // 返回键事件，消费了后记得返回true
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout is resolved by name at runtime through ResourceUtils, so the host package
        // must contain a layout called dy_webview_fragment.
        rootView = inflater.inflate(ResourceUtils.getLayoutResId(getActivity(), "dy_webview_fragment"), container, false);
        // 绑定视图
        bindViews();
        // 初始化WebView
        initWebView();
        // 设置监听
        setupListeners();
        // Runs last so that the bridges and clients are in place before any URL loads; it either
        // loads home now or leaves that to onRequestPermissionsResult.
        ensurePermissions();
        return rootView;
    }

    /**
     * grantResults is read at the same index as permissions. The first denied storage-write or
     * phone-state permission shows one dialog and ends the loop. A denied READ_EXTERNAL_STORAGE on
     * its own shows nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        try {
            if (permissions != null) {
                for (int i = 0; i < permissions.length; ++i) {
                    final String permission = permissions[i];
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        if (grantResults != null && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).
                                    setTitle("提示").setCancelable(true).
                                    setMessage("我们需要内存卡存储权限，如果不开启，部分功能将无法使用！").
                                    setPositiveButton("开启", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // When no rationale should be shown after a denial,
                                            // the system will not show its request dialog again,
                                            // so the user is sent to the app settings screen;
                                            // otherwise the request is repeated, which leads back
                                            // here and loads home once more.
                                            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                                    getActivity(), permission)) {
                                                AppUtils.openAppSettings(getActivity(), getActivity()
                                                        .getApplication().
                                                                getPackageName());
                                            } else {
                                                ensurePermissions();
                                            }
                                            dialog.dismiss();
                                        }
                                    }).create();
                            // Overrides the builder's setCancelable(true): the dialog closes only
                            // through its button, not by back or by an outside tap.
                            alertDialog.setCancelable(false);
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                            break;
                        }
                    } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                        if (grantResults != null && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle("提示").
                                    setCancelable(true).
                                    setMessage("我们需要读取手机状态权限，如果不开启，可能会影响您的奖励").
                                    setPositiveButton("开启", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                                    getActivity(), permission)) {
                                                AppUtils.openAppSettings(getActivity(), getActivity().
                                                        getApplication().getPackageName());
                                            } else {
                                                ensurePermissions();
                                            }
                                            dialog.dismiss();
                                        }
                                    }).create();
                            alertDialog.setCancelable(false);
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whatever the outcome, so the page loads even with permissions denied, and again
        // after each repeated request.
        loadHomeUrl();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: the user taps the login button, the host's login screen opens, and on return
        // the flag is true, so the home URL is rebuilt and reloaded once.
        if (isLoginNow) {
            isLoginNow = false;
            String url = UrlUtils.buildUrl(getActivity(), "home");
            Log.i("json", "url = " + url);
            webView.loadUrl(url);
        }
    }

    private void bindViews() {
        // Every id is looked up by name in the same way as the layout, so the three id names must
        // exist in the host resources.
        swipeRefreshLayout = rootView.findViewById(
                ResourceUtils.getIdResId(getActivity(), "dy_swipe_refresh_layout"));
        progressBar = rootView.findViewById(
                ResourceUtils.getIdResId(getActivity(), "dy_progress_bar"));
        webView = rootView.findViewById(
                ResourceUtils.getIdResId(getActivity(), "dy_web_view"));
    }

    private void setupListeners() {
        // 设置下拉刷新监听，列表下拉时执行回调重新刷新页面
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the current page rather than home; onPageStarted and onPageFinished then
                // drive the spinner.
                webView.reload();
            }
        });


        // webView的javascript解析回调
        webView.setWebChromeClient(new WebChromeClient() {
            // Replaces the WebView's built-in alert with the activity's AlertDialog. Returning
            // true tells the WebView the result is handled here, so the page's alert call waits
            // until the button confirms it or a cancel cancels it.
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(message);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                builder.setNegativeButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                result.confirm();
                            }
                        });
                builder.show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 更新进度条
                progressBar.setProgress(newProgress);
            }
        });


        // WebViewClient回调，作用是监听webView的状态改变，改变响应方式
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Tying the spinner to page load makes it show for programmatic loads as well as
                // for pull-to-refresh.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // 请求网页失败时提示错误信息
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The error description goes to the user as a toast, and the spinner is stopped
                // because onPageFinished may not clear it.
                ToastUtils.show(getActivity(), description);
                swipeRefreshLayout.setRefreshing(false);
            }

            // The default implementation forwards to the String overload below, so both overloads
            // route links by the same rules.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                // 高版本API会回调本方法，低版本中没有该方法
                return super.shouldOverrideUrlLoading(view, request);
            }

            // Three routes. A URL accepted by isWebViewUrl returns the default, and this WebView
            // loads it. Any other http or https URL returns true and opens WVActivity or asks the
            // user to log in. Any other scheme, for example tel:, returns true and is handed to
            // the system.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // 在webView中加载要跳转到的页面时回调该方法，在此方法中做重定向动作
                Log.i("json", "url xxxxx = " + url);
                if(AppUtils.isWebViewUrl(url)){
                    return super.shouldOverrideUrlLoading(view, url);
                }
                if(url.startsWith("http://") || url.startsWith("https://")){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty user id is treated as not logged in, so the link is not
                            // opened and a login prompt is shown.
                            if(TextUtils.isEmpty(TaskApiImpl.getInstance().getUserId())){
                                new MyAlertDialog.Builder(getActivity())
                                .setMessage("你当前没有登录，请先登录")
                                .setOnPositiveListener("马上登录", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Set before the host callback starts login, so the next
                                        // onResume reloads home even if the callback is absent.
                                        isLoginNow = true;
                                        if(TaskApiImpl.getInstance().loginCallback != null){
                                            TaskApiImpl.getInstance().loginCallback.onNeedLoginCallback(getActivity());
                                        }
                                    }
                                }).show();
                            }else{
                                WVActivity.start(getContext(), url, false);
                            }
                        }
                    });
                    // Returning true stops this WebView from loading the link, whether or not the
                    // link then opens.
                    return true;
                }else{
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Component and selector are cleared so the intent is resolved
                                // only through intent filters; the browsable category limits
                                // matches to handlers that accept links.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                startActivity(intent);
                            } catch (Exception e) {
                                // If no app can handle the URI, the exception is logged and the
                                // page stays as it is.
                                e.printStackTrace();
                            }
                        }
                    });
                    return true;
                }
            }
        };
        webView.setWebViewClient(webViewClient);

        // 来处理当SwipeRefreshLayout的子View为webView时的刷新逻辑。
        swipeRefreshLayout
                .setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
                    // SwipeRefreshLayout asks this before it starts a pull. Example: with scrollY
                    // at 300 it returns true and the gesture scrolls the page; only at scrollY 0
                    // does a pull trigger a refresh.
                    @Override
                    public boolean canChildScrollUp(SwipeRefreshLayout parent,
                                                    @Nullable View child) {

                        try {
                            if ((webView != null) && (webView.getScrollY() > 0)) {
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                });
    }

    /**
     * Rebuilds the home URL on every call instead of caching it; it can run more than once per
     * view, from ensurePermissions and from each permission result.
     */
    private void loadHomeUrl() {
        String url = UrlUtils.buildUrl(getActivity(), "home");
        Log.i("json", "url = " + url);
        webView.loadUrl(url);
    }

    private void initWebView() {
        // 设置webView属性
        setupWebView(webView);

        // Also installed here because the visibility hint may have arrived before the WebView
        // existed, and the fragment is visible by default.
        enableBackNavigation();
    }

    /**
     * The SDK's own JsBridge is always exposed to page script as "dysdk". The host's webViewObject
     * is added only when both the object and a non-empty interface name are set. setWebView points
     * that shared object at this view, so the most recently set-up fragment's WebView receives its
     * scripts.
     */
    @SuppressLint("JavascriptInterface")
    private void setupWebView(WebView webView) {
        WebViewUtils.configure(getActivity(), webView);
        // 添加JavascriptInterface接口
        JsBridge javaScriptInterface = new JsBridge(getActivity(), new Handler());
        webView.addJavascriptInterface(javaScriptInterface, "dysdk");

        // 注册业务可能使用的JavascriptInterface接口
        if (null != TaskApiImpl.getInstance().webViewObject
                && !TextUtils.isEmpty(TaskApiImpl.getInstance()
                .javascriptInterfaceName)) {
            webView.addJavascriptInterface(
                    TaskApiImpl.getInstance().webViewObject,
                    TaskApiImpl.getInstance().javascriptInterfaceName);
            TaskApiImpl.getInstance().webViewObject.setWebView(webView);
        }
    }

    /**
     * Example: storage granted but phone state not leads to a request for all three permissions,
     * and home loads later in onRequestPermissionsResult. With all three granted, home loads at
     * once.
     */
    private void ensurePermissions() {
        try {
            boolean needRequest = false;
            for (int i = 0; i < mPermissions.length; ++i) {
                if (ContextCompat.
                        checkSelfPermission(getActivity(), mPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    needRequest = true;
                    break;
                }
            }
            if (needRequest) {
                // Calling the Fragment's requestPermissions delivers the result to this fragment's
                // onRequestPermissionsResult, not only to the activity.
                requestPermissions(mPermissions, 0);
            } else {
                loadHomeUrl();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
