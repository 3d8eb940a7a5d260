/*
 * Holds two process-wide database references, one for the main project and one for the company
 * project, and builds each lazily from the commons config when it is first requested. The main
 * reference uses the REST client when the config asks for it or the app runs on desktop. Otherwise
 * it uses the platform implementation looked up with the database URL. The company reference is
 * always REST. The class also holds the timestamp helpers and convertValueForWrite, the value
 * preparation used by the Android reference's writes.
 */
package com.jalbevio.commons.server.firebase;

import com.jalbevio.commons.CommonsConfig;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.robovm.pods.Platform;

/**
 * Access the Firebase database.
 */
public class FirebaseDatabase {
    private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Assigned only when null and never reset, so a config change after creation does not affect
     * an existing reference.
     */
    private static FirebaseDatabaseReference instance;
    private static FirebaseDatabaseReference companyInstance;

    public static FirebaseDatabaseReference getReference() {
        createInstances(false);
        return instance;
    }

    public static FirebaseDatabaseReference getCompanyReference() {
        createInstances(true);
        return companyInstance;
    }

    /**
     * Builds the company reference when {@code company} is set, else the main one, so each needs
     * only its own project id.
     */
    private static void createInstances(boolean company) {
        // Nothing is cached when a check throws, so a missing firebase section or project id
        // throws RuntimeException on every request until it is configured.
        if (!company && instance == null) {
            CommonsConfig.FirebaseConfig firebaseConfig = CommonsConfig.getInstance().getFirebaseConfig();
            if (firebaseConfig == null) {
                throw new RuntimeException("Need to setup firebase in app-config.json!");
            }

            if (firebaseConfig.projectId == null) {
                throw new RuntimeException("Need to setup firebase.projectId in app-config.json!");
            }

            final String databaseUrl = firebaseConfig.getDatabaseUrl();
            if (firebaseConfig.restDatabase || Gdx.app.getType() == Application.ApplicationType.Desktop) {
                instance = new FirebaseRESTDatabaseReference(databaseUrl);
            } else {
                instance = Platform.getPlatform().getInstance(FirebaseDatabaseReference.class, databaseUrl);
            }
        }
        if (company && companyInstance == null) {
            CommonsConfig.FirebaseConfig firebaseConfig = CommonsConfig.getInstance().getFirebaseConfig();
            if (firebaseConfig == null) {
                throw new RuntimeException("Need to setup firebase in app-config.json!");
            }

            if (firebaseConfig.companyProjectId == null) {
                throw new RuntimeException("Need to setup firebase.companyProjectId in app-config.json!");
            }

            final String databaseCompanyUrl = firebaseConfig.getDatabaseCompanyUrl();
            companyInstance = new FirebaseRESTDatabaseReference(databaseCompanyUrl);
        }
    }

    /**
     * Returns the current timestamp, followed by the key in parentheses if one is given.
     */
    public static String getTimestampKey(String key) {
        return key != null ? String.format("%s (%s)", getCurrentTimeStamp(), key) : getCurrentTimeStamp();
    }

    public static String getCurrentTimeStamp() {
        // A new formatter on each call, since SimpleDateFormat instances are not thread-safe. It
        // uses the default time zone and a 24-hour clock.
        return new SimpleDateFormat(TIMESTAMP_FORMAT).format(new Date());
    }

    /**
     * Precondition: when timestampKey is set, the converted value must be a map, or the cast below
     * throws ClassCastException. The Android reference's try blocks catch that exception. A null
     * value is returned unchanged and gets no timestamp.
     */
    protected static Object convertValueForWrite(Gson gson, Object value, String timestampKey) {
        Object data;
        if (value != null) {
            Class<?> valueType = value.getClass();
            if (!valueType.isPrimitive() && valueType != String.class) {
                // Round-trip through JSON to turn the value into plain maps, lists and numbers
                data = gson.fromJson(gson.toJson(value), Object.class);
                // Gson parses every JSON number as a Double, so a bean field count = 3 arrives as
                // 3.0, and fixNumberParams turns it back into 3L.
                data = fixNumberParams(data);
            } else {
                data = value;
            }

            if (timestampKey != null) {
                @SuppressWarnings("unchecked")
                Map<String, Object> mapValue = (Map<String, Object>) data;
                mapValue.put(timestampKey, FirebaseServerTimestamp.getInstance());
            }
        } else {
            data = value;
        }
        return data;
    }

    private static Object fixNumberParams(Object data) {
        if (data instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> mapValue = (Map<String, Object>) data;

            for (Map.Entry<String, Object> entry : mapValue.entrySet()) {
                // Only top-level entries are visited, so nested maps and lists keep their Doubles.
                // For example, 4.0 becomes 4L while 2.5 stays a Double.
                if (entry.getValue() instanceof Double) {
                    double d = (double) entry.getValue();
                    if (d % 1 == 0) {
                        // Store whole numbers as long
                        entry.setValue((long) d);
                    }
                }
            }
        }
        return data;
    }
}
