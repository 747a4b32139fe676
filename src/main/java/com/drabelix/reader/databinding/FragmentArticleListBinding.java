/*
 * Binds the article-list fragment layout. inflate builds R.layout.fragment_article_list and hands
 * its root to bind, which finds the article_list RecyclerView and keeps it beside the
 * ConstraintLayout root so callers skip their own findViewById.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;

public final class FragmentArticleListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView articleList;

  private FragmentArticleListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView articleList) {
    this.rootView = rootView;
    this.articleList = articleList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentArticleListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentArticleListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params here; the root is added by addView below. Because of
    // that, attachToParent true with a null parent throws there.
    View root = inflater.inflate(R.layout.fragment_article_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentArticleListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.article_list;
      RecyclerView articleList = ViewBindings.findChildViewById(rootView, id);
      if (articleList == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout, so a layout with another root type fails with
      // ClassCastException instead of binding.
      return new FragmentArticleListBinding((ConstraintLayout) rootView, articleList);
    }
    // Reached only when article_list is absent. getResourceName turns the id into a name of the
    // form package:id/article_list for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
