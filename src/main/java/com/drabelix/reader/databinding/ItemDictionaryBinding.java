/*
 * Binds one dictionary row whose only required view is a CheckBox under a ConstraintLayout root.
 * inflate creates the row. bind looks up title and either builds the binding or throws a
 * NullPointerException with the id's resource name.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;

/**
 * Binding for R.layout.item_dictionary. One dictionary row: its name on a CheckBox that shows whether it is in use.
 */
public final class ItemDictionaryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox title;

  private ItemDictionaryBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox title) {
    this.rootView = rootView;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDictionaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDictionaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated without attaching. addView runs only when attachToParent is true, and
    // then parent must not be null.
    View root = inflater.inflate(R.layout.item_dictionary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDictionaryBinding bind(@NonNull View rootView) {
    int id;
    // The block is used even for a single lookup: the break skips the return and falls through to
    // the exception.
    missingId: {
      id = R.id.title;
      CheckBox title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if the layout's root is not a
      // ConstraintLayout.
      return new ItemDictionaryBinding((ConstraintLayout) rootView, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
