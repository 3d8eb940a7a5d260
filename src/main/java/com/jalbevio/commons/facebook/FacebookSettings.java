/*
 * Reads the usingFacebook flag from app-config.json on first use. It stays false when the entry is
 * missing.
 */
package com.jalbevio.commons.facebook;

import com.jalbevio.commons.CommonsConfig;

public class FacebookSettings {
    private static FacebookSettings instance;

    private boolean usingFacebook;

    public static FacebookSettings getInstance() {
        if (instance == null) {
            instance = CommonsConfig.load(FacebookSettings.class);
        }
        return instance;
    }

    public boolean isUsingFacebook() {
        return usingFacebook;
    }
}
