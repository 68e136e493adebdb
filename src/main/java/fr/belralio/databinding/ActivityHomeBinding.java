/*
 * Binds the home screen layout to typed fields: a FrameLayout root holding the rows RecyclerView
 * and a waiting LinearLayout with its waitingText TextView. inflate builds the tree from
 * R.layout.activity_home, and bind resolves the three children in order. It returns a binding only
 * when all three exist; otherwise it throws with the name of the first missing ID.
 */
package fr.belralio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fr.belralio.R;

public final class ActivityHomeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView rows;

  @NonNull
  public final LinearLayout waiting;

  @NonNull
  public final TextView waitingText;

  private ActivityHomeBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView rows,
      @NonNull LinearLayout waiting, @NonNull TextView waitingText) {
    this.rootView = rootView;
    this.rows = rows;
    this.waiting = waiting;
    this.waitingText = waitingText;
  }

  /**
   * Narrows the ViewBinding return type to FrameLayout, matching the cast made in bind.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params here; attachToParent true with a null
    // parent throws from addView.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.rows;
      RecyclerView rows = ViewBindings.findChildViewById(rootView, id);
      if (rows == null) {
        break missingId;
      }

      id = R.id.waiting;
      LinearLayout waiting = ViewBindings.findChildViewById(rootView, id);
      if (waiting == null) {
        break missingId;
      }

      id = R.id.waitingText;
      TextView waitingText = ViewBindings.findChildViewById(rootView, id);
      if (waitingText == null) {
        break missingId;
      }

      // Reached only after all three children were found; the cast throws ClassCastException if
      // the layout's root is not a FrameLayout.
      return new ActivityHomeBinding((FrameLayout) rootView, rows, waiting, waitingText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
