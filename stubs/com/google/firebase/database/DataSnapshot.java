// Stand-in for Firebase Realtime Database's snapshot (see FirebaseDatabase): holds the value read
// at a path (JSON-like maps, lists and primitives) and maps it onto a model class with Gson.
package com.google.firebase.database;

import com.google.gson.Gson;

public class DataSnapshot {

    private static final Gson GSON = new Gson();
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : GSON.fromJson(GSON.toJsonTree(value), valueType);
    }
}
