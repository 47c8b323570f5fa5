/*
 * Static entry point for HTTP calls. Each call builds a fresh DownloadRequest with no proxy and a
 * RedirectInterceptor, copies in the parameter map, and passes it with the caller's ApiCallback to
 * the shared TaskDispatcher. post sets the POST method and uses submit, while get leaves the
 * method unset and uses send.
 */
package app.net;

import android.content.Context;
import android.util.Log;

import app.download.RedirectInterceptor;

import app.http.request.HttpMethod;
import app.net.http.DownloadRequest;

import java.net.Proxy;
import java.util.Map;

public class HttpClient {

    public static void init(Context context) {
        TaskDispatcher.instance.init(context);
    }

    public static void post(String url, Map<String, String> params, final ApiCallback callback) {
        DownloadRequest request = new DownloadRequest();

        Log.i("dy_task_sdk", "url = " + url);
        // Proxy.NO_PROXY makes the connection direct, ignoring any system proxy settings.
        request.setProxy(Proxy.NO_PROXY);
        request.setRedirectHandler(new RedirectInterceptor());
        request.setUrl(url);
        request.setMethod(HttpMethod.POST);
        addParams(request, params);

        TaskDispatcher.getDispatcher().submit(request, callback);
    }

    public static void get(String url, Map<String, String> params, final ApiCallback callback) {
        DownloadRequest request = new DownloadRequest();
        request.setProxy(Proxy.NO_PROXY);
        Log.i("dy_task_sdk", "url = " + url);
        request.setUrl(url);
        addParams(request, params);
        request.setRedirectHandler(new RedirectInterceptor());

        TaskDispatcher.getDispatcher().send(request, callback);
    }

    /**
     * A null map adds nothing; otherwise each key is passed with its value as is, including null
     * values.
     */
    public static void addParams(DownloadRequest request, Map<String, String> params) {
        if (params != null) {
            for (String key : params.keySet()) {
                request.addParam(key, params.get(key));
            }
        }
    }
}
