/*
 * Binds the login screen layout to typed fields: LinearLayouts named codes, form and link,
 * EditTexts server, user, pass and url, several TextViews and a ProgressBar. inflate builds the
 * tree from R.layout.activity_login and passes it to bind, which resolves all seventeen children
 * by ID in alphabetical field order. bind returns a binding only when every child is present;
 * otherwise it throws naming the first missing ID. Layout edits that drop or rename any of these
 * IDs therefore fail as soon as bind runs.
 */
package fr.belralio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fr.belralio.R;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Root of the inflated tree; bind casts it to FrameLayout, so the layout's top element must be
   * one.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout codes;

  @NonNull
  public final TextView demo;

  @NonNull
  public final TextView file;

  @NonNull
  public final LinearLayout form;

  @NonNull
  public final TextView go;

  @NonNull
  public final TextView hint;

  @NonNull
  public final TextView legal;

  @NonNull
  public final LinearLayout link;

  @NonNull
  public final EditText pass;

  @NonNull
  public final EditText server;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView tabCodes;

  @NonNull
  public final TextView tabLink;

  @NonNull
  public final TextView title;

  @NonNull
  public final EditText url;

  @NonNull
  public final EditText user;

  @NonNull
  public final ProgressBar wait;

  private ActivityLoginBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout codes,
      @NonNull TextView demo, @NonNull TextView file, @NonNull LinearLayout form,
      @NonNull TextView go, @NonNull TextView hint, @NonNull TextView legal,
      @NonNull LinearLayout link, @NonNull EditText pass, @NonNull EditText server,
      @NonNull TextView status, @NonNull TextView tabCodes, @NonNull TextView tabLink,
      @NonNull TextView title, @NonNull EditText url, @NonNull EditText user,
      @NonNull ProgressBar wait) {
    this.rootView = rootView;
    this.codes = codes;
    this.demo = demo;
    this.file = file;
    this.form = form;
    this.go = go;
    this.hint = hint;
    this.legal = legal;
    this.link = link;
    this.pass = pass;
    this.server = server;
    this.status = status;
    this.tabCodes = tabCodes;
    this.tabLink = tabLink;
    this.title = title;
    this.url = url;
    this.user = user;
    this.wait = wait;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): with no parent the root gets no layout params from a
    // container, and it stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; a true attachToParent adds root afterwards and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Order matters for error reporting: with both pass and url absent, the block breaks at pass,
    // so the message names pass.
    missingId: {
      id = R.id.codes;
      LinearLayout codes = ViewBindings.findChildViewById(rootView, id);
      if (codes == null) {
        break missingId;
      }

      id = R.id.demo;
      TextView demo = ViewBindings.findChildViewById(rootView, id);
      if (demo == null) {
        break missingId;
      }

      id = R.id.file;
      TextView file = ViewBindings.findChildViewById(rootView, id);
      if (file == null) {
        break missingId;
      }

      id = R.id.form;
      LinearLayout form = ViewBindings.findChildViewById(rootView, id);
      if (form == null) {
        break missingId;
      }

      id = R.id.go;
      TextView go = ViewBindings.findChildViewById(rootView, id);
      if (go == null) {
        break missingId;
      }

      id = R.id.hint;
      TextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.legal;
      TextView legal = ViewBindings.findChildViewById(rootView, id);
      if (legal == null) {
        break missingId;
      }

      id = R.id.link;
      LinearLayout link = ViewBindings.findChildViewById(rootView, id);
      if (link == null) {
        break missingId;
      }

      id = R.id.pass;
      EditText pass = ViewBindings.findChildViewById(rootView, id);
      if (pass == null) {
        break missingId;
      }

      id = R.id.server;
      EditText server = ViewBindings.findChildViewById(rootView, id);
      if (server == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.tabCodes;
      TextView tabCodes = ViewBindings.findChildViewById(rootView, id);
      if (tabCodes == null) {
        break missingId;
      }

      id = R.id.tabLink;
      TextView tabLink = ViewBindings.findChildViewById(rootView, id);
      if (tabLink == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.url;
      EditText url = ViewBindings.findChildViewById(rootView, id);
      if (url == null) {
        break missingId;
      }

      id = R.id.user;
      EditText user = ViewBindings.findChildViewById(rootView, id);
      if (user == null) {
        break missingId;
      }

      id = R.id.wait;
      // A view with ID wait that is not a ProgressBar fails here with ClassCastException, not with
      // the missing-view message.
      ProgressBar wait = ViewBindings.findChildViewById(rootView, id);
      if (wait == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups succeed; the FrameLayout cast throws
      // ClassCastException if the root has another type.
      return new ActivityLoginBinding((FrameLayout) rootView, codes, demo, file, form, go, hint,
          legal, link, pass, server, status, tabCodes, tabLink, title, url, user, wait);
    }
    // id still holds the value set just before the failed lookup, and getResourceName renders it
    // as package:type/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
