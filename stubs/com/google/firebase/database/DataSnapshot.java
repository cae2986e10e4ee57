// Stand-in for the Firebase Realtime Database SDK (not served here): a small client over the database's REST form.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    public DataSnapshot(Object value) {
        this.value = value;
    }

    /** The value as Gson parsed it: a map for a JSON object, else a string, number, boolean, list or null. */
    public Object getValue() {
        return value;
    }
}
