// Stand-in for com.google.firebase:firebase-database, which the registry does not serve: only what
// MainActivity calls. It reads the database through its REST form, GET <database url>/<path>.json.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public class FirebaseDatabase {
  /** System property that, when set, points every database at this url (a server on this machine). */
  public static final String URL_PROPERTY = "firebase.database.url";

  private final String url;

  private FirebaseDatabase(String url) {
    this.url = url;
  }

  @NonNull
  public static FirebaseDatabase getInstance(@NonNull String url) {
    return new FirebaseDatabase(System.getProperty(URL_PROPERTY, url));
  }

  @NonNull
  public DatabaseReference getReference(@NonNull String path) {
    return new DatabaseReference(url + "/" + path);
  }
}
