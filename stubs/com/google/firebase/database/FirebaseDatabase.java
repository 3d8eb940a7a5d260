// Stand-in for Firebase's Android database SDK, which is not served: a working in-memory
// database under the class and member names that the project's code calls, and no others.
// FirebaseDatabase is a database: one tree per URL, kept for the life of the process. Listeners
// are called at once on the calling thread.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> databases = new HashMap<>();
    private static long lastPushTime;
    private static int pushSequence;

    private final Map<String, Object> root = new LinkedHashMap<>();

    /** The database at {@code url}. */
    public static synchronized FirebaseDatabase getInstance(String url) {
        return databases.computeIfAbsent(url, key -> new FirebaseDatabase());
    }

    /** The reference to the root. */
    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    /** A new child key; keys made later sort after earlier ones. */
    static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        pushSequence = now == lastPushTime ? pushSequence + 1 : 0;
        lastPushTime = now;
        return String.format("-%013d%04d", now, pushSequence);
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    /** Writes {@code value} at {@code path}; null or an empty map removes what is there. */
    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object value) {
        value = normalize(value);
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) value);
            }
            return;
        }
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> node = root;
        for (String key : path.subList(0, path.size() - 1)) {
            parents.add(node);
            Object child = node.get(key);
            if (!(child instanceof Map)) {
                if (value == null) {
                    return;
                }
                child = new LinkedHashMap<String, Object>();
                node.put(key, child);
            }
            node = (Map<String, Object>) child;
        }
        String last = path.get(path.size() - 1);
        if (value == null) {
            node.remove(last);
            // Parents left empty go too.
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(path.get(i));
                node = parents.get(i);
            }
        } else {
            node.put(last, value);
        }
    }

    /**
     * The stored form of a value: whole-number types as Long, float as Double, maps without their
     * null entries, and the server timestamp placeholder as the time of the write.
     */
    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
                return System.currentTimeMillis();
            }
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    result.put(String.valueOf(entry.getKey()), child);
                }
            }
            return result.isEmpty() ? null : result;
        }
        if (value instanceof List) {
            List<Object> result = new ArrayList<>();
            for (Object item : (List<?>) value) {
                result.add(normalize(item));
            }
            return result;
        }
        throw new IllegalArgumentException("Cannot store a value of " + value.getClass());
    }

    private static Object copy(Object node) {
        if (node instanceof Map) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                result.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
            }
            return result;
        }
        if (node instanceof List) {
            List<Object> result = new ArrayList<>();
            for (Object item : (List<?>) node) {
                result.add(copy(item));
            }
            return result;
        }
        return node;
    }
}
