/*
 * A mutable description of one request or download, filled in through setters and read by
 * TaskDispatcher. saveFilePath decides whether get downloads a file or fetches a string.
 * redirectHandler decides whether downloads follow redirects themselves, and autoResume controls
 * whether an existing ".tmp" file is continued.
 */
package app.net.http;

import app.http.request.HttpMethod;
import app.net.http.handler.RedirectHandler;

import java.net.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class DownloadRequest {
    public String url;
    /**
     * GET unless set, which matters only for submit, since send and get pick their method
     * themselves.
     */
    public HttpMethod method = HttpMethod.GET;
    public Proxy proxy;
    public RedirectHandler redirectHandler;
    /**
     * A LinkedHashMap keeps insertion order, so params go out in the order they were added.
     */
    public Map<String, String> params = new LinkedHashMap<>();
    public boolean autoRename;
    public String saveFilePath;
    public Executor executor;
    public boolean autoResume;
    public boolean cancelFast;
    public int connectTimeout;

    public DownloadRequest() {
    }

    public DownloadRequest(String url) {
        this.url = url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public void setRedirectHandler(RedirectHandler redirectHandler) {
        this.redirectHandler = redirectHandler;
    }

    public void addParam(String key, String value) {
        // Only null is skipped; an empty string is still sent as a parameter.
        if (value != null) {// 空值不发送
            params.put(key, value);
        }
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void setCancelFast(boolean cancelFast) {
        this.cancelFast = cancelFast;
    }

    public void setConnectTimeout(int connectTimeout) {
        // Milliseconds. Zero or less keeps the client's 15 s default.
        this.connectTimeout = connectTimeout;
    }
}
