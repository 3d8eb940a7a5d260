/*
 * Loads app-config.json from the libGDX internal files with Gson and keeps the result as a
 * singleton created on first use. The static load method is also used by ServerConfig,
 * FacebookSettings and AppConfig, so all of them read their settings from this one file, each into
 * its own class. FirebaseConfig holds the server addresses. The account class name is resolved by
 * reflection only when it is asked for.
 */
package com.jalbevio.commons;

import com.jalbevio.commons.account.AbstractAccountData;
import com.badlogic.gdx.Gdx;
import com.google.gson.Gson;

/**
 * The app's settings, read once from app-config.json in the internal files.
 */
public class CommonsConfig {
    /**
     * Resolved by Gdx.files.internal, so it is read from the app's bundled assets and not from a
     * writable location.
     */
    private static final String CONFIG_FILE = "app-config.json";

    /**
     * Created on the first getInstance call and then kept for the rest of the process, so edits to
     * the file after that point are not seen.
     */
    private static CommonsConfig instance;

    public static class FirebaseConfig {
        public String projectId;
        public String companyProjectId;
        public boolean restDatabase;
        /**
         * Format of a database address, taking the project id.
         */
        public String databaseUrl;
        public String functionsUrl;
        public String accountsUrl;

        /**
         * Fills the format's placeholder with projectId; for example, a databaseUrl of "%s-db"
         * with projectId "demo" gives "demo-db".
         */
        public String getDatabaseUrl() {
            return String.format(databaseUrl, projectId);
        }

        /**
         * Uses the same format as getDatabaseUrl but fills it with companyProjectId instead.
         */
        public String getDatabaseCompanyUrl() {
            return String.format(databaseUrl, companyProjectId);
        }
    }

    private String packageName;
    private String appVersion;
    private String accountClass;
    private FirebaseConfig firebase;
    public boolean testBilling;

    public static CommonsConfig getInstance() {
        if (instance == null) {
            instance = load(CommonsConfig.class);
        }
        return instance;
    }

    /**
     * Reads the settings file into {@code type}, which takes the entries it has fields for.
     */
    public static <T> T load(Class<T> type) {
        // Gdx.files is set by the libGDX backend, so this can only run once the application has
        // started.
        return new Gson().fromJson(Gdx.files.internal(CONFIG_FILE).readString("UTF-8"), type);
    }

    public FirebaseConfig getFirebaseConfig() {
        return firebase;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    @SuppressWarnings("unchecked")
    public Class<? extends AbstractAccountData> getAccountClass() {
        try {
            // The cast is unchecked. A class named here that does not extend AbstractAccountData
            // gets past this line and fails only where its instance is used as account data.
            return (Class<? extends AbstractAccountData>) Class.forName(accountClass);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Need to setup accountClass in app-config.json!", e);
        }
    }
}
