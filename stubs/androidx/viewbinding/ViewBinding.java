// Stand-in for androidx.viewbinding:viewbinding, which the registry does not serve: only what
// ActivityMainBinding uses.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A class that holds the views of one layout. */
public interface ViewBinding {
  @NonNull
  View getRoot();
}
