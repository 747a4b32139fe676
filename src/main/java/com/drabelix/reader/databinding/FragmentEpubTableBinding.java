/*
 * Binds the EPUB table-of-contents fragment layout. inflate builds R.layout.fragment_epub_table
 * and hands its root to bind. bind finds the top and bottom bars, the quit icon, the contents
 * RecyclerView, and the horizontal tool scroller with its LinearLayout. Callers use these final
 * fields directly; if any of the six ids is absent, bind throws instead of returning.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;

public final class FragmentEpubTableBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bottomBar;

  @NonNull
  public final ImageView btnQuit;

  @NonNull
  public final RecyclerView tableOfContents;

  @NonNull
  public final HorizontalScrollView tableToolBg;

  @NonNull
  public final LinearLayout tableToolContent;

  @NonNull
  public final ConstraintLayout topBar;

  /**
   * Only bind calls this, after confirming every argument non-null, so callers never need to
   * null-check these fields.
   */
  private FragmentEpubTableBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomBar, @NonNull ImageView btnQuit,
      @NonNull RecyclerView tableOfContents, @NonNull HorizontalScrollView tableToolBg,
      @NonNull LinearLayout tableToolContent, @NonNull ConstraintLayout topBar) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.btnQuit = btnQuit;
    this.tableOfContents = tableOfContents;
    this.tableToolBg = tableToolBg;
    this.tableToolContent = tableToolContent;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEpubTableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEpubTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the root take the parent's layout params without being
    // added. Attaching is left to the addView call, which fails on a null parent.
    View root = inflater.inflate(R.layout.fragment_epub_table, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEpubTableBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in this order, and id always holds the one being tried. If btn_quit and
      // table_tool_bg are both absent, the break happens at btn_quit and that is the name
      // reported.
      id = R.id.bottom_bar;
      ConstraintLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btn_quit;
      ImageView btnQuit = ViewBindings.findChildViewById(rootView, id);
      if (btnQuit == null) {
        break missingId;
      }

      id = R.id.table_of_contents;
      RecyclerView tableOfContents = ViewBindings.findChildViewById(rootView, id);
      if (tableOfContents == null) {
        break missingId;
      }

      id = R.id.table_tool_bg;
      HorizontalScrollView tableToolBg = ViewBindings.findChildViewById(rootView, id);
      if (tableToolBg == null) {
        break missingId;
      }

      id = R.id.table_tool_content;
      LinearLayout tableToolContent = ViewBindings.findChildViewById(rootView, id);
      if (tableToolContent == null) {
        break missingId;
      }

      id = R.id.top_bar;
      ConstraintLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout; a layout whose root is another type throws
      // ClassCastException here.
      return new FragmentEpubTableBinding((ConstraintLayout) rootView, bottomBar, btnQuit,
          tableOfContents, tableToolBg, tableToolContent, topBar);
    }
    // Resolves the failing id to a package:id/entry name, e.g. package:id/table_tool_content, to
    // build the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
