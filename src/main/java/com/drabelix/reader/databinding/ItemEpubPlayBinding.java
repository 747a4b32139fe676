/*
 * Holds the sentence TextView of one read-aloud row so an adapter can set its text without
 * repeated lookups. inflate creates the view and passes it to bind, and bind alone serves views
 * inflated elsewhere. Both return a new binding, or throw when the sentence child is absent.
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
 * Binding for R.layout.item_epub_play. One sentence of the read-aloud list.
 */
public final class ItemEpubPlayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView sentence;

  private ItemEpubPlayBinding(@NonNull ConstraintLayout rootView, @NonNull TextView sentence) {
    this.rootView = rootView;
    this.sentence = sentence;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpubPlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpubPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the row is added to it just below when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_epub_play, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpubPlayBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.sentence;
      TextView sentence = ViewBindings.findChildViewById(rootView, id);
      if (sentence == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type raises
      // ClassCastException.
      return new ItemEpubPlayBinding((ConstraintLayout) rootView, sentence);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
