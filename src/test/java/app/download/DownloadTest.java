/*
 * Robolectric tests of the download path behind IDyTaskApi.download and
 * JsBridge.downloadAndInstall, served by a MockWebServer. Progress callbacks and results are
 * collected in lists. The status notification with id 1 is read by inflating its RemoteViews and
 * tapped by sending its content PendingIntent. Cases cover throttled progress then install, HTTP
 * failure and retry from the notification, redirects with a Range resume of a .tmp part file,
 * rejection of a non-APK body, opening an app already installed, duplicate starts, cancellation,
 * and the Handler messages the page bridge sends.
 */
package app.download;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import app.ads.core.AppUtils;
import app.ads.core.FileUtils;
import app.ads.core.SignUtils;
import app.bridge.JsBridge;

import com.myw2023.R;
import com.tree.pair.openapi.DyTaskApi;
import com.tree.pair.openapi.OnDownloadListener;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import testsupport.AppTest;

public class DownloadTest extends AppTest {

    /**
     * One server per test instance, shut down after each test, so queued responses never leak
     * between tests.
     */
    final MockWebServer web = new MockWebServer();
    final List<long[]> progress = new ArrayList<>();// percent, current, total, speed
    final List<Object> results = new ArrayList<>();// File, or the failure code
    /**
     * onWaiting is not recorded. results gets one entry per finished download, which finished()
     * polls for.
     */
    final OnDownloadListener listener = new OnDownloadListener() {
        public void onProgress(int percent, long current, long total, long speed) {
            progress.add(new long[]{percent, current, total, speed});
        }

        public void onSuccess(File file) {
            results.add(file);
        }

        public void onWaiting() {
        }

        public void onFailure(String code, String message) {
            results.add(code);
        }
    };

    @After
    public void stop() throws Exception {
        web.shutdown();
    }

    // a real APK-format archive (aapt's package of this app)
    static byte[] apk() throws Exception {
        // The build must have produced target/resources.ap_ before tests run; reading a missing
        // file throws.
        return Files.readAllBytes(new File("target/resources.ap_").toPath());
    }

    static MockResponse body(byte[] bytes) {
        return new MockResponse().setBody(new Buffer().write(bytes));
    }

    /**
     * Starts a download through the public API for the fixed package com.demo.game and returns the
     * full URL, which file() hashes.
     */
    String download(String path) {
        String url = web.url(path).toString();
        DyTaskApi.getDyAdApi().download(app, url, "com.demo.game", listener);
        return url;
    }

    File file(String url) {
        // Expected final path: the download directory plus SignUtils.hash of the URL plus .apk.
        // The name follows the URL passed in, so a redirected download is still named after the
        // original URL.
        return new File(FileUtils.getDownloadPath(app) + SignUtils.hash(url) + ".apk");
    }

