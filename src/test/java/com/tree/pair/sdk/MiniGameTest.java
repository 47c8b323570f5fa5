/*
 * Robolectric tests for the H5 game flow. Launching a task by id either opens PGActivity1 with
 * GameParams built from the server's task answer or falls back to the WVActivity task page. The
 * tests also cover the game page's splash, play-time reports and exit dialog, the draggable float
 * ball, and the FloatPanelDialog with its JS bridge. Helpers share state through the fields
 * started, game and js: next() polls the application's queue of started activities, call() polls
 * the server's recorded requests, and touch, release and drag act on the ball of game, so game
 * must be assigned before they run.
 */
package com.tree.pair.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RelativeLayout.LayoutParams;

import app.ads.core.AppUtils;
import app.ads.core.SignUtils;
import app.ads.core.TaskApiImpl;
import app.ads.core.UrlUtils;
import app.bridge.JsBridge;
import app.dialog2.FloatPanelDialog;
import app.game.GameParams;
import app.net.TaskDispatcher;
import app.util.LoadingManager;

import com.myw2023.R;
import com.tree.pair.openapi.DyTaskApi;
import com.tree.pair.openapi.IDyTaskApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import testsupport.AppTest;

public class MiniGameTest extends AppTest {

    /**
     * H is the base of every expected url. PLAY carries game_id=g88 and task=1001, the ids
     * asserted after a launch. APK is the package url used by the panel's download and launchApp
     * checks.
     */
    static final String H = "https://api.taskwall.example/", PLAY = H + "51/play.html?game_id=g88&task=1001",
            APK = H + "download/task_1003.apk";
    final IDyTaskApi api = DyTaskApi.getDyAdApi();
    /**
     * Scripts recorded, in call order, by the WebView that replaces the panel's view; the download
     * check compares the first and last positions of one script in this list.
     */
    final List<String> js = new ArrayList<String>();
    /**
     * Intent most recently taken from the queue by next(); it is a field because the anonymous
     * Callable assigns it.
     */
    Intent started;
    /**
     * Game activity that the touch helpers dispatch to; tests set it before calling touch, release
     * or drag.
     */
    PGActivity1 game;

