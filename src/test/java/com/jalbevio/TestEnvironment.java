package com.jalbevio;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.server.firebase.FirebaseNode;
import com.jalbevio.commons.server.firebase.FirebaseResponse;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.robovm.pods.Callback1;

import stubserver.StubServer;

/**
 * The desktop program's surroundings for tests: the headless application (working directory
 * assets/, preferences of their own) and the stub server at the address app-config.json gives.
 */
public final class TestEnvironment {
    public static StubServer server;
    /** The store's records that a transaction paid for a product, which the tests fill. */
    public static final Map<String, String> paidProducts = new ConcurrentHashMap<>();

    /** Starts both once and empties the preferences. */
    public static synchronized void start() throws Exception {
        if (server == null) {
            server = new StubServer(8090) {
                @Override
                protected String paidProduct(String transactionId) {
                    return paidProducts.get(transactionId);
                }
            };
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            config.preferencesDirectory = ".prefs-wordsnack-test/";
            new HeadlessApplication(new ApplicationAdapter() {}, config);
        }
        Gdx.app.getPreferences(CommonsConfig.getInstance().getPackageName()).clear();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The value and error that a response, or a callback of errors, was given. */
    public static class Result<T> implements FirebaseResponse<T>, Callback1<Throwable> {
        private final CompletableFuture<Object[]> future = new CompletableFuture<>();

        @Override
        public void onResponse(T value, Throwable error) {
            future.complete(new Object[]{value, error});
        }

        @Override
        public void invoke(Throwable error) {
            onResponse(null, error);
        }

        @SuppressWarnings("unchecked")
        public T value() throws Exception {
            return (T) future.get(15, TimeUnit.SECONDS)[0];
        }

        public Throwable error() throws Exception {
            return (Throwable) future.get(15, TimeUnit.SECONDS)[1];
        }
    }

    /** The value at {@code path} in the main database, as a {@code type}. */
    public static <T> T read(String path, Class<T> type) throws Exception {
        Result<T> result = new Result<>();
        new FirebaseNode(path).get(type, result);
        return result.value();
    }
}
