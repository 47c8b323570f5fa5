/*
 * Sends asynchronous HTTP requests with OkHttp and routes every result through HttpCallback to an
 * HttpListener on the main thread. Each method first passes the URL through ApiUrls.resolveUrl.
 * The GET variants then let ApiUrls.buildUrl add the parameters, while post sends them as a form
 * body.
 */
package app.net.http;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.net.ApiUrls;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpUtil {

    /**
     * Applied to every client that createClient builds.
     */
    public static final long readTimeoutSeconds = 30;
    public static final long connectTimeoutSeconds = 15;

    public static void get(Map<String, String> param, String requestUrl, HttpListener listener) {
        // A new client, with its own connection pool, is built for each request.
        OkHttpClient client = createClient();
        requestUrl = ApiUrls.resolveUrl(requestUrl);
        requestUrl = ApiUrls.buildUrl(requestUrl, param);

        Request request = new Request.Builder()
                .url(requestUrl)
                .method("GET", null)
                .build();
        // enqueue returns at once, and the listener is called later.
        client.newCall(request).enqueue(new HttpCallback(listener));
    }

    public static void post(Map<String, String> param, String requestUrl, HttpListener listener) {
        OkHttpClient client = createClient();
        requestUrl = ApiUrls.resolveUrl(requestUrl);

        Request.Builder requestBuilder = new Request.Builder();

        FormBody.Builder fb = new FormBody.Builder();
        // Null or empty params send an empty form body.
        if (param != null && !param.isEmpty()) {
            for (String key : param.keySet()) {
                fb.add(key, param.get(key));
            }
        }

        requestBuilder.post(fb.build());
        requestBuilder.url(requestUrl);
        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new HttpCallback(listener));
    }

    public static void getWithHeaders(Map<String, String> param, Map<String, String> headers, String requestUrl, HttpListener listener) {
        OkHttpClient client = createClient();
        requestUrl = ApiUrls.resolveUrl(requestUrl);
        requestUrl = ApiUrls.buildUrl(requestUrl, param);

        Request.Builder requestBuilder = new Request.Builder()
                .url(requestUrl)
                .method("GET", null);

        if (headers != null) {
            for (String key : headers.keySet()) {
                // addHeader appends rather than replaces, so each map entry becomes its own header
                // line.
                requestBuilder.addHeader(key, headers.get(key));
            }
        }

        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new HttpCallback(listener));
    }


    public static OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(readTimeoutSeconds, TimeUnit.SECONDS);
        builder.connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS);
        return builder.build();
    }
}
