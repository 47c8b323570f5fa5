/*
 * Turns a raw error string into a numeric code and a readable message.
 */
package sdk.api;

/**
 * 错误信息类
 */
public final class ErrorInfo {
    public int code;
    public String message;


    public ErrorInfo(String msg) {
        try {
            // Non-numeric or null input throws here, which leaves code 0 and a message ending in
            // the raw text, e.g. "abc" gives "未知错误_abc". A number such as 205 keeps its code and
            // falls through to the default message.
            code = Integer.parseInt(msg);
            switch (code) {
                case 101:
                    message = "通讯异常，请检查网络是否通畅";
                    break;
                case 102:
                    message = "未知错误，建议联系客服";
                    break;
                default:
                    message = "未知错误_" + code;
                    break;
            }
        } catch (Throwable e) {
            code = 0;
            message = "未知错误_" + msg;
        }
    }
}
