/*
 * Lets a caller choose each redirect hop of a download. TaskDispatcher consults it for every 3xx,
 * up to its redirect limit.
 */
package app.net.http.handler;

import app.net.http.DownloadRequest;
import app.net.http.response.HttpResponse;

public interface RedirectHandler {
    DownloadRequest redirect(HttpResponse httpResponse);
}
