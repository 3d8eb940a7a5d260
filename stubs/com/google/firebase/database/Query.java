// Stand-in for Firebase's Android database SDK (see FirebaseDatabase): a query on the children of
// a path. Children are ordered by key, by value, by a child's value or by priority (this stand-in
// keeps no priorities, so that leaves them in key order): nulls first, then false, true, numbers,
// strings and objects, ties by key. Keys that are whole numbers come before other keys, in numeric
// order.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each builder call returns a changed copy and leaves the query it was called on as it was; a
 * single read then sorts, filters and cuts the children held at the path.
 */
public class Query {
    private static final int NONE = -1, PRIORITY = 0, KEY = 1, VALUE = 2, CHILD = 3;

    final FirebaseDatabase database;
    final List<String> path;

    private int orderBy = NONE;
    private String orderByChild;
    private Object startAt;
    private Object endAt;
    private Object equalTo;
    private int limitToFirst;
    private int limitToLast;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(database, path);
        query.orderBy = orderBy;
        query.orderByChild = orderByChild;
        query.startAt = startAt;
        query.endAt = endAt;
        query.equalTo = equalTo;
        query.limitToFirst = limitToFirst;
        query.limitToLast = limitToLast;
        return query;
    }

    /**
     * A second order call replaces the first here, where Firebase throws IllegalArgumentException
     * for combined orderBy calls.
     */
    private Query orderBy(int orderBy, String child) {
        Query query = copy();
        query.orderBy = orderBy;
        query.orderByChild = child;
        return query;
    }

    /** Orders by priority. */
    public Query orderByPriority() {
        return orderBy(PRIORITY, null);
    }

    /** Orders by key. */
    public Query orderByKey() {
        return orderBy(KEY, null);
    }

    /** Orders by value. */
    public Query orderByValue() {
        return orderBy(VALUE, null);
    }

    /** Orders by the value of {@code child}. */
    public Query orderByChild(String child) {
        return orderBy(CHILD, child);
    }

    /** Keeps the first {@code limit} children. */
    public Query limitToFirst(int limit) {
        Query query = copy();
        query.limitToFirst = limit;
        return query;
    }

    /** Keeps the last {@code limit} children. */
    public Query limitToLast(int limit) {
        // Both limits are accepted here and apply in turn, first then last, and a limit below one
        // is ignored; Firebase throws on a second limit or a non-positive one.
        Query query = copy();
        query.limitToLast = limit;
        return query;
    }

    /**
     * Each bound call replaces the earlier one here, where Firebase throws when a bound is set
     * twice or equalTo is combined with startAt or endAt.
     */
    private Query withStartAt(Object value) {
        Query query = copy();
        query.startAt = value;
        return query;
    }

    private Query withEndAt(Object value) {
        Query query = copy();
        query.endAt = value;
        return query;
    }

    private Query withEqualTo(Object value) {
        Query query = copy();
        query.equalTo = value;
        return query;
    }

    public Query startAt(boolean value) {
        return withStartAt(value);
    }

    public Query startAt(double value) {
        return withStartAt(value);
    }

    public Query startAt(String value) {
        return withStartAt(value);
    }

    public Query endAt(boolean value) {
        return withEndAt(value);
    }

    public Query endAt(double value) {
        return withEndAt(value);
    }

    public Query endAt(String value) {
        return withEndAt(value);
    }

    public Query equalTo(boolean value) {
        return withEqualTo(value);
    }

    public Query equalTo(double value) {
        return withEqualTo(value);
    }

    public Query equalTo(String value) {
        return withEqualTo(value);
    }

    /** Reads the value once and tells the listener at once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        Object value = database.read(path);
        // With no order set, limits and bounds are dropped and the whole value is given, whereas
        // Firebase applies them in priority order.
        if (orderBy != NONE) {
            value = select(value);
        }
        listener.onDataChange(new DataSnapshot(key, value));
    }

    /** The children that the query keeps, in its order, or null when none. */
    private Object select(Object value) {
        if (!(value instanceof Map)) {
            return null;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Map.Entry<String, Object> child = Map.entry(String.valueOf(entry.getKey()), entry.getValue());
            Object sortValue = sortValue(child);
            if ((startAt == null || compare(sortValue, startAt) >= 0)
                    && (endAt == null || compare(sortValue, endAt) <= 0)
                    && (equalTo == null || compare(sortValue, equalTo) == 0)) {
                children.add(child);
            }
        }
        children.sort((a, b) -> {
            int order = compare(sortValue(a), sortValue(b));
            return order != 0 ? order : compareKeys(a.getKey(), b.getKey());
        });
        if (limitToFirst > 0 && children.size() > limitToFirst) {
            children = children.subList(0, limitToFirst);
        }
        if (limitToLast > 0 && children.size() > limitToLast) {
            children = children.subList(children.size() - limitToLast, children.size());
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            result.put(child.getKey(), child.getValue());
        }
        return result.isEmpty() ? null : result;
    }

    private Object sortValue(Map.Entry<String, Object> child) {
        switch (orderBy) {
            case KEY:
                return child.getKey();
            case VALUE:
                return child.getValue();
            case CHILD:
                Object value = child.getValue();
                for (String key : orderByChild.split("/")) {
                    value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
                }
                return value;
            default:
                return null;
        }
    }

    private int compare(Object a, Object b) {
        if (orderBy == KEY) {
            return compareKeys(String.valueOf(a), String.valueOf(b));
        }
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }

    private static int compareKeys(String a, String b) {
        Long numberA = wholeNumber(a);
        Long numberB = wholeNumber(b);
        if (numberA != null && numberB != null) {
            return Long.compare(numberA, numberB);
        }
        if (numberA != null || numberB != null) {
            return numberA != null ? -1 : 1;
        }
        return a.compareTo(b);
    }

    private static Long wholeNumber(String key) {
        try {
            return Long.parseLong(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
