/*
 * Robolectric tests for the SDK's web pages. They cover WVActivity as configured through
 * IDyTaskApi (title bar, right button, extra JS object, pay interceptor), the ad-list WVFragment
 * (permission request, login gate, link routing, refresh, alerts, back) and the dysdk JsBridge
 * methods. Pages are started through the application and then built from the queued intent by
 * open(), so each open() consumes the intent that the preceding call queued. The api setters are
 * called before the start they should affect.
 */
package com.tree.pair.sdk;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.telephony.TelephonyManager;
import android.view.*;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ads.core.UrlUtils;
import app.bridge.JsBridge;

import com.tree.pair.openapi.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import testsupport.AppTest;

public class WVPagesTest extends AppTest {
    IDyTaskApi api = DyTaskApi.getDyAdApi();
    /**
     * Empty WebViewObject used as the host JS object; a page attaches its WebView to it, which is
     * how obj.evaluateJavascript reaches the page.
     */
    WebViewObject obj = new WebViewObject() { };
    /**
     * Controller of the last host made by add(), kept so a test can pause and resume the host and
     * read its permission requests.
     */
    ActivityController<FragmentActivity> host;

    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Formats the next intent as "action data url-extra", with null for a missing part, so one
     * compare checks all three.
     */
    String started() {
        Intent i = next();
        return i.getAction() + " " + i.getDataString() + " " + i.getStringExtra("url");
    }

    WVActivity open() {
        return Robolectric.buildActivity(WVActivity.class, next()).setup().get();
    }

