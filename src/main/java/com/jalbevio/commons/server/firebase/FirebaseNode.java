/*
 * Binds a fixed database path, and a choice between the main and company references, to short
 * calls that forward to FirebaseDatabaseReference. Each call looks the reference up again through
 * FirebaseDatabase and joins an optional child onto the path. The node's timestampName is passed
 * to set, add and update only. The shorter overloads fill in null for the child or the callback
 * and always go to the asynchronous reference methods.
 */
package com.jalbevio.commons.server.firebase;

import java.util.Map;

import org.robovm.pods.Callback1;

public class FirebaseNode {
    private static final String PATH_COMBINE_FORMAT = "%s/%s";

    private final String path;
    private final boolean company;

    /**
     * Server-timestamp key added to each written value. While it is null, which is the default, no
     * key is added. A change affects only later calls.
     */
    private String timestampName;

    public FirebaseNode(String path) {
        this(path, false);
    }

    /**
     * No reference is looked up here, so missing Firebase config throws only at the first
     * operation.
     */
    public FirebaseNode(String path, boolean company) {
        this.path = path;
        this.company = company;
    }

    /**
     * The token goes to the shared reference object, which every node with the same company flag
     * also uses.
     */
    public void setAuthToken(String authToken) {
        reference().setAuthToken(authToken);
    }

    public void setTimestampName(String timestampName) {
        this.timestampName = timestampName;
    }

    public <T> void get(final Class<T> type, final FirebaseResponse<T> callback) {
        get(null, type, callback);
    }

    public <T> void get(String child, final Class<T> type, final FirebaseResponse<T> callback) {
        FirebaseDatabaseReference reference = reference();
        String path = combinePath(child);
        reference.getValue(path, type, callback);
    }

    public <T> void query(FirebaseQuery query, final Class<T> type, final FirebaseResponse<Map<String, T>> callback) {
        query(null, query, type, callback);
    }

    public <T> void query(String child, FirebaseQuery query, final Class<T> type, final FirebaseResponse<Map<String, T>> callback) {
        FirebaseDatabaseReference reference = reference();
        String path = combinePath(child);
        reference.query(path, query, type, callback);
    }

    public <T> void set(T value) {
        set(null, value, null);
    }

    public <T> void set(String child, T value) {
        set(child, value, null);
    }

    public <T> void set(T value, Callback1<Throwable> callback) {
        set(null, value, callback);
    }

    /**
     * This always calls the asynchronous setValue, so with a null callback the caller gets no
     * result.
     */
    public <T> void set(String child, T value, Callback1<Throwable> callback) {
        FirebaseDatabaseReference reference = reference();
        String path = combinePath(child);
        reference.setValue(path, value, timestampName, callback);
    }

    public <T> void add(T value) {
        add(null, value);
    }

    public <T> void add(String child, T value) {
        add(child, value, null);
    }

    public <T> void add(T value, final FirebaseResponse<String> response) {
        add(null, value, response);
    }

    /**
     * The new key reaches the caller only through response. The overloads without one drop it.
     */
    public <T> void add(String child, T value, final FirebaseResponse<String> response) {
        FirebaseDatabaseReference reference = reference();
        String path = combinePath(child);
        reference.addValue(path, value, timestampName, response);
    }

    public void update(Map<String, Object> value) {
        update(null, value);
    }

    public void update(String child, Map<String, Object> value) {
        update(child, value, null);
    }

    public void update(Map<String, Object> value, final Callback1<Throwable> callback) {
        update(null, value, callback);
    }

    /**
     * The reference receives this exact map object, so a timestampName entry may be added to it.
     */
    public void update(String child, Map<String, Object> value, final Callback1<Throwable> callback) {
        FirebaseDatabaseReference reference = reference();
        String path = combinePath(child);
        reference.updateValue(path, value, timestampName, callback);
    }

    public void delete() {
        delete(null, null);
    }

    public void delete(String child) {
        delete(child, null);
    }

    public void delete(final Callback1<Throwable> callback) {
        delete(null, callback);
    }

    public void delete(String child, final Callback1<Throwable> callback) {
        FirebaseDatabaseReference reference = reference();
        String path = combinePath(child);
        reference.deleteValue(path, callback);
    }

    /**
     * Joins with one slash: path "users" and child "42" give "users/42". A null child addresses
     * the node itself.
     */
    private String combinePath(String child) {
        return child == null ? path : String.format(PATH_COMBINE_FORMAT, path, child);
    }

    /**
     * Looked up on every call, so the first operation is what triggers the lazy creation in
     * FirebaseDatabase.
     */
    private FirebaseDatabaseReference reference() {
        return company ? FirebaseDatabase.getCompanyReference() : FirebaseDatabase.getReference();
    }
}
