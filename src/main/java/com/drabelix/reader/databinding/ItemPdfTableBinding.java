/*
 * Binds the item_pdf_table layout: a ConstraintLayout root that doubles as tableContent, a state
 * image and a title text view. inflate creates the tree and delegates to bind, which resolves the
 * two children by ID in order and reports the first one it cannot find.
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

public final class ItemPdfTableBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout tableContent;

  @NonNull
  public final ImageView tableState;

  @NonNull
  public final TextView tableTitle;

  private ItemPdfTableBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout tableContent, @NonNull ImageView tableState,
      @NonNull TextView tableTitle) {
    this.rootView = rootView;
    this.tableContent = tableContent;
    this.tableState = tableState;
    this.tableTitle = tableTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPdfTableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPdfTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_pdf_table, parent, false);
    if (attachToParent) {
      // Only valid with a parent given; attachToParent set with a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPdfTableBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding the ID to report.
    int id;
    missingId: {
      // tableContent aliases the root, so it needs no lookup and can never be reported missing.
      // Both fields and getRoot() point to one object.
      ConstraintLayout tableContent = (ConstraintLayout) rootView;

      id = R.id.table_state;
      ImageView tableState = ViewBindings.findChildViewById(rootView, id);
      if (tableState == null) {
        break missingId;
      }

      id = R.id.table_title;
      TextView tableTitle = ViewBindings.findChildViewById(rootView, id);
      if (tableTitle == null) {
        break missingId;
      }

      return new ItemPdfTableBinding((ConstraintLayout) rootView, tableContent, tableState,
          tableTitle);
    }
    // With both children absent, table_state is checked first, so the message names table_state
    // and table_title is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
