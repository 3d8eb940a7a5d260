// Stand-in for Firebase's Android database SDK (see g): m is a query on the children of a path.
// Children are ordered by key, by value, by a child's value or by priority (this stand-in keeps
// no priorities, so that leaves them in key order): nulls first, then false, true, numbers,
// strings and objects, ties by key. Keys that are whole numbers come before other keys, in
// numeric order.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class m {
    private static final int NONE = -1, PRIORITY = 0, KEY = 1, VALUE = 2, CHILD = 3;

    final g database;
    final List<String> path;

    private int orderBy = NONE;
    private String orderByChild;
    private Object startAt;
    private Object endAt;
    private Object equalTo;
    private int limitToFirst;
    private int limitToLast;

    m(g database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    private m copy() {
        m query = new m(database, path);
        query.orderBy = orderBy;
        query.orderByChild = orderByChild;
        query.startAt = startAt;
        query.endAt = endAt;
        query.equalTo = equalTo;
        query.limitToFirst = limitToFirst;
        query.limitToLast = limitToLast;
        return query;
    }

    private m orderBy(int orderBy, String child) {
        m query = copy();
        query.orderBy = orderBy;
        query.orderByChild = child;
        return query;
    }

    /** Orders by priority. */
    public m d() {
        return orderBy(PRIORITY, null);
    }

    /** Orders by key. */
    public m e() {
        return orderBy(KEY, null);
    }

    /** Orders by value. */
    public m f() {
        return orderBy(VALUE, null);
    }

    /** Orders by the value of {@code child}. */
    public m e(String child) {
        return orderBy(CHILD, child);
    }

    /** Keeps the first {@code limit} children. */
    public m a(int limit) {
        m query = copy();
        query.limitToFirst = limit;
        return query;
    }

    /** Keeps the last {@code limit} children. */
    public m b(int limit) {
        m query = copy();
        query.limitToLast = limit;
        return query;
    }

    private m startAt(Object value) {
        m query = copy();
        query.startAt = value;
        return query;
    }

    private m endAt(Object value) {
        m query = copy();
        query.endAt = value;
        return query;
    }

    private m equalTo(Object value) {
        m query = copy();
        query.equalTo = value;
        return query;
    }

    public m a(boolean value) {
        return startAt(value);
    }

    public m a(double value) {
        return startAt(value);
    }

    public m b(String value) {
        return startAt(value);
    }

    public m b(boolean value) {
        return endAt(value);
    }

    public m b(double value) {
        return endAt(value);
    }

    public m c(String value) {
        return endAt(value);
    }

    public m c(boolean value) {
        return equalTo(value);
    }

    public m c(double value) {
        return equalTo(value);
    }

    public m d(String value) {
        return equalTo(value);
    }

    /** Reads the value once and tells the listener at once. */
    public void a(p listener) {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        Object value = database.read(path);
        if (orderBy != NONE) {
            value = select(value);
        }
        listener.onDataChange(new b_2(key, value));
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
