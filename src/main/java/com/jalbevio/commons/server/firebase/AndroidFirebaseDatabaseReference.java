/*
 * Implements the database reference interface on the native Firebase Android SDK, getting the root
 * reference through init() at the start of every call. Each operation moves from the root to an
 * optional child path. Reads then register a one-shot listener, the blocking writes wait on a Task
 * on the calling thread, and the async writes pass a completion lambda. Read values are used as
 * they are when their runtime class matches the requested type, and are otherwise converted by a
 * Gson JSON round trip. Writes first shape the value through
 * FirebaseDatabase.convertValueForWrite.
 */
package com.jalbevio.commons.server.firebase;

import com.google.gson.Gson;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.robovm.pods.Callback1;

/**
 * Every operation calls init() first, and when it returns false nothing is done and no callback is
 * ever invoked. Each body catches any Throwable and prints it; a failure before the listener is
 * attached goes to the callback as the error, and the blocking methods return false or null.
 */
public class AndroidFirebaseDatabaseReference implements FirebaseDatabaseReference {
    /**
     * Static switch read by init(), and the only way ref gets assigned, so it must be true by the
     * first operation. If it is turned false again after ref exists, the last cached reference
     * stays in use.
     */
    public static boolean UNLOCKED = false;

    private final String databaseUrl;
    /**
     * Root reference of the database at databaseUrl, null until init() runs with UNLOCKED true.
     * Operations copy it to a local before descending into a child, so this field always stays the
     * root.
     */
    private DatabaseReference ref;
    /**
     * Shared by every listener and write for the JSON round trips between SDK values and caller
     * types.
     */
    private Gson gson = new Gson();
    private com.google.firebase.database.FirebaseDatabase database;

    AndroidFirebaseDatabaseReference(String databaseUrl) {
        this.databaseUrl = databaseUrl;
    }

    /**
     * While UNLOCKED is true, this looks up the database and root again on every call. With
     * UNLOCKED false it falls back to any ref cached earlier. Returns whether a root reference is
     * available.
     */
    private boolean init() {
        if (UNLOCKED) {
            database = com.google.firebase.database.FirebaseDatabase.getInstance(databaseUrl);
            ref = database.getReference();
        }
        return ref != null;
    }

    @Override
    public void setAuthToken(String token) {
    }

