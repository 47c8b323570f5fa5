/*
 * Passes a redirect response and the request that caused it to a RedirectHandler.
 */
package app.net.http.response;

import app.net.http.DownloadRequest;

import okhttp3.Response;

// 3xx 应答：原请求 + 应答头
public class HttpResponse {
    public DownloadRequest request;
    /**
     * The response is closed once the handler returns and a next hop follows, so headers must be
     * read during the handler call.
     */
    public Response response;

    public HttpResponse(DownloadRequest request, Response response) {
        this.request = request;
        this.response = response;
    }

    public DownloadRequest getRequest() {
        return request;
    }

    public String getResponseHeader(String name) {
        // Reads one header, such as Location, from the redirect response. Null if the header is
        // missing.
        return response.header(name);
    }
}
