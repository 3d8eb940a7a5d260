/*
 * Connects the FacebookLogin session state to the app. The constructor subscribes to state
 * changes, marks the device as registered on each connect and passes every change to the listeners
 * along with the current profile. The registered flag is a preferences key that the shown code
 * only ever sets, so it stays set after logout. isLoggedIn, by contrast, checks for a current
 * access token. login does not start any login flow; it only reports an existing session or
 * cancels.
 */
package com.jalbevio.commons.facebook;

import com.facebook.FacebookLogin;
import com.jalbevio.commons.storage.StorageManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Facebook login of this device. Once a user has logged in, the device counts as registered
 * with Facebook.
 */
public class FacebookManager {
    private static final String REGISTERED_KEY = "facebookRegistered";
    private static final FacebookManager instance = new FacebookManager();

    public interface ConnectListener {
        void onConnectionChanged(boolean connected, FacebookUserProfile userProfile);
    }

    /**
     * Iteration works on a snapshot, so a listener added during a notification is not called for
     * that change.
     */
    private final List<ConnectListener> connectListeners = new CopyOnWriteArrayList<>();

    public static FacebookManager getInstance() {
        return instance;
    }

    /**
     * Runs once, when the static instance is created, so the state listener is installed as soon
     * as the class is first used.
     */
    private FacebookManager() {
        FacebookLogin.setStateListener(connected -> {
            if (connected) {
                setRegistered();
            }
            for (ConnectListener listener : connectListeners) {
                // The profile is read at notification time. On a disconnect its values may be
                // null.
                listener.onConnectionChanged(connected, getUserProfile());
            }
        });
    }

    public void registerConnectListener(ConnectListener listener) {
        connectListeners.add(listener);
    }

    public boolean isRegistered() {
        return StorageManager.getInstance().getPreferences().contains(REGISTERED_KEY);
    }

    public boolean isLoggedIn() {
        return FacebookLogin.getAccessToken() != null;
    }

    public FacebookUserProfile getUserProfile() {
        // Builds a new profile on each call, a snapshot of the session at that moment.
        return new FacebookUserProfile(FacebookLogin.getUserId(), FacebookLogin.getAccessToken());
    }

    /**
     * No permissions are asked for, so a login grants none.
     */
    public void login(FacebookLoginListener listener) {
        if (isLoggedIn()) {
            setRegistered();
            // Passes null, not an empty set, for the permissions.
            listener.onSuccess(getUserProfile(), null);
        } else {
            listener.onCancel();
        }
    }

    private void setRegistered() {
        StorageManager.getInstance().getPreferences().put(REGISTERED_KEY, true);
        StorageManager.getInstance().flush();
    }
}
