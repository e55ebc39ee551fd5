// Stand-in for com.google.firebase:firebase-database, which the registry does not serve: only what
// MainActivity calls. It reads the database through its REST form, GET <database url>/<path>.json.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/** The value of one node as the JSON answer gives it; a missing node is null. */
public class DataSnapshot {
  private final Object value;

  DataSnapshot(Object value) {
    this.value = value == JSONObject.NULL ? null : value;
  }

  public boolean exists() {
    return value != null;
  }

  @NonNull
  public DataSnapshot child(@NonNull String path) {
    return new DataSnapshot(value instanceof JSONObject ? ((JSONObject) value).opt(path) : null);
  }

  @Nullable
  public Object getValue() {
    return value;
  }
}
