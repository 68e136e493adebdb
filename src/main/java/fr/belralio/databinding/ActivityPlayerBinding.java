/*
 * Binds the activity_player layout: the video under a touch layer, the shade, the top and bottom
 * bars with their buttons, the middle controls, the channel panel and the tracks panel. bind
 * resolves every child and fails at once when any is absent.
 */
package fr.belralio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.DefaultTimeBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fr.belralio.R;

/**
 * Holds direct references to the children of one inflated activity_player tree, so callers reach
 * each view without looking it up again. Instances come only from bind, called directly or through
 * either inflate, because the constructor is private. Every field is final and was found non-null
 * before the object was built.
 */
public final class ActivityPlayerBinding implements ViewBinding {
  /**
   * The inflated top view. bind casts it to FrameLayout, so a layout whose root is another type
   * cannot be bound, and getRoot returns this same object.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * audios and subs are separate LinearLayouts bound independently. The binding adds no children
   * to either, so their contents come only from the layout itself or from code that uses the
   * binding.
   */
  @NonNull
  public final LinearLayout audios;

  @NonNull
  public final ImageView back;

  @NonNull
  public final LinearLayout banner;

  /**
   * Typed as the media3 DefaultTimeBar, so the view under this id must be that class or a
   * subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final DefaultTimeBar bar;

  @NonNull
  public final LinearLayout bottom;

  @NonNull
  public final TextView btnFav;

  @NonNull
  public final TextView btnList;

  @NonNull
  public final TextView btnNext;

  @NonNull
  public final TextView btnSize;

  @NonNull
  public final TextView btnTracks;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final TextView channel;

  @NonNull
  public final ImageView close;

  @NonNull
  public final TextView digits;

  @NonNull
  public final TextView duration;

  @NonNull
  public final ImageView forward;

  /**
   * Only a reference is kept. The binding sets no adapter and no layout manager on this
   * RecyclerView, so whoever uses it must supply both before any row can appear.
   */
  @NonNull
  public final RecyclerView list;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView message;

  @NonNull
  public final LinearLayout middle;

  @NonNull
  public final TextView next;

  @NonNull
  public final TextView now;

  /**
   * A ProgressBar that bind checks for presence and type only. The binding sets neither its
   * maximum nor its progress.
   */
  @NonNull
  public final ProgressBar nowBar;

  @NonNull
  public final LinearLayout panel;

  @NonNull
  public final TextView panelTitle;

  @NonNull
  public final ImageView play;

  @NonNull
  public final TextView position;

  @NonNull
  public final ImageView rewind;

  /**
   * Declared as a plain View, like touch, so any widget class under this id passes the lookup, and
   * only its presence is checked.
   */
  @NonNull
  public final View shade;

  @NonNull
  public final ImageView state;

  @NonNull
  public final TextView sub;

  @NonNull
  public final LinearLayout subs;

  @NonNull
  public final LinearLayout time;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titles;

  @NonNull
  public final LinearLayout top;

  @NonNull
  public final View touch;

  @NonNull
  public final LinearLayout tracks;

  /**
   * The media3 PlayerView found under the video id. The binding attaches no player to it.
   */
  @NonNull
  public final PlayerView video;

