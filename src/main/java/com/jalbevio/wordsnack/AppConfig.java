/*
 * Reads the game's verifyTransactions flag from app-config.json on first use, through
 * CommonsConfig.load. It stays false when the entry is missing.
 */
package com.jalbevio.wordsnack;

import com.jalbevio.commons.CommonsConfig;

/**
 * The game's own settings in app-config.json.
 */
public class AppConfig {
    private static AppConfig instance;

    private boolean verifyTransactions;

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = CommonsConfig.load(AppConfig.class);
        }
        return instance;
    }

    public boolean shouldVerifyTransactions() {
        return verifyTransactions;
    }
}
