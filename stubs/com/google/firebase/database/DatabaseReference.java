// Stand-in for Firebase Realtime Database's reference (see FirebaseDatabase): with no server to
// read from, a listener gets onCancelled on the main thread, as a refused read would.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

public class DatabaseReference {

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onCancelled(new DatabaseError("No database server to read " + path + " from")));
        return listener;
    }
}
