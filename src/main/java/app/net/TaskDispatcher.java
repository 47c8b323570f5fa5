/*
 * A single shared dispatcher for HTTP string requests and file downloads over OkHttp. Requests are
 * queued on OkHttp's own threads. Downloads run on an Executor, write to a ".tmp" file, can resume
 * with a Range header and are renamed into place when finished. Every result, and every progress
 * event, is posted to the main thread. A Task handle ties it all together: its cancelled and done
 * flags decide whether late events are dropped and make sure only the first result reaches the
 * callback.
 */
package app.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.http.error.RequestException;
import app.http.request.HttpMethod;
import app.net.common.callback.CancelException;
import app.net.common.callback.DownloadHandle;
import app.net.common.callback.ProgressCallback;
import app.net.common.callback.ResponseCallback;
import app.net.http.DownloadRequest;
import app.net.http.response.HttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

// 网络请求与文件下载（OkHttp），回调都在主线程
public class TaskDispatcher {

    /**
     * Created eagerly, so getDispatcher, http and this field all return the same object.
     */
    public static final TaskDispatcher instance = new TaskDispatcher();

    /**
     * Limits how many times a RedirectHandler is consulted for one download. After that, a 3xx
     * response falls through and fails as a RequestException.
     */
    public static final int MAX_REDIRECTS = 5;
    /**
     * Progress is posted after 64 KiB more data or 200 ms, whichever comes first. With 8192-byte
     * reads that means at most every 8 reads.
     */
    public static final long PROGRESS_BYTES = 64 * 1024;
    public static final long PROGRESS_MILLIS = 200;

    /**
     * Holds the application context, never an Activity, once init has run.
     */
    public Context context;
    public OkHttpClient client;
    public Executor defaultExecutor;

    public static TaskDispatcher getDispatcher() {
        return instance;
    }

    public static TaskDispatcher http() {
        return instance;
    }

    public void init(Context context) {
        // Taking the application context avoids holding an Activity in this long-lived singleton.
        this.context = context.getApplicationContext();
        getClient();
    }

