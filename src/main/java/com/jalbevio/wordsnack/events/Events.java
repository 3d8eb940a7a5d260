package com.jalbevio.wordsnack.events;

import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.wordsnack.account.WordSnackAccountData;

public final class Events {
    /**
     * The level the player has reached, as events name it.
     */
    public static String getLevelNameForEvents() {
        return "level_" + ((WordSnackAccountData) AbstractAccountData.getInstance()).level;
    }
}
