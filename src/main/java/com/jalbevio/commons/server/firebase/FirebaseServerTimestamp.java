package com.jalbevio.commons.server.firebase;

import java.util.HashMap;

/**
 * The placeholder that the database replaces with the time of the write.
 */
public final class FirebaseServerTimestamp extends HashMap<String, String> {
    private static final FirebaseServerTimestamp instance = new FirebaseServerTimestamp();

    private FirebaseServerTimestamp() {
        put(".sv", "timestamp");
    }

    public static FirebaseServerTimestamp getInstance() {
        return instance;
    }
}