    @Override
    public <T> void getValue(String child, final Class<T> type, final FirebaseResponse<T> callback) {
        try {
            if (init()) {
                DatabaseReference ref = this.ref;
                if (child != null) {
                    ref = ref.child(child);
                }
                // Fires once with the current data and then detaches, so the callback runs after
                // getValue has returned.
                ref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (callback != null) {
                            Object value = dataSnapshot.getValue();
                            // A null value and a snapshot that does not exist are both reported as
                            // a null value with a null error.
                            if (value != null && dataSnapshot.exists()) {
                                // Only an exact class match skips conversion. The SDK yields Long,
                                // Double, Boolean, String, Map or List, so a stored whole number
                                // read as Long passes through, while the same number read as
                                // Integer goes through Gson.
                                if (value.getClass() == type) {
                                    @SuppressWarnings("unchecked")
                                    T castValue = (T) value;
                                    callback.onResponse(castValue, null);
                                } else {
                                    // Serialises the raw map, list or number to JSON and parses it
                                    // into type. For example, a stored {score: 3} read as a class
                                    // with an int score field gives score 3.
                                    T converted = gson.fromJson(gson.toJson(value), type);
                                    callback.onResponse(converted, null);
                                }
                            } else {
                                callback.onResponse(null, null);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        if (callback != null) {
                            // Cancellation, such as a denied read, reaches the callback as the
                            // error's exception form.
                            callback.onResponse(null, databaseError != null ? databaseError.toException() : null);
                        }
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
            if (callback != null) {
                callback.onResponse(null, t);
            }
        }
    }

    @Override
    public <T> void query(String child, FirebaseQuery query, final Class<T> type, final FirebaseResponse<Map<String, T>> callback) {
        try {
            if (init()) {
                DatabaseReference ref = this.ref;
                if (child != null) {
                    ref = ref.child(child);
                }

                Query dbQuery;
                // The three reserved names select key, value or priority ordering, and any other
                // string is used as a child path to order by. Every FirebaseQuery factory sets
                // orderBy.
                switch (query.orderBy) {
                    case FirebaseQuery.KEY:
                        dbQuery = ref.orderByKey();
                        break;
                    case FirebaseQuery.VALUE:
                        dbQuery = ref.orderByValue();
                        break;
                    case FirebaseQuery.PRIORITY:
                        dbQuery = ref.orderByPriority();
                        break;
                    default:
                        dbQuery = ref.orderByChild(query.orderBy);
                        break;
                }

                // Zero stands for "not set", so a limit given explicitly as 0 is not applied here.
                if (query.limitToFirst != 0) {
                    dbQuery = dbQuery.limitToFirst(query.limitToFirst);
                }

                if (query.limitToLast != 0) {
                    dbQuery = dbQuery.limitToLast(query.limitToLast);
                }

                // The SDK takes boolean, double or String bounds, so any Number is widened:
                // startAt(5L) is stored as a Long and reaches the SDK as 5.0. Any other object is
                // passed as its toString().
                if (query.startAt != null) {
                    if (query.startAt instanceof Boolean) {
                        dbQuery = dbQuery.startAt(((Boolean) query.startAt).booleanValue());
                    } else if (query.startAt instanceof Number) {
                        dbQuery = dbQuery.startAt(((Number) query.startAt).doubleValue());
                    } else {
                        dbQuery = dbQuery.startAt(query.startAt.toString());
                    }
                }

                // Same conversion as startAt, applied to the upper bound.
                if (query.endAt != null) {
                    if (query.endAt instanceof Boolean) {
                        dbQuery = dbQuery.endAt(((Boolean) query.endAt).booleanValue());
                    } else if (query.endAt instanceof Number) {
                        dbQuery = dbQuery.endAt(((Number) query.endAt).doubleValue());
                    } else {
                        dbQuery = dbQuery.endAt(query.endAt.toString());
                    }
                }

                // Same conversion for an exact match. equalTo(true) takes the Boolean branch.
                if (query.equalTo != null) {
                    if (query.equalTo instanceof Boolean) {
                        dbQuery = dbQuery.equalTo(((Boolean) query.equalTo).booleanValue());
                    } else if (query.equalTo instanceof Number) {
                        dbQuery = dbQuery.equalTo(((Number) query.equalTo).doubleValue());
                    } else {
                        dbQuery = dbQuery.equalTo(query.equalTo.toString());
                    }
                }

                dbQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Results go into a HashMap, so the order produced by the query is not
                        // kept in the result.
                        Map<String, T> data = new HashMap<>();
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            String key = ds.getKey();
                            Object value = ds.getValue();
                            // Each child is converted as in getValue: used as is on an exact class
                            // match, otherwise through Gson.
                            if (value.getClass() == type) {
                                @SuppressWarnings("unchecked")
                                T castValue = (T) value;
                                data.put(key, castValue);
                            } else {
                                T converted = gson.fromJson(gson.toJson(value), type);
                                data.put(key, converted);
                            }
                        }

                        // The map is built even without a callback. An empty map means no child
                        // matched.
                        if (callback != null) {
                            callback.onResponse(data, null);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        if (callback != null) {
                            callback.onResponse(null, databaseError != null ? databaseError.toException() : null);
                        }
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
            if (callback != null) {
                callback.onResponse(null, t);
            }
        }
    }

    @Override
    public <T> boolean setValue(String child, T value, String timestampName) {
        boolean success = false;
        try {
            if (init()) {
                DatabaseReference ref = this.ref;
                if (child != null) {
                    ref = ref.child(child);
                }

                // Converts beans to maps and adds the server timestamp under timestampName when
                // one is given.
                Object data = FirebaseDatabase.convertValueForWrite(gson, value, timestampName);
                Task<Void> task = ref.setValue(data);
                try {
                    // Blocks the calling thread until the write finishes. An interrupt or a failed
                    // write returns false, and any other Throwable is caught below with the same
                    // result.
                    Tasks.await(task);
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                    return success;
                }
                success = task.isSuccessful();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return success;
    }

    @Override
    public <T> void setValue(String child, T value, String timestampName, final Callback1<Throwable> callback) {
        try {
            if (init()) {
                DatabaseReference ref = this.ref;
                if (child != null) {
                    ref = ref.child(child);
                }

                Object data = FirebaseDatabase.convertValueForWrite(gson, value, timestampName);
                // The completion hands the callback null on success and the error's exception on
                // failure.
                ref.setValue(data, (databaseError, databaseReference) -> {
                    if (callback != null) {
                        callback.invoke(databaseError != null ? databaseError.toException() : null);
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
            if (callback != null) {
                callback.invoke(t);
            }
        }
    }

    @Override
    public <T> String addValue(String child, T value, String timestampName) {
        try {
            if (init()) {
                DatabaseReference ref = this.ref;
                if (child != null) {
                    ref = ref.child(child);
                }

                // push() creates a child under a key generated on the client, so the id exists
                // before anything is written. It is returned only once the write has completed.
                DatabaseReference push = ref.push();
                String id = push.getKey();
                Object data = FirebaseDatabase.convertValueForWrite(gson, value, timestampName);
                Task<Void> task = push.setValue(data);
                try {
                    // A failed write surfaces as ExecutionException and returns null in place of
                    // the key.
                    Tasks.await(task);
                    return id;
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    @Override
    public <T> void addValue(String child, T value, String timestampName, final FirebaseResponse<String> response) {
        try {
            if (init()) {
                DatabaseReference ref = this.ref;
                if (child != null) {
                    ref = ref.child(child);
                }

                DatabaseReference push = ref.push();
                String id = push.getKey();

                Object data = FirebaseDatabase.convertValueForWrite(gson, value, timestampName);
                // The key captured before the write goes to the response only when the completion
                // carries no error.
                push.setValue(data, (databaseError, databaseReference) -> {
                    if (response != null) {
                        if (databaseError != null) {
                            response.onResponse(null, databaseError.toException());
                        } else {
                            response.onResponse(id, null);
                        }
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
            if (response != null) {
                response.onResponse(null, t);
            }
        }
    }

    @Override
    public void updateValue(String child, Map<String, Object> value, String timestampName, final Callback1<Throwable> callback) {
        try {
            if (init()) {
                // The timestamp is put straight into the caller's map, so that map is changed by
                // this call. If the map is unmodifiable, put throws, and the catch below reports
                // that to the callback.
                if (timestampName != null) {
                    value.put(timestampName, FirebaseServerTimestamp.getInstance());
                }
                DatabaseReference ref = this.ref;
                if (child != null) {
                    ref = ref.child(child);
                }

                // updateChildren writes only the listed keys and leaves the node's other children
                // as they are.
                ref.updateChildren(value, (databaseError, databaseReference) -> {
                    if (callback != null) {
                        callback.invoke(databaseError != null ? databaseError.toException() : null);
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
            if (callback != null) {
                callback.invoke(t);
            }
        }
    }

    @Override
    public void deleteValue(String child, final Callback1<Throwable> callback) {
        try {
            if (init()) {
                DatabaseReference ref = this.ref;
                if (child != null) {
                    ref = ref.child(child);
                }

                // With a null child this removes everything under the database root.
                ref.removeValue((databaseError, databaseReference) -> {
                    if (callback != null) {
                        callback.invoke(databaseError != null ? databaseError.toException() : null);
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
            if (callback != null) {
                callback.invoke(t);
            }
        }
    }
}
