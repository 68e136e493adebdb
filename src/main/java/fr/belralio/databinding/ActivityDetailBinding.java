/*
 * Binds the detail screen layout to typed fields so callers can fill the ImageView, the TextViews
 * and the three RecyclerViews without lookups. inflate creates the tree from
 * R.layout.activity_detail and passes it to bind, which resolves all twelve children by ID in a
 * fixed order. bind either returns a binding holding every one of them or throws, naming the first
 * absent ID. The root is kept as a plain View, so no cast of the root is made and any root type is
 * accepted.
 */
package fr.belralio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fr.belralio.R;

public final class ActivityDetailBinding implements ViewBinding {
  /**
   * Kept as View rather than a layout subclass, so getRoot() exposes only View methods.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView backdrop;

  @NonNull
  public final TextView cast;

  @NonNull
  public final RecyclerView episodes;

  @NonNull
  public final TextView fav;

  @NonNull
  public final TextView meta;

  @NonNull
  public final TextView play;

  @NonNull
  public final TextView plot;

  @NonNull
  public final TextView restart;

  @NonNull
  public final RecyclerView seasons;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView title;

  @NonNull
  public final RecyclerView versions;

  private ActivityDetailBinding(@NonNull View rootView, @NonNull ImageView backdrop,
      @NonNull TextView cast, @NonNull RecyclerView episodes, @NonNull TextView fav,
      @NonNull TextView meta, @NonNull TextView play, @NonNull TextView plot,
      @NonNull TextView restart, @NonNull RecyclerView seasons, @NonNull TextView status,
      @NonNull TextView title, @NonNull RecyclerView versions) {
    this.rootView = rootView;
    this.backdrop = backdrop;
    this.cast = cast;
    this.episodes = episodes;
    this.fav = fav;
    this.meta = meta;
    this.play = play;
    this.plot = plot;
    this.restart = restart;
    this.seasons = seasons;
    this.status = status;
    this.title = title;
    this.versions = versions;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent only supplies layout params; attaching, when asked,
    // happens afterwards and then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetailBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.backdrop;
      // The found view is assigned to the declared field type, so a view with this ID but a
      // different class fails with ClassCastException rather than the missing-view error.
      ImageView backdrop = ViewBindings.findChildViewById(rootView, id);
      if (backdrop == null) {
        break missingId;
      }

      id = R.id.cast;
      TextView cast = ViewBindings.findChildViewById(rootView, id);
      if (cast == null) {
        break missingId;
      }

      id = R.id.episodes;
      RecyclerView episodes = ViewBindings.findChildViewById(rootView, id);
      if (episodes == null) {
        break missingId;
      }

      id = R.id.fav;
      TextView fav = ViewBindings.findChildViewById(rootView, id);
      if (fav == null) {
        break missingId;
      }

      id = R.id.meta;
      TextView meta = ViewBindings.findChildViewById(rootView, id);
      if (meta == null) {
        break missingId;
      }

      id = R.id.play;
      TextView play = ViewBindings.findChildViewById(rootView, id);
      if (play == null) {
        break missingId;
      }

      id = R.id.plot;
      TextView plot = ViewBindings.findChildViewById(rootView, id);
      if (plot == null) {
        break missingId;
      }

      id = R.id.restart;
      TextView restart = ViewBindings.findChildViewById(rootView, id);
      if (restart == null) {
        break missingId;
      }

      id = R.id.seasons;
      RecyclerView seasons = ViewBindings.findChildViewById(rootView, id);
      if (seasons == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.versions;
      RecyclerView versions = ViewBindings.findChildViewById(rootView, id);
      if (versions == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded, so every field of the binding is non-null.
      return new ActivityDetailBinding(rootView, backdrop, cast, episodes, fav, meta, play, plot,
          restart, seasons, status, title, versions);
    }
    // getResourceName turns the integer ID into its package:type/entry name, so the message names
    // the absent child; an ID unknown to the resources would throw Resources.NotFoundException
    // here instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
