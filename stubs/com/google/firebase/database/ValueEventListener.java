// Stand-in for Firebase's Android database SDK (see FirebaseDatabase): told of a value read.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
