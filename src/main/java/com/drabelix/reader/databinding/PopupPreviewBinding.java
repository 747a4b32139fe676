/*
 * Binds the popup_preview layout: a ShadowLayout root holding an ImageView under R.id.go_href and
 * a TextView under R.id.preview_content. inflate builds the tree and passes it to bind, which
 * looks up both children in that order, then builds the binding or throws, naming the first id not
 * found.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.lihang.ShadowLayout;

public final class PopupPreviewBinding implements ViewBinding {
  @NonNull
  private final ShadowLayout rootView;

  @NonNull
  public final ImageView goHref;

  @NonNull
  public final TextView previewContent;

  /**
   * Private, so bindings come only from bind, where both children are confirmed present.
   */
  private PopupPreviewBinding(@NonNull ShadowLayout rootView, @NonNull ImageView goHref,
      @NonNull TextView previewContent) {
    this.rootView = rootView;
    this.goHref = goHref;
    this.previewContent = previewContent;
  }

  @Override
  @NonNull
  public ShadowLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the new root rather than parent. Attaching is done by addView
    // below and needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.popup_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupPreviewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // go_href is checked before preview_content, so with both absent the error names go_href.
      id = R.id.go_href;
      ImageView goHref = ViewBindings.findChildViewById(rootView, id);
      if (goHref == null) {
        break missingId;
      }

      id = R.id.preview_content;
      TextView previewContent = ViewBindings.findChildViewById(rootView, id);
      if (previewContent == null) {
        break missingId;
      }

      // The cast to ShadowLayout throws ClassCastException if bind was called on another kind of
      // root.
      return new PopupPreviewBinding((ShadowLayout) rootView, goHref, previewContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
