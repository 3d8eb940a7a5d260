/*
 * Records, as a flag in the app's preferences, that this device has registered an account. Setting
 * the flag writes the preferences to disk straight away.
 */
package com.jalbevio.commons;

import com.jalbevio.commons.storage.StorageManager;

/**
 * Whether this device has ever registered an account, kept in the preferences.
 */
public class CommonsData {
    private static final String REGISTERED_KEY = "registered";
    private static final CommonsData instance = new CommonsData();

    public static CommonsData getInstance() {
        return instance;
    }

    public boolean isRegistered() {
        // Only the key's presence is checked, not its stored value.
        return StorageManager.getInstance().getPreferences().contains(REGISTERED_KEY);
    }

    public void setRegistered() {
        StorageManager.getInstance().getPreferences().put(REGISTERED_KEY, true);
        // Flushes at once so the flag survives the process ending before any later flush.
        StorageManager.getInstance().flush();
    }
}
