/*
 * Wraps the view_css_tag layout so that callers can reach its five child views through typed
 * fields instead of repeated lookups. Both inflate overloads end in bind, and callers can also
 * hand an already inflated root straight to bind. bind looks up each child ID in a fixed order and
 * builds the object only once every lookup has succeeded. So every public field is non-null after
 * construction, and a missing view raises an exception naming its ID.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.lihang.ShadowLayout;

public final class ViewCssTagBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns the root as a ShadowLayout to
   * meet the ViewBinding contract.
   */
  @NonNull
  private final ShadowLayout rootView;

  @NonNull
  public final LinearLayout cssAttrContainer;

  @NonNull
  public final LinearLayout cssClassName;

  @NonNull
  public final ScrollView cssClassNameContainer;

  @NonNull
  public final ConstraintLayout cssTagBg;

  @NonNull
  public final TextView cssTagName;

  private ViewCssTagBinding(@NonNull ShadowLayout rootView,
      @NonNull LinearLayout cssAttrContainer, @NonNull LinearLayout cssClassName,
      @NonNull ScrollView cssClassNameContainer, @NonNull ConstraintLayout cssTagBg,
      @NonNull TextView cssTagName) {
    this.rootView = rootView;
    this.cssAttrContainer = cssAttrContainer;
    this.cssClassName = cssClassName;
    this.cssClassNameContainer = cssClassNameContainer;
    this.cssTagBg = cssTagBg;
    this.cssTagName = cssTagName;
  }

  @Override
  @NonNull
  public ShadowLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCssTagBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the root gets no layout params from a parent and is not
    // attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCssTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag passed to the inflater is always false, and attaching happens below with
    // addView instead. The parent is still passed so that it can supply layout params for the
    // root. When attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.view_css_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCssTagBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID currently being looked up, so after a break it names the view that
    // was not found. Lookups run in field order: if both css_class_name and css_tag_name are
    // absent, the message reports css_class_name.
    missingId: {
      id = R.id.css_attr_container;
      LinearLayout cssAttrContainer = ViewBindings.findChildViewById(rootView, id);
      if (cssAttrContainer == null) {
        break missingId;
      }

      id = R.id.css_class_name;
      LinearLayout cssClassName = ViewBindings.findChildViewById(rootView, id);
      if (cssClassName == null) {
        break missingId;
      }

      id = R.id.css_class_name_container;
      ScrollView cssClassNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (cssClassNameContainer == null) {
        break missingId;
      }

      id = R.id.css_tag_bg;
      ConstraintLayout cssTagBg = ViewBindings.findChildViewById(rootView, id);
      if (cssTagBg == null) {
        break missingId;
      }

      id = R.id.css_tag_name;
      TextView cssTagName = ViewBindings.findChildViewById(rootView, id);
      if (cssTagName == null) {
        break missingId;
      }

      // The layout's root must really be a ShadowLayout, or this cast throws ClassCastException.
      return new ViewCssTagBinding((ShadowLayout) rootView, cssAttrContainer, cssClassName,
          cssClassNameContainer, cssTagBg, cssTagName);
    }
    // Reached only through a break. getResourceName turns the int ID into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
