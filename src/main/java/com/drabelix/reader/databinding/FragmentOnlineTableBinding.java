/*
 * Binds the online table-of-contents fragment layout. inflate builds
 * R.layout.fragment_online_table and gives the root to bind. bind looks up the quit icon, the
 * import text, the contents RecyclerView and the top bar, and keeps them in final fields. If any
 * is absent, bind throws before an instance is created.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;

public final class FragmentOnlineTableBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnQuit;

  @NonNull
  public final TextView importBook;

  @NonNull
  public final RecyclerView tableOfContents;

  @NonNull
  public final ConstraintLayout topBar;

  private FragmentOnlineTableBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnQuit, @NonNull TextView importBook,
      @NonNull RecyclerView tableOfContents, @NonNull ConstraintLayout topBar) {
    this.rootView = rootView;
    this.btnQuit = btnQuit;
    this.importBook = importBook;
    this.tableOfContents = tableOfContents;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnlineTableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnlineTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent, when given, only provides layout params, since the inflater is told not to attach.
    // The later addView needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_online_table, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnlineTableBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Checks run btn_quit, import_book, table_of_contents, top_bar. id is updated before each
      // check, so if table_of_contents and top_bar are both absent, the break leaves id at
      // table_of_contents.
      id = R.id.btn_quit;
      ImageView btnQuit = ViewBindings.findChildViewById(rootView, id);
      if (btnQuit == null) {
        break missingId;
      }

      id = R.id.import_book;
      TextView importBook = ViewBindings.findChildViewById(rootView, id);
      if (importBook == null) {
        break missingId;
      }

      id = R.id.table_of_contents;
      RecyclerView tableOfContents = ViewBindings.findChildViewById(rootView, id);
      if (tableOfContents == null) {
        break missingId;
      }

      id = R.id.top_bar;
      ConstraintLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // Fails with ClassCastException if the layout's root is anything other than a
      // ConstraintLayout.
      return new FragmentOnlineTableBinding((ConstraintLayout) rootView, btnQuit, importBook,
          tableOfContents, topBar);
    }
    // The message shows the resolved name, e.g. package:id/top_bar, instead of the numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
