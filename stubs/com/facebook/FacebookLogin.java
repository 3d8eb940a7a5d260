// Stand-in for Facebook's login SDK, which is not served. It is not Facebook's API: it keeps the
// one user logged in on this device, which by default is nobody. Only a caller's own logIn, as
// a user finishing Facebook's login would, logs a user in.
package com.facebook;

import java.util.function.Consumer;

public final class FacebookLogin {
    private static String userId;
    private static String accessToken;
    private static Consumer<Boolean> stateListener;

    public static void logIn(String userId, String accessToken) {
        FacebookLogin.userId = userId;
        FacebookLogin.accessToken = accessToken;
        notifyState(true);
    }

    public static void logOut() {
        userId = null;
        accessToken = null;
        notifyState(false);
    }

    public static String getUserId() {
        return userId;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    /**
     * Told true on every login and false on every logout.
     */
    public static void setStateListener(Consumer<Boolean> listener) {
        stateListener = listener;
    }

    private static void notifyState(boolean loggedIn) {
        if (stateListener != null) {
            stateListener.accept(loggedIn);
        }
    }
}
