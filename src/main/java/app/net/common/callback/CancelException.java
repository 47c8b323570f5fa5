/*
 * An unchecked exception that marks a cancelled task. transfer throws it, and deliver passes one
 * to onCancelled.
 */
package app.net.common.callback;

public class CancelException extends RuntimeException {
    public CancelException(String message) {
        super(message);
    }
}
