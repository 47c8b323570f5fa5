/*
 * Receives a request's body text, or a string code and message.
 */
package app.net.http;

public interface HttpListener {

    // 成功
    void onSuccess(String result);

    // 失败
    void onFailure(String code, String message);
}