    public synchronized OkHttpClient getClient() {
        if (client == null) {
            // Lazily built once under the lock, with defaults of a 15 s connect timeout and a 30 s
            // read timeout.
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public synchronized Executor getDefaultExecutor() {
        if (defaultExecutor == null) {
            // A cached pool grows a thread for each concurrent download that has no executor of
            // its own.
            defaultExecutor = Executors.newCachedThreadPool();
        }
        return defaultExecutor;
    }

    // 按请求的代理、连接超时、重定向方式派生（共用连接池）
    public OkHttpClient clientFor(DownloadRequest request, boolean followRedirects) {
        // newBuilder shares the base client's connection pool and dispatcher, so a derived client
        // per request is cheap.
        OkHttpClient.Builder builder = getClient().newBuilder()
                .followRedirects(followRedirects)
                .followSslRedirects(followRedirects);
        if (request.proxy != null) {
            builder.proxy(request.proxy);
        }
        // connectTimeout is in milliseconds. A value of 0 or less keeps the base client's 15 s.
        if (request.connectTimeout > 0) {
            builder.connectTimeout(request.connectTimeout, TimeUnit.MILLISECONDS);
        }
        return builder.build();
    }

    // 按请求自己的方式（POST 为表单）
    public DownloadHandle submit(DownloadRequest request, ResponseCallback<String> callback) {
        return request(request, request.getMethod(), callback);
    }

    // GET，参数拼在 url 上
    public DownloadHandle send(DownloadRequest request, ResponseCallback<String> callback) {
        return request(request, HttpMethod.GET, callback);
    }

    // 设置了保存路径时下载文件，否则 GET 字符串
    public DownloadHandle get(DownloadRequest request, ResponseCallback callback) {
        // Downloads need a file path. Without one, the request is sent as a plain GET and its body
        // is returned as a string.
        if (TextUtils.isEmpty(request.saveFilePath)) {
            return send(request, callback);
        }
        return download(request, callback);
    }

    public DownloadHandle request(DownloadRequest request, HttpMethod method, final ResponseCallback<String> callback) {
        // The Task is returned before any network work starts, so the caller can cancel at once.
        final Task task = new Task();
        try {
            // HttpUrl.get below throws on a malformed URL. The catch reports that through the
            // callback instead of throwing to the caller.
            String url = ApiUrls.resolveUrl(request.getUrl());
            Request.Builder builder = new Request.Builder();
            if (method == HttpMethod.POST) {
                FormBody.Builder form = new FormBody.Builder();
                // Params are sent in the map's order, which for DownloadRequest is insertion
                // order.
                for (Map.Entry<String, String> entry : request.params.entrySet()) {
                    form.add(entry.getKey(), entry.getValue());
                }
                builder.url(url).post(form.build());
            } else {
                HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, String> entry : request.params.entrySet()) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
                builder.url(urlBuilder.build());
            }
            // String requests let OkHttp follow redirects itself.
            task.call = clientFor(request, true).newCall(builder.build());
        } catch (Exception e) {
            deliver(task, callback, null, e);
            return task;
        }
        task.call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(task, callback, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read in full before the status check, so a call with code 400 or
                    // higher also consumes its error body before failing.
                    String body = response.body().string();
                    if (response.code() >= 400) {
                        // The message is the HTTP reason phrase, or "HTTP <code>" when the server
                        // sends none.
                        deliver(task, callback, null, new RequestException(response.code(), messageOf(response)));
                    } else {
                        deliver(task, callback, body, null);
                    }
                } catch (IOException e) {
                    deliver(task, callback, null, e);
                } finally {
                    // Closing in finally releases the connection even when reading the body
                    // throws.
                    response.close();
                }
            }
        });
        return task;
    }

    public DownloadHandle download(final DownloadRequest request, final ResponseCallback callback) {
        final Task task = new Task();
        if (callback instanceof ProgressCallback) {
            // The waiting event is posted from the caller's thread before the download is even
            // scheduled.
            progress(task, (ProgressCallback) callback, 0, 0, 0);
        }
        // The request's own executor wins, and otherwise the shared cached pool is used.
        Executor executor = request.executor != null ? request.executor : getDefaultExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = null;
                Throwable error = null;
                try {
                    file = transfer(request, task, callback);
                } catch (Throwable t) {
                    error = t;
                }
                deliver(task, callback, file, error);
            }
        });
        return task;
    }

    // 在执行线程里下载：重定向、断点续传、进度
    public File transfer(DownloadRequest request, Task task, ResponseCallback callback) throws Exception {
        ProgressCallback pc = callback instanceof ProgressCallback ? (ProgressCallback) callback : null;
        // This check and the later ones let a cancel stop the work at each stage: before
        // connecting, between redirect hops, during the read loop and before the rename.
        if (task.cancelled) {
            throw new CancelException("cancelled");
        }
        if (pc != null) {
            progress(task, pc, 1, 0, 0);
        }
        File target = new File(request.saveFilePath);
        // Data goes to "<path>.tmp" and only becomes the target after the rename. On failure or
        // cancel the temp file stays, so a later autoResume request can continue from its length.
        File temp = new File(request.saveFilePath + ".tmp");
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // Resume starts from the temp file's size, for example 1000 bytes, which is sent below as
        // "bytes=1000-".
        long existing = request.autoResume && temp.exists() ? temp.length() : 0;

        // With a RedirectHandler, automatic redirects are off so each 3xx reaches the loop below.
        // Without one, OkHttp follows them itself.
        OkHttpClient client = clientFor(request, request.redirectHandler == null);
        DownloadRequest req = request;
        String url = ApiUrls.resolveUrl(request.getUrl());
        Log.i("json", "download url = " + url);
        Response response;
        int hops = 0;
        while (true) {
            Request.Builder builder = new Request.Builder().url(url);
            if (existing > 0) {
                // The Range header is sent on every hop, so a redirected URL is asked for the same
                // offset.
                builder.header("Range", "bytes=" + existing + "-");
            }
            // The call is stored before the cancelled check, so a cancel that arrives right after
            // the check still finds and cancels this call.
            task.call = client.newCall(builder.build());
            if (task.cancelled) {
                throw new CancelException("cancelled");
            }
            response = task.call.execute();
            // The loop ends on a non-redirect, when there is no handler, or after MAX_REDIRECTS
            // hops. In the last case the 3xx response is kept and later fails the isSuccessful
            // check.
            if (!response.isRedirect() || req.redirectHandler == null || hops >= MAX_REDIRECTS) {
                break;
            }
            // The handler sees the request and response for the current hop and returns the next
            // request, or null to stop.
            DownloadRequest next = req.redirectHandler.redirect(new HttpResponse(req, response));
            // The next URL is resolved against the current one, so a relative address works. A
            // null request, null URL or unresolvable URL stops the loop and leaves the 3xx to
            // fail.
            HttpUrl nextUrl = next == null || next.getUrl() == null ? null : HttpUrl.get(url).resolve(next.getUrl());
            if (nextUrl == null) {
                break;
            }
            // The redirect response is closed only when another hop follows; otherwise it is the
            // response handled below.
            response.close();
            url = nextUrl.toString();
            req = next;
            hops++;
        }

        try {
            if (!response.isSuccessful()) {
                throw new RequestException(response.code(), messageOf(response));
            }
            boolean append = existing > 0 && response.code() == 206;// 206 续写，200 重新下载
            // A server that ignores Range replies 200. Then existing drops to 0, and the temp file
            // is opened without append and overwritten from the start.
            if (!append) {
                existing = 0;
            }
            ResponseBody body = response.body();
            long length = body.contentLength();
            // On a 206 the content length covers only the rest: 1000 bytes already present plus
            // 4000 sent gives a total of 5000. An unknown length gives -1.
            long total = length >= 0 ? existing + length : -1;
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(temp, append);
            try {
                byte[] buffer = new byte[8192];
                long current = existing;
                long lastBytes = current;
                long lastTime = System.currentTimeMillis();
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (task.cancelled) {
                        throw new CancelException("cancelled");
                    }
                    out.write(buffer, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    // Progress is throttled by byte count or by time. Whichever passes its
                    // threshold first posts an event and resets both counters.
                    if (pc != null && (current - lastBytes >= PROGRESS_BYTES || now - lastTime >= PROGRESS_MILLIS)) {
                        progress(task, pc, 2, total, current);
                        lastBytes = current;
                        lastTime = now;
                    }
                }
                if (pc != null && current != lastBytes) {// 最后一次进度
                    // The final event is sent only if progress moved since the last one. When the
                    // length is unknown, the bytes read are reported as the total so a bar can
                    // finish.
                    progress(task, pc, 2, total < 0 ? current : total, current);
                }
            } finally {
                // The output is closed before the response, even when a cancel or read error
                // leaves the loop.
                out.close();
            }
        } finally {
            response.close();
        }
        // This catches a cancel that arrived after the last read, so the temp file is never
        // renamed for a cancelled task.
        if (task.cancelled) {
            throw new CancelException("cancelled");
        }
        if (target.exists()) {
            // The old target is removed first, because renameTo may fail when the destination
            // exists.
            target.delete();
        }
        if (!temp.renameTo(target)) {
            throw new IOException("rename failed: " + target.getName());
        }
        return target;
    }

    public static String messageOf(Response response) {
        String message = response.message();
        // Status reason phrases can be empty, as in HTTP/2, so the code is used as the message
        // instead.
        return TextUtils.isEmpty(message) ? "HTTP " + response.code() : message;
    }

    public static void post(Runnable runnable) {
        // Each call posts through a new Handler on the main looper, so callbacks run on the UI
        // thread in the order they were posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // 0 等待，1 开始，2 进度
    public static void progress(final Task task, final ProgressCallback callback, final int event, final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                // Events are dropped once the task is cancelled or has a result, so no progress
                // arrives after onFinished.
                if (task.cancelled || task.done) {
                    return;
                }
                if (event == 0) {
                    callback.onWaiting();
                } else if (event == 1) {
                    callback.onStart();
                } else {
                    // The dispatcher always passes true here, because this path only serves
                    // downloads.
                    callback.onLoading(total, current, true);
                }
            }
        });
    }

    // 结果：取消 > 失败 > 成功，最后 onFinished
    public static void deliver(final Task task, final ResponseCallback callback, final Object result, final Throwable error) {
        post(new Runnable() {
            @Override
            public void run() {
                // The done flag is read and set on the main thread only, so just the first deliver
                // for a task reaches the callback.
                if (task.done) {
                    return;
                }
                task.done = true;
                // Cancel wins even if the work failed or succeeded. A network error caused by
                // Call.cancel is therefore reported as onCancelled, not onError.
                if (task.cancelled) {
                    callback.onCancelled(new CancelException("cancelled"));
                } else if (error != null) {
                    callback.onError(error, false);
                } else {
                    callback.onSuccess(result);
                }
                // onFinished follows whichever of the three outcomes fired, exactly once per task.
                callback.onFinished();
            }
        });
    }

    /**
     * The handle returned to callers. call always holds the request currently in flight, which
     * changes on each redirect hop. The volatile flags are written from the caller, the worker and
     * the main thread.
     */
    public static class Task implements DownloadHandle {
        public volatile Call call;
        public volatile boolean cancelled;
        public volatile boolean done;

        @Override
        public void cancel() {
            // Cancel does nothing once a result was delivered, so a finished task can't be marked
            // cancelled afterward.
            if (done) {
                return;
            }
            cancelled = true;
            // The field is read once into a local, because the worker may replace it during a
            // redirect.
            Call c = call;
            if (c != null) {
                c.cancel();
            }
        }
    }
}
