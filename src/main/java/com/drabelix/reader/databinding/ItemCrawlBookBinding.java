/*
 * Gives typed access to the five views of one search-result row under a ConstraintLayout root.
 * Both inflate overloads end in bind, which looks the views up in field order. The binding is
 * built only when every lookup returns a view. The first null lookup ends in a
 * NullPointerException carrying that view's resource name.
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

/**
 * Binding for R.layout.item_crawl_book. One search result of the book sources.
 */
public final class ItemCrawlBookBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView author;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final TextView descs;

  @NonNull
  public final TextView lastChapter;

  @NonNull
  public final TextView title;

  /**
   * Only bind calls this constructor, and only after every lookup succeeded, so no field is ever
   * null.
   */
  private ItemCrawlBookBinding(@NonNull ConstraintLayout rootView, @NonNull TextView author, @NonNull ImageView cover, @NonNull TextView descs, @NonNull TextView lastChapter, @NonNull TextView title) {
    this.rootView = rootView;
    this.author = author;
    this.cover = cover;
    this.descs = descs;
    this.lastChapter = lastChapter;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCrawlBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCrawlBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_crawl_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCrawlBookBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block returns on success; each break leaves id at the lookup that failed, for
    // the message below.
    missingId: {
      id = R.id.author;
      TextView author = ViewBindings.findChildViewById(rootView, id);
      if (author == null) {
        break missingId;
      }

      id = R.id.cover;
      ImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.descs;
      TextView descs = ViewBindings.findChildViewById(rootView, id);
      if (descs == null) {
        break missingId;
      }

      // The field lastChapter is bound to the id last_chapter, so the message would show the
      // underscored name.
      id = R.id.last_chapter;
      TextView lastChapter = ViewBindings.findChildViewById(rootView, id);
      if (lastChapter == null) {
        break missingId;
      }

      // title is looked up last, so if descs and title are both absent, the message names descs.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ItemCrawlBookBinding((ConstraintLayout) rootView, author, cover, descs, lastChapter, title);
    }
    // For a missing title, the message reads: Missing required view with ID:
    // com.drabelix.reader:id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
