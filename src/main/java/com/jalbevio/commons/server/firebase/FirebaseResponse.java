package com.jalbevio.commons.server.firebase;

/**
 * The result of a request: the value, or null with the error.
 */
public interface FirebaseResponse<T> {
    void onResponse(T value, Throwable error);
}
