/*
 * Tests the REST database path against the stub server that TestEnvironment starts: writes,
 * pushes, updates, reads and queries on the main database, separation of the main and company
 * databases, server timestamps, number conversion on write, and how refusals and connection
 * failures reach the callback. Each check waits on a Result, which blocks for up to 15 seconds.
 */
package com.jalbevio.commons.server.firebase;

import static com.jalbevio.TestEnvironment.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.jalbevio.TestEnvironment;
import com.jalbevio.TestEnvironment.Result;
import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.server.ServerError;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class FirebaseRESTDatabaseTest {

    public static class Score {
        public String name;
        public int score;

        Score(String name, int score) {
            this.name = name;
            this.score = score;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestEnvironment.start();
    }

    /**
     * Runs one write with a fresh Result and returns its error after waiting, null on success.
     */
    private static Throwable done(java.util.function.Consumer<Result<Void>> operation) throws Exception {
        Result<Void> result = new Result<>();
        operation.accept(result);
        return result.error();
    }

    @Test
    public void nodeWritesReadsQueriesAndDeletesOnBothDatabases() throws Exception {
        FirebaseNode node = new FirebaseNode("restJob");
        assertNull(done(callback -> node.set("ann", new Score("ann", 3), callback)));
        Result<String> pushed = new Result<>();
        node.add(new Score("bob", 7), pushed);
        // Blocks until the push completes and gives the key the server created for it.
        String key = pushed.value();
        assertNotNull(key);
        Map<String, Object> changes = new HashMap<>();
        changes.put("score", 9);
        assertNull(done(callback -> node.update("ann", changes, callback)));

        assertEquals(9, read("restJob/ann", Score.class).score);
        assertEquals("bob", read("restJob/" + key, Score.class).name);

        Result<Map<String, Score>> top = new Result<>();
        // Highest score only: ann at 9 beats bob at 7, and limitToLast(1) leaves a single entry.
        node.query(FirebaseQuery.orderByChild("score").limitToLast(1), Score.class, top);
        assertEquals("ann", top.value().get("ann").name);
        assertEquals(1, top.value().size());

        // The true flag targets the company database; writing ann there leaves the main database's
        // ann at score 9.
        FirebaseNode company = new FirebaseNode("restJob", true);
        assertNull(done(callback -> company.set("ann", new Score("company", 1), callback)));
        assertEquals(9, read("restJob/ann", Score.class).score);

        // Deleting from the main database removes only that ann, while the company copy is still
        // read back.
        assertNull(done(callback -> node.delete("ann", callback)));
        assertNull(read("restJob/ann", Score.class));
        Result<Score> companyValue = new Result<>();
        company.get("ann", Score.class, companyValue);
        assertEquals("company", companyValue.value().name);
    }

    @Test
    public void mainDatabaseNeedsNoCompanyProject() throws Exception {
        Field companyInstance = FirebaseDatabase.class.getDeclaredField("companyInstance");
        companyInstance.setAccessible(true);
        // Clears the cached company reference and the project id, so getReference must build the
        // main reference without them; the project id is restored in finally, while the cache
        // stays cleared.
        companyInstance.set(null, null);
        CommonsConfig.FirebaseConfig config = CommonsConfig.getInstance().getFirebaseConfig();
        String companyProjectId = config.companyProjectId;
        config.companyProjectId = null;
        try {
            assertNotNull(FirebaseDatabase.getReference());
        } finally {
            config.companyProjectId = companyProjectId;
        }
    }

    @Test
    public void timestampNameAddsTheServerTime() throws Exception {
        FirebaseNode node = new FirebaseNode("timestamped");
        node.setTimestampName("updatedAt");
        long before = System.currentTimeMillis();
        assertNull(done(callback -> node.set("ann", new Score("ann", 1), callback)));
        Map<?, ?> stored = read("timestamped/ann", Map.class);
        double updatedAt = (Double) stored.get("updatedAt");
        // The server's timestamp must lie between the local times taken just before the write and
        // just after the read.
        assertTrue(updatedAt >= before && updatedAt <= System.currentTimeMillis());
    }

    @Test
    public void wholeNumbersAreWrittenAsLongs() {
        Map<String, Object> value = new HashMap<>();
        value.put("whole", 3);
        value.put("half", 2.5);
        // The Integer 3 is written as the Long 3L, while 2.5 stays a Double.
        Map<?, ?> written = (Map<?, ?>) FirebaseDatabase.convertValueForWrite(new Gson(), value, null);
        assertEquals(3L, written.get("whole"));
        assertEquals(2.5, written.get("half"));
    }

    @Test
    public void queriesOrderFilterAndLimit() throws Exception {
        FirebaseNode node = new FirebaseNode("ranking");
        String[] names = {"a", "b", "c", "d"};
        int[] scores = {40, 10, 30, 20};
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            int score = scores[i];
            assertNull(done(callback -> node.set(name, new Score(name, score), callback)));
        }
        Result<Map<String, Score>> lowest = new Result<>();
        node.query(FirebaseQuery.orderByChild("score").limitToFirst(2), Score.class, lowest);
        // Scores 40, 10, 30 and 20 for a to d, so the lowest two are b at 10 and d at 20.
        assertEquals(new HashSet<>(Arrays.asList("b", "d")), lowest.value().keySet());

        Result<Map<String, Score>> range = new Result<>();
        node.query(FirebaseQuery.orderByKey().startAt("b").endAt("c"), Score.class, range);
        assertEquals(new HashSet<>(Arrays.asList("b", "c")), range.value().keySet());

        Result<Map<String, Score>> equal = new Result<>();
        // Equality compares numbers, so 30L finds c, which was stored from the int 30.
        node.query(FirebaseQuery.orderByChild("score").equalTo(30L), Score.class, equal);
        assertEquals(Collections.singleton("c"), equal.value().keySet());
    }

    @Test
    public void errorsReachTheCallback() throws Exception {
        FirebaseNode company = new FirebaseNode("secret", true);
        // A token the stub server never issued makes the company read fail with ServerError; the
        // token is cleared again afterwards.
        company.setAuthToken("not-issued");
        Result<Object> refused = new Result<>();
        company.get(Object.class, refused);
        assertTrue(refused.error() instanceof ServerError);
        company.setAuthToken(null);

        Result<Object> unreachable = new Result<>();
        new FirebaseRESTDatabaseReference("http://localhost:1/").getValue("any", Object.class, unreachable);
        assertNotNull(unreachable.error());
        // An address where nothing listens gives a non-null error that is not a ServerError, which
        // tells a connection failure apart from a refusal.
        assertFalse(unreachable.error() instanceof ServerError);
    }
}
