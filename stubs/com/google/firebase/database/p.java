// Stand-in for Firebase's Android database SDK (see g): p is told of a value read.
package com.google.firebase.database;

public interface p {
    void onDataChange(b_2 dataSnapshot);

    void onCancelled(c_2 databaseError);
}
