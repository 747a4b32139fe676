/*
 * Binds one table-of-contents row, keeping direct references to its inner content layout,
 * expand-state icon, title text, rename icon and check box. inflate inflates the row layout and
 * passes the root to bind. bind checks the five children in a fixed order and returns the binding
 * only when all are found. A missing child stops the lookup at that point and throws a
 * NullPointerException naming that id, so a layout that drops or renames an id fails on first bind
 * rather than later on a null field.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;

/**
 * Binding for R.layout.item_epub_table. One row of the EPUB table of contents: expand state, title, rename button and edit check box.
 */
public final class ItemEpubTableBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout tableContent;

  @NonNull
  public final ImageView tableState;

  @NonNull
  public final TextView tableTitle;

  @NonNull
  public final ImageView optionEditTitle;

  @NonNull
  public final CheckBox checkbox;

  private ItemEpubTableBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout tableContent, @NonNull ImageView tableState, @NonNull TextView tableTitle, @NonNull ImageView optionEditTitle, @NonNull CheckBox checkbox) {
    this.rootView = rootView;
    this.tableContent = tableContent;
    this.tableState = tableState;
    this.tableTitle = tableTitle;
    this.optionEditTitle = optionEditTitle;
    this.checkbox = checkbox;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpubTableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpubTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent gives layout params only; the row is attached below when attachToParent is true, in
    // which case parent must not be null.
    View root = inflater.inflate(R.layout.item_epub_table, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpubTableBinding bind(@NonNull View rootView) {
    // id holds the id currently being checked, so after a break it names the first missing view;
    // for example, with table_state absent the message names table_state and the later three are
    // never looked up.
    int id;
    missingId: {
      id = R.id.table_content;
      ConstraintLayout tableContent = ViewBindings.findChildViewById(rootView, id);
      if (tableContent == null) {
        break missingId;
      }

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

      id = R.id.option_edit_title;
      ImageView optionEditTitle = ViewBindings.findChildViewById(rootView, id);
      if (optionEditTitle == null) {
        break missingId;
      }

      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      // rootView itself becomes the root field, distinct from tableContent, which is a
      // ConstraintLayout found among its children.
      return new ItemEpubTableBinding((ConstraintLayout) rootView, tableContent, tableState, tableTitle, optionEditTitle, checkbox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
