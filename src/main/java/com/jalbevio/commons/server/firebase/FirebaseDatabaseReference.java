package com.jalbevio.commons.server.firebase;

import java.util.Map;

import org.robovm.pods.Callback1;

/**
 * Main Firebase database API.
 */
public interface FirebaseDatabaseReference {
    /**
     * Auth token used to access the Firebase database.
     */
    void setAuthToken(String token);

    /**
     * Gets the value from {@code child}. Returns the value with the specified {@code type} or null if it doesn't exist.
     */
    <T> void getValue(String child, final Class<T> type, final FirebaseResponse<T> callback);

    /**
     * Returns the children of {@code child} that match {@code query} as a Map.
     */
    <T> void query(String child, FirebaseQuery query, final Class<T> type, final FirebaseResponse<Map<String, T>> callback);

    /**
     * Sets the value in {@code child}. Returns whether the write was successful.
     *
     * This is slower than using {@link #setValue(String, Object, String, Callback1)} because it blocks the current thread until it completes.
     *
     * This method should be called from a worker thread!
     */
    <T> boolean setValue(String child, T value, String timestampName);

    /**
     * Sets the value in {@code child}. This should be preferred over {@link #setValue(String, Object, String)} except when the success of the write operation needs to be known.
     */
    <T> void setValue(String child, T value, String timestampName, Callback1<Throwable> callback);

    /**
     * Adds a value under a new key in {@code child}. Returns the new key, or null if the write failed.
     *
     * This is slower than using {@link #addValue(String, Object, String, FirebaseResponse)} because it blocks the current thread until it completes.
     *
     * This method should be called from a worker thread!
     */
    <T> String addValue(String child, T value, String timestampName);

    /**
     * Adds a value under a new key in {@code child}. This should be preferred over {@link #addValue(String, Object, String)} except when the success of the write operation needs to be known.
     */
    <T> void addValue(String child, T value, String timestampName, final FirebaseResponse<String> response);

    /**
     * Updates all the map entries in {@code child}.
     */
    void updateValue(String child, Map<String, Object> value, String timestampName, final Callback1<Throwable> callback);

    /**
     * Removes the value at {@code child}.
     */
    void deleteValue(String child, final Callback1<Throwable> callback);
}
