/*
 * Binds the activity_storage_crawl_read layout, whose ConstraintLayout root holds four FrameLayout
 * slots. inflate creates the tree without attaching it, adds it to parent when asked, then
 * delegates to bind. bind looks up each slot by id and builds the holder only when all four are
 * found.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;

public final class ActivityStorageCrawlReadBinding implements ViewBinding {
  /**
   * Returned by getRoot. The four public slot fields are assigned once in the private constructor,
   * so bind is the only way an instance comes to exist.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout bookViewer;

  @NonNull
  public final FrameLayout playContainer;

  @NonNull
  public final FrameLayout tableOfContents;

  @NonNull
  public final FrameLayout toolBar;

  private ActivityStorageCrawlReadBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout bookViewer, @NonNull FrameLayout playContainer,
      @NonNull FrameLayout tableOfContents, @NonNull FrameLayout toolBar) {
    this.rootView = rootView;
    this.bookViewer = bookViewer;
    this.playContainer = playContainer;
    this.tableOfContents = tableOfContents;
    this.toolBar = toolBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStorageCrawlReadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStorageCrawlReadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attaching, so the inflater returns the layout root
    // itself rather than parent. addView then attaches it when requested.
    View root = inflater.inflate(R.layout.activity_storage_crawl_read, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStorageCrawlReadBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and stop at the first null. id is updated before each lookup,
    // so if both table_of_contents and tool_bar are missing, the error names table_of_contents.
    missingId: {
      id = R.id.book_viewer;
      FrameLayout bookViewer = ViewBindings.findChildViewById(rootView, id);
      if (bookViewer == null) {
        break missingId;
      }

      id = R.id.play_container;
      FrameLayout playContainer = ViewBindings.findChildViewById(rootView, id);
      if (playContainer == null) {
        break missingId;
      }

      id = R.id.table_of_contents;
      FrameLayout tableOfContents = ViewBindings.findChildViewById(rootView, id);
      if (tableOfContents == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      FrameLayout toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      return new ActivityStorageCrawlReadBinding((ConstraintLayout) rootView, bookViewer,
          playContainer, tableOfContents, toolBar);
    }
    // getResourceName turns the int id into a readable name of the form package:id/entry for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
