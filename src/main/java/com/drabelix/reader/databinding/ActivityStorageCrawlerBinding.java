/*
 * Binds the activity_storage_crawler layout under a ConstraintLayout root: two count TextViews, a
 * RecyclerView, two ConstraintLayout bars, a TextInputEditText and a SpringView. inflate inflates
 * the layout detached, attaches it to parent when asked, and passes the root to bind. bind
 * resolves the seven views in a fixed order and either returns a holder with all of them or
 * throws, naming the first one absent.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.google.android.material.textfield.TextInputEditText;
import com.liaoinstan.springview.widget.SpringView;

public final class ActivityStorageCrawlerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView bookCrawlCount;

  @NonNull
  public final TextView bookSourceCount;

  @NonNull
  public final RecyclerView crawlBookList;

  @NonNull
  public final ConstraintLayout infoBar;

  @NonNull
  public final TextInputEditText input;

  @NonNull
  public final ConstraintLayout searchBar;

  @NonNull
  public final SpringView springView;

  /**
   * Private, so bind is the only way to obtain an instance, and every field is non-null once one
   * exists.
   */
  private ActivityStorageCrawlerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView bookCrawlCount, @NonNull TextView bookSourceCount,
      @NonNull RecyclerView crawlBookList, @NonNull ConstraintLayout infoBar,
      @NonNull TextInputEditText input, @NonNull ConstraintLayout searchBar,
      @NonNull SpringView springView) {
    this.rootView = rootView;
    this.bookCrawlCount = bookCrawlCount;
    this.bookSourceCount = bookSourceCount;
    this.crawlBookList = crawlBookList;
    this.infoBar = infoBar;
    this.input = input;
    this.searchBar = searchBar;
    this.springView = springView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStorageCrawlerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStorageCrawlerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only sets layout parameters here. Passing true for attachToParent with a
    // null parent fails at addView with NullPointerException.
    View root = inflater.inflate(R.layout.activity_storage_crawler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStorageCrawlerBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id before searching, so breaking out leaves id at the view that was not
    // found. With seven lookups, a missing search_bar is reported even if spring_view is missing
    // too.
    missingId: {
      id = R.id.book_crawl_count;
      // findChildViewById is generic, so the assignment casts the found view. A view of another
      // type under this id throws ClassCastException instead of being skipped.
      TextView bookCrawlCount = ViewBindings.findChildViewById(rootView, id);
      if (bookCrawlCount == null) {
        break missingId;
      }

      id = R.id.book_source_count;
      TextView bookSourceCount = ViewBindings.findChildViewById(rootView, id);
      if (bookSourceCount == null) {
        break missingId;
      }

      id = R.id.crawl_book_list;
      RecyclerView crawlBookList = ViewBindings.findChildViewById(rootView, id);
      if (crawlBookList == null) {
        break missingId;
      }

      id = R.id.info_bar;
      ConstraintLayout infoBar = ViewBindings.findChildViewById(rootView, id);
      if (infoBar == null) {
        break missingId;
      }

      id = R.id.input;
      TextInputEditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.search_bar;
      ConstraintLayout searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.spring_view;
      SpringView springView = ViewBindings.findChildViewById(rootView, id);
      if (springView == null) {
        break missingId;
      }

      // rootView is cast only after every child is found, so a wrong root type is detected after
      // the missing-view checks.
      return new ActivityStorageCrawlerBinding((ConstraintLayout) rootView, bookCrawlCount,
          bookSourceCount, crawlBookList, infoBar, input, searchBar, springView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
