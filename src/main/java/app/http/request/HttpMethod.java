/*
 * The two request methods. TaskDispatcher.request sends POST as a form body and anything else as
 * query parameters.
 */
package app.http.request;

public enum HttpMethod {
    GET, POST
}
