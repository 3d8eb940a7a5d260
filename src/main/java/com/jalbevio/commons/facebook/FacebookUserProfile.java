package com.jalbevio.commons.facebook;

/**
 * The Facebook user logged in on this device; both values are null when nobody is.
 */
public class FacebookUserProfile {
    private final String id;
    private final String accessToken;

    FacebookUserProfile(String id, String accessToken) {
        this.id = id;
        this.accessToken = accessToken;
    }

    public String getId() {
        return id;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
