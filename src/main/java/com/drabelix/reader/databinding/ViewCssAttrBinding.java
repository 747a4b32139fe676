/*
 * Binds the view_css_attr layout: a ShadowLayout root with two TextViews, css_attr_name and
 * css_attr_value. inflate creates the tree from R.layout.view_css_attr and passes it to bind,
 * which looks up the two ids in that order and builds the binding, or throws with the first id it
 * misses.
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

public final class ViewCssAttrBinding implements ViewBinding {
  @NonNull
  private final ShadowLayout rootView;

  @NonNull
  public final TextView cssAttrName;

  @NonNull
  public final TextView cssAttrValue;

  /**
   * Called only from bind, once both TextViews were found, so every field is non-null.
   */
  private ViewCssAttrBinding(@NonNull ShadowLayout rootView, @NonNull TextView cssAttrName,
      @NonNull TextView cssAttrValue) {
    this.rootView = rootView;
    this.cssAttrName = cssAttrName;
    this.cssAttrValue = cssAttrValue;
  }

  @Override
  @NonNull
  public ShadowLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCssAttrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCssAttrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the new root as the return value for bind. parent only supplies layout
    // params, and addView below requires it to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.view_css_attr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCssAttrBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Looked up first: if both views are absent, the message names css_attr_name, and
      // css_attr_value is not checked.
      id = R.id.css_attr_name;
      TextView cssAttrName = ViewBindings.findChildViewById(rootView, id);
      if (cssAttrName == null) {
        break missingId;
      }

      id = R.id.css_attr_value;
      TextView cssAttrValue = ViewBindings.findChildViewById(rootView, id);
      if (cssAttrValue == null) {
        break missingId;
      }

      // Reached only after both lookups succeed. The cast throws ClassCastException if the root is
      // not a ShadowLayout.
      return new ViewCssAttrBinding((ShadowLayout) rootView, cssAttrName, cssAttrValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
