/*
 * Binds the item_storage layout, whose ShadowLayout root wraps a content ConstraintLayout with an
 * image, a delete icon and a title. inflate builds the tree and hands it to bind, which resolves
 * all four children by ID in order and throws on the first one that is absent. Unlike the table
 * items, the content container here is a separate child, so it is looked up and can itself be the
 * missing view.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.lihang.ShadowLayout;

public final class ItemStorageBinding implements ViewBinding {
  @NonNull
  private final ShadowLayout rootView;

  @NonNull
  public final ConstraintLayout storageContent;

  @NonNull
  public final ImageView storageImg;

  @NonNull
  public final ImageView storageOptionDelete;

  @NonNull
  public final TextView storageTitle;

  private ItemStorageBinding(@NonNull ShadowLayout rootView,
      @NonNull ConstraintLayout storageContent, @NonNull ImageView storageImg,
      @NonNull ImageView storageOptionDelete, @NonNull TextView storageTitle) {
    this.rootView = rootView;
    this.storageContent = storageContent;
    this.storageImg = storageImg;
    this.storageOptionDelete = storageOptionDelete;
    this.storageTitle = storageTitle;
  }

  @Override
  @NonNull
  public ShadowLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStorageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, leaving the caller to place getRoot() in a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStorageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_storage, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true. The row is added only after
      // inflation, so bind still receives the row root.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStorageBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding the ID to report.
    int id;
    missingId: {
      id = R.id.storage_content;
      ConstraintLayout storageContent = ViewBindings.findChildViewById(rootView, id);
      if (storageContent == null) {
        break missingId;
      }

      id = R.id.storage_img;
      ImageView storageImg = ViewBindings.findChildViewById(rootView, id);
      if (storageImg == null) {
        break missingId;
      }

      id = R.id.storage_option_delete;
      ImageView storageOptionDelete = ViewBindings.findChildViewById(rootView, id);
      if (storageOptionDelete == null) {
        break missingId;
      }

      id = R.id.storage_title;
      TextView storageTitle = ViewBindings.findChildViewById(rootView, id);
      if (storageTitle == null) {
        break missingId;
      }

      // The root must be a ShadowLayout; a different root type passes every lookup above and then
      // fails this cast.
      return new ItemStorageBinding((ShadowLayout) rootView, storageContent, storageImg,
          storageOptionDelete, storageTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
