/*
 * Binds the cell_poster layout to final fields so callers reach its children without repeated
 * lookups. The layout is a LinearLayout holding badge and letter texts, a progress bar, an image
 * and a name. Both inflate overloads inflate the layout and pass the root to bind. bind resolves
 * every child and fails at once when any is absent, so a returned binding always has all five
 * children set.
 */
package fr.belralio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fr.belralio.R;

public final class CellPosterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView badge;

  @NonNull
  public final ProgressBar bar;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView letter;

  @NonNull
  public final TextView name;

  private CellPosterBinding(@NonNull LinearLayout rootView, @NonNull TextView badge,
      @NonNull ProgressBar bar, @NonNull ImageView image, @NonNull TextView letter,
      @NonNull TextView name) {
    this.rootView = rootView;
    this.badge = badge;
    this.bar = bar;
    this.image = image;
    this.letter = letter;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellPosterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellPosterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; attaching happens separately so one path
    // serves both flag values, and a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.cell_poster, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellPosterBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.badge;
      TextView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.bar;
      ProgressBar bar = ViewBindings.findChildViewById(rootView, id);
      if (bar == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.letter;
      TextView letter = ViewBindings.findChildViewById(rootView, id);
      if (letter == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new CellPosterBinding((LinearLayout) rootView, badge, bar, image, letter, name);
    }
    // id still holds the last id tried, so the message names the missing child: with no image view
    // it reads "Missing required view with ID: " followed by its resource name, of the form
    // package:id/image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
