/*
 * Reports the player's credits from the shared account data instance. The cast requires
 * accountClass in app-config.json to name WordSnackAccountData; any other class makes it throw
 * ClassCastException.
 */
package com.jalbevio.wordsnack.status;

import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.wordsnack.account.WordSnackAccountData;

public class PlayerStatus {
    private static final PlayerStatus instance = new PlayerStatus();

    public static PlayerStatus getInstance() {
        return instance;
    }

    public int getAvailableCredits() {
        return ((WordSnackAccountData) AbstractAccountData.getInstance()).credits;
    }
}
