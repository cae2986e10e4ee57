// Stand-in for the Firebase Realtime Database SDK (not served here): a small client over the database's REST form.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
