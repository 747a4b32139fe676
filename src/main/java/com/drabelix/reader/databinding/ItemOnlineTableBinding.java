/*
 * Binds the item_online_table layout, whose ConstraintLayout root also serves as the tableContent
 * field, plus one title text view. The inflate overloads build the tree and pass it to bind, which
 * checks only for table_title and throws, naming that ID, if it is absent.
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

public final class ItemOnlineTableBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout tableContent;

  @NonNull
  public final TextView tableTitle;

  private ItemOnlineTableBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout tableContent, @NonNull TextView tableTitle) {
    this.rootView = rootView;
    this.tableContent = tableContent;
    this.tableTitle = tableTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOnlineTableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOnlineTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is kept false so the returned view is the row and not the parent; the parent only
    // shapes the row's layout params.
    View root = inflater.inflate(R.layout.item_online_table, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOnlineTableBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding the ID to report.
    int id;
    missingId: {
      // No lookup here: tableContent is the root itself, so it can never be the missing view, and
      // getRoot() returns this same object. The cast throws ClassCastException if the root is not
      // a ConstraintLayout.
      ConstraintLayout tableContent = (ConstraintLayout) rootView;

      id = R.id.table_title;
      TextView tableTitle = ViewBindings.findChildViewById(rootView, id);
      if (tableTitle == null) {
        break missingId;
      }

      return new ItemOnlineTableBinding((ConstraintLayout) rootView, tableContent, tableTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
