/*
 * Binds the CSS editor fragment layout. inflate builds R.layout.fragment_css_editor and passes the
 * root to bind. bind resolves the quit icon, the attribute and tag LinearLayouts with their
 * ScrollViews, and an inner ConstraintLayout, and stores each in a final field. All six lookups
 * must succeed or bind throws, so a constructed binding never holds a null view.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;

public final class FragmentCssEditorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnQuit;

  @NonNull
  public final LinearLayout cssAttrList;

  @NonNull
  public final ScrollView cssAttrListContainer;

  @NonNull
  public final ConstraintLayout cssEditorContainer;

  @NonNull
  public final LinearLayout cssTagList;

  @NonNull
  public final ScrollView cssTagListContainer;

  /**
   * Private and reached only from bind, so every field is written exactly once with a view already
   * known to be present.
   */
  private FragmentCssEditorBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnQuit,
      @NonNull LinearLayout cssAttrList, @NonNull ScrollView cssAttrListContainer,
      @NonNull ConstraintLayout cssEditorContainer, @NonNull LinearLayout cssTagList,
      @NonNull ScrollView cssTagListContainer) {
    this.rootView = rootView;
    this.btnQuit = btnQuit;
    this.cssAttrList = cssAttrList;
    this.cssAttrListContainer = cssAttrListContainer;
    this.cssEditorContainer = cssEditorContainer;
    this.cssTagList = cssTagList;
    this.cssTagListContainer = cssTagListContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCssEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCssEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets attach false, so a parent only supplies layout params. The addView
    // below does the attaching and needs parent to be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_css_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCssEditorBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Each id is written to id before its lookup so a break reports the right view. With
      // css_attr_list and css_tag_list both absent, the loop stops at css_attr_list and only that
      // name is reported.
      id = R.id.btn_quit;
      ImageView btnQuit = ViewBindings.findChildViewById(rootView, id);
      if (btnQuit == null) {
        break missingId;
      }

      id = R.id.css_attr_list;
      LinearLayout cssAttrList = ViewBindings.findChildViewById(rootView, id);
      if (cssAttrList == null) {
        break missingId;
      }

      id = R.id.css_attr_list_container;
      ScrollView cssAttrListContainer = ViewBindings.findChildViewById(rootView, id);
      if (cssAttrListContainer == null) {
        break missingId;
      }

      id = R.id.css_editor_container;
      ConstraintLayout cssEditorContainer = ViewBindings.findChildViewById(rootView, id);
      if (cssEditorContainer == null) {
        break missingId;
      }

      id = R.id.css_tag_list;
      LinearLayout cssTagList = ViewBindings.findChildViewById(rootView, id);
      if (cssTagList == null) {
        break missingId;
      }

      id = R.id.css_tag_list_container;
      ScrollView cssTagListContainer = ViewBindings.findChildViewById(rootView, id);
      if (cssTagListContainer == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout, separate from the cssEditorContainer child
      // found above. Another root type makes this cast throw ClassCastException.
      return new FragmentCssEditorBinding((ConstraintLayout) rootView, btnQuit, cssAttrList,
          cssAttrListContainer, cssEditorContainer, cssTagList, cssTagListContainer);
    }
    // Only reached after a break; the message uses the resource name, e.g.
    // package:id/css_tag_list_container, so the missing view can be located in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
