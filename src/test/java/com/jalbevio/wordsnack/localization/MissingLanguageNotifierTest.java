/*
 * Tests MissingLanguageNotifier.checkForLanguage against the default locale, seen through a stored
 * preference flag and the database node missingLanguages. Each test first registers a new Firebase
 * account and makes it the signed-in user, so a report can be keyed by that user's ID. An
 * unsupported language must be reported and flagged. The languages en and ca must be flagged
 * without a report, and nothing may happen once the flag exists.
 */
package com.jalbevio.wordsnack.localization;

import static com.jalbevio.TestEnvironment.read;
import static com.jalbevio.TestEnvironment.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalbevio.TestEnvironment;
import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.account.firebase.FirebaseAccountService;
import com.jalbevio.commons.account.firebase.FirebaseUserData;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.commons.util.StringUtils;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robovm.pods.Platform;

public class MissingLanguageNotifierTest {
    private static final String CHECKED = "missingLanguageChecked";
    /**
     * JUnit 4 creates a new instance for each test, so this holds the default locale from before
     * that test changed it, and tearDown puts it back.
     */
    private final Locale locale = Locale.getDefault();
    private String userId;

    @Before
    public void setUp() throws Exception {
        TestEnvironment.start();
        // Registration answers through callbacks, and this future turns them into a blocking
        // result. A failure surfaces from get as an ExecutionException, and no answer as a timeout
        // after 15 seconds. The later get at 115 returns at once because the future has already
        // completed.
        CompletableFuture<FirebaseUserData> user = new CompletableFuture<>();
        Platform.getPlatform().getInstance(FirebaseAccountService.class).registerWithEmailAndPassword(
                StringUtils.generateRandomString("abcdef", 12) + "@accounts.example", "password", user::complete, user::completeExceptionally);
        userId = user.get(15, TimeUnit.SECONDS).uid;
        AuthenticationData.getInstance().setUserId(userId);
        AuthenticationData.getInstance().setUserToken(user.get().token);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private static boolean checked() {
        return StorageManager.getInstance().getPreferences().contains(CHECKED);
    }

    @Test
    public void missingLanguageIsReportedAndTheFlagStored() throws Exception {
        Locale.setDefault(Locale.FRENCH);
        MissingLanguageNotifier.checkForLanguage();
        // The report is read only after the flag appears, so the test relies on the flag being
        // stored no earlier than the report.
        waitFor(MissingLanguageNotifierTest::checked);
        assertNotNull(read("missingLanguages/fr/" + userId, String.class));
    }

    @Test
    public void shippedLanguagesStoreTheFlagWithoutReport() throws Exception {
        for (String language : new String[]{"en", "ca"}) {
            // The environment is restarted on each pass, so both languages start from the same
            // setup.
            TestEnvironment.start();
            Locale.setDefault(new Locale(language));
            MissingLanguageNotifier.checkForLanguage();
            // The flag is checked at once, with no waitFor, so for these languages it must be
            // stored before checkForLanguage returns.
            assertTrue(checked());
            // The language's whole node is read, not the user's child, so a report for this
            // language by any user fails the test.
            assertNull(read("missingLanguages/" + language, Map.class));
        }
    }

    @Test
    public void nothingHappensOnceTheFlagIsStored() throws Exception {
        StorageManager.getInstance().getPreferences().put(CHECKED, true);
        Locale.setDefault(Locale.GERMAN);
        MissingLanguageNotifier.checkForLanguage();
        // Half a second gives a background report time to appear; the test can only show that none
        // did within that time.
        Thread.sleep(500);
        assertNull(read("missingLanguages/de", Map.class));
    }
}