  /**
   * Private so that only bind, after checking every child, can build an instance. It stores the
   * references and checks nothing itself, so the NonNull contract on the fields rests entirely on
   * bind.
   */
  private ActivityPlayerBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout audios,
      @NonNull ImageView back, @NonNull LinearLayout banner, @NonNull DefaultTimeBar bar,
      @NonNull LinearLayout bottom, @NonNull TextView btnFav, @NonNull TextView btnList,
      @NonNull TextView btnNext, @NonNull TextView btnSize, @NonNull TextView btnTracks,
      @NonNull LinearLayout buttons, @NonNull TextView channel, @NonNull ImageView close,
      @NonNull TextView digits, @NonNull TextView duration, @NonNull ImageView forward,
      @NonNull RecyclerView list, @NonNull ImageView logo, @NonNull TextView message,
      @NonNull LinearLayout middle, @NonNull TextView next, @NonNull TextView now,
      @NonNull ProgressBar nowBar, @NonNull LinearLayout panel, @NonNull TextView panelTitle,
      @NonNull ImageView play, @NonNull TextView position, @NonNull ImageView rewind,
      @NonNull View shade, @NonNull ImageView state, @NonNull TextView sub,
      @NonNull LinearLayout subs, @NonNull LinearLayout time, @NonNull TextView title,
      @NonNull LinearLayout titles, @NonNull LinearLayout top, @NonNull View touch,
      @NonNull LinearLayout tracks, @NonNull PlayerView video) {
    // Each assignment keeps the very object the lookup returned, with no wrapping. Changes made
    // through a field therefore act on the view that is on screen.
    this.rootView = rootView;
    this.audios = audios;
    this.back = back;
    this.banner = banner;
    this.bar = bar;
    this.bottom = bottom;
    this.btnFav = btnFav;
    this.btnList = btnList;
    this.btnNext = btnNext;
    this.btnSize = btnSize;
    this.btnTracks = btnTracks;
    this.buttons = buttons;
    this.channel = channel;
    this.close = close;
    this.digits = digits;
    this.duration = duration;
    this.forward = forward;
    this.list = list;
    this.logo = logo;
    this.message = message;
    this.middle = middle;
    this.next = next;
    this.now = now;
    this.nowBar = nowBar;
    this.panel = panel;
    this.panelTitle = panelTitle;
    this.play = play;
    this.position = position;
    this.rewind = rewind;
    this.shade = shade;
    this.state = state;
    this.sub = sub;
    this.subs = subs;
    this.time = time;
    this.title = title;
    this.titles = titles;
    this.top = top;
    this.touch = touch;
    this.tracks = tracks;
    this.video = video;
  }

  /**
   * Satisfies ViewBinding with a narrowed return type, so callers can use FrameLayout methods on
   * the root without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's own layout_width and layout_height attributes have no parent
    // from which to build layout params. Whoever later adds the root decides its params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is done here so one path serves both
    // flag values, and a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    // Attaching after inflation keeps the returned root the inflated FrameLayout in both cases.
    // Inflating with attach set to true would instead make the inflater return the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach. A missing child therefore throws only once the root already
    // sits inside the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // Each successful lookup falls through to the next one. A break skips the return and leaves id
    // set to the lookup that failed, which the code after the block turns into the error.
    missingId: {
      // id is assigned before each lookup so the failure path can name the view that failed.
      // Lookups run in alphabetical order of id name, so if both audios and video were absent,
      // only audios would be reported.
      id = R.id.audios;
      // findChildViewById searches below the root, and its generic result is cast to the type of
      // the local it is assigned to. A child of the wrong class therefore throws
      // ClassCastException here instead of producing the missing-view error.
      LinearLayout audios = ViewBindings.findChildViewById(rootView, id);
      if (audios == null) {
        break missingId;
      }

      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.banner;
      LinearLayout banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.bar;
      DefaultTimeBar bar = ViewBindings.findChildViewById(rootView, id);
      if (bar == null) {
        break missingId;
      }

      id = R.id.bottom;
      LinearLayout bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      id = R.id.btnFav;
      TextView btnFav = ViewBindings.findChildViewById(rootView, id);
      if (btnFav == null) {
        break missingId;
      }

      id = R.id.btnList;
      TextView btnList = ViewBindings.findChildViewById(rootView, id);
      if (btnList == null) {
        break missingId;
      }

      id = R.id.btnNext;
      TextView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnSize;
      TextView btnSize = ViewBindings.findChildViewById(rootView, id);
      if (btnSize == null) {
        break missingId;
      }

      id = R.id.btnTracks;
      TextView btnTracks = ViewBindings.findChildViewById(rootView, id);
      if (btnTracks == null) {
        break missingId;
      }

      id = R.id.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.channel;
      TextView channel = ViewBindings.findChildViewById(rootView, id);
      if (channel == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.digits;
      TextView digits = ViewBindings.findChildViewById(rootView, id);
      if (digits == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.forward;
      ImageView forward = ViewBindings.findChildViewById(rootView, id);
      if (forward == null) {
        break missingId;
      }

      id = R.id.list;
      // The view under the list id must be a RecyclerView or a subclass. A different list widget
      // under this id would throw at this assignment.
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.middle;
      LinearLayout middle = ViewBindings.findChildViewById(rootView, id);
      if (middle == null) {
        break missingId;
      }

      id = R.id.next;
      TextView next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.now;
      TextView now = ViewBindings.findChildViewById(rootView, id);
      if (now == null) {
        break missingId;
      }

      id = R.id.nowBar;
      ProgressBar nowBar = ViewBindings.findChildViewById(rootView, id);
      if (nowBar == null) {
        break missingId;
      }

      id = R.id.panel;
      LinearLayout panel = ViewBindings.findChildViewById(rootView, id);
      if (panel == null) {
        break missingId;
      }

      id = R.id.panelTitle;
      TextView panelTitle = ViewBindings.findChildViewById(rootView, id);
      if (panelTitle == null) {
        break missingId;
      }

      id = R.id.play;
      ImageView play = ViewBindings.findChildViewById(rootView, id);
      if (play == null) {
        break missingId;
      }

      id = R.id.position;
      TextView position = ViewBindings.findChildViewById(rootView, id);
      if (position == null) {
        break missingId;
      }

      id = R.id.rewind;
      ImageView rewind = ViewBindings.findChildViewById(rootView, id);
      if (rewind == null) {
        break missingId;
      }

      id = R.id.shade;
      // shade and touch, typed as View, are the only two lookups that cannot fail on the cast.
      // They fail only when the view is absent.
      View shade = ViewBindings.findChildViewById(rootView, id);
      if (shade == null) {
        break missingId;
      }

      id = R.id.state;
      ImageView state = ViewBindings.findChildViewById(rootView, id);
      if (state == null) {
        break missingId;
      }

      id = R.id.sub;
      TextView sub = ViewBindings.findChildViewById(rootView, id);
      if (sub == null) {
        break missingId;
      }

      id = R.id.subs;
      LinearLayout subs = ViewBindings.findChildViewById(rootView, id);
      if (subs == null) {
        break missingId;
      }

      id = R.id.time;
      LinearLayout time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.titles;
      LinearLayout titles = ViewBindings.findChildViewById(rootView, id);
      if (titles == null) {
        break missingId;
      }

      id = R.id.top;
      LinearLayout top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      id = R.id.touch;
      View touch = ViewBindings.findChildViewById(rootView, id);
      if (touch == null) {
        break missingId;
      }

      id = R.id.tracks;
      LinearLayout tracks = ViewBindings.findChildViewById(rootView, id);
      if (tracks == null) {
        break missingId;
      }

      id = R.id.video;
      // video is the last lookup. Reaching the constructor call below means all thirty-nine
      // children were found.
      PlayerView video = ViewBindings.findChildViewById(rootView, id);
      if (video == null) {
        break missingId;
      }

      // The root must be a FrameLayout or this cast throws ClassCastException.
      return new ActivityPlayerBinding((FrameLayout) rootView, audios, back, banner, bar, bottom,
          btnFav, btnList, btnNext, btnSize, btnTracks, buttons, channel, close, digits, duration,
          forward, list, logo, message, middle, next, now, nowBar, panel, panelTitle, play,
          position, rewind, shade, state, sub, subs, time, title, titles, top, touch, tracks,
          video);
    }
    // Reached only through a break. getResourceName returns the full package:type/entry name, for
    // example one ending in id/video when that child is absent. It throws
    // Resources.NotFoundException if the id is unknown to the resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers that bind a layout lacking a child must catch a NullPointerException, not a resource
    // exception. Its message carries the resolved name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
