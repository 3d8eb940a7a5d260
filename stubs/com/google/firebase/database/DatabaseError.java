// Stand-in for Firebase's Android database SDK (see FirebaseDatabase): an error of an operation.
// The in-memory database refuses nothing once a value is taken, so none is made.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    /** The error as an exception. */
    public Exception toException() {
        return new RuntimeException(message);
    }
}
