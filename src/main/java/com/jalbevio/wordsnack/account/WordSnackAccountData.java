package com.jalbevio.wordsnack.account;

import com.jalbevio.commons.account.AbstractAccountData;

/**
 * The game's account data: the player's credits and the level reached.
 */
public class WordSnackAccountData extends AbstractAccountData {
    public int credits;
    public int level = 1;

    @Override
    public void updateFromRegistration(AbstractAccountData data) {
        WordSnackAccountData other = (WordSnackAccountData) data;
        credits = other.credits;
        level = other.level;
    }
}
