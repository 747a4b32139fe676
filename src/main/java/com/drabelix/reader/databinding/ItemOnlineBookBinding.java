/*
 * Holds typed references to the views of the item_online_book layout: a FrameLayout root with a
 * cover image and four text views. Either inflate overload builds the view tree and hands it to
 * bind, which looks up every child by ID once and fails fast if any is absent. Callers then reach
 * the views through the public fields instead of repeated lookups.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class ItemOnlineBookBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView author;

  @NonNull
  public final ShapeableImageView cover;

  @NonNull
  public final TextView descs;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView updateTime;

  private ItemOnlineBookBinding(@NonNull FrameLayout rootView, @NonNull TextView author,
      @NonNull ShapeableImageView cover, @NonNull TextView descs, @NonNull TextView title,
      @NonNull TextView updateTime) {
    this.rootView = rootView;
    this.author = author;
    this.cover = cover;
    this.descs = descs;
    this.title = title;
    this.updateTime = updateTime;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOnlineBookBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the root's own layout attributes are not applied here, and
    // the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOnlineBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets matching layout params. Attaching stays false and
    // is done by hand below, so bind always receives the inflated root and never the parent.
    View root = inflater.inflate(R.layout.item_online_book, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOnlineBookBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding the ID to report.
    int id;
    missingId: {
      id = R.id.author;
      TextView author = ViewBindings.findChildViewById(rootView, id);
      if (author == null) {
        break missingId;
      }

      id = R.id.cover;
      ShapeableImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.descs;
      TextView descs = ViewBindings.findChildViewById(rootView, id);
      if (descs == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.update_time;
      TextView updateTime = ViewBindings.findChildViewById(rootView, id);
      if (updateTime == null) {
        break missingId;
      }

      return new ItemOnlineBookBinding((FrameLayout) rootView, author, cover, descs, title,
          updateTime);
    }
    // Lookups run in field order, so the first absent view is the one reported: if both cover and
    // title are missing, the message names cover.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