    /**
     * Polls until an activity start is queued, then asserts its component class. Each poll takes
     * the queued intent off the queue, so an unrelated start queued first fails the assertion
     * instead of being skipped.
     */
    Intent next(Class<?> cls) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return (started = shadowOf(app).getNextStartedActivity()) != null;
            }
        });
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * The key is the text before the first '=' and the value is everything after it, url-decoded,
     * so "id=1001&sign=a%3Db" gives id→1001 and sign→a=b. A repeated key keeps its last value. A
     * pair without '=' maps to itself, because indexOf returns -1 and substring(0) is the whole
     * pair.
     */
    static Map<String, String> pairs(String query) {
        Map<String, String> m = new HashMap<String, String>();
        for (String kv : query.split("&")) {
            m.put(kv.split("=")[0], Uri.decode(kv.substring(kv.indexOf('=') + 1)));
        }
        return m;
    }

    /** waits for a call to path with the pairs of has; returns its pairs */
    static Map<String, String> call(final String path, final String has) throws Exception {
        // Shared with the Callable and returned, so it ends up holding the pairs of the matching
        // call; it is cleared and refilled for each candidate.
        final Map<String, String> m = new HashMap<String, String>();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Iterates over a toArray snapshot from the oldest call, so the first matching
                // call wins.
                for (String c : server().calls.toArray(new String[0])) {
                    m.clear();
                    m.putAll(pairs(c.substring(c.indexOf('?') + 1)));
                    // A call matches when it starts with exactly path plus '?' and holds every
                    // pair of has with the same value; extra pairs are allowed, so
                    // "type=2&count_time=75" matches a play call that also carries id and sign.
                    if (c.startsWith(path + "?") && m.entrySet().containsAll(pairs(has).entrySet())) return true;
                }
                return false;
            }
        });
        return m;
    }

    /**
     * Signs the whole received map, the sign entry included, with the fixed key and compares the
     * result to the sign the request carried.
     */
    static void signed(Map<String, String> m) {
        assertEquals(SignUtils.sign(m, "8a3f2c9e7b1d4e6f"), m.get("sign"));
    }

    /**
     * Runs PGActivity1 through setup() to resumed, with GameParams holding only PLAY as playUrl.
     */
    static PGActivity1 game() {
        GameParams p = new GameParams();
        p.playUrl = PLAY;
        return Robolectric.buildActivity(PGActivity1.class, new Intent().putExtra("gameParams", p)).setup().get();
    }

    static FloatPanelDialog panel(Activity a) {
        return (FloatPanelDialog) FloatPanelDialog.showPanel(a);
    }

    @Test
    public void launchLittleProgramOpensTheGame() throws Exception {
        server();
        Activity a = Robolectric.setupActivity(Activity.class);
        // The empty task id only toasts and queues no start, since next() below would otherwise
        // see that start first.
        api.launchLittleProgram(a, "u1", "");
        assertEquals("任务Id为空", ShadowToast.getTextOfLatestToast());
        api.launchLittleProgram(a, "u1", "1001");
        // The loading dialog stays up while the task request runs and is nulled once the answer is
        // handled.
        assertTrue(LoadingManager.loadingDialog.isShowing());
        GameParams p = (GameParams) next(PGActivity1.class).getSerializableExtra("gameParams");
        assertNull(LoadingManager.loadingDialog);
        assertEquals("g88", p.gameId);
        assertEquals("星际消消乐", p.gameName);
        assertEquals(H + "static/icon_1001.png", p.gameIcon);
        assertEquals(H + "download/task_1001.apk", p.downloadUrl);
        // taskParams is a query string whose id must be the task id and whose sign must verify.
        Map<String, String> q = pairs(p.taskParams);
        assertEquals("1001", q.get("id"));
        signed(q);
    }

    /**
     * Expects the task-detail page H/tasks/<id>? instead of the game, with the loading dialog
     * cleared.
     */
    void assertFallsBack(Activity a, String taskId) throws Exception {
        api.launchLittleProgram(a, "u1", taskId);
        assertTrue(next(WVActivity.class).getStringExtra("url").startsWith(H + "tasks/" + taskId + "?"));
        assertNull(LoadingManager.loadingDialog);
    }

    @Test
    public void launchLittleProgramFallsBackToTaskDetail() throws Exception {
        server();
        Activity a = Robolectric.setupActivity(Activity.class);
        assertFallsBack(a, "1002"); // no h5_game_url
        assertFallsBack(a, "9999"); // error status
        // Every request through this client fails in the interceptor, which drives task 1003 down
        // the network-error path; the finally restores the original client for later tests.
        OkHttpClient client = TaskDispatcher.instance.client;
        TaskDispatcher.instance.client = client.newBuilder().addInterceptor(new Interceptor() {
            public Response intercept(Chain chain) throws IOException {
                throw new IOException("offline");
            }
        }).build();
        try {
            assertFallsBack(a, "1003"); // network error
        } finally {
            TaskDispatcher.instance.client = client;
        }
    }

    @Test
    public void pagePlayGameWithUrlOpensTheGame() throws Exception {
        WVActivity page = Robolectric.buildActivity(WVActivity.class, new Intent().putExtra("url", H + "home")).setup().get();
        ((JsBridge) shadowOf(page.webView).getJavascriptInterface("dysdk"))
                .playGameWithUrl("{\"h5_game_url\":\"" + PLAY + "\",\"product_name\":\"星际消消乐\"}");
        // The JSON carries no game id, so g88 can only come from the game_id parameter of
        // h5_game_url.
        assertEquals("开始试玩游戏", ShadowToast.getTextOfLatestToast());
        GameParams p = (GameParams) next(PGActivity1.class).getSerializableExtra("gameParams");
        assertEquals("g88", p.gameId);
        assertEquals("星际消消乐", p.gameName);
    }

    @Test
    public void gamePageShowsSplashUploadsPlayTimeAndAsksBeforeLeaving() throws Exception {
        // Clearing the recorded calls limits call() to requests made by this test.
        server().calls.clear();
        TaskApiImpl.getInstance().setTaskId(app, "1001");
        // Both splash images are set; the default portrait qualifiers pick small_icon.
        api.setSplashPortraitImageResource(R.drawable.small_icon).setSplashLandscapeImageResource(R.drawable.dy_float_ball);
        PGActivity1 g = game();
        assertEquals(PLAY, shadowOf(g.webView).getLastLoadedUrl());
        assertEquals(R.drawable.small_icon, shadowOf(g.splashImageView.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, g.splashImageView.getVisibility());
        // Finishing the page load hides the splash and sends the type=1 play report with
        // count_time=0.
        shadowOf(g.webView).getWebViewClient().onPageFinished(g.webView, PLAY);
        assertEquals(View.GONE, g.splashImageView.getVisibility());
        signed(call("/index.php/cpa/play", "type=1&count_time=0&id=1001"));
        // PGActivity.start from a running PGActivity1 opens PGActivity2.
        PGActivity.start(g, new GameParams());
        next(PGActivity2.class);

        // Advancing the clock 75 s makes the exit report carry count_time=75.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(75));
        // Back opens an exit dialog instead of finishing: the negative button logs a cancel and
        // keeps the page, and the positive button logs a leave, finishes the page and sends the
        // type=2 report.
        g.onBackPressed();
        call("/index.php/click/log", "click_type=EXIT_GAME_POPUP");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        call("/index.php/click/log", "click_type=EXIT_GAME_POPUP_CANCEL_BUTTON");
        assertFalse(g.isFinishing());
        g.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        call("/index.php/click/log", "click_type=EXIT_GAME_POPUP_LEAVE_BUTTON");
        assertTrue(g.isFinishing());
        signed(call("/index.php/cpa/play", "type=2&count_time=75"));
    }

    @Test
    public void landscapeShowsItsOwnSplashAndAWidePanel() {
        // Before any splash resource is set in this test, the page creates no splash view.
        assertNull(game().splashImageView);
        api.setSplashPortraitImageResource(R.drawable.small_icon).setSplashLandscapeImageResource(R.drawable.dy_float_ball);
        // In landscape the panel is 4/7 of the screen width at full height, for example 400 px on
        // a 700 px wide screen; portrait uses full width and 4/7 of the height.
        RuntimeEnvironment.setQualifiers("+land");
        PGActivity1 g = game();
        assertEquals(R.drawable.dy_float_ball, shadowOf(g.splashImageView.getDrawable()).getCreatedFromResId());
        LayoutParams lp = (LayoutParams) panel(g).parentLayout.getLayoutParams();
        assertEquals(AppUtils.getScreenWidth(g) * 4 / 7, lp.width);
        assertEquals(LayoutParams.MATCH_PARENT, lp.height);
    }

    /**
     * The fixed base of 100 makes the offsets between down, move and up exactly dx and dy.
     */
    void touch(int action, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        game.floatBall.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100 + dx, 100 + dy, 0));
    }

    /**
     * Running the main looper 2 s ahead lets the docking movement after release finish before
     * positions are read.
     */
    void release(float dx, float dy) {
        touch(MotionEvent.ACTION_UP, dx, dy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * A zero-distance gesture counts as a click.
     */
    void drag(float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_MOVE, dx, dy);
        release(dx, dy);
    }

    @Test
    public void ballFollowsTheFingerDocksToTheNearerSideAndOpensThePanelOnClick() {
        View ball = (game = game()).floatBall;
        // edge is the 18 dp margin from the screen sides, and right is the docked x on the right,
        // screen width − ball width − edge: 720 − 60 − 18 = 642.
        int w = ball.getWidth(), edge = AppUtils.dpToPx(game, 18), right = AppUtils.getScreenWidth(game) - w - edge;
        float x = ball.getX(), y = ball.getY();
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_MOVE, 30, 40);
        assertEquals(x + 30, ball.getX(), 0.5f);
        assertEquals(y + 40, ball.getY(), 0.5f);
        release(30, 40);
        // After release the ball docks to the nearer side: a 30 px move leaves it nearer the left,
        // so x becomes edge and y keeps the dropped value.
        assertEquals(edge, ball.getX(), 0.5f); // nearer the left side
        assertEquals(y + 40, ball.getY(), 0.5f);
        // Moving two thirds of right from the left edge passes the middle, so the ball docks at
        // right.
        drag(right * 2 / 3, 0);
        assertEquals(right, ball.getX(), 0.5f); // nearer the right side
        // Dropping 10 px above edge clamps y back to edge while x stays docked on the right.
        drag(0, edge - ball.getY() - 10); // out at the top: pulled back, then docked
        assertEquals(edge, ball.getY(), 0.5f);
        assertEquals(right, ball.getX(), 0.5f);
        assertNull(ShadowDialog.getLatestDialog()); // drags are no clicks
        drag(0, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FloatPanelDialog);
    }

    static FloatPanelDialog.JsBridge bridge(FloatPanelDialog p) {
        return (FloatPanelDialog.JsBridge) shadowOf(p.webView).getJavascriptInterface("dyhelper");
    }

    @Test
    public void panelLoadsTheBallPageAndAnswersItsBridge() throws Exception {
        server();
        // In portrait the panel loads the ball url with from_source appended.
        FloatPanelDialog p = panel(game = game());
        assertEquals(UrlUtils.buildUrl(game, "ball") + "&from_source=dy_task_sdk", shadowOf(p.webView).getLastLoadedUrl());
        LayoutParams lp = (LayoutParams) p.parentLayout.getLayoutParams();
        assertEquals(LayoutParams.MATCH_PARENT, lp.width);
        assertEquals(AppUtils.getScreenHeight(game) * 4 / 7, lp.height);

        FloatPanelDialog.JsBridge b = bridge(p);
        // Malformed JSON is answered with the parse-failure toast.
        b.download("{package_url");
        assertEquals("JSON格式解析失败", ShadowToast.getTextOfLatestToast());
        // The panel's later script calls go to this recording view, which the wait below relies
        // on.
        p.webView = new WebView(game) {
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                js.add(script);
            }
        };
        b.download("{\"package_url\":\"" + APK + "\",\"package_name\":\"com.example.sanguo\"}");
        // indexOf and lastIndexOf differ only when the same script was sent at least twice.
        final String done = "javascript:onProgress('" + APK + "', 100)";
        waitFor(new Callable<Boolean>() {
            public Boolean call() { // 100 from the progress, then 100 on success
                return js.lastIndexOf(done) > js.indexOf(done);
            }
        });

        // A url argument opens an ACTION_VIEW intent for it, while an installed package name
        // starts that package's main activity.
        b.launchApp(APK);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(APK, view.getDataString());
        b.launchApp("com.myw2023"); // an installed package
        assertEquals("com.myw2023.MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // close(), a click on the root layout and launchApp("") each dismiss the panel; the empty
        // launch also finishes the game page.
        b.close();
        assertFalse(p.isShowing());
        (p = panel(game)).rootLayout.performClick(); // outside the panel
        assertFalse(p.isShowing());
        bridge(p = panel(game)).launchApp("");
        assertFalse(p.isShowing());
        assertTrue(game.isFinishing());
    }
}
