/*
 * Binds the item_background_builtin layout, which holds a single ImageView under background_cover
 * below a ConstraintLayout root. It uses the same R.id.background_cover as the item_background
 * binding, but types the view as a plain ImageView.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;

public final class ItemBackgroundBuiltinBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backgroundCover;

  private ItemBackgroundBuiltinBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backgroundCover) {
    this.rootView = rootView;
    this.backgroundCover = backgroundCover;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBackgroundBuiltinBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout attributes are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBackgroundBuiltinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false; the root is added to parent only when attachToParent is true,
    // which then requires parent to be non-null.
    View root = inflater.inflate(R.layout.item_background_builtin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBackgroundBuiltinBinding bind(@NonNull View rootView) {
    // Looks up the required view; if it is missing, the exception below names it.
    int id;
    missingId: {
      id = R.id.background_cover;
      ImageView backgroundCover = ViewBindings.findChildViewById(rootView, id);
      if (backgroundCover == null) {
        break missingId;
      }

      // Reached only when the cover was found; the root cast here assumes the layout's top element
      // is a ConstraintLayout.
      return new ItemBackgroundBuiltinBinding((ConstraintLayout) rootView, backgroundCover);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
