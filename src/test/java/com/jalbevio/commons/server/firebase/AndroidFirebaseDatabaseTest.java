/*
 * Runs FirebaseNode and the database reference on the Android path under Robolectric. setUp fakes
 * an Android application, turns restDatabase off and sets the reference's static UNLOCKED switch,
 * which tearDown clears again so later tests start locked. The tests cover writes, pushes,
 * updates, reads and deletes, the locked state, and query ordering, bounds and limits.
 */
package com.jalbevio.commons.server.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.jalbevio.TestEnvironment.Result;
import com.jalbevio.commons.CommonsConfig;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Android path: an Android application with restDatabase off, on the in-memory SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidFirebaseDatabaseTest {

    @Before
    public void setUp() {
        Gdx.files = new HeadlessFiles();
        // The proxy answers getType with Android and returns null from every other method, which
        // throws NullPointerException for any method returning a primitive.
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[]{Application.class},
                (proxy, method, args) -> method.getName().equals("getType") ? Application.ApplicationType.Android : null);
        CommonsConfig.getInstance().getFirebaseConfig().restDatabase = false;
        AndroidFirebaseDatabaseReference.UNLOCKED = true;
    }

    @After
    public void tearDown() {
        AndroidFirebaseDatabaseReference.UNLOCKED = false;
    }

    private static <T> T get(String path, Class<T> type) throws Exception {
        Result<T> result = new Result<>();
        new FirebaseNode(path).get(type, result);
        // Fails the test on any read error before returning the value; a missing path gives null,
        // as checked for bob below.
        assertNull(result.error());
        return result.value();
    }

    private static Map<String, Object> entry(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void nodeOperationsGoThroughTheSdk() throws Exception {
        FirebaseDatabaseReference reference = FirebaseDatabase.getReference();
        assertTrue(reference instanceof AndroidFirebaseDatabaseReference);
        FirebaseNode node = new FirebaseNode("job");
        node.setTimestampName("updatedAt");

        Result<Void> set = new Result<>();
        // Set and update go through the node, which adds the updatedAt timestamp; the blocking
        // setValue and addValue on the reference return their outcome directly, true or the new
        // key.
        node.set("ann", entry("score", 3), set);
        assertNull(set.error());
        assertTrue(reference.setValue("job/bob", entry("score", 5), null));
        Result<String> added = new Result<>();
        node.add(entry("score", 7), added);
        String blockingKey = reference.addValue("job", entry("score", 1), null);
        Result<Void> updated = new Result<>();
        node.update("ann", entry("score", 4), updated);
        assertNull(updated.error());

        Map<?, ?> ann = get("job/ann", Map.class);
        // Whole numbers come back as Double from the in-memory database, hence 4.0 for the score
        // updated from 3 to 4.
        assertEquals(4.0, ann.get("score"));
        assertTrue((Double) ann.get("updatedAt") > 0);
        assertEquals(7.0, get("job/" + added.value(), Map.class).get("score"));
        assertEquals(1.0, get("job/" + blockingKey, Map.class).get("score"));

        Result<Void> deleted = new Result<>();
        node.delete("bob", deleted);
        assertNull(deleted.error());
        assertNull(get("job/bob", Map.class));
    }

    @Test
    public void nothingHappensWhileLocked() {
        // While locked, the asynchronous calls never invoke their callbacks and the blocking ones
        // write nothing, setValue giving false and addValue null.
        AndroidFirebaseDatabaseReference.UNLOCKED = false;
        AndroidFirebaseDatabaseReference locked = new AndroidFirebaseDatabaseReference("http://locked/");
        boolean[] called = new boolean[1];
        locked.getValue("any", Object.class, (value, error) -> called[0] = true);
        locked.setValue("any", "value", null, error -> called[0] = true);
        assertFalse(locked.setValue("any", entry("a", 1), null));
        assertNull(locked.addValue("any", entry("a", 1), null));
        assertFalse(called[0]);
    }

    @Test
    public void queriesOrderBoundAndLimit() throws Exception {
        FirebaseDatabaseReference reference = FirebaseDatabase.getReference();
        String[] keys = {"a", "b", "c", "d"};
        // Scores 40, 10 and 30 for a to c and the string x for d; strings sort after all numbers,
        // so the first two are b and c and the last two are a and d.
        Object[] scores = {40, 10, 30, "x"};
        for (int i = 0; i < keys.length; i++) {
            assertTrue(reference.setValue("ranks/" + keys[i], entry("score", scores[i]), null));
        }
        assertEquals("[b, c]", query(FirebaseQuery.orderByChild("score").limitToFirst(2)));
        assertEquals("[a, d]", query(FirebaseQuery.orderByChild("score").limitToLast(2)));
        // Bounds of 20 as a long and 40.0 as a double take in c at 30 and a at 40, so mixed number
        // types compare by value.
        assertEquals("[a, c]", query(FirebaseQuery.orderByChild("score").startAt(20L).endAt(40.0)));
        assertEquals("[d]", query(FirebaseQuery.orderByChild("score").equalTo("x")));
        assertEquals("[b, c]", query(FirebaseQuery.orderByKey().startAt("b").endAt("c")));
        // No child has a priority, so ties are broken by key, and the last two are c and d.
        assertEquals("[c, d]", query(FirebaseQuery.orderByPriority().limitToLast(2)));
        // No child equals true, since each is a map, so the result is an empty set, not null.
        assertEquals("[]", query(FirebaseQuery.orderByValue().equalTo(true)));

        Result<Object> missing = new Result<>();
        new FirebaseNode("ranks/none").get(Object.class, missing);
        // A missing node reads as a null value with a null error, not as a failure.
        assertNull(missing.value());
        assertNull(missing.error());
    }

    /** The keys that the query gives, sorted. */
    private static String query(FirebaseQuery query) throws Exception {
        Result<Map<String, Object>> result = new Result<>();
        new FirebaseNode("ranks").query(query, Object.class, result);
        assertNotNull(result.value());
        return new TreeSet<>(result.value().keySet()).toString();
    }
}
