/*
 * Exercises the public task API: its init settings, the pages it opens, its input checks, the task
 * list request and the app helpers. Page-opening calls are checked through the next started
 * activity's "url" extra; signed() also checks that the URL is on the expected page and that its
 * sign parameter equals SignUtils.sign over the parsed query map with the literal app key. list()
 * runs getTaskList against the test server and waits for either callback, returning the array or a
 * "code message" string.
 */
package com.tree.pair.openapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.net.Uri;

import app.ads.core.*;
import app.net.TaskDispatcher;

import java.io.IOException;
import java.util.*;
import java.util.concurrent.Callable;

import okhttp3.*;
import okhttp3.mockwebserver.*;

import org.json.JSONArray;
import org.junit.Test;

import testsupport.AppTest;

public class DyTaskApiTest extends AppTest {
    /**
     * Later cast to TaskApiImpl, so the factory is expected to return that class.
     */
    IDyTaskApi api = DyTaskApi.getDyAdApi();

    String url() {
        return shadowOf(app).getNextStartedActivity().getStringExtra("url");
    }

    // query of the page just opened, checked: on that page, signed with the app key
    Map<String, String> signed(String page) {
        String url = url();
        assertTrue(url, url.startsWith("https://api.taskwall.example/" + page + "?"));
        Uri u = Uri.parse(url);
        Map<String, String> q = new HashMap<>();
        for (String k : u.getQueryParameterNames()) q.put(k, u.getQueryParameter(k));
        assertEquals(SignUtils.sign(q, "8a3f2c9e7b1d4e6f"), q.get("sign"));
        return q;
    }

    @Test
    public void initKeepsSettingsForTheGetters() {
        api.init(app, "m1", "k1", "c1");
        // A fresh instance that is given only the context must still report the init values, so
        // they are expected to be stored, not just held in memory.
        TaskApiImpl.instance = null;
        TaskApiImpl t = TaskApiImpl.getInstance();
        t.initContext(app);
        assertEquals("m1 k1 c1", t.getMediaId() + " " + t.getAppKey() + " " + t.getChannel());
    }

    @Test
    public void jumpAdListOpensHome() {
        // media_id is not passed, so its value comes from the configured settings.
        api.jumpAdList(app, "u1", 3);
        Map<String, String> q = signed("home");
        assertEquals("u1 3 dy_59633678", q.get("user_id") + " " + q.get("task_type") + " " + q.get("media_id"));
        // The overload without a user id reuses "u1" from the previous call.
        api.jumpAdList(app, 5);
        q = signed("home");
        assertEquals("u1 5", q.get("user_id") + " " + q.get("task_type"));
    }

    @Test
    public void jumpAdDetailOpensTaskWithExtraParamsOnce() {
        api.jumpAdDetail(app, "u1", "1001");
        assertEquals("u1", signed("tasks/1001").get("user_id"));
        api.jumpAdDetail(app, "u1", "1001", Collections.singletonMap("from", "box"));// a read-only map is only read
        // The extra map's entries are appended at the end of the query.
        assertTrue(url().endsWith("&from=box"));
        api.jumpAdDetail(app, "", "1001", Collections.singletonMap("campaign", "spring"));// refused: its params reach no later page
        assertNull(shadowOf(app).getNextStartedActivity());
        api.changeTaskDetailHost("https://h5.example/d?a=1");
        api.jumpAdDetail(app, "u1", "1001");
        String u = url();
        // The new host keeps its own query "a=1" and gains isHideTitle=1, and no extra parameter
        // from earlier calls is carried over.
        assertTrue(u, u.startsWith("https://h5.example/d?a=1&isHideTitle=1&") && !u.contains("from=") && !u.contains("campaign="));
    }

    @Test
    public void jumpMineOpensParticipates() {
        api.jumpMine(app, "u2");
        assertEquals("u2", signed("participates").get("user_id"));
    }

    @Test
    public void missingIdsToastAndOpenNothing() {
        // Each row holds a user id, an ad id (null means jumpMine is called instead) and the
        // expected toast. Both "null" and "NULL" are refused with their own message, and an empty
        // user id is reported before the ad id is looked at.
        String[][] cases = {{"", "1", "缺少用户ID"}, {"null", "1", "用户ID不能为null或者NULL"},
                {"NULL", null, "用户ID不能为null或者NULL"}, {"u1", "", "缺少广告ID"}, {"", null, "缺少用户ID"}};
        for (String[] c : cases) {
            if (c[1] == null) api.jumpMine(app, c[0]);
            else api.jumpAdDetail(app, c[0], c[1]);
            assertEquals(c[2], getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    Object list(TaskListParams p) throws Exception {
        server();
        // A one-slot array lets the anonymous callback store a result that the method can return.
        final Object[] r = new Object[1];
        api.getTaskList("u1", p, new OnHttpCallback() {
            public void onSuccess(JSONArray a) { r[0] = a; }
            public void onFailure(String code, String msg) { r[0] = code + " " + msg; }
        });
        waitFor(new Callable<Boolean>() { public Boolean call() { return r[0] != null; } });
        return r[0];
    }

    @Test
    public void getTaskListPostsTheOptions() throws Exception {
        TaskListParams p = new TaskListParams();
        p.type = "2"; p.page = 2; p.size = 1; p.extra = "e1";
        // Page 2 with size 1 is expected to return exactly one item, id 1004.
        JSONArray a = (JSONArray) list(p);
        assertEquals("1 1004", a.length() + " " + a.getJSONObject(0).getString("id"));
        String call = "";
        // Keeps the last list request, which is the one just made.
        for (String c : server().calls) if (c.startsWith("/api/list?")) call = c;
        assertTrue(call, call.contains("extra=e1"));
    }

    @Test
    public void getTaskListFailures() throws Exception {
        ((TaskApiImpl) api).appKey = "wrong";
        // With a wrong key the signature check fails, giving "403" and its message.
        assertEquals("403 签名错误", list(null));
        MockWebServer mock = new MockWebServer();
        mock.enqueue(new MockResponse().setBody("<html>"));
        final HttpUrl to = mock.url("/");
        // the task wall's requests go to a local plain-http server
        TaskDispatcher.instance.client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            public Response intercept(Chain c) throws IOException {
                return c.proceed(c.request().newBuilder().url(to).build());
            }
        }).build();
        try {
            assertTrue(((String) list(null)).startsWith("-1 "));
            mock.shutdown();
            assertTrue(((String) list(null)).startsWith("-100 "));
        } finally {
            TaskDispatcher.instance.client = null;
        }
    }

    @Test
    public void appsUserAndSettings() {
        String me = app.getPackageName();
        // The installed own package is expected to report one more than an unknown one, for
        // example 1 against 0.
        assertEquals(1, api.checkAppInstalled(app, me) - api.checkAppInstalled(app, "x.y"));
        api.startApp(app, "");
        assertEquals("包名为空", getTextOfLatestToast());
        api.startApp(app, me);
        assertEquals("com.myw2023.MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        api.startApp(app, "x.y");
        assertEquals("该应用不存在！请稍后再试", getTextOfLatestToast());
        // Each setter returns the API for chaining. The empty setOAID afterwards is expected to
        // leave "o1" in the common parameters.
        api.setUserId("u3").setExtra("x1").putOAID(app, "o1").setOAID("");
        Map<String, String> q = UrlUtils.getCommonParams(app);
        assertEquals("u3 x1 o1 7.2", q.get("user_id") + " " + q.get("extra") + " " + q.get("oaid") + " " + api.getSdkVersion());
    }
}
