/*
 * Wraps the libGDX preferences file named after the configured package name. The wrapper is
 * created on the first getPreferences call, which needs both the libGDX application and
 * CommonsConfig. Changes made through put stay in memory until flush writes them to disk.
 */
package com.jalbevio.commons.storage;

import com.jalbevio.commons.CommonsConfig;
import com.badlogic.gdx.Gdx;

import java.util.Collections;

/**
 * The app's libGDX preferences, named after its package.
 */
public class StorageManager {
    private static final StorageManager instance = new StorageManager();

    public static StorageManager getInstance() {
        return instance;
    }

    /**
     * Exposes only the presence check, the string read and put of the libGDX preferences.
     */
    public static class Preferences {
        private final com.badlogic.gdx.Preferences preferences;

        Preferences(com.badlogic.gdx.Preferences preferences) {
            this.preferences = preferences;
        }

        public boolean contains(String key) {
            return preferences.contains(key);
        }

        public String getString(String key) {
            // Returns null for an absent key, where libGDX would give its default empty string.
            return preferences.contains(key) ? preferences.getString(key) : null;
        }

        public void put(String key, Object value) {
            // A null value deletes the key, so for example setUserToken(null) clears the stored
            // token.
            if (value == null) {
                preferences.remove(key);
            } else {
                // The single-entry map lets put accept any value type, leaving the choice of
                // storage by runtime type to libGDX.
                preferences.put(Collections.singletonMap(key, value));
            }
        }
    }

    private Preferences preferences;

    public Preferences getPreferences() {
        if (preferences == null) {
            preferences = new Preferences(Gdx.app.getPreferences(CommonsConfig.getInstance().getPackageName()));
        }
        return preferences;
    }

    public void flush() {
        // Goes through getPreferences, so a flush before any other use still opens the file first.
        getPreferences().preferences.flush();
    }
}
