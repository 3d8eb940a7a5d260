package com.jalbevio.commons.account;

import com.jalbevio.commons.CommonsConfig;

/**
 * The player's account data, of the class that app-config.json names. Saved under users/uid.
 */
public abstract class AbstractAccountData {
    private static AbstractAccountData instance;

    private String name;

    public static AbstractAccountData getInstance() {
        if (instance == null) {
            try {
                instance = CommonsConfig.getInstance().getAccountClass().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        return instance;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Takes the game's data from an earlier registration; the name stays this account's.
     */
    public abstract void updateFromRegistration(AbstractAccountData data);
}
