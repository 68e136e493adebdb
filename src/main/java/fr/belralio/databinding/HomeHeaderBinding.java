/*
 * Binds the home_header layout, a FrameLayout with a hero area (image, title, meta line, optional
 * plot, play and more controls), a status line, a settings icon and optional live, vod, series and
 * search controls. Both inflate overloads inflate the layout and hand the root to bind, which
 * collects the children once. Required children must be present or binding fails. Optional ones
 * are stored as null when absent, so code using heroPlot, live, search, series or vod has to check
 * for null.
 */
package fr.belralio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fr.belralio.R;

public final class HomeHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View hero;

  @NonNull
  public final ImageView heroImage;

  @NonNull
  public final TextView heroMeta;

  /**
   * Null when the bound layout has no heroPlot child; the same holds for live, search, series and
   * vod.
   */
  @Nullable
  public final TextView heroPlot;

  @NonNull
  public final TextView heroTitle;

  @Nullable
  public final TextView live;

  @NonNull
  public final View more;

  @NonNull
  public final View play;

  @Nullable
  public final ImageView search;

  @Nullable
  public final TextView series;

  @NonNull
  public final ImageView settings;

  @NonNull
  public final TextView status;

  @Nullable
  public final TextView vod;

  private HomeHeaderBinding(@NonNull FrameLayout rootView, @NonNull View hero,
      @NonNull ImageView heroImage, @NonNull TextView heroMeta, @Nullable TextView heroPlot,
      @NonNull TextView heroTitle, @Nullable TextView live, @NonNull View more, @NonNull View play,
      @Nullable ImageView search, @Nullable TextView series, @NonNull ImageView settings,
      @NonNull TextView status, @Nullable TextView vod) {
    this.rootView = rootView;
    this.hero = hero;
    this.heroImage = heroImage;
    this.heroMeta = heroMeta;
    this.heroPlot = heroPlot;
    this.heroTitle = heroTitle;
    this.live = live;
    this.more = more;
    this.play = play;
    this.search = search;
    this.series = series;
    this.settings = settings;
    this.status = status;
    this.vod = vod;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params; the root is added separately when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.home_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeHeaderBinding bind(@NonNull View rootView) {
    // Required children are checked in turn and the first missing one is reported;
    // heroPlot, live, search, series and vod are optional and may be null.
    int id;
    // Lookups run in a fixed order, so when several required children are absent only the first of
    // hero, heroImage, heroMeta, heroTitle, more, play, settings and status is named.
    missingId: {
      id = R.id.hero;
      View hero = ViewBindings.findChildViewById(rootView, id);
      if (hero == null) {
        break missingId;
      }

      id = R.id.heroImage;
      ImageView heroImage = ViewBindings.findChildViewById(rootView, id);
      if (heroImage == null) {
        break missingId;
      }

      id = R.id.heroMeta;
      TextView heroMeta = ViewBindings.findChildViewById(rootView, id);
      if (heroMeta == null) {
        break missingId;
      }

      // No null check: a missing heroPlot is allowed, and id is reassigned before the next
      // required lookup, so a later failure still reports the right child.
      id = R.id.heroPlot;
      TextView heroPlot = ViewBindings.findChildViewById(rootView, id);

      id = R.id.heroTitle;
      TextView heroTitle = ViewBindings.findChildViewById(rootView, id);
      if (heroTitle == null) {
        break missingId;
      }

      id = R.id.live;
      TextView live = ViewBindings.findChildViewById(rootView, id);

      id = R.id.more;
      View more = ViewBindings.findChildViewById(rootView, id);
      if (more == null) {
        break missingId;
      }

      id = R.id.play;
      View play = ViewBindings.findChildViewById(rootView, id);
      if (play == null) {
        break missingId;
      }

      id = R.id.search;
      ImageView search = ViewBindings.findChildViewById(rootView, id);

      id = R.id.series;
      TextView series = ViewBindings.findChildViewById(rootView, id);

      id = R.id.settings;
      ImageView settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.vod;
      TextView vod = ViewBindings.findChildViewById(rootView, id);

      // The root must be a FrameLayout or this cast throws ClassCastException.
      return new HomeHeaderBinding((FrameLayout) rootView, hero, heroImage, heroMeta, heroPlot,
          heroTitle, live, more, play, search, series, settings, status, vod);
    }
    // For example, a layout lacking the settings icon leaves id at R.id.settings, giving "Missing
    // required view with ID: " followed by its resource name, of the form package:id/settings.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
