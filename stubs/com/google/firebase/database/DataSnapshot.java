// Stand-in for Firebase's Android database SDK (see FirebaseDatabase): a snapshot of a value read.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** Whether there is a value. */
    public boolean exists() {
        return value != null;
    }

    /** The value: maps, lists, Long, Double, String or Boolean. */
    public Object getValue() {
        return value;
    }

    /** The key, or null at the root. */
    public String getKey() {
        return key;
    }

    /** The children in order; none for a value that is not a map. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(String.valueOf(entry.getKey()), entry.getValue()));
            }
        }
        return children;
    }
}
