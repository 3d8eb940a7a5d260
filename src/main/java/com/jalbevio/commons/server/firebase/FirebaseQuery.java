/*
 * Records a query in two parallel forms: typed fields read by the Android reference, and a map of
 * string parameters whose values are formatted for a query string. A query starts from one of the
 * orderBy factories. Each chained setter stores its value in both forms and returns this. Setting
 * a parameter again replaces the earlier value in both forms.
 */
package com.jalbevio.commons.server.firebase;

import java.util.HashMap;
import java.util.Map;

public class FirebaseQuery {
    private static final String STRING_ESCAPE_FORMAT = "\"%s\"";

    private static final String ORDER_BY = "orderBy";
    private static final String LIMIT_TO_FIRST = "limitToFirst";
    private static final String LIMIT_TO_LAST = "limitToLast";
    private static final String START_AT = "startAt";
    private static final String END_AT = "endAt";
    private static final String EQUAL_TO = "equalTo";

    /**
     * Reserved orderBy names. The Android reference treats any other value as a child path.
     */
    protected static final String KEY = "$key";
    protected static final String VALUE = "$value";
    protected static final String PRIORITY = "$priority";

    /**
     * The limits stay 0 while unset, and the bounds stay null. A bound holds the boxed argument,
     * such as a Long for the long overloads.
     */
    protected String orderBy;
    protected int limitToFirst;
    protected int limitToLast;
    protected Object startAt;
    protected Object endAt;
    protected Object equalTo;

    private final Map<String, String> queryParams = new HashMap<String, String>();

    /**
     * Private, so every query gets its orderBy from a factory.
     */
    private FirebaseQuery() {
    }

    public static FirebaseQuery orderByChild(String child) {
        FirebaseQuery query = new FirebaseQuery();
        query.addParam(ORDER_BY, child);
        query.orderBy = child;
        return query;
    }

    public static FirebaseQuery orderByKey() {
        FirebaseQuery query = new FirebaseQuery();
        query.addParam(ORDER_BY, KEY);
        query.orderBy = KEY;
        return query;
    }

    public static FirebaseQuery orderByValue() {
        FirebaseQuery query = new FirebaseQuery();
        query.addParam(ORDER_BY, VALUE);
        query.orderBy = VALUE;
        return query;
    }

    public static FirebaseQuery orderByPriority() {
        FirebaseQuery query = new FirebaseQuery();
        query.addParam(ORDER_BY, PRIORITY);
        query.orderBy = PRIORITY;
        return query;
    }

    public FirebaseQuery limitToFirst(int limit) {
        addParam(LIMIT_TO_FIRST, limit);
        limitToFirst = limit;
        return this;
    }

    public FirebaseQuery limitToLast(int limit) {
        addParam(LIMIT_TO_LAST, limit);
        limitToLast = limit;
        return this;
    }

    public FirebaseQuery startAt(long startAt) {
        addParam(START_AT, startAt);
        this.startAt = startAt;
        return this;
    }

    public FirebaseQuery startAt(double startAt) {
        addParam(START_AT, startAt);
        this.startAt = startAt;
        return this;
    }

    public FirebaseQuery startAt(String startAt) {
        addParam(START_AT, startAt);
        this.startAt = startAt;
        return this;
    }

    public FirebaseQuery endAt(long endAt) {
        addParam(END_AT, endAt);
        this.endAt = endAt;
        return this;
    }

    public FirebaseQuery endAt(double endAt) {
        addParam(END_AT, endAt);
        this.endAt = endAt;
        return this;
    }

    public FirebaseQuery endAt(String endAt) {
        addParam(END_AT, endAt);
        this.endAt = endAt;
        return this;
    }

    public FirebaseQuery equalTo(boolean equalTo) {
        addParam(EQUAL_TO, equalTo);
        this.equalTo = equalTo;
        return this;
    }

    public FirebaseQuery equalTo(long equalTo) {
        addParam(EQUAL_TO, equalTo);
        this.equalTo = equalTo;
        return this;
    }

    public FirebaseQuery equalTo(double equalTo) {
        addParam(EQUAL_TO, equalTo);
        this.equalTo = equalTo;
        return this;
    }

    public FirebaseQuery equalTo(String equalTo) {
        addParam(EQUAL_TO, equalTo);
        this.equalTo = equalTo;
        return this;
    }

    /**
     * Strings are wrapped in double quotes and everything else is converted with String.valueOf.
     * orderByChild("score") stores "\"score\"", orderByKey stores "\"$key\"", limitToFirst(10)
     * stores "10", startAt(2.5) stores "2.5" and equalTo(true) stores "true". The typed fields
     * keep the unquoted value.
     */
    private void addParam(String parameter, Object value) {
        if (value instanceof String) {
            value = String.format(STRING_ESCAPE_FORMAT, value);
        }
        queryParams.put(parameter, String.valueOf(value));
    }

    /**
     * Returns the live map rather than a copy, so later setter calls show up in it.
     */
    protected Map<String, String> getQueryParams() {
        return queryParams;
    }
}
