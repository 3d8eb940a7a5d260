package com.jalbevio.commons.account;

import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.StringUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.robovm.pods.Callback1;

/**
 * Authenticates the account and keeps its data on the server. The first save sends the whole
 * data; later saves send only the entries changed since the last save.
 */
public abstract class AccountManager {
    protected static final String TAG = "ACCOUNT";

    /**
     * Set while a registration or login runs. Saves wait for it to end unless forced.
     */
    protected boolean authenticating;
    /**
     * The data as last saved, or null to save it whole next time.
     */
    protected Map<String, Object> lastSavedData;

    private final Gson gson = new Gson();

    public abstract void authenticate();

    public abstract void registerWithFacebook();

    /**
     * Whether credentials are stored to log in with.
     */
    public boolean isRegistered() {
        AuthenticationData authenticationData = AuthenticationData.getInstance();
        return !StringUtils.isEmpty(authenticationData.getEmail()) && !StringUtils.isEmpty(authenticationData.getPassword());
    }

    public AbstractAccountData getAccountData() {
        return AbstractAccountData.getInstance();
    }

    public void saveData() {
        saveData(false);
    }

    public void saveData(boolean force) {
        if (authenticating && !force) {
            return;
        }
        AbstractAccountData data = getAccountData();
        Map<String, Object> current = toMap(data);
        if (lastSavedData == null) {
            saveDataExecute(data, () -> lastSavedData = current, this::onSaveFailed);
        } else {
            Map<String, Object> changes = new HashMap<>();
            for (Map.Entry<String, Object> entry : current.entrySet()) {
                if (!Objects.equals(entry.getValue(), lastSavedData.get(entry.getKey()))) {
                    changes.put(entry.getKey(), entry.getValue());
                }
            }
            for (String key : lastSavedData.keySet()) {
                if (!current.containsKey(key)) {
                    changes.put(key, null);
                }
            }
            if (!changes.isEmpty()) {
                updateDataExecute(changes, () -> lastSavedData = current, this::onSaveFailed);
            }
        }
    }

    /**
     * Replaces the game's data with the one stored on the server.
     */
    public void loadData() {
        loadDataExecute(data -> {
            getAccountData().updateFromRegistration(data);
            lastSavedData = toMap(getAccountData());
        }, error -> Debug.err(TAG, "LOAD: Failed: " + error));
    }

    private void onSaveFailed(Throwable error) {
        Debug.err(TAG, "SAVE: Failed: " + error);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> toMap(AbstractAccountData data) {
        return gson.fromJson(gson.toJson(data), Map.class);
    }

    protected abstract void loadDataExecute(Callback1<AbstractAccountData> successHandler, Callback1<Throwable> errorHandler);

    protected abstract void updateDataExecute(Map<String, Object> data, Runnable successHandler, Callback1<Throwable> errorHandler);

    protected abstract void saveDataExecute(AbstractAccountData data, Runnable successHandler, Callback1<Throwable> errorHandler);
}
