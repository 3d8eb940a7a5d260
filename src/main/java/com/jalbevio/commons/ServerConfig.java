/*
 * Holds server options read from app-config.json on first use, through CommonsConfig.load. Entries
 * missing from the file leave the booleans false and the URL null.
 */
package com.jalbevio.commons;

public class ServerConfig {
    private static ServerConfig instance;

    private boolean searchDuplicateRegistration;
    private boolean useFacebookAuthentication;
    private String backendlessUrl;

    public static ServerConfig getInstance() {
        if (instance == null) {
            instance = CommonsConfig.load(ServerConfig.class);
        }
        return instance;
    }

    public boolean shouldSearchDuplicateRegistration() {
        return searchDuplicateRegistration;
    }

    public boolean shouldUseFacebookAuthentication() {
        return useFacebookAuthentication;
    }

    public String getBackendlessUrl() {
        return backendlessUrl;
    }
}
