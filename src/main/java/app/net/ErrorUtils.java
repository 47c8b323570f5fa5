/*
 * Maps a Throwable to a code and message for callbacks. A RequestException supplies its own, and
 * null gives the defaults. Any other throwable gets code -100 with its own message, which may be
 * null.
 */
package app.net;

import app.http.error.RequestException;

public class ErrorUtils {
    public static String getErrorCode(Throwable t) {
        String code = "-100";//其他错误,默认为 -100

        if (t == null) {
            return code;
        }

        if (t instanceof RequestException) {
            return ((RequestException) t).getCode();
        }

        return code;
    }

    public static String getErrorMessage(Throwable t) {
        String message = "其他错误";

        if (t == null) {
            return message;
        }

        if (t instanceof RequestException) {
            return ((RequestException) t).getMessage();
        }

        return t.getMessage();
    }
}
