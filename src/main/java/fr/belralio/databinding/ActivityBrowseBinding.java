/*
 * Binds the browse screen layout to typed fields. inflate builds the view tree from
 * R.layout.activity_browse and hands it to bind, which finds the six required children by ID and
 * wraps them in one immutable object. Callers then reach the two RecyclerViews, the EditText and
 * the TextViews through fields instead of repeated lookups. A root that is not a LinearLayout, or
 * a missing child, makes bind throw rather than return a partial binding.
 */
package fr.belralio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fr.belralio.R;

public final class ActivityBrowseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView cats;

  @NonNull
  public final TextView empty;

  @NonNull
  public final RecyclerView grid;

  @NonNull
  public final TextView info;

  @NonNull
  public final EditText query;

  @NonNull
  public final TextView title;

  private ActivityBrowseBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView cats,
      @NonNull TextView empty, @NonNull RecyclerView grid, @NonNull TextView info,
      @NonNull EditText query, @NonNull TextView title) {
    this.rootView = rootView;
    this.cats = cats;
    this.empty = empty;
    this.grid = grid;
    this.info = info;
    this.query = query;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBrowseBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached tree, so the caller must add getRoot() to a window or parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBrowseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets a non-null parent supply only layout params, while attaching is done
    // explicitly below; with attachToParent true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_browse, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBrowseBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // A break leaves id holding the ID that failed: a missing grid jumps out with id = R.id.grid
    // even if title is missing too, because grid is checked first.
    missingId: {
      id = R.id.cats;
      RecyclerView cats = ViewBindings.findChildViewById(rootView, id);
      if (cats == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.grid;
      RecyclerView grid = ViewBindings.findChildViewById(rootView, id);
      if (grid == null) {
        break missingId;
      }

      id = R.id.info;
      TextView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.query;
      EditText query = ViewBindings.findChildViewById(rootView, id);
      if (query == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ActivityBrowseBinding((LinearLayout) rootView, cats, empty, grid, info, query,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
