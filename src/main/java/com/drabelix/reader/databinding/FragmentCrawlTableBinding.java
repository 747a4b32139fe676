/*
 * Binds the crawl table-of-contents fragment layout. inflate builds R.layout.fragment_crawl_table
 * and gives its root to bind. bind finds the quit icon, the import text, the contents RecyclerView
 * and the top bar, and keeps them in final fields. Callers wire listeners and adapters on these
 * fields; any absent id makes bind throw before an instance exists.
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

public final class FragmentCrawlTableBinding implements ViewBinding {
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

  private FragmentCrawlTableBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnQuit,
      @NonNull TextView importBook, @NonNull RecyclerView tableOfContents,
      @NonNull ConstraintLayout topBar) {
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
  public static FragmentCrawlTableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCrawlTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to addView rather than done by the inflater. A parent passed with
    // attachToParent false still gives the root its layout params.
    View root = inflater.inflate(R.layout.fragment_crawl_table, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCrawlTableBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Ids are checked in a fixed order and id is set before each lookup. If import_book and
      // top_bar are both absent, the break leaves id at import_book, so only that name appears in
      // the message.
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

      // Requires the layout root to be a ConstraintLayout; otherwise this cast throws
      // ClassCastException.
      return new FragmentCrawlTableBinding((ConstraintLayout) rootView, btnQuit, importBook,
          tableOfContents, topBar);
    }
    // getResourceName expands the failing id to a name such as package:id/btn_quit, so the message
    // says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
