// Stand-in for Firebase's Android database SDK (see FirebaseDatabase): a reference to one path.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    /** Told when a write has ended; the error is null when it succeeded. */
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference reference);
    }

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    /** The reference to {@code child}, a key or a path of keys joined by '/'. */
    public DatabaseReference child(String child) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : child.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /** A reference to a new child under a new key. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    /** The last key of the path, or null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Sets the value here; the task has ended when this returns. */
    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return new Task<>(null, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        database.write(path, value);
        complete(listener);
    }

    /** Sets each entry, keyed by a child path, leaving the other children as they are. */
    public void updateChildren(Map<String, Object> values, CompletionListener listener) {
        synchronized (database) {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                database.write(child(entry.getKey()).path, entry.getValue());
            }
        }
        complete(listener);
    }

    /** Removes the value here. */
    public void removeValue(CompletionListener listener) {
        database.write(path, null);
        complete(listener);
    }

    private void complete(CompletionListener listener) {
        if (listener != null) {
            listener.onComplete(null, this);
        }
    }
}
