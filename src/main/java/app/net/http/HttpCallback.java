/*
 * Adapts OkHttp's Callback to HttpListener, turning each outcome into either the body text or a
 * string code and message. Both paths post to a Handler on the main looper, so listener methods
 * run on the UI thread rather than on OkHttp's worker thread.
 */
package app.net.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HttpCallback implements Callback {
    public HttpListener listener;
    public Handler handler;

    public HttpCallback(HttpListener listener) {
        this.listener = listener;
        // Bound to the main looper, so this works even when the callback is constructed off the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onFailure(Call call, IOException e) {
        try {
            if (e != null) {
                // 702 marks a network I/O failure, 701 a null pointer such as a missing body, and
                // 700 anything else.
                notifyFailure("702", e.getMessage());
            } else {
                notifyFailure("700", "其他错误");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            notifyFailure("700", "其他错误");
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            if (response.isSuccessful()) {
                // string() reads the whole body into memory and closes it.
                String data = response.body().string();
                notifySuccess(data);
            } else {
                response.close();
                // A non-2xx response reports its HTTP status as the code, for example "404" with
                // its reason phrase.
                notifyFailure(response.code() + "", response.message());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            notifyFailure("701", e.getMessage());
        } catch (IOException e) {
            notifyFailure("702", e.getMessage());
        } catch (Exception e) {
            notifyFailure("700", e.getMessage());
        }
    }

    private void notifySuccess(final String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // listener may be null, in which case the result is dropped.
                if (listener != null) {
                    listener.onSuccess(data);
                }
            }
        });
    }

    private void notifyFailure(final String code, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailure(code, message);
                }
            }
        });
    }
}
