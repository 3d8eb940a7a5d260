/*
 * Drives the account manager against the stub server from TestEnvironment: first-run registration
 * and merging of an earlier account, later logins, re-registration after a rejected password,
 * retry after a taken email, Facebook linking, and partial saves. setUp clears the preferences and
 * zeroes credits and level on the shared account data. Each test then calls authenticate and polls
 * until the shared AuthenticationData singleton changes and the manager's private authenticating
 * flag clears.
 */
package com.jalbevio.commons.account.firebase;

import static com.jalbevio.TestEnvironment.read;
import static com.jalbevio.TestEnvironment.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.facebook.FacebookLogin;
import com.jalbevio.TestEnvironment;
import com.jalbevio.TestEnvironment.Result;
import com.jalbevio.commons.CommonsData;
import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.commons.account.AccountManager;
import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.server.firebase.FirebaseNode;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.wordsnack.account.WordSnackAccountData;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robovm.pods.Platform;

public class FirebaseAccountManagerTest {
    private final AuthenticationData auth = AuthenticationData.getInstance();
    private WordSnackAccountData data;

    @Before
    public void setUp() throws Exception {
        TestEnvironment.start();
        data = (WordSnackAccountData) AbstractAccountData.getInstance();
        data.credits = 0;
        data.level = 1;
    }

    /**
     * Read by reflection so the tests can wait for the whole authentication to end; renaming that
     * field makes every waiting test fail with NoSuchFieldException.
     */
    private static boolean authenticating(AccountManager manager) throws Exception {
        Field field = AccountManager.class.getDeclaredField("authenticating");
        field.setAccessible(true);
        return (Boolean) field.get(manager);
    }

    /** A manager that has authenticated. */
    private static FirebaseAccountManager authenticated() throws Exception {
        FirebaseAccountManager manager = new FirebaseAccountManager();
        manager.authenticate();
        // The token can already be set while the flag still shows work going on, so both are
        // polled within the 15-second limit of waitFor.
        waitFor(() -> AuthenticationData.getInstance().getUserToken() != null && !authenticating(manager));
        return manager;
    }

    private static void setOnServer(String path, Object value) throws Exception {
        Result<Void> done = new Result<>();
        new FirebaseNode(path).set(value, done);
        assertEquals(null, done.error());
    }

    @Test
    public void firstRunRegistersSavesAndMergesAnEarlierRegistration() throws Exception {
        authenticated();
        String firstUser = auth.getUserId();
        assertTrue(CommonsData.getInstance().isRegistered());
        assertNotNull(read("users/" + firstUser, Map.class).get("updatedAt"));
        // A known credit count on the first account lets the merge below be told apart from the
        // zero that setUp stored locally.
        setOnServer("users/" + firstUser + "/credits", 40);

        // The same device installs again: only its advertising id is left.
        String advertisingId = StorageManager.getInstance().getPreferences().getString("advertisingId");
        // Clearing the preferences again mimics a reinstall; the advertising id is the one value
        // carried over into it.
        TestEnvironment.start();
        StorageManager.getInstance().getPreferences().put("advertisingId", advertisingId);
        authenticated();
        // A new user id is issued, yet credits of 40 arrive locally, which shows that the earlier
        // account's data was merged in.
        assertNotEquals(firstUser, auth.getUserId());
        waitFor(() -> data.credits == 40);
        assertNotNull(read("users/" + auth.getUserId(), Map.class));
    }

    @Test
    public void laterStartsLogInAndInvalidCredentialsRegisterAnew() throws Exception {
        authenticated();
        String user = auth.getUserId();
        String token = auth.getUserToken();
        FirebaseAccountManager second = new FirebaseAccountManager();
        second.authenticate();
        // Logging in again with the stored credentials changes the token but must keep the user
        // id.
        waitFor(() -> !token.equals(auth.getUserToken()) && !authenticating(second));
        assertEquals(user, auth.getUserId());

        // With a wrong stored password the login fails, and the manager registers a new user with
        // a new password.
        auth.setPassword("wrong");
        FirebaseAccountManager third = new FirebaseAccountManager();
        third.authenticate();
        waitFor(() -> !user.equals(auth.getUserId()) && !authenticating(third));
        assertNotEquals("wrong", auth.getPassword());
        // The new account's save runs after the registration has ended.
        waitFor(() -> read("users/" + auth.getUserId(), Map.class) != null);
    }

    @Test
    public void emailInUseRetriesWithAnotherEmail() throws Exception {
        FirebaseAccountService service = Platform.getPlatform().getInstance(FirebaseAccountService.class);
        Result<Void> taken = new Result<>();
        // Registers the address once directly so it is taken before the manager runs; success and
        // failure both complete the result, and error() just waits for either.
        service.registerWithEmailAndPassword("taken@accounts.example", "password", user -> taken.invoke(null), taken);
        taken.error();
        List<String> emails = new CopyOnWriteArrayList<>();
        // Records each email the manager tries and rewrites only the first to the taken one, so
        // one retry with a new email is expected, two attempts in all.
        FirebaseAccountService firstEmailTaken = (FirebaseAccountService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{FirebaseAccountService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("registerWithEmailAndPassword")) {
                        emails.add((String) args[0]);
                        if (emails.size() == 1) {
                            args[0] = "taken@accounts.example";
                        }
                    }
                    return method.invoke(service, args);
                });
        FirebaseAccountManager manager = new FirebaseAccountManager();
        Field field = FirebaseAccountManager.class.getDeclaredField("service");
        field.setAccessible(true);
        field.set(manager, firstEmailTaken);
        manager.authenticate();
        waitFor(() -> emails.size() == 2 && auth.getUserToken() != null && !authenticating(manager));
        // The stored email is the second attempt's, not the rewritten first one.
        assertEquals(emails.get(1), auth.getEmail());
    }

    @Test
    public void facebookRegistrationLinksThenLogsInOnAnotherDevice() throws Exception {
        FirebaseAccountManager first = authenticated();
        String firstUser = auth.getUserId();
        setOnServer("users/" + firstUser + "/credits", 70);
        // The ids of the simulated Facebook login derive from the first user id, and the second
        // device after the reset logs in with the same ones.
        FacebookLogin.logIn("fb-" + firstUser, "fb-token-" + firstUser);
        String token = auth.getUserToken();
        first.registerWithFacebook();
        waitFor(() -> !token.equals(auth.getUserToken()));

        TestEnvironment.start();
        // A fresh account that registers with the same Facebook login resolves to the first user
        // and its server credits of 70.
        authenticated().registerWithFacebook();
        waitFor(() -> firstUser.equals(auth.getUserId()) && data.credits == 70);
    }

    @Test
    public void saveSendsTheWholeDataThenOnlyChangedEntries() throws Exception {
        FirebaseAccountManager manager = authenticated();
        String path = "users/" + auth.getUserId();
        data.credits = 5;
        manager.saveData();
        // Numbers read into a Map come back as Double, so 5 is compared as Double.valueOf(5).
        waitFor(() -> Double.valueOf(5).equals(read(path, Map.class).get("credits")));
        setOnServer(path + "/name", "renamed on the server");
        data.level = 3;
        manager.saveData();
        waitFor(() -> Double.valueOf(3).equals(read(path, Map.class).get("level")));
        // The second save sent only the changed level, so the name written on the server in
        // between survives.
        assertEquals("renamed on the server", read(path, Map.class).get("name"));
    }
}
