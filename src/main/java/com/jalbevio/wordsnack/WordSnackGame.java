package com.jalbevio.wordsnack;

import com.jalbevio.commons.account.firebase.FirebaseAccountManager;
import com.jalbevio.wordsnack.localization.MissingLanguageNotifier;
import com.badlogic.gdx.ApplicationAdapter;

/**
 * The game's application: on create it authenticates the account and reports a missing language.
 */
public class WordSnackGame extends ApplicationAdapter {
    private FirebaseAccountManager accountManager;

    @Override
    public void create() {
        accountManager = new FirebaseAccountManager();
        accountManager.authenticate();
        MissingLanguageNotifier.checkForLanguage();
    }
}
