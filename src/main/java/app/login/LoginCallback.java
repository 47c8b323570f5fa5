/*
 * Receives the mobile number once its SMS code has been verified.
 */
package app.login;

public interface LoginCallback {
    void onResult(String mobile);
}
