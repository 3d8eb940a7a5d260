/*
 * Gives each install a random UUID as its advertising id. The id is created and flushed on the
 * first call and read back on later calls, so it stays the same until the preferences are cleared.
 */
package com.jalbevio.commons.ads;

import com.jalbevio.commons.storage.StorageManager;

import java.util.UUID;

/**
 * The install's advertising id, made once and kept in the preferences.
 */
public final class AdSupport {
    private static final String ADVERTISING_ID_KEY = "advertisingId";

    public static String getAdvertisingId() {
        StorageManager storage = StorageManager.getInstance();
        // Checks the key's presence so that an id created earlier is never replaced.
        if (!storage.getPreferences().contains(ADVERTISING_ID_KEY)) {
            storage.getPreferences().put(ADVERTISING_ID_KEY, UUID.randomUUID().toString());
            storage.flush();
        }
        return storage.getPreferences().getString(ADVERTISING_ID_KEY);
    }
}
