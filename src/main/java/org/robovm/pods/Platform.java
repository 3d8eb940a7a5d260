/*
 * A singleton registry from an interface to the class that implements it on this platform, filled
 * once in the private constructor. getInstance looks up the registered class and calls a
 * constructor of it by reflection, passing the arguments through unchanged.
 */
package org.robovm.pods;

import com.jalbevio.commons.account.firebase.FirebaseAccountService;
import com.jalbevio.commons.account.firebase.FirebaseRESTAccountService;
import com.jalbevio.commons.server.firebase.AndroidFirebaseDatabaseReference;
import com.jalbevio.commons.server.firebase.FirebaseDatabaseReference;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the platform's implementation of an interface, passing the given arguments to its
 * constructor.
 */
public final class Platform {
    /**
     * Created eagerly when the class loads, so the map is filled before any caller can reach
     * getPlatform.
     */
    private static final Platform instance = new Platform();
    private final Map<Class<?>, Class<?>> implementations = new HashMap<>();

    private Platform() {
        implementations.put(FirebaseDatabaseReference.class, AndroidFirebaseDatabaseReference.class);
        implementations.put(FirebaseAccountService.class, FirebaseRESTAccountService.class);
    }

    public static Platform getPlatform() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T getInstance(Class<T> type, Object... args) {
        Class<?> implementation = implementations.get(type);
        if (implementation == null) {
            throw new IllegalArgumentException("No implementation registered for " + type.getName());
        }
        // Takes the first declared constructor whose parameter count equals the argument count;
        // parameter types are not compared, so with two constructors of the same arity, whichever
        // reflection lists first is used, and wrong argument types fail in newInstance.
        for (Constructor<?> constructor : implementation.getDeclaredConstructors()) {
            if (constructor.getParameterCount() == args.length) {
                try {
                    constructor.setAccessible(true);
                    return (T) constructor.newInstance(args);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Cannot create " + implementation.getName(), e);
                }
            }
        }
        throw new IllegalArgumentException("No constructor of " + implementation.getName() + " takes " + args.length + " arguments");
    }
}
