/*
 * Binds the item_background layout, giving typed access to a ShapeableImageView, a ShadowLayout, a
 * TextView, an ImageView and a ProgressBar found beneath a ConstraintLayout root. The inflate
 * methods produce the tree and pass it on to bind. bind looks up the five views in field order and
 * either builds the binding or throws a NullPointerException naming the first missing ID.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.google.android.material.imageview.ShapeableImageView;
import com.lihang.ShadowLayout;

public final class ItemBackgroundBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * All five view fields are non-null once construction completes, because the only path to the
   * private constructor is bind after each lookup has succeeded.
   */
  @NonNull
  public final ShapeableImageView backgroundCover;

  @NonNull
  public final ShadowLayout backgroundCoverMask;

  @NonNull
  public final TextView backgroundTitle;

  @NonNull
  public final ImageView downloadBtn;

  @NonNull
  public final ProgressBar downloadProgress;

  private ItemBackgroundBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView backgroundCover, @NonNull ShadowLayout backgroundCoverMask,
      @NonNull TextView backgroundTitle, @NonNull ImageView downloadBtn,
      @NonNull ProgressBar downloadProgress) {
    this.rootView = rootView;
    this.backgroundCover = backgroundCover;
    this.backgroundCoverMask = backgroundCoverMask;
    this.backgroundTitle = backgroundTitle;
    this.downloadBtn = downloadBtn;
    this.downloadProgress = downloadProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the item root comes back unattached; it is added to parent only
    // when attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.item_background, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBackgroundBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one ends in the exception below.
    int id;
    // id is reassigned before each lookup, so the failure path reports the lookup that returned
    // null: with only download_btn absent, the message names download_btn even though the three
    // views before it were found.
    missingId: {
      id = R.id.background_cover;
      ShapeableImageView backgroundCover = ViewBindings.findChildViewById(rootView, id);
      if (backgroundCover == null) {
        break missingId;
      }
      id = R.id.background_cover_mask;
      // The generic lookup is assigned to ShadowLayout, which inserts a cast that fails with
      // ClassCastException if the layout puts a different view class under background_cover_mask.
      ShadowLayout backgroundCoverMask = ViewBindings.findChildViewById(rootView, id);
      if (backgroundCoverMask == null) {
        break missingId;
      }
      id = R.id.background_title;
      TextView backgroundTitle = ViewBindings.findChildViewById(rootView, id);
      if (backgroundTitle == null) {
        break missingId;
      }
      id = R.id.download_btn;
      ImageView downloadBtn = ViewBindings.findChildViewById(rootView, id);
      if (downloadBtn == null) {
        break missingId;
      }
      id = R.id.download_progress;
      ProgressBar downloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgress == null) {
        break missingId;
      }
      return new ItemBackgroundBinding((ConstraintLayout) rootView, backgroundCover,
          backgroundCoverMask, backgroundTitle, downloadBtn, downloadProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
