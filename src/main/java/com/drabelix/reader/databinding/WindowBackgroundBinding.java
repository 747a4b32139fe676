/*
 * Holds the views of the window_background layout: an add image, a title, and two RecyclerViews.
 * The inflate methods create the view tree, and bind links it to the fields. Construction only
 * goes through bind, which verifies every child ID before calling the private constructor. That
 * keeps the non-null contract on all four public fields, and the root has to be a FixShadowLayout.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.drabelix.reader.component.view.shadow.FixShadowLayout;
import com.google.android.material.imageview.ShapeableImageView;

public final class WindowBackgroundBinding implements ViewBinding {
  @NonNull
  private final FixShadowLayout rootView;

  @NonNull
  public final ShapeableImageView backgroundAddImg;

  @NonNull
  public final RecyclerView backgroundBuiltinList;

  @NonNull
  public final TextView backgroundBuiltinTitle;

  @NonNull
  public final RecyclerView backgroundGroupList;

  private WindowBackgroundBinding(@NonNull FixShadowLayout rootView,
      @NonNull ShapeableImageView backgroundAddImg,
      @NonNull RecyclerView backgroundBuiltinList, @NonNull TextView backgroundBuiltinTitle,
      @NonNull RecyclerView backgroundGroupList) {
    this.rootView = rootView;
    this.backgroundAddImg = backgroundAddImg;
    this.backgroundBuiltinList = backgroundBuiltinList;
    this.backgroundBuiltinTitle = backgroundBuiltinTitle;
    this.backgroundGroupList = backgroundGroupList;
  }

  @Override
  @NonNull
  public FixShadowLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WindowBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached, so the caller must add it to a window or container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WindowBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params at this point. Attaching is done separately below,
    // and only when asked for.
    View root = inflater.inflate(R.layout.window_background, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WindowBackgroundBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its ID in id before searching, so the shared throw after the block can
    // report which view was absent. The first failing step in this order decides the message, even
    // if later IDs are also missing.
    missingId: {
      id = R.id.background_add_img;
      ShapeableImageView backgroundAddImg = ViewBindings.findChildViewById(rootView, id);
      if (backgroundAddImg == null) {
        break missingId;
      }

      id = R.id.background_builtin_list;
      RecyclerView backgroundBuiltinList = ViewBindings.findChildViewById(rootView, id);
      if (backgroundBuiltinList == null) {
        break missingId;
      }

      id = R.id.background_builtin_title;
      TextView backgroundBuiltinTitle = ViewBindings.findChildViewById(rootView, id);
      if (backgroundBuiltinTitle == null) {
        break missingId;
      }

      id = R.id.background_group_list;
      RecyclerView backgroundGroupList = ViewBindings.findChildViewById(rootView, id);
      if (backgroundGroupList == null) {
        break missingId;
      }

      // All four children exist at this point. The root is cast to FixShadowLayout, which throws
      // ClassCastException for any other root type.
      return new WindowBackgroundBinding((FixShadowLayout) rootView, backgroundAddImg,
          backgroundBuiltinList, backgroundBuiltinTitle, backgroundGroupList);
    }
    // Builds the message from the resource name of the ID that stopped the lookup chain.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
