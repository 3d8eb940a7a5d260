/*
 * Reports when the device language has no bundled level file, until a preference flag records that
 * the check is done. checkForLanguage reads the default locale's language, maps Catalan and Basque
 * to Spanish, and scans the internal levels folder for a file name containing that code. A match
 * only sets the flag. Otherwise logMissingLanguage writes the user id with a server timestamp
 * under missingLanguages/<language> and sets the flag only once the write succeeds. Missing
 * credentials or a write error reschedule the attempt after 5 seconds.
 */
package com.jalbevio.wordsnack.localization;

import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.server.firebase.FirebaseDatabase;
import com.jalbevio.commons.server.firebase.FirebaseNode;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.commons.util.TimerUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.util.Locale;

public final class MissingLanguageNotifier {

  private final static String PREFS_MISSING_LANGUAGE_KEY = "missingLanguageChecked";

  public static void checkForLanguage() {
    // Catching Throwable keeps any failure during the file scan or storage access from reaching
    // the caller.
    try {
      if (!hasCheckedMissingLanguage()) {
        String language = Locale.getDefault().getLanguage();
        if (language != null) {
          // Catalan and Basque fall back to the Spanish levels.
          if (language.equalsIgnoreCase("ca") || language.equalsIgnoreCase("eu")) {
            language = "es";
          }
          FileHandle[] files = Gdx.files.internal("levels").list();
          if (files != null) {
            for (FileHandle file : files) {
              // This is a plain substring test, so a code such as "es" matches any file name
              // containing those letters anywhere.
              if (file.name().contains(language)) {
                checkedMissingLanguage();
                return;
              }
            }
          }
          // Retries start counting at 0.
          logMissingLanguage(language, 0);
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  private static boolean hasCheckedMissingLanguage() {
    return StorageManager.getInstance().getPreferences().contains(PREFS_MISSING_LANGUAGE_KEY);
  }

  private static void checkedMissingLanguage() {
    StorageManager.getInstance().getPreferences().put(PREFS_MISSING_LANGUAGE_KEY, true);
    // Flushing makes the flag persist right away rather than at some later save.
    StorageManager.getInstance().flush();
  }

  private static void logMissingLanguage(final String language, final int retryCount) {
    final String userId = AuthenticationData.getInstance().getUserId();
    final String userToken = AuthenticationData.getInstance().getUserToken();
    // Attempts with counts 0 through 3 run, and the call with count 4 gives up without setting the
    // flag. This applies whether the earlier tries lacked credentials or failed to write, so a
    // later checkForLanguage will try again.
    if (retryCount > 3) {
      System.err.println("Missing language cannot be reported due to missing authentication data!");
    } else if (userId != null && userToken != null) {
      System.out.println("Language not available: " + language);
      FirebaseNode node = new FirebaseNode(String.format("missingLanguages/%s", language));
      node.setAuthToken(userToken);
      node.set(userId, FirebaseDatabase.getCurrentTimeStamp(), error -> {
        if (error == null) {
          checkedMissingLanguage();
        } else {
          error.printStackTrace();
          TimerUtils.schedule(() -> logMissingLanguage(language, retryCount + 1), 5.0f);
        }
      });
    } else {
      TimerUtils.schedule(() -> logMissingLanguage(language, retryCount + 1), 5.0f);
    }
  }
}
