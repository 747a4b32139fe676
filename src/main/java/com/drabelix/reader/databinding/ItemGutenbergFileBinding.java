/*
 * Binds one downloadable-file row of a book, exposing its download, size and title text views.
 * inflate creates the row and passes it to bind; callers may also use bind on a view inflated
 * elsewhere. bind looks the three children up in that order and throws a NullPointerException
 * naming the first one it cannot find.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;

/**
 * Binding for R.layout.item_gutenberg_file. One downloadable file of a Project Gutenberg book.
 */
public final class ItemGutenbergFileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView download;

  @NonNull
  public final TextView size;

  @NonNull
  public final TextView title;

  private ItemGutenbergFileBinding(@NonNull ConstraintLayout rootView, @NonNull TextView download, @NonNull TextView size, @NonNull TextView title) {
    this.rootView = rootView;
    this.download = download;
    this.size = size;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGutenbergFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGutenbergFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params only; the following addView attaches the row when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_gutenberg_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGutenbergFileBinding bind(@NonNull View rootView) {
    int id;
    // After a break, id still holds the id that failed, for example size when download was found
    // but size was not, so the thrown message names exactly that view.
    missingId: {
      id = R.id.download;
      TextView download = ViewBindings.findChildViewById(rootView, id);
      if (download == null) {
        break missingId;
      }

      id = R.id.size;
      TextView size = ViewBindings.findChildViewById(rootView, id);
      if (size == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ItemGutenbergFileBinding((ConstraintLayout) rootView, download, size, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
