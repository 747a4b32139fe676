/*
 * Holds direct references to a search-result row's cover image and four text views (author, descs,
 * extra, title), so a list adapter can fill them without repeated lookups. inflate inflates the
 * row and hands its root to bind. bind resolves the children in the order author, cover, descs,
 * extra, title, and builds the binding only when every one is present. Any missing child ends the
 * lookup and throws with that id's resource name.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.google.android.material.imageview.ShapeableImageView;

/**
 * Binding for R.layout.item_gutenberg_book. One Project Gutenberg search result.
 */
public final class ItemGutenbergBookBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView author;

  @NonNull
  public final ShapeableImageView cover;

  @NonNull
  public final TextView descs;

  @NonNull
  public final TextView extra;

  @NonNull
  public final TextView title;

  private ItemGutenbergBookBinding(@NonNull ConstraintLayout rootView, @NonNull TextView author, @NonNull ShapeableImageView cover, @NonNull TextView descs, @NonNull TextView extra, @NonNull TextView title) {
    this.rootView = rootView;
    this.author = author;
    this.cover = cover;
    this.descs = descs;
    this.extra = extra;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGutenbergBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGutenbergBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; attaching happens next and only when attachToParent is
    // true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.item_gutenberg_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGutenbergBookBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.author;
      TextView author = ViewBindings.findChildViewById(rootView, id);
      if (author == null) {
        break missingId;
      }

      id = R.id.cover;
      // findChildViewById returns the view cast to the local variable's type, so if the view with
      // this id is not a ShapeableImageView the assignment fails with ClassCastException rather
      // than yielding null.
      ShapeableImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.descs;
      TextView descs = ViewBindings.findChildViewById(rootView, id);
      if (descs == null) {
        break missingId;
      }

      id = R.id.extra;
      TextView extra = ViewBindings.findChildViewById(rootView, id);
      if (extra == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ItemGutenbergBookBinding((ConstraintLayout) rootView, author, cover, descs, extra, title);
    }
    // getResourceName turns the failing id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
