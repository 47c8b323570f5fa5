/*
 * HTTP result callback: a JSON array on success, otherwise an error number and message.
 */
package com.tree.pair.openapi;

import org.json.JSONArray;

public interface OnHttpCallback {
    void onSuccess(JSONArray response);

    void onFailure(String errno, String errMsg);
}