    /**
     * Waits until any result arrives, so a reused listener needs results cleared first.
     */
    void finished() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !results.isEmpty();
            }
        });
    }

    /**
     * Consumes the next started activity and checks that it is an APK install view intent whose
     * content URI points at downloads/Download through the app's FileProvider.
     */
    void assertInstaller(File apk) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("content://com.myw2023.fileprovider/downloads/Download/" + apk.getName(), intent.getDataString());
    }

    NotificationManager nm() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Always reads the notification with id 1, which here belongs to the first download a test
     * starts, as the retry test relies on.
     */
    String note(int id) {
        return ((TextView) shadowOf(nm()).getNotification(1).contentView.apply(app, null).findViewById(id)).getText().toString();
    }

    /**
     * A polling condition for waitFor, used where the notification changes asynchronously.
     */
    Callable<Boolean> noteIs(final String status) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return status.equals(note(R.id.dy_status_tv));
            }
        };
    }

    /**
     * Sends notification 1's content PendingIntent, then idles the main looper so the resulting
     * broadcast is handled before this returns.
     */
    void clickNote() throws Exception {
        shadowOf(nm()).getNotification(1).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadReportsProgressInOrderThenInstalls() throws Exception {
        byte[] apk = apk();
        // Throttled to 16 KiB per 250 ms so the download yields several progress callbacks.
        web.enqueue(body(apk).throttleBody(16 * 1024, 250, MILLISECONDS));
        String url = download("/game.apk");
        finished();
        File file = file(url);
        assertEquals(file, results.get(0));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertTrue(progress.size() > 1);
        // Every progress entry must report the full total, a strictly rising byte count, and a
        // percent equal to integer current*100/total. For example, 40,000 of 160,000 bytes gives
        // 25, and the last entry reaches the full length.
        long last = 0, speed = 0;
        for (long[] p : progress) {
            assertEquals(apk.length, p[2]);
            assertTrue(p[1] > last);
            assertEquals(p[1] * 100 / apk.length, p[0]);
            last = p[1];
            speed = Math.max(speed, p[3]);
        }
        assertEquals(apk.length, last);
        assertTrue(speed > 0);
        // Success starts the installer by itself, and tapping the finished notification starts it
        // again.
        assertInstaller(file);
        // the notification's click installs the finished file
        assertEquals("点击安装", note(R.id.dy_status_tv));
        clickNote();
        assertInstaller(file);
    }

    @Test
    public void httpErrorReportsStatusAndNotificationClickRetries() throws Exception {
        // Responses are served in order: 404 to the first request, then one APK body for the delta
        // download and one for the retry.
        web.enqueue(new MockResponse().setResponseCode(404));
        web.enqueue(body(apk()));
        web.enqueue(body(apk()));
        String url = download("/gone.apk");
        finished();
        // The failure code is the HTTP status as a string, and the listener fires once.
        assertEquals(Arrays.<Object>asList("404"), results);
        assertEquals("下载失败，点击重试", note(R.id.dy_status_tv));
        // another download finishes under a notification of its own; the failed one's click still retries the failed one
        results.clear();
        String other = web.url("/delta.apk").toString();
        DyTaskApi.getDyAdApi().download(app, other, "com.demo.delta", listener);
        finished();
        assertInstaller(file(other));
        clickNote();
        // The retry runs asynchronously, so the test waits for the notification to reach its
        // install state.
        waitFor(noteIs("点击安装"));
        // The request order proves the retry went back to the server after the delta download.
        assertEquals("/gone.apk", web.takeRequest().getPath());
        assertEquals("/delta.apk", web.takeRequest().getPath());
        assertEquals("/gone.apk", web.takeRequest().getPath());
        assertInstaller(file(url));
    }

    @Test
    public void redirectIsFollowedAndPartFileResumed() throws Exception {
        byte[] apk = apk();
        int half = apk.length / 2;
        String url = web.url("/go").toString();
        // Seeds the first half as a .tmp part file beside the final path, named after the original
        // URL.
        File part = new File(file(url) + ".tmp");
        Files.write(part.toPath(), Arrays.copyOf(apk, half));
        // A 302 to /real.apk, then a 206 carrying only the missing second half.
        web.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/real.apk"));
        web.enqueue(body(Arrays.copyOfRange(apk, half, apk.length)).setResponseCode(206));
        DyTaskApi.getDyAdApi().download(app, url, "com.demo.game", listener);
        finished();
        assertEquals("/go", web.takeRequest().getPath());
        RecordedRequest second = web.takeRequest();
        assertEquals("/real.apk", second.getPath());
        // The Range start equals the part file's length. For a 10,001-byte APK, half is 5000 and
        // the header is bytes=5000-.
        assertEquals("bytes=" + half + "-", second.getHeader("Range"));
        assertArrayEquals(apk, Files.readAllBytes(file(url).toPath()));
        // The reported total is the whole file, not just the bytes in the 206 body.
        assertEquals(apk.length, progress.get(progress.size() - 1)[2]);
        // The part file is gone once the complete file is in place.
        assertFalse(part.exists());
        assertInstaller(file(url));
    }

    @Test
    public void invalidFileIsDeletedAndInstalledAppOpens() throws Exception {
        web.enqueue(body("not an apk".getBytes()));
        String url = download("/bad.apk");
        finished();
        // A body that is not an APK fails with code -100, and the file is deleted without starting
        // an installer.
        assertEquals(Arrays.<Object>asList("-100"), results);
        assertEquals("下载失败，点击重试", note(R.id.dy_status_tv));
        assertFalse(file(url).exists());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Registers com.demo.game as installed with a launcher activity.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.demo.game";
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.demo.game";
        launcher.activityInfo.name = "com.demo.game.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.demo.game"), launcher);
        // The same call now opens the installed app instead of fetching, so the request count
        // stays at 1.
        download("/bad.apk");
        assertEquals("com.demo.game.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, web.getRequestCount());
    }

    @Test
    public void sameUrlToastsWhileRunningAndCancelTaskStopsIt() throws Exception {
        // A slower throttle of 8 KiB per 300 ms keeps the first download running while the second
        // call is made.
        web.enqueue(body(apk()).throttleBody(8 * 1024, 300, MILLISECONDS));
        String url = download("/slow.apk");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isEmpty();
            }
        });
        // A second start for a URL still running shows a toast and makes no new request.
        download("/slow.apk");
        assertEquals("当前任务正在下载", ShadowToast.getTextOfLatestToast());
        long[] p = progress.get(progress.size() - 1);
        // The notification shows formatted current/total and the speed matching the latest
        // progress callback.
        assertEquals(AppUtils.formatSize(p[1]) + "/" + AppUtils.formatSize(p[2]), note(R.id.dy_current_length_tv));
        assertEquals(AppUtils.formatSize(p[3]), note(R.id.dy_speed_tv));
        assertEquals(1, web.getRequestCount());

        // Cancelling marks the notification as failed, reports nothing to the listener and removes
        // the file.
        DownloadManager.getInstance().cancelTask(DownloadInfo.create(url, "com.demo.game"));
        waitFor(noteIs("下载失败，点击重试"));
        assertTrue(results.isEmpty());
        assertFalse(file(url).exists());
    }

    /**
     * Waits for a message whose arg1 is not 1, meaning not progress but the final message, and
     * returns it.
     */
    Message end(final List<Message> messages) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !messages.isEmpty() && messages.get(messages.size() - 1).arg1 != 1;
            }
        });
        return messages.get(messages.size() - 1);
    }

    @Test
    public void pageDownloadSendsHandlerMessages() throws Exception {
        final List<Message> messages = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JsBridge bridge = new JsBridge(activity, new Handler(Looper.getMainLooper(), new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                // Copied with Message.obtain because the looper recycles each message after it is
                // handled.
                messages.add(Message.obtain(msg));
                return true;
            }
        }));
        web.enqueue(body(apk()).throttleBody(16 * 1024, 250, MILLISECONDS));
        // The 500 answers the second, failing download.
        web.enqueue(new MockResponse().setResponseCode(500));
        String url = web.url("/page.apk").toString();
        bridge.downloadAndInstall(url, "com.demo.page");
        Message end = end(messages);
        // Message protocol seen here: what is 1 and obj is the URL. arg1 1 carries a rising
        // percent in arg2, 2 marks success with 100, and 3 marks failure.
        assertEquals(2, end.arg1);
        assertEquals(100, end.arg2);
        int percent = -1;
        for (Message m : messages) {
            assertEquals(1, m.what);
            assertEquals(url, m.obj);
            if (m != end) {
                assertEquals(1, m.arg1);
                assertTrue(m.arg2 > percent);
                percent = m.arg2;
            }
        }
        assertTrue(messages.size() > 2 && percent == 100);

        String failing = web.url("/fail.apk").toString();
        messages.clear();
        bridge.downloadAndInstall(failing, "com.demo.fail");
        end = end(messages);
        assertEquals(3, end.arg1);
        assertEquals(failing, end.obj);

        // An empty URL shows a toast straight away.
        bridge.downloadAndInstall("", "com.demo.page");
        assertEquals("下载地址为空", ShadowToast.getTextOfLatestToast());
    }
}
