// Stand-in for com.google.firebase:firebase-database, which the registry does not serve: only what
// MainActivity calls. It reads the database through its REST form, GET <database url>/<path>.json.
package com.google.firebase.database;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONTokener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DatabaseReference {
  private static final Executor NETWORK = Executors.newCachedThreadPool();

  private final String location;

  DatabaseReference(String location) {
    this.location = location;
  }

  @NonNull
  public DatabaseReference child(@NonNull String pathString) {
    return new DatabaseReference(location + "/" + pathString);
  }

  /** Reads the node once; the task fails when the database can't be reached or answers an error. */
  @NonNull
  public Task<DataSnapshot> get() {
    return Tasks.call(NETWORK, () -> {
      HttpURLConnection connection = (HttpURLConnection) new URL(location + ".json").openConnection();
      try (InputStream in = connection.getInputStream()) {
        String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        return new DataSnapshot(new JSONTokener(json).nextValue());
      } finally {
        connection.disconnect();
      }
    });
  }
}
