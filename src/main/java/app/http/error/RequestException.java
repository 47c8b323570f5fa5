/*
 * An exception that carries an HTTP status code for responses the server rejected.
 */
package app.http.error;

// 服务器返回的 HTTP 错误，code 为状态码
public class RequestException extends Exception {
    public int code;

    public RequestException(int code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        // The status is returned as text: 404 becomes "404".
        return String.valueOf(code);
    }
}
