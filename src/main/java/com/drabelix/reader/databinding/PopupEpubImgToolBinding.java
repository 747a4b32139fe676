/*
 * Binds the popup_epub_img_tool layout: a ShadowLayout root with two TextViews, img_as_cover and
 * img_save. inflate creates the tree and hands it to bind, which looks up both children in that
 * order and either builds the binding or throws with the first missing id.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.lihang.ShadowLayout;

public final class PopupEpubImgToolBinding implements ViewBinding {
  @NonNull
  private final ShadowLayout rootView;

  @NonNull
  public final TextView imgAsCover;

  @NonNull
  public final TextView imgSave;

  /**
   * Only bind calls this, after both lookups succeeded, so no field is null.
   */
  private PopupEpubImgToolBinding(@NonNull ShadowLayout rootView, @NonNull TextView imgAsCover,
      @NonNull TextView imgSave) {
    this.rootView = rootView;
    this.imgAsCover = imgAsCover;
    this.imgSave = imgSave;
  }

  @Override
  @NonNull
  public ShadowLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupEpubImgToolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupEpubImgToolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the new root. When attachToParent is true, parent must be
    // non-null because addView is called on it.
    View root = inflater.inflate(R.layout.popup_epub_img_tool, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupEpubImgToolBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Checked first: if both children are missing, the message names img_as_cover, and img_save
      // is never looked up.
      id = R.id.img_as_cover;
      TextView imgAsCover = ViewBindings.findChildViewById(rootView, id);
      if (imgAsCover == null) {
        break missingId;
      }

      id = R.id.img_save;
      TextView imgSave = ViewBindings.findChildViewById(rootView, id);
      if (imgSave == null) {
        break missingId;
      }

      // Reached only when both views were found. The cast throws ClassCastException if the root is
      // not a ShadowLayout.
      return new PopupEpubImgToolBinding((ShadowLayout) rootView, imgAsCover, imgSave);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