    /**
     * Each call makes a fresh host and commits the fragment synchronously, so the fragment's views
     * exist on return.
     */
    WVFragment add(WVFragment f) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    AlertDialog alert(String message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(d).getMessage());
        return d;
    }

    @Test
    public void activityPageSettingsHostObjectAndPayInterceptor() {
        final boolean[] clicked = {false};
        api.setTitle("任务").setTitleBarColor(0xff112233, 0xff445566, true).setRightText("规则", new View.OnClickListener() {
            public void onClick(View v) { clicked[0] = true; }
        }).addWebViewJavascriptInterface(obj, "host");
        // The interceptor claims any url containing "pay"; a page opened on such a url loads
        // nothing, as checked after the second start.
        api.setOnPayInterceptorCallback(new OnPayInterceptorCallback() {
            public boolean payInterceptorWithUrl(Activity a, String url) { return url.contains("pay"); }
        });
        api.startWebViewActivity(app, "https://x/a");
        WVActivity a = open();
        ShadowWebView w = shadowOf(a.webView);
        assertEquals("https://x/a", w.getLastLoadedUrl());
        assertEquals("任务 规则", a.titleTextView.getText() + " " + a.rightTextView.getText());
        assertEquals(0xff112233, ((ColorDrawable) a.titleBar.getBackground()).getColor());
        assertEquals(0xff445566, a.titleTextView.getCurrentTextColor());
        // The light flag passed to setTitleBarColor puts exactly the light-status-bar flag on the
        // decor view.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, a.getWindow().getDecorView().getSystemUiVisibility());
        assertEquals(View.VISIBLE, a.backImageView.getVisibility());
        a.rightTextView.performClick();
        assertTrue(clicked[0]);
        assertTrue(w.getJavascriptInterface("dysdk") instanceof JsBridge);
        assertSame(obj, w.getJavascriptInterface("host"));
        // Delivery goes through the main looper, so the looper is idled before the page's last
        // script is checked.
        obj.evaluateJavascript("f()");
        ShadowLooper.idleMainLooper();
        assertEquals("f()", w.getLastEvaluatedJavascript());
        api.startWebViewActivity(app, "https://x/pay");
        assertNull(shadowOf(open().webView).getLastLoadedUrl());

        api.setTitleBarColor(0xff00aa00);
        // The flag is restored right after open(), once the page has been created, so later tests
        // see false.
        CustomConfig.isHideMainBack = true;
        WVActivity.start(app, "https://x/b", false);
        a = open();
        CustomConfig.isHideMainBack = false;
        assertEquals(View.GONE, a.titleBar.getVisibility());
        assertEquals(View.GONE, a.backImageView.getVisibility());
        assertEquals(0xff00aa00, ((ColorDrawable) a.titleBar.getBackground()).getColor());
    }

    @Test
    public void fragmentPermissionsHomeLinksRefreshAlertAndBack() {
        // Permissions are not granted yet, so the fragment requests mPermissions from its host and
        // loads no url.
        WVFragment f = add(api.getAdListFragment("u1", 2));
        assertNull(shadowOf(f.webView).getLastLoadedUrl());
        assertArrayEquals(f.mPermissions, shadowOf(host.get()).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(f.mPermissions);
        final Activity[] asked = {null};
        api.setOnNeedLoginCallback(new OnNeedLoginCallback() {
            public void onNeedLoginCallback(Activity a) { asked[0] = a; }
        });
        // With permissions granted and an empty user id, the new fragment loads home; any other
        // link then raises a login alert whose positive button calls the login callback with the
        // host.
        api.setUserId("").addWebViewJavascriptInterface(obj, "host");
        f = add(api.getAdListFragment(2));
        ShadowWebView w = shadowOf(f.webView);
        assertSame(f.webView, obj.getWebView());
        String home = UrlUtils.buildUrl(app, "home");
        assertEquals(home, w.getLastLoadedUrl());
        WebViewClient client = w.getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(f.webView, "https://shop/a"));
        alert("你当前没有登录，请先登录").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(host.get(), asked[0]);
        f.webView.loadUrl("about:blank");
        // Pausing and resuming the host makes the fragment load home again after it has left it.
        host.pause().resume();
        assertEquals(home, w.getLastLoadedUrl());

        // With a user id set, the https link opens a WVActivity without a title bar, and the
        // scheme url is sent out as ACTION_VIEW data.
        api.setUserId("u1");
        client.shouldOverrideUrlLoading(f.webView, "https://shop/a");
        Intent i = next();
        assertEquals("https://shop/a false", i.getStringExtra("url") + " " + i.getBooleanExtra("showTitleBar", true));
        client.shouldOverrideUrlLoading(f.webView, "weixin://pay");
        assertEquals(Intent.ACTION_VIEW + " weixin://pay null", started());

        ((SwipeRefreshLayout.OnRefreshListener) getField(f.swipeRefreshLayout, "mListener")).onRefresh();
        assertEquals(1, w.getReloadInvocations());
        // A page alert is shown as a native dialog with the same message.
        w.getWebChromeClient().onJsAlert(f.webView, "", "签到成功", null);
        alert("签到成功");
        // The fragment's key listener is read from View's private listener info; back while the
        // page can go back is consumed and becomes one goBack call.
        View.OnKeyListener keys = getField(getField(f.webView, "mListenerInfo"), "mOnKeyListener");
        w.setCanGoBack(true); // the WebView shadow has no key dispatch nor history
        assertTrue(keys.onKey(f.webView, KEYCODE_BACK, new KeyEvent(ACTION_DOWN, KEYCODE_BACK)));
        assertEquals(1, w.getGoBackInvocations());
    }

    @Test
    public void pageBridge() {
        // With phone-state permission and a fixed device id, getDeviceInfo returns that id under
        // key "1".
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000011");
        WVActivity.start(app, "https://x/");
        WVActivity a = open();
        JsBridge js = (JsBridge) shadowOf(a.webView).getJavascriptInterface("dysdk");
        js.showToast("已复制");
        assertEquals("已复制", getTextOfLatestToast());
        js.jumpAdList("u5", 4);
        // jumpAdList opens the home url with the user id as user_id.
        assertTrue(started().matches(".*/home\\?.*user_id=u5\\b.*"));
        assertEquals("{\"1\":\"860000000000011\"} 7.2", js.getDeviceInfo() + " " + js.getSdkVersion());
        PackageInfo game = new PackageInfo();
        game.packageName = "g";
        game.firstInstallTime = 1000;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(game);
        pm.getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = 5000;
        // An installed package scores one more than a missing one. compareInstallTime likewise
        // scores one more for a package installed before this app (1000 < 5000), and gives 0 once
        // the package is dated after it (9000).
        assertEquals(1, js.checkAppInstalled("g") - js.checkAppInstalled("x.y"));
        assertEquals(1, js.compareInstallTime("g") - js.compareInstallTime("x.y"));
        pm.getInternalMutablePackageInfo("g").firstInstallTime = 9000;
        assertEquals(0, js.compareInstallTime("g"));
        // A missing package only toasts, while this app's own package starts its main activity.
        js.startApp("x.y");
        assertEquals("该应用不存在！请稍后再试", getTextOfLatestToast());
        js.startApp(app.getPackageName());
        assertEquals("com.myw2023.MainActivity", next().getComponent().getClassName());
        // Each of these bridge calls queues one intent, which started() reads in order; an empty
        // browser url only toasts.
        js.uninstallApp("g");
        assertEquals(Intent.ACTION_DELETE + " package:g null", started());
        js.startKeFu("123");
        assertEquals(Intent.ACTION_VIEW + " mqqwpa://im/chat?chat_type=wpa&uin=123 null", started());
        js.startWebView("https://x/b");
        assertEquals("null null https://x/b", started());
        js.openBrowser("");
        assertEquals("传入的地址为空", getTextOfLatestToast());
        js.openBrowser("https://x/c");
        assertEquals(Intent.ACTION_VIEW + " https://x/c null", started());
        js.back();
        assertTrue(a.isFinishing());
    }
}
