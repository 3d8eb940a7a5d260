/*
 * Stores the account's email, password, username, user id and session token as separate string
 * keys in the app's preferences. Every setter writes the preferences to disk immediately. Every
 * getter returns null for a key that was never set, and passing null to a setter removes the key.
 */
package com.jalbevio.commons.account;

import com.jalbevio.commons.storage.StorageManager;

/**
 * The account's credentials and session, kept in the preferences.
 */
public class AuthenticationData {
    private static final AuthenticationData instance = new AuthenticationData();

    public static AuthenticationData getInstance() {
        return instance;
    }

    /**
     * Returns null when the key is absent, through StorageManager's getString.
     */
    private String get(String key) {
        return StorageManager.getInstance().getPreferences().getString(key);
    }

    /**
     * Flushes on every call, so setting several values writes the file once for each value.
     */
    private void set(String key, String value) {
        StorageManager.getInstance().getPreferences().put(key, value);
        StorageManager.getInstance().flush();
    }

    public String getEmail() {
        return get("email");
    }

    public void setEmail(String email) {
        set("email", email);
    }

    public String getPassword() {
        return get("password");
    }

    public void setPassword(String password) {
        set("password", password);
    }

    public void setUsername(String username) {
        set("username", username);
    }

    public String getUserId() {
        return get("userId");
    }

    public void setUserId(String userId) {
        set("userId", userId);
    }

    public String getUserToken() {
        return get("userToken");
    }

    public void setUserToken(String userToken) {
        set("userToken", userToken);
    }
}
