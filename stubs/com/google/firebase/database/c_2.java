// Stand-in for Firebase's Android database SDK (see g): c_2 is an error of an operation. The
// in-memory database refuses nothing once a value is taken, so none is made.
package com.google.firebase.database;

public class c_2 {
    private final String message;

    c_2(String message) {
        this.message = message;
    }

    /** The error as an exception. */
    public Exception b() {
        return new RuntimeException(message);
    }
}
