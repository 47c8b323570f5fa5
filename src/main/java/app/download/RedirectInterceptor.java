/*
 * Follows redirects for download requests. It reads the Location header, trying the capitalized
 * name and then the lower-case one, points the same request object at that address and returns it.
 * Without either header, the request is returned unchanged.
 */
package app.download;

import android.text.TextUtils;

import app.net.http.DownloadRequest;
import app.net.http.handler.RedirectHandler;
import app.net.http.response.HttpResponse;

/**
 * 重定向拦截器
 */
public class RedirectInterceptor implements RedirectHandler {
    @Override
    public DownloadRequest redirect(HttpResponse httpResponse) {
        DownloadRequest requestInfo = httpResponse.getRequest();
        String location = httpResponse.getResponseHeader("Location");
        if (TextUtils.isEmpty(location)) {
            location = httpResponse.getResponseHeader("location");
        }
        if (!TextUtils.isEmpty(location)) {
            requestInfo.setUrl(location);
        }
        return requestInfo;
    }
}
