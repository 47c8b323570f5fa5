/*
 * Tests the WeChat login manager by acting as its listener and by faking the WeChat app's reply.
 * wechatAsked() calls login and returns the intent it started, or null if none was started;
 * wechatAnswers() builds an auth response, sends it through the SDK message channel, starts the
 * entry activity from the resulting intent and waits until onSuccess or onError has fired. Both
 * result fields are cleared before each exchange, so a stale result can't end the wait.
 */
package app.login2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import app.util.PrefsHelper;

import com.myw2023.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import testsupport.AppTest;

public class WxLoginManagerTest extends AppTest implements WxLoginManager.WxLoginListener {

    WxUserInfo user;
    String error;

    public void onSuccess(WxUserInfo info) {
        user = info;
    }

    public void onError(int errcode, String errmsg) {
        // Joins code and message with a space; a cancel with a null message gives "-2 null".
        error = errcode + " " + errmsg;
    }

    // 微信的回应：经 SDK 的消息通道发到 .wxapi.WXEntryActivity
    void wechatAnswers(int errCode, String code) throws Exception {
        user = null;
        error = null;
        server();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        // The overridden package name makes the message appear to come from the WeChat package.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // The intent sent through the channel is used to build WXEntryActivity, which is the path
        // by which the response reaches the manager.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        waitFor(new Callable<Boolean>() { public Boolean call() { return user != null || error != null; } });
    }

    Intent wechatAsked() {
        user = null;
        WxLoginManager.getInstance().login(app, this);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void wechatCodeLogsInAndIsCached() throws Exception {
        Intent req = wechatAsked();
        assertEquals("com.tencent.mm", req.getComponent().getPackageName());
        assertEquals(new SendAuth.Req().getType(), req.getIntExtra("_wxapi_command_type", 0));
        wechatAnswers(0, "wx_code_ok");
        assertEquals("o_wx_1001 小明", user.openId + " " + user.nickname);
        assertTrue(PrefsHelper.getString(PrefsHelper.weiXinJsonKey, "").contains("u_wx_5001"));

        // A cached login starts no activity, yet the listener still receives the cached user.
        assertNull(wechatAsked());
        assertEquals("小明", user.nickname);
        // Setting the last login time to 3 × 24 × 3600 seconds ago makes the cache count as
        // expired, so the next login asks WeChat again.
        PrefsHelper.putLong(PrefsHelper.lastLoginTimeKey, System.currentTimeMillis() / 1000 - 3 * 24 * 3600);
        assertNotNull(wechatAsked());
        wechatAnswers(-2, null);// 取消后缓存仍过期，下次照样向微信请求
        assertNotNull(wechatAsked());
        // Clearing the cache also forces a new request.
        WxLoginManager.getInstance().clearLoginCache(app);
        assertNotNull(wechatAsked());
    }

    @Test
    public void expiredTokenRefreshesAndErrorsReachListener() throws Exception {
        wechatAsked();
        wechatAnswers(0, "wx_code_expired");
        assertEquals("小红", user.nickname);
        // The server's error code and message reach onError unchanged.
        wechatAnswers(0, "wx_code_unknown");
        assertEquals("40029 invalid code", error);
        wechatAnswers(-2, null);// 用户取消
        assertEquals("-2 null", error);
    }
}
