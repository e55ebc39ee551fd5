/*
 * Gives typed access to the main activity layout's views. Inflate builds the view tree from the
 * layout resource and can attach it to a parent; bind then looks up each required child by ID and
 * returns a binding holding all of them, or throws naming the first ID it could not find. Fields
 * are final and set once in the private constructor, so instances come only from inflate or bind.
 */
package ltd.moracon.vavada.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ltd.moracon.vavada.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which satisfies the ViewBinding contract.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnReconnect;

  @NonNull
  public final ConstraintLayout constraintContent;

  @NonNull
  public final ConstraintLayout constraintNoInternet;

  @NonNull
  public final ImageView ivNoInternet;

  @NonNull
  public final ProgressBar myProgressBar;

  @NonNull
  public final WebView myWebView;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final TextView textNoInternet;

  @NonNull
  public final TextView textNoInternet2;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnReconnect,
      @NonNull ConstraintLayout constraintContent,
      @NonNull ConstraintLayout constraintNoInternet, @NonNull ImageView ivNoInternet,
      @NonNull ProgressBar myProgressBar, @NonNull WebView myWebView,
      @NonNull RelativeLayout relativeLayout, @NonNull TextView textNoInternet,
      @NonNull TextView textNoInternet2) {
    this.rootView = rootView;
    this.btnReconnect = btnReconnect;
    this.constraintContent = constraintContent;
    this.constraintNoInternet = constraintNoInternet;
    this.ivNoInternet = ivNoInternet;
    this.myProgressBar = myProgressBar;
    this.myWebView = myWebView;
    this.relativeLayout = relativeLayout;
    this.textNoInternet = textNoInternet;
    this.textNoInternet2 = textNoInternet2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attachment, so the returned root is not added to any view group.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachment off even when the caller asks for it, then adds the root by hand
    // below, so binding always runs on the inflated root itself.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it still names the view that was
    // not found.
    int id;
    // Each of the nine lookups leaves this labeled block on a null result; reaching the return
    // inside means every view was found.
    missingId: {
      id = R.id.btnReconnect;
      Button btnReconnect = ViewBindings.findChildViewById(rootView, id);
      if (btnReconnect == null) {
        break missingId;
      }

      id = R.id.constraintContent;
      ConstraintLayout constraintContent = ViewBindings.findChildViewById(rootView, id);
      if (constraintContent == null) {
        break missingId;
      }

      id = R.id.constraintNoInternet;
      ConstraintLayout constraintNoInternet = ViewBindings.findChildViewById(rootView, id);
      if (constraintNoInternet == null) {
        break missingId;
      }

      id = R.id.ivNoInternet;
      ImageView ivNoInternet = ViewBindings.findChildViewById(rootView, id);
      if (ivNoInternet == null) {
        break missingId;
      }

      id = R.id.myProgressBar;
      ProgressBar myProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (myProgressBar == null) {
        break missingId;
      }

      id = R.id.myWebView;
      WebView myWebView = ViewBindings.findChildViewById(rootView, id);
      if (myWebView == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.textNoInternet;
      TextView textNoInternet = ViewBindings.findChildViewById(rootView, id);
      if (textNoInternet == null) {
        break missingId;
      }

      id = R.id.textNoInternet2;
      TextView textNoInternet2 = ViewBindings.findChildViewById(rootView, id);
      if (textNoInternet2 == null) {
        break missingId;
      }

      // Casting the root requires the layout's top element to be a ConstraintLayout, or this
      // throws ClassCastException.
      return new ActivityMainBinding((ConstraintLayout) rootView, btnReconnect, constraintContent,
          constraintNoInternet, ivNoInternet, myProgressBar, myWebView, relativeLayout,
          textNoInternet, textNoInternet2);
    }
    // Turns the numeric ID into its resource name for the message. Lookups run in a fixed order,
    // so if both btnReconnect and myWebView are absent, only btnReconnect is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
