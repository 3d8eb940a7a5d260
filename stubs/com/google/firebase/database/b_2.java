// Stand-in for Firebase's Android database SDK (see g): b_2 is a snapshot of a value read.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class b_2 {
    private final String key;
    private final Object value;

    b_2(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** Whether there is a value. */
    public boolean a() {
        return value != null;
    }

    /** The value: maps, lists, Long, Double, String or Boolean. */
    public Object b() {
        return value;
    }

    /** The key, or null at the root. */
    public String d() {
        return key;
    }

    /** The children in order; none for a value that is not a map. */
    public Iterable<b_2> e() {
        List<b_2> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new b_2(String.valueOf(entry.getKey()), entry.getValue()));
            }
        }
        return children;
    }
}
