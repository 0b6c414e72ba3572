package com.selnedor.lib.api;

/**
 * Answer of an APIServices request, called on the main thread.
 */
public interface RequestCallback {
    /**
     * The parsed response (ResponseAppDetail or ResponseAppExchange); it may carry an error.
     */
    void onResponse(Object response);

    /**
     * The request failed (I/O, HTTP status or parse error).
     */
    void onFailure(String error, String[] errors);
}
