/*
 * Full-screen WebView page that plays a trial game from the GameParams in its intent. A splash
 * image covers the game until the first page finishes loading, and a draggable float ball opens a
 * panel. Play time goes to ApiService as type 1 with 0 seconds on open and as type 2 with elapsed
 * seconds on leaving, and a guard lets the leave report go out once per activity. Subclasses
 * supply only getPageType. start opens PGActivity1 unless a page whose type is 1 is showing, in
 * which case it opens PGActivity2, so a second game can run alongside the first.
 */
package com.tree.pair.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.ads.core.DraggableFloatView;
import app.ads.core.ResourceUtils;
import app.ads.core.TaskApiImpl;
import app.ads.core.WebViewUtils;
import app.api2.ApiService;
import app.api2.ClickLogger;
import app.dialog2.FloatPanelDialog;
import app.game.GameParams;

import com.tree.pair.sdk.view.MyWebView;
import com.tree.pair.sdk.view.dialog.MyAlertDialog;

/**
 * 试玩小游戏页面
 */
public abstract class PGActivity extends Activity {

    // 第一类页面是否正在显示游戏
    public static boolean isPage1Showing = false;

    public FrameLayout rootLayout;
    public MyWebView webView;
    public ImageView splashImageView;
    public ImageView floatBall;
    public DraggableFloatView floatView;
    /**
     * Read from the "gameParams" extra in onCreate; start always puts it there.
     */
    public GameParams gameParams;
    /**
     * elapsedRealtime taken when the page opens, so the play duration is unaffected by wall-clock
     * changes.
     */
    public long startTime;
    /**
     * Set by the first leave report, so the dialog's leave button and onDestroy never both report.
     */
    public boolean leaveUploaded = false;

    public abstract int getPageType();

    public static void start(Context ctx, GameParams params) {
        Class<?> cls = isPage1Showing ? PGActivity2.class : PGActivity1.class;
        Intent intent = new Intent(ctx, cls);
        intent.putExtra("gameParams", params);
        // A non-Activity context such as the Application has no task to start into, so
        // startActivity needs FLAG_ACTIVITY_NEW_TASK.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set before loading, so a start call made while this page is open routes to PGActivity2.
        if (getPageType() == 1) {
            isPage1Showing = true;
        }
        gameParams = (GameParams) getIntent().getSerializableExtra("gameParams");

        initViews();

        Log.i("json", "game url = " + gameParams.playUrl);
        webView.loadUrl(gameParams.playUrl);

        // 上报开始试玩
        startTime = SystemClock.elapsedRealtime();
        // startTime is taken just before this report, and the leave report later measures from it.
        // Type 1 marks the start of play with 0 seconds.
        ApiService.uploadPlayTime(this, TaskApiImpl.getInstance().getTaskId(), 1, 0);
    }

    /**
     * Builds the view tree in code. FrameLayout draws later children above earlier ones, so the
     * order is the WebView, then the optional splash over it, then the float ball on top.
     */
    private void initViews() {
        rootLayout = new FrameLayout(this);
        ViewGroup.LayoutParams matchParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // 游戏
        webView = new MyWebView(this);
        WebViewUtils.configure(this, webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The splash exists only when a resource was configured, hence the null check.
                // Hiding it on the first finish uncovers the game.
                if (splashImageView != null) {
                    splashImageView.setVisibility(View.GONE);
                }
            }
        });
        rootLayout.addView(webView, matchParams);

        // 闪屏图，按横竖屏选择
        int splashResId;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            splashResId = TaskApiImpl.getInstance().getLandscapeSplashResId();
        } else {
            splashResId = TaskApiImpl.getInstance().getPortraitSplashResId();
        }
        // Both -1 and 0 are treated as no splash, and no ImageView is created. onPageFinished then
        // has nothing to hide.
        if (splashResId != -1 && splashResId != 0) {
            splashImageView = new ImageView(this);
            splashImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            splashImageView.setImageResource(splashResId);
            rootLayout.addView(splashImageView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        // 悬浮球
        float density = getResources().getDisplayMetrics().density;
        // 48dp converted to pixels and rounded by adding 0.5 before truncating. At density 1.33,
        // 63.84 + 0.5 gives 64, and at density 2.75 it gives 132.
        int size = (int) (48 * density + 0.5f);
        floatBall = new ImageView(this);
        floatBall.setImageResource(ResourceUtils.getDrawableResId(this, "dy_float_ball"));
        FrameLayout.LayoutParams ballParams = new FrameLayout.LayoutParams(size, size,
                Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // 18dp left margin, rounded the same way; the gravity centres the ball vertically against
        // the left edge.
        ballParams.leftMargin = (int) (18 * density + 0.5f);
        rootLayout.addView(floatBall, ballParams);
        // DraggableFloatView handles the dragging. Only a click has an effect here: it opens the
        // float panel over this activity, while drag-state and long-press events are ignored.
        floatView = new DraggableFloatView(floatBall, 0);
        floatView.setListener(new DraggableFloatView.DragCallback() {
            @Override
            public void onClick(View v, boolean isLeft) {
                FloatPanelDialog.showPanel(PGActivity.this);
            }

            @Override
            public void onDragStateChanged(View v, boolean isDragging) {
            }

            @Override
            public void onLongPress(View v) {
            }
        });

        // Set after all children are added, so the finished tree is attached at once.
        setContentView(rootLayout);
    }

    /**
     * 上报试玩时长（离开时只报一次）
     */
    private void uploadLeaveTime() {
        // Idempotent: only the first call reports, and later calls from onDestroy return here.
        if (leaveUploaded) {
            return;
        }
        leaveUploaded = true;
        // Elapsed milliseconds truncated to whole seconds, so 61,900 ms reports 61.
        int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        ApiService.uploadPlayTime(this, TaskApiImpl.getInstance().getTaskId(), 2, seconds);
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks first. Only the leave button reports time and
        // finishes, while the continue button just logs and leaves the game running.
        new MyAlertDialog.Builder(this)
                .setMessage("确定要退出游戏吗？")
                .setOnPositiveListener("离开", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickLogger.log(PGActivity.this, ClickLogger.EXIT_GAME_POPUP_LEAVE_BUTTON);
                        uploadLeaveTime();
                        finish();
                    }
                })
                .setOnNegativeListener("继续玩", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickLogger.log(PGActivity.this, ClickLogger.EXIT_GAME_POPUP_CANCEL_BUTTON);
                    }
                })
                .show();
        // Logged after show, so every back press records one popup display whichever button is
        // chosen later.
        ClickLogger.log(this, ClickLogger.EXIT_GAME_POPUP);
    }

    /**
     * Runs on any exit, including ones that skip the dialog. After a dialog leave, the
     * leaveUploaded guard turns this second report into a no-op. The page-1 flag is cleared so the
     * next start can use PGActivity1 again.
     */
    @Override
    protected void onDestroy() {
        if (getPageType() == 1) {
            isPage1Showing = false;
        }
        // 未通过弹窗离开（如被关闭）时也上报时长
        uploadLeaveTime();
        if (webView != null) {
            // The WebView is destroyed before super.onDestroy so it releases its resources with
            // the page.
            webView.destroy();
        }
        super.onDestroy();
    }
}
