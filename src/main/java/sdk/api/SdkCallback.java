/*
 * Callbacks through which the SDK delivers an identifier, optionally with its source, or an error.
 */
package sdk.api;

/**
 * 回调接口
 */
public interface SdkCallback {
    void onRdid(String rdid);

    void onRdidWithSource(String rdid, String source);

    void onError(ErrorInfo errorInfo);
}
